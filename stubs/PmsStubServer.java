// Stand-in for the PMS server (not the real backend); see the class comment below and README.md.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the PMS server (not the real backend): a small HTTP server on loopback that answers
 * every path of the app's ServiceMap from stubs/data.json, keeping its state in memory.
 * Requests: POST form fields param, cparam, cp ("1" = 3DES with data.json's desKey).
 * Answers: {"code","msg","data","serverTime"}; "0000" success, "0010" missing/unknown accessTicket.
 * Dates in data.json are day offsets from today. Images and the update package are under /files/.
 * Run: java -cp <classes>:<gson.jar> stubs.PmsStubServer [port]   (from the project root)
 */
public class PmsStubServer {

    private static final String OK = "0000", FAIL = "0001", NO_TOKEN = "0010";
    private static final String ALL = "all";
    private static final int CALENDAR_DAYS = 30;
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();   // accessTicket -> user
    private final Map<String, String[]> smsCodes = new HashMap<>();   // account -> {code, actionId}
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();

    private interface Route {
        JsonElement answer(Req r);
    }

    /** One request: its param/cparam JSON, the logged-in user (if any) and the base URL. */
    private static class Req {
        JsonObject param, cparam, user;
        String base;
    }

    /** A failure answer. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private PmsStubServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs", "data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        routes.put("/app/account/login.do", this::login);
        routes.put("/app/account/logout.do", this::logout);
        routes.put("/app/account/sendToken.do", this::sendToken);
        routes.put("/app/account/resetPassword.do", this::resetPassword);
        routes.put("/app/version/getVersion.do", this::getVersion);
        routes.put("/app/privilege/checkPrivilege.do", this::checkPrivilege);
        routes.put("/app/hotelRevenue/list.do", this::revenueList);
        routes.put("/app/hotelRevenue/item.do", this::revenueItem);
        routes.put("/app/hotelRevenue/receivablesDetail.do", this::receivables);
        routes.put("/app/room/query.do", this::roomQuery);
        routes.put("/app/room/updateDirty.do", this::updateDirty);
        routes.put("/app/room/calendar.do", this::calendar);
        routes.put("/app/guest/queryList.do", this::guestList);
        routes.put("/app/guest/queryDetail.do", this::guestDetail);
        routes.put("/app/shiftsExchange/list.do", this::shiftList);
        routes.put("/app/shiftsExchange/item.do", this::shiftItem);
        routes.put("/app/log/query.do", this::logList);
        routes.put("/app/log/queryDetail.do", this::logDetail);
        routes.put("/app/comment/list.do", this::commentList);
        routes.put("/api/comment/reply", this::replyList);
        routes.put("/api/app/comment/reply/create", this::replyCreate);
        routes.put("/api/app/comment/report", this::report);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ---- API for tests ----

    public static PmsStubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");   // images are drawn off-screen
        PmsStubServer s = new PmsStubServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live in-memory state; lock on it when changing it while requests may run. */
    public JsonObject getData() {
        return data;
    }

    public synchronized String getLastSmsCode(String account) {
        String[] c = smsCodes.get(account);
        return c == null ? null : c[0];
    }

    public static void main(String[] args) throws IOException {
        PmsStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PMS stand-in listening on " + s.getBaseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").trim();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7), query(ex.getRequestURI().getRawQuery()));
                return;
            }
            Map<String, String> form = query(ex.getRequestURI().getRawQuery());
            form.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            boolean enc = "1".equals(form.get("cp"));
            String body = envelope(path, base, form, enc);
            if (enc) {
                JsonObject outer = new JsonObject();
                outer.addProperty("data", des(Cipher.ENCRYPT_MODE, body));
                body = outer.toString();
            }
            send(ex, routes.containsKey(path) ? 200 : 404, "application/json;charset=UTF-8",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String envelope(String path, String base, Map<String, String> form, boolean enc) {
        JsonObject out = new JsonObject();
        String code = OK, msg = "成功";
        JsonElement result = null;
        try {
            Route route = routes.get(path);
            if (route == null) throw new Fail(FAIL, "未知接口: " + path);
            Req r = new Req();
            r.base = base;
            r.param = json(form.get("param"), enc);
            r.cparam = form.containsKey("cparam") ? json(form.get("cparam"), enc) : r.param;
            synchronized (this) {
                synchronized (data) {
                    r.user = tokens.get(s(r.cparam, "accessTicket"));
                    boolean open = path.endsWith("/login.do") || path.endsWith("/sendToken.do")
                            || path.endsWith("/resetPassword.do") || path.endsWith("/getVersion.do");
                    if (!open && r.user == null) throw new Fail(NO_TOKEN, "登录已失效，请重新登录");
                    result = route.answer(r);
                }
            }
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        }
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        out.add("data", result);
        out.addProperty("serverTime", System.currentTimeMillis());
        return out.toString();
    }

    private JsonObject json(String s, boolean enc) {
        if (s == null || s.trim().isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(enc ? des(Cipher.DECRYPT_MODE, s) : s);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Fail(FAIL, "参数格式错误");
        }
    }

    /** 3DES (DESede/ECB/PKCS5Padding, Base64) with data.json's desKey, as cp=1 asks. */
    private String des(int mode, String text) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(s(data, "desKey").getBytes(StandardCharsets.UTF_8), "DESede"));
            if (mode == Cipher.ENCRYPT_MODE)
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(FAIL, "解密失败");
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** /files/images/NAME.png?w=&h= : a generated PNG; /files/pms-VERSION.apk : the update package. */
    private void serveFile(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        if (name.startsWith("images/") && name.endsWith(".png")) {
            int w = clamp(q.get("w"), 96), h = clamp(q.get("h"), 96);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (name.matches("pms-[0-9.]+\\.apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("PMS stand-in update package " + name + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static int clamp(String v, int def) {
        try {
            return Math.max(8, Math.min(1024, Integer.parseInt(v)));
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- JSON and date helpers ----

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static int i(JsonObject o, String k, int def) {
        try {
            return o.get(k).getAsInt();
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject find(JsonObject o, String k, String field, String value) {
        for (JsonObject x : objs(o, k)) if (value != null && value.equals(s(x, field))) return x;
        return null;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            if (v instanceof JsonElement) o.add((String) kv[n], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[n], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[n], (Boolean) v);
            else o.addProperty((String) kv[n], v == null ? null : v.toString());
        }
        return o;
    }

    private static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static <T> List<T> page(List<T> l, int pageIndex, int size) {
        int from = Math.max(0, pageIndex) * Math.max(1, size);
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + Math.max(1, size)));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static LocalDate today() {
        return LocalDate.now();
    }

    private static String day(int offset) {
        return today().plusDays(offset).toString();
    }

    private static String dateTime(JsonObject o, String dayKey, String timeKey) {
        return day(i(o, dayKey, 0)) + " " + s(o, timeKey);
    }

    private static int offsetOf(String date) {
        try {
            return (int) ChronoUnit.DAYS.between(today(), LocalDate.parse(date.trim().substring(0, 10)));
        } catch (RuntimeException e) {
            throw new Fail(FAIL, "日期格式错误: " + date);
        }
    }

    private static String now() {
        return LocalTime.now().format(CLOCK);
    }

    // ---- users, hotels ----

    private JsonObject hotel(Req r) {
        String no = s(r.param, "hotelNo");
        if (empty(no)) no = s(r.param, "hotelNO");
        if (empty(no)) throw new Fail(FAIL, "缺少酒店编号hotelNo");
        if (find(r.user, "hotels", "no", no) == null) throw new Fail(FAIL, "无权访问该酒店: " + no);
        JsonObject h = find(data, "hotels", "no", no);
        if (h == null) throw new Fail(FAIL, "酒店不存在: " + no);
        return h;
    }

    private String imageUrl(Req r, String name, String w, String h) {
        return r.base + "/files/images/" + name + (w == null ? "" : "?w=" + w + "&h=" + h);
    }

    private JsonElement login(Req r) {
        JsonObject u = find(data, "users", "account", s(r.param, "account"));
        if (u == null || !s(u, "password").equals(s(r.param, "password"))) throw new Fail(FAIL, "账号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        List<JsonObject> hotels = new ArrayList<>();
        for (JsonObject uh : objs(u, "hotels")) {
            JsonObject h = find(data, "hotels", "no", s(uh, "no"));
            hotels.add(obj("no", s(uh, "no"), "name", h == null ? s(uh, "no") : s(h, "name"), "modules", uh.get("modules").deepCopy()));
        }
        String icon = s(u, "icon");
        return obj("token", token, "userId", s(u, "userId"), "userName", s(u, "userName"), "account", s(u, "account"),
                "icon", empty(icon) ? "" : imageUrl(r, icon, "96", "96"), "state", s(u, "state"), "hotels", arr(hotels));
    }

    private JsonElement logout(Req r) {
        tokens.remove(s(r.cparam, "accessTicket"));
        String t = s(r.param, "token");
        if (t != null) tokens.remove(t);
        return new JsonObject();
    }

    private JsonElement sendToken(Req r) {
        String account = s(r.param, "account");
        if (find(data, "users", "account", account) == null) throw new Fail(FAIL, "账号不存在");
        String code = String.format("%06d", random.nextInt(1000000));
        String actionId = UUID.randomUUID().toString();
        smsCodes.put(account, new String[]{code, actionId});
        System.out.println("[PMS stand-in] SMS code for " + account + ": " + code + " (actionId " + actionId + ")");
        return obj("actionId", actionId);
    }

    private JsonElement resetPassword(Req r) {
        String account = s(r.param, "account"), pw = s(r.param, "password");
        String[] c = smsCodes.get(account);
        if (c == null || !c[0].equals(s(r.param, "token")) || !c[1].equals(s(r.param, "actionId")))
            throw new Fail(FAIL, "验证码错误或已失效");
        if (empty(pw)) throw new Fail(FAIL, "密码不能为空");
        find(data, "users", "account", account).addProperty("password", pw);
        smsCodes.remove(account);
        return new JsonObject();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.replaceFirst("^[vV]", "").split("\\."), y = b.replaceFirst("^[vV]", "").split("\\.");
        for (int n = 0; n < Math.max(x.length, y.length); n++) {
            int p = n < x.length ? parseIntOr(x[n]) : 0, q = n < y.length ? parseIntOr(y[n]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseIntOr(String v) {
        try {
            return Integer.parseInt(v.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonElement getVersion(Req r) {
        JsonObject v = data.getAsJsonObject("version");
        String latest = s(v, "latest"), app = s(r.cparam, "appVersion");
        boolean current = app != null && compareVersions(app, latest) >= 0;
        return obj("appVersion", latest, "updateType", current ? 0 : i(v, "updateType", 4), "moduleVersion", "0",
                "updateTitle", s(v, "title"), "updateContent", s(v, "content"), "updateSpecialTip", s(v, "specialTip"),
                "updateSpecialColor", s(v, "specialColor"), "url", r.base + "/files/pms-" + latest + ".apk");
    }

    private JsonElement checkPrivilege(Req r) {
        if (!empty(s(r.param, "hotelNo"))) hotel(r);
        List<JsonObject> tags = new ArrayList<>();
        String asked = s(r.param, "tags");
        for (String tag : (asked == null ? "" : asked).split(",")) {
            tag = tag.trim();
            if (tag.isEmpty()) continue;
            boolean held = false;
            for (JsonElement p : r.user.getAsJsonArray("privileges")) held |= tag.equals(p.getAsString());
            String name = s(data.getAsJsonObject("privilegeNames"), tag);
            tags.add(obj("tag", tag, "name", name == null ? tag : name, "flag", held ? 1 : 0));
        }
        return obj("tags", arr(tags));
    }

    // ---- revenue ----

    private static double figure(JsonObject h, String key, int daysAgo) {
        JsonArray a = h.getAsJsonObject("revenue").getAsJsonObject("daily").getAsJsonArray(key);
        return a == null || daysAgo < 0 || daysAgo >= a.size() ? 0 : a.get(daysAgo).getAsDouble();
    }

    /** Sum of the figures from `from` up to `daysAgo` days before today. */
    private static double sumSince(JsonObject h, String key, LocalDate from, int daysAgo) {
        double sum = 0;
        for (int n = daysAgo; !today().minusDays(n).isBefore(from) && n < 400; n++) sum += figure(h, key, n);
        return sum;
    }

    private static String fmt(String unit, double v) {
        if ("DAY".equals(unit)) return String.format(Locale.US, "%.0f", v);
        if ("PERC".equals(unit)) return String.format(Locale.US, "%.1f%%", v);
        return money(v);
    }

    private JsonElement revenueList(Req r) {
        JsonObject h = hotel(r);
        List<JsonObject> list = new ArrayList<>();
        JsonObject total = null;
        for (JsonObject it : objs(h.getAsJsonObject("revenue"), "items")) {
            String key = s(it, "key"), unit = s(it, "unit");
            JsonObject row = obj("key", key, "title", s(it, "title"), "today", fmt(unit, figure(h, key, 0)),
                    "month", fmt(unit, sumSince(h, key, today().withDayOfMonth(1), 0)), "unit", s(it, "unitCode"));
            if ("TotalRevenueMoney".equals(key)) total = row;
            else list.add(row);
        }
        return obj("list", arr(list), "total", total);
    }

    private JsonElement revenueItem(Req r) {
        JsonObject h = hotel(r);
        String key = s(r.param, "key");
        JsonObject it = find(h.getAsJsonObject("revenue"), "items", "key", key);
        if (it == null) throw new Fail(FAIL, "未知的营收项: " + key);
        String unit = s(it, "unit");
        List<JsonObject> days = new ArrayList<>();
        for (int n = 1; n <= 7; n++) days.add(obj("date", day(-n), "value", fmt(unit, figure(h, key, n))));
        return obj("today", fmt(unit, figure(h, key, 0)), "yesterday", fmt(unit, figure(h, key, 1)),
                "month", fmt(unit, sumSince(h, key, today().withDayOfMonth(1), 0)),
                "year", fmt(unit, sumSince(h, key, today().withDayOfYear(1), 0)),
                "unit", unit, "unitCode", s(it, "unitCode"), "describe", s(it, "describe"), "list", arr(days));
    }

    private JsonElement receivables(Req r) {
        JsonObject h = hotel(r);
        String date = s(r.param, "hotelDate");
        int off = empty(date) ? 0 : offsetOf(date);
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        double total = 0;
        for (JsonObject x : objs(h, "receipts")) {
            if (i(x, "day", 0) != off) continue;
            sums.computeIfAbsent(s(x, "accountsCode"), k -> new double[1])[0] += d(x, "money");
            names.put(s(x, "accountsCode"), s(x, "accountsName"));
            total += d(x, "money");
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, double[]> e : sums.entrySet())
            list.add(obj("accountsCode", e.getKey(), "accountsName", names.get(e.getKey()), "money", money(e.getValue()[0]),
                    "proportion", String.format(Locale.US, "%.4f", total == 0 ? 0 : e.getValue()[0] / total)));
        return obj("list", arr(list));
    }

    // ---- rooms ----

    private JsonObject status(String code) {
        return find(data, "roomStatuses", "code", code);
    }

    private JsonElement roomQuery(Req r) {
        JsonObject h = hotel(r);
        String code = s(r.param, "roomStatusCode");
        boolean all = empty(code) || ALL.equals(code);
        boolean byType = "1".equals(s(r.param, "groupType"));
        List<JsonObject> rooms = objs(h, "rooms");
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject room : rooms) counts.merge(s(room, "status"), 1, Integer::sum);
        List<JsonObject> tabs = new ArrayList<>();
        tabs.add(obj("name", "全部", "code", ALL, "color", "#3cb161", "count", String.valueOf(rooms.size())));
        for (JsonObject st : objs(data, "roomStatuses"))
            tabs.add(obj("name", s(st, "name"), "code", s(st, "code"), "color", s(st, "color"),
                    "count", String.valueOf(counts.getOrDefault(s(st, "code"), 0))));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        if (byType) for (JsonObject t : objs(h, "roomTypes")) groups.put(s(t, "name"), new ArrayList<>());
        List<JsonObject> sorted = new ArrayList<>(rooms);
        sorted.sort(Comparator.comparing(x -> s(x, "doorNo")));
        for (JsonObject room : sorted) {
            if (!all && !code.equals(s(room, "status"))) continue;
            JsonObject type = find(h, "roomTypes", "no", s(room, "type"));
            JsonObject st = status(s(room, "status"));
            groups.computeIfAbsent(byType ? s(type, "name") : s(room, "floor"), k -> new ArrayList<>())
                    .add(obj("roomNo", s(room, "roomNo"), "doorNo", s(room, "doorNo"), "color", s(st, "color"),
                            "roomStatus", s(room, "status"), "roomTypeName", s(type, "name"), "roomTypeNo", s(type, "no")));
        }
        List<JsonObject> out = new ArrayList<>();
        groups.forEach((name, l) -> {
            if (!l.isEmpty()) out.add(obj("name", name, "rooms", arr(l)));
        });
        int occupied = counts.getOrDefault("oc", 0) + counts.getOrDefault("od", 0);
        String rate = String.format(Locale.US, "%.1f%%", rooms.isEmpty() ? 0 : occupied * 100.0 / rooms.size());
        return obj("occupancyRate", rate, "groupType", byType ? "1" : "0", "roomStatus", arr(tabs), "groups", arr(out));
    }

    private JsonElement updateDirty(Req r) {
        JsonObject h = hotel(r);
        JsonObject room = find(h, "rooms", "roomNo", s(r.param, "roomNo"));
        if (room == null) throw new Fail(FAIL, "房间不存在: " + s(r.param, "roomNo"));
        String next;
        switch (s(room, "status")) {
            case "vc": next = "vd"; break;
            case "vd": next = "vc"; break;
            case "oc": next = "od"; break;
            case "od": next = "oc"; break;
            default: throw new Fail(FAIL, "维修房不能置脏置净");
        }
        room.addProperty("status", next);
        return new JsonObject();
    }

    /** Stays that occupy the night starting at day offset `off`. */
    private static boolean covers(JsonObject stay, int off) {
        String st = s(stay, "status");
        return ("P".equals(st) || "C".equals(st)) && i(stay, "checkIn", 0) <= off && off < i(stay, "checkOut", 0);
    }

    private JsonElement calendar(Req r) {
        JsonObject h = hotel(r);
        String begin = s(r.param, "beginDate");
        int start = empty(begin) ? 0 : offsetOf(begin);
        List<JsonObject> summaries = new ArrayList<>(), calendars = new ArrayList<>();
        int[] unsoldSum = new int[CALENDAR_DAYS];
        for (JsonObject t : objs(h, "roomTypes")) {
            String typeNo = s(t, "no");
            int count = 0, repair = 0;
            for (JsonObject room : objs(h, "rooms")) {
                if (!typeNo.equals(s(room, "type"))) continue;
                count++;
                if ("oo".equals(s(room, "status"))) repair++;
            }
            List<JsonObject> days = new ArrayList<>();
            int over = 0;
            for (int n = 0; n < CALENDAR_DAYS; n++) {
                int off = start + n, sold = 0, out = 0;
                for (JsonObject stay : objs(h, "stays")) {
                    if (!typeNo.equals(s(stay, "roomType"))) continue;
                    int rooms = i(stay, "roomNum", 1);
                    if (covers(stay, off)) sold += rooms;
                    if (i(stay, "checkOut", 0) == off && !"X".equals(s(stay, "status"))) out += rooms;
                }
                int unsold = Math.max(0, count - sold - repair);
                over = Math.max(over, sold + repair - count);
                unsoldSum[n] += unsold;
                days.add(obj("day", day(off), "soldCount", String.valueOf(sold), "unSoldCount", String.valueOf(unsold),
                        "repairCount", String.valueOf(repair), "checkoutCount", String.valueOf(out)));
            }
            calendars.add(obj("roomTypeNo", typeNo, "roomTypeName", s(t, "name"), "roomCount", String.valueOf(count),
                    "overBookAmount", String.valueOf(over), "data", arr(days)));
        }
        for (int n = 0; n < CALENDAR_DAYS; n++)
            summaries.add(obj("day", day(start + n), "unSoldSumCount", String.valueOf(unsoldSum[n])));
        return obj("summaries", arr(summaries), "calendars", arr(calendars));
    }

    // ---- guests ----

    private static int nights(JsonObject stay) {
        return i(stay, "checkOut", 0) - i(stay, "checkIn", 0);
    }

    private JsonObject stayRow(JsonObject h, JsonObject stay) {
        JsonObject type = find(h, "roomTypes", "no", s(stay, "roomType"));
        double price = d(stay, "realPrice");
        String statusName = "2".equals(s(stay, "settle")) ? "挂账" : s(data.getAsJsonObject("stayStatuses"), s(stay, "status"));
        return obj("orderStatusCode", s(stay, "status"), "orderStatusName", statusName,
                "roomTypeName", s(type, "name"), "checkInTime", day(i(stay, "checkIn", 0)) + " 14:00:00",
                "checkOutTime", day(i(stay, "checkOut", 0)) + " 12:00:00", "guestName", s(stay, "guestName"),
                "guestMobile", s(stay, "guestMobile"), "roomNum", s(stay, "roomNum"), "doorNo", s(stay, "doorNo"),
                "stayNo", s(stay, "stayNo"), "sumMoney", money(price * nights(stay) * i(stay, "roomNum", 1)),
                "realPrice", money(price), "nightCount", String.valueOf(nights(stay)));
    }

    /** orderStatusNo 1 arriving today, 2 in house, 3 leaving today. */
    private static Predicate<JsonObject> mode(int orderStatusNo) {
        switch (orderStatusNo) {
            case 1: return x -> i(x, "checkIn", 0) == 0 && ("P".equals(s(x, "status")) || "C".equals(s(x, "status")));
            case 2: return x -> "C".equals(s(x, "status"));
            case 3: return x -> i(x, "checkOut", 0) == 0 && ("C".equals(s(x, "status")) || "O".equals(s(x, "status")));
            default: throw new Fail(FAIL, "未知的订单状态: " + orderStatusNo);
        }
    }

    private JsonElement guestList(Req r) {
        JsonObject h = hotel(r);
        Predicate<JsonObject> inMode = mode(i(r.param, "orderStatusNo", 1));
        int settle = i(r.param, "settleStatusCode", 0);
        List<JsonObject> all = new ArrayList<>(), shown = new ArrayList<>();
        int settled = 0, hang = 0, nights = 0, rooms = 0;
        double income = 0;
        for (JsonObject stay : objs(h, "stays")) {
            if (!inMode.test(stay)) continue;
            all.add(stay);
            int st = i(stay, "settle", 1);
            if (st == 1) settled++;
            else hang++;
            rooms += i(stay, "roomNum", 1);
            income += d(stay, "realPrice") * i(stay, "roomNum", 1);
            nights += nights(stay) * i(stay, "roomNum", 1);
            if (settle == 0 || settle == st) shown.add(stay);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject stay : page(shown, i(r.param, "pageNum", 1) - 1, i(r.param, "pageSize", 15)))
            rows.add(stayRow(h, stay));
        return obj("orderCount", String.valueOf(all.size()), "settleCount", String.valueOf(settled),
                "hangCount", String.valueOf(hang), "roomCount", String.valueOf(shown.size()), "income", money(income),
                "roomPrice", money(rooms == 0 ? 0 : income / rooms), "roomNights", String.valueOf(nights),
                "roomOrders", arr(rows));
    }

    private JsonElement guestDetail(Req r) {
        JsonObject h = hotel(r);
        JsonObject stay = find(h, "stays", "stayNo", s(r.param, "stayNo"));
        if (stay == null) throw new Fail(FAIL, "订单不存在: " + s(r.param, "stayNo"));
        JsonObject row = stayRow(h, stay);
        String channel = s(stay, "channel");
        String channelName = s(data.getAsJsonObject("channels"), channel);
        String room = empty(s(stay, "doorNo")) ? "未排房（" + s(stay, "roomNum") + "间）" : s(stay, "doorNo");
        String[][] rows = {{"订单号", s(stay, "stayNo")}, {"状态", s(row, "orderStatusName")},
                {"客人", s(stay, "guestName")}, {"手机", s(stay, "guestMobile")}, {"房型", s(row, "roomTypeName")},
                {"房号", room}, {"入住", s(row, "checkInTime")}, {"离店", s(row, "checkOutTime")},
                {"间夜", s(row, "nightCount") + "晚"}, {"房价", s(row, "realPrice")}, {"总消费", s(row, "sumMoney")},
                {"渠道", channelName == null ? channel : channelName}};
        List<JsonObject> list = new ArrayList<>();
        for (String[] nv : rows) list.add(obj("name", nv[0], "value", nv[1], "iconCode", "渠道".equals(nv[0]) ? channel : null));
        return obj("list", arr(list));
    }

    // ---- shifts ----

    private static double total(JsonObject shift, String side) {
        double sum = 0;
        for (JsonObject x : objs(shift, side)) sum += d(x, "sumMoney");
        return sum;
    }

    private JsonElement shiftList(Req r) {
        JsonObject h = hotel(r);
        List<JsonObject> shifts = objs(h, "shifts");
        shifts.sort(Comparator.comparingInt((JsonObject x) -> -i(x, "day", 0)));
        double todayCredit = 0, todayDebit = 0, monthCredit = 0, monthDebit = 0;
        int monthStart = -(today().getDayOfMonth() - 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : shifts) {
            int off = i(x, "day", 0);
            double credit = total(x, "credit"), debit = total(x, "debit");
            if (off == 0) {
                todayCredit += credit;
                todayDebit += debit;
            }
            if (off >= monthStart && off <= 0) {
                monthCredit += credit;
                monthDebit += debit;
            }
            list.add(obj("shiftsCode", s(x, "shiftsCode"), "shiftsName", s(x, "shiftsName"), "userName", s(x, "userName"),
                    "userGuid", s(x, "userGuid"), "createDate", day(off), "credit", money(credit), "debit", money(debit)));
        }
        return obj("todayCredit", money(todayCredit), "todayDedit", money(todayDebit), "monthCredit", money(monthCredit),
                "monthDedit", money(monthDebit), "list", arr(list));
    }

    private JsonElement shiftItem(Req r) {
        JsonObject h = hotel(r);
        int off = offsetOf(String.valueOf(s(r.param, "date")));
        for (JsonObject x : objs(h, "shifts")) {
            if (i(x, "day", 0) != off || !String.valueOf(s(x, "shiftsCode")).equals(s(r.param, "shiftsCode"))
                    || !String.valueOf(s(x, "userGuid")).equals(s(r.param, "userGuid"))) continue;
            JsonObject out = obj("creditTotal", money(total(x, "credit")), "debitTotal", money(total(x, "debit")));
            for (String side : new String[]{"credit", "debit"}) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject it : objs(x, side))
                    items.add(obj("accountsItemName", s(it, "accountsItemName"), "accountsCode", s(it, "accountsCode"),
                            "sumAccounts", s(it, "sumAccounts"), "sumMoney", money(d(it, "sumMoney"))));
                out.add(side + "List", arr(items));
            }
            return out;
        }
        throw new Fail(FAIL, "交班记录不存在");
    }

    // ---- logs ----

    private JsonObject logRow(JsonObject x) {
        JsonObject type = find(data, "actionTypes", "code", s(x, "type"));
        return obj("id", s(x, "id"), "actionName", s(type, "name"), "logDetail", s(x, "detail"),
                "shiftsName", s(x, "shiftsName"), "userName", s(x, "userName"), "createTime", dateTime(x, "day", "time"),
                "moduleName", s(x, "moduleName"), "roomNo", s(x, "roomNo"), "orderNo", s(x, "orderNo"));
    }

    private JsonElement logList(Req r) {
        JsonObject h = hotel(r);
        String date = s(r.param, "date"), type = s(r.param, "actionTypeCode");
        int off = empty(date) ? 0 : offsetOf(date);
        List<JsonObject> logs = new ArrayList<>();
        for (JsonObject x : objs(h, "logs"))
            if (i(x, "day", 0) == off && (empty(type) || ALL.equals(type) || type.equals(s(x, "type")))) logs.add(x);
        logs.sort(Comparator.comparing((JsonObject x) -> s(x, "time")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : page(logs, i(r.param, "pageNum", 1) - 1, i(r.param, "pageSize", 15))) rows.add(logRow(x));
        List<JsonObject> types = new ArrayList<>();
        types.add(obj("code", "", "name", "全部"));
        for (JsonObject t : objs(data, "actionTypes")) types.add(obj("code", s(t, "code"), "name", s(t, "name")));
        return obj("logs", arr(rows), "actionTypes", arr(types), "count", String.valueOf(logs.size()));
    }

    private JsonElement logDetail(Req r) {
        JsonObject h = hotel(r);
        JsonObject x = find(h, "logs", "id", s(r.param, "id"));
        if (x == null) throw new Fail(FAIL, "日志不存在: " + s(r.param, "id"));
        JsonObject row = logRow(x);
        row.remove("id");
        return row;
    }

    // ---- comments ----

    private static boolean replied(JsonObject c) {
        return c.has("replies") && c.getAsJsonArray("replies").size() > 0;
    }

    private JsonObject commentRow(Req r, JsonObject c) {
        List<JsonObject> content = new ArrayList<>();
        for (JsonObject x : objs(c, "content")) {
            JsonObject y = x.deepCopy();
            if ("image".equals(s(x, "type")))
                y.addProperty("content", imageUrl(r, s(x, "content"), s(x, "width"), s(x, "height")));
            content.add(y);
        }
        JsonObject rep = c.getAsJsonObject("report");
        JsonObject row = obj("id", s(c, "id"), "totalScore", s(c, "score"), "title", s(c, "title"),
                "checkInDate", day(i(c, "checkIn", 0)), "commtime", dateTime(c, "day", "time"), "content", arr(content),
                "reported", rep != null, "hasReply", replied(c),
                "author", obj("nickname", s(c, "nickname"), "userName", s(c, "nickname")));
        if (rep != null) {
            String note = s(rep, "note");
            row.addProperty("reportAuditStatus", s(rep, "status"));
            row.addProperty("reporter", s(rep, "reporter"));
            row.addProperty("reportReason", s(rep, "type") + (empty(note) ? "" : "：" + note));
            row.addProperty("reportTime", dateTime(rep, "day", "time"));
            row.addProperty("reportAuditNote", s(rep, "auditNote") == null ? "" : s(rep, "auditNote"));
        }
        return row;
    }

    private static List<JsonObject> byNewest(List<JsonObject> l) {
        l.sort(Comparator.comparing((JsonObject x) -> day(i(x, "day", 0)) + " " + s(x, "time")).reversed());
        return l;
    }

    private JsonElement commentList(Req r) {
        JsonObject h = hotel(r);
        int typeBit = i(r.param, "typeBit", 0), scoreType = i(r.param, "scoreType", 0);
        int unreplied = 0, negative = 0, neutral = 0, positive = 0, reported = 0;
        List<JsonObject> all = byNewest(objs(h, "comments")), shown = new ArrayList<>();
        for (JsonObject c : all) {
            int score = i(c, "score", 0), band = score >= 4 ? 3 : score == 3 ? 2 : 1; // scoreType: 1 差评, 2 中评, 3 好评
            if (band == 3) positive++;
            else if (band == 2) neutral++;
            else negative++;
            if (!replied(c)) unreplied++;
            if (c.has("report")) reported++;
            if ((typeBit == 0 || (typeBit == 1) != replied(c)) && (scoreType == 0 || scoreType == band)) shown.add(c);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : page(shown, i(r.param, "pageNum", 0), i(r.param, "pageSize", 15))) rows.add(commentRow(r, c));
        JsonObject count = obj("commentCount", String.valueOf(all.size()), "unReplyCount", String.valueOf(unreplied),
                "negativeCount", String.valueOf(negative), "neutralCount", String.valueOf(neutral),
                "positiveCount", String.valueOf(positive), "reportedCount", String.valueOf(reported));
        return obj("totalCount", shown.size(), "comments", arr(rows), "count", count);
    }

    /** The comment `cid` in one of the user's hotels, or a failure. Returns {hotel, comment}. */
    private JsonObject[] comment(Req r) {
        String cid = s(r.param, "cid");
        for (JsonObject uh : objs(r.user, "hotels")) {
            JsonObject h = find(data, "hotels", "no", s(uh, "no"));
            JsonObject c = find(h, "comments", "id", cid);
            if (c != null) return new JsonObject[]{h, c};
        }
        throw new Fail(FAIL, "点评不存在: " + cid);
    }

    private JsonElement replyList(Req r) {
        JsonObject c = comment(r)[1];
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject x : byNewest(objs(c, "replies")))
            replies.add(obj("id", s(x, "id"), "replier", s(x, "replier"), "repliedUser", s(x, "repliedUser"),
                    "replyContent", s(x, "content"), "replyTime", dateTime(x, "day", "time")));
        List<JsonObject> rows = page(replies, i(r.param, "pageNumber", 0), i(r.param, "pageSize", 15));
        return obj("totalCount", replies.size(), "reply", arr(rows), "comment", commentRow(r, c));
    }

    private JsonElement replyCreate(Req r) {
        JsonObject[] hc = comment(r);
        String content = s(r.param, "content");
        if (empty(content) || content.trim().isEmpty()) throw new Fail(FAIL, "回复内容不能为空");
        if (!hc[1].has("replies")) hc[1].add("replies", new JsonArray());
        JsonArray replies = hc[1].getAsJsonArray("replies");
        replies.add(obj("id", s(hc[1], "id") + "-R" + (replies.size() + 1), "day", 0, "time", now(),
                "replier", s(r.user, "userName"), "repliedUser", s(hc[1], "nickname"), "content", content));
        return new JsonObject();
    }

    private JsonElement report(Req r) {
        JsonObject c = comment(r)[1];
        String type = s(r.param, "type");
        if (empty(type)) throw new Fail(FAIL, "请选择举报原因");
        c.add("report", obj("type", type, "note", s(r.param, "note"), "images", s(r.param, "images"), "status", "1",
                "reporter", s(r.user, "userName"), "day", 0, "time", now(), "auditNote", ""));
        return new JsonObject();
    }
}
