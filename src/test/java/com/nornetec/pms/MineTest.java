/*
 * Tests the Mine tab and the screens it opens: the user header, the paged operation log with its
 * type and date filters and its detail view, the update check and package download, about us,
 * logout and the comment list. Each test logs in through openMine, which first stores the chosen
 * hotel position. The test then clicks real views and polls until the app's asynchronous reply
 * shows. Expected values are worked out from the server's JSON data with small lookups such as
 * logs and actionName. @After puts the version data back, and some other edits are undone in
 * finally blocks.
 */
package com.nornetec.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Nornetec.dataStore.DataStore;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nineoldandroids.animation.ValueAnimator;
import com.nornetec.pms.activity.LoginActivity;
import com.nornetec.pms.activity.MainActivity;
import com.nornetec.pms.activity.comment.CommentListActivity;
import com.nornetec.pms.activity.mine.AboutUsActivity;
import com.nornetec.pms.activity.mine.OperationDetailActivity;
import com.nornetec.pms.activity.mine.OperationLogActivity;
import com.nornetec.pms.model.data.LogInfo;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.UpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

/** Mine tab: user header, operation log, update check and download, about us, logout, 点评. */
public class MineTest extends AppTestBase {

    /**
     * The main screen of the running test: set by openMine and used by the tests and helpers that
     * open screens from it.
     */
    private MainActivity main;

    /**
     * A phone screen is in touch mode (no list row kept selected, as with a keypad); no download yet
     * in this process; no nineoldandroids animation left half-run by an earlier test (its per-thread
     * list would hold back every later one, e.g. after the date picker's pulse).
     */
    @Before
    public void freshState() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        UpdateHelper.hasAppLoading = false;
        UpdateHelper.hasAppDone = false;
        ValueAnimator.clearAllAnimations();
    }

    /** The stand-in's version back as in data.json, and the same clean state for later test classes. */
    @After
    public void tidyUp() {
        version().addProperty("latest", "1.0.0");
        version().addProperty("updateType", 4);
        freshState();
    }

    // ---- Mine tab ----

    @Test
    public void mineTabShowsNameAccountAvatarAndFloorSort() {
        // Room status type "0" must show as the floor sort label on the tab.
        DataStore.getInstance(context()).saveStringData("roomStatusType", "0");
        openMine("admin", "123456");
        assertEquals("管理员", text(main, R.id.name_text));
        assertEquals("admin", text(main, R.id.tel_text));
        assertEquals("按楼层", text(main, R.id.tv_sort_type));
        // Pictures load only in a visible window, which Robolectric does not give: the requests are checked.
        String icon = UserInfo.getUserInfo(context()).icon;
        // The avatar URL points at the test server's base URL.
        assertTrue(icon.startsWith(server.getBaseUrl()));
        SimpleDraweeView photo = main.findViewById(R.id.login_user_photo);
        SimpleDraweeView blur = main.findViewById(R.id.user_photo_blur);
        // Only the request is compared: a controller built for the same URI must match the one on
        // the view.
        assertTrue(photo.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(icon).build()));
        assertTrue(shown(blur));
        // The blurred copy shows its URI only through its controller's toString, so the check
        // looks for the uri= field followed by a comma, which keeps a longer URI from matching.
        assertTrue(String.valueOf(blur.getController()).contains("uri=" + icon + ","));
    }

    @Test
    public void userWithoutIconGetsDefaultHeadAndStoredRoomTypeSort() {
        DataStore.getInstance(context()).saveStringData("roomStatusType", "1");
        openMine("front", "654321");
        assertEquals("前台小王", text(main, R.id.name_text));
        // Stored type "1" gives the room-type label.
        assertEquals("按房型", text(main, R.id.tv_sort_type));
        SimpleDraweeView photo = main.findViewById(R.id.login_user_photo);
        // Without an icon the blur layer is GONE and the photo uses the default head drawable.
        assertEquals(View.GONE, main.findViewById(R.id.user_photo_blur).getVisibility());
        assertEquals(R.mipmap.ic_default_head, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    // ---- operation log ----

    @Test
    public void operationLogListsTodaysLogsAndARowOpensItsDetail() {
        OperationLogActivity log = openLog();
        // The date filter starts at today, in ISO form.
        assertEquals(LocalDate.now().toString(), text(log, R.id.ctv_time_picker));
        // A first page holds 15 rows.
        assertEquals(15, rows(log).size());
        // The newest of H001's logs for day offset 0 must be the first row.
        JsonObject newest = logs("H001", 0, null).get(0);
        // Rows show the log's time with today's date in front.
        String time = LocalDate.now() + " " + str(newest, "time");
        View first = row(log, 0);
        assertEquals(actionName(newest), text(first, R.id.tv_log_title));
        assertEquals(str(newest, "userName"), text(first, R.id.tv_log_user_name));
        assertEquals(str(newest, "shiftsName"), text(first, R.id.tv_log_shift));
        assertEquals(time, text(first, R.id.tv_log_time));

        // The click passes the log id and the hotel number to the detail screen, which fetches the
        // log itself, hence the wait for its time field.
        list(log).performItemClick(first, 0, 0);
        Intent next = shadowOf(log).peekNextStartedActivity();
        assertEquals(str(newest, "id"), next.getStringExtra("logId"));
        assertEquals("H001", next.getStringExtra("hotelNo"));
        OperationDetailActivity detail = startNext(log, OperationDetailActivity.class);
        waitFor("log detail", () -> text(detail, R.id.tv_oper_time).length() > 0);
        assertEquals(actionName(newest), text(detail, R.id.tv_oper_name));
        assertEquals(str(newest, "userName"), text(detail, R.id.tv_oper_user));
        assertEquals(str(newest, "shiftsName"), text(detail, R.id.tv_oper_shift));
        assertEquals(str(newest, "orderNo"), text(detail, R.id.tv_order_no));
        assertEquals(str(newest, "roomNo"), text(detail, R.id.tv_room_no));
        assertEquals(str(newest, "detail"), text(detail, R.id.tv_oper_info));
        assertEquals(time, text(detail, R.id.tv_oper_time));
    }

    @Test
    public void scrollingToTheEndPagesWithoutRepeatsAndPullingDownStartsAgain() throws Exception {
        OperationLogActivity log = openLog();
        int total = logs("H001", 0, null).size();
        scrollToEnd(log);
        // Reaching the last row loads the next page. Scrolling to the end again adds nothing, and
        // no row repeats, checked by counting distinct ids.
        waitFor("second page", () -> rows(log).size() > 15);
        scrollToEnd(log);
        idleFor(300);
        assertEquals(total, rows(log).size());
        assertEquals(total, new HashSet<>(ids(log)).size());

        // Removing the newest log at the server and then pulling down from the top must reload
        // from page one, so after paging again the list holds one log fewer.
        hotel("H001").getAsJsonArray("logs").remove(0);
        list(log).setSelection(0);
        pullDown(log);
        // The reload is done once page one is back at 15 rows and the spinner has stopped.
        waitFor("reload", () -> rows(log).size() == 15 && !swipe(log).isRefreshing());
        scrollToEnd(log);
        waitFor("second page again", () -> rows(log).size() > 15);
        idleFor(300);
        assertEquals(total - 1, rows(log).size());
    }

    @Test
    public void typePanelFiltersFromPageOne() throws Exception {
        OperationLogActivity log = openLog();
        scrollToEnd(log);
        waitFor("second page", () -> rows(log).size() > 15);

        log.findViewById(R.id.ll_oper_name).performClick();
        advance(500);
        // The panel is the fragment tagged "type", and its view is the ListView itself.
        ListView types = (ListView) log.getSupportFragmentManager().findFragmentByTag("type").getView();
        assertTrue(shown(types));
        // Row 0 is the all-types entry, checked while no filter is set.
        View all = types.getAdapter().getView(0, null, types);
        assertEquals("全部", text(all, R.id.tv_log_type));
        assertEquals(View.VISIBLE, all.findViewById(R.id.img_log_type_checked).getVisibility());
        // Picking row 1 filters on type code "1" from page one. So the row count equals all of
        // today's H001 logs with that code, even though two pages were loaded before.
        types.performItemClick(null, 1, 1);
        advance(500);
        int checkIns = logs("H001", 0, "1").size();
        waitFor("check-in logs", () -> rows(log).size() == checkIns);
        assertEquals("入住登记", text(log, R.id.ctv_oper_name));
        assertFalse(shown(types));
        for (LogInfo l : rows(log)) assertEquals("入住登记", l.actionName);

        // A type the server lists later is in the panel shown again, and a tap on it picks it.
        JsonArray codes = server.getData().getAsJsonArray("actionTypes");
        JsonObject deposit = new JsonObject();
        deposit.addProperty("code", "7");
        deposit.addProperty("name", "押金退还");
        synchronized (server.getData()) {
            codes.add(deposit);
        }
        try {
            pullDown(log);
            // The pull-down refresh also reloads the types; waiting until the activity holds 8
            // confirms the added code arrived before the panel is opened again.
            waitFor("the new type", () -> log.getLogActionTypes().size() == 8);
            log.findViewById(R.id.ll_oper_name).performClick();
            advance(500);
            types.performItemClick(null, 7, 7);
            assertEquals("押金退还", text(log, R.id.ctv_oper_name));
        } finally {
            // Removed under the data lock so later tests see the original type list.
            synchronized (server.getData()) {
                codes.remove(deposit);
            }
        }
    }

    @Test
    public void datePickerAllowsNoFutureDayAndFiltersFromPageOne() {
        OperationLogActivity log = openLog();
        scrollToEnd(log);
        waitFor("second page", () -> rows(log).size() > 15);

        log.findViewById(R.id.ll_time_picker).performClick();
        advance(100);
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                log.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_DATE_PICKER");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The picker's latest selectable day is today in the system zone, so no future day can be
        // picked.
        assertEquals(LocalDate.now(), Instant.ofEpochMilli(picker.getMaxDate().getDateInMillis())
                .atZone(ZoneId.systemDefault()).toLocalDate());
        // The picker takes a 0-based month, so March, month 3, is passed as 2.
        picker.onDayOfMonthSelected(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getView().findViewById(R.id.done_button).performClick();
        // Day offset -1 selects yesterday's logs from the server data.
        int old = logs("H001", -1, null).size();
        waitFor("yesterday's logs", () -> rows(log).size() == old);
        assertEquals(yesterday.toString(), text(log, R.id.ctv_time_picker));
        for (LogInfo l : rows(log)) assertTrue(l.createTime.startsWith(yesterday.toString()));
    }

    @Test
    public void logFailuresShowTheServerMessageAndThePictureRetries() {
        // Hotel position 1 makes H002 the current hotel.
        openMine("admin", "123456", 1);
        JsonArray hotels = user("admin").getAsJsonArray("hotels");
        JsonElement h002 = hotels.remove(1);   // admin loses H002 at the stand-in
        main.findViewById(R.id.rl_operation_log).performClick();
        OperationLogActivity log = startNext(main, OperationLogActivity.class);
        waitFor("error", () -> shown(log.findViewById(R.id.ll_error)));
        // The server's refusal text appears in the error view.
        assertEquals("无权访问该酒店: H002", text(log, R.id.load_error_text));

        // Appending puts H002 back at index 1, since admin has two hotels, before the error
        // picture is tapped to retry.
        hotels.add(h002);
        log.findViewById(R.id.load_error_img).performClick();
        int today = logs("H002", 0, null).size();
        waitFor("H002 logs", () -> shown(list(log)) && rows(log).size() == today);
        assertFalse(shown(log.findViewById(R.id.ll_error)));

        String gone = rows(log).get(0).id;
        // Deleting the first row's log at the server before opening it makes the detail request
        // fail with the server's not-found text naming that id.
        hotel("H002").getAsJsonArray("logs").remove(find(hotel("H002"), gone));
        list(log).performItemClick(row(log, 0), 0, 0);
        OperationDetailActivity detail = startNext(log, OperationDetailActivity.class);
        waitFor("detail error", () -> text(detail, R.id.load_error_text).equals("日志不存在: " + gone));
        assertTrue(shown(detail.findViewById(R.id.ll_error)));
    }

    @Test
    public void operationLogWithoutHotelSaysInvalidAndCloses() {
        // Started with no extras, the screen has no hotel, so it shows a toast and finishes at
        // once.
        OperationLogActivity log = Robolectric.buildActivity(OperationLogActivity.class).setup().get();
        assertEquals("无效公寓", ShadowToast.getTextOfLatestToast());
        assertTrue(log.isFinishing());
    }

    // ---- check update ----

    @Test
    public void checkUpdateAtTheCurrentVersionSaysLatest() {
        openMine("admin", "123456");
        main.findViewById(R.id.rl_check_update).performClick();
        waitFor("answer", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The row is clickable again once the answer has come.
        assertTrue(main.findViewById(R.id.rl_check_update).isClickable());
    }

    @Test
    public void newerVersionDownloadsThePackageAndStartsTheInstaller() {
        openMine("admin", "123456");
        // version() edits the live server data; @After puts it back.
        version().addProperty("latest", "1.1.0");
        version().addProperty("updateType", 4);
        AlertDialog dialog = checkUpdate();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("优化房态显示"));
        assertEquals("暂不升级", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("立即升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Tapping upgrade starts the download; idling the looper lets the notification with id 889
        // be posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notices = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notices).getNotification(889));
        // Once the download ends, the app starts a view intent with the package MIME type that
        // points at pms.apk in the external files dir. Paths are compared after passing through
        // File, and the file must not be empty.
        waitFor("installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        File apk = new File(context().getExternalFilesDir(null), "pms.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk).getPath(), new File(install.getData().getPath()).getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void forcedUpdateCannotBePutOff() {
        openMine("admin", "123456");
        version().addProperty("latest", "2.0.0");
        // With these version values, the dialog must hide its put-off button and stay open on
        // Back.
        version().addProperty("updateType", 1);
        AlertDialog dialog = checkUpdate();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutTheServerUpdateAndLogoutOnlyToastAndStayLoggedIn() {
        openMine("admin", "123456");
        // The saved server address now points at a port where connections fail, so both the update
        // check and logout fail.
        DataStore.getInstance(context()).saveStringData("serverUrl", "http://127.0.0.1:1");
        String failed = context().getString(R.string.server_error);
        main.findViewById(R.id.rl_check_update).performClick();
        waitFor("update failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.rl_check_update).isClickable());

        // Both failures show the same text, so the toast record is reset first; otherwise the
        // second wait would pass on the first toast.
        ShadowToast.reset();
        main.findViewById(R.id.tv_safety_exit).performClick();
        waitFor("logout failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A failed logout keeps the session and the screen.
        assertTrue(UserInfo.hasLogin(context()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    // ---- about us, logout, comments ----

    @Test
    public void aboutUsShowsVersionAndDialsThePhone() {
        openMine("admin", "123456");
        main.findViewById(R.id.rl_about_us).performClick();
        AboutUsActivity about = startNext(main, AboutUsActivity.class);
        assertEquals("v1.0.0", text(about, R.id.version_text));
        assertTrue(text(about, R.id.tv_our_phone).contains("4000-000-000"));
        about.findViewById(R.id.tv_our_phone).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000-000-000", dial.getDataString());
    }

    @Test
    public void logoutEndsTheTokenAndOpensLogin() throws Exception {
        openMine("admin", "123456");
        String token = UserInfo.getToken(context());
        // Sends the same query straight to the server before and after logout; its answer code
        // must change from 0000 to 0010, so the token is ended at the server and not only
        // forgotten locally.
        assertEquals("0000", logQueryCode(token));
        main.findViewById(R.id.tv_safety_exit).performClick();
        waitFor("login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        startNext(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(UserInfo.hasLogin(context()));
        // Both the login flag and the stored user info are cleared.
        assertNull(UserInfo.getUserInfo(context()));
        assertEquals("0010", logQueryCode(token));
    }

    @Test
    public void dianpingOpensTheCommentList() {
        openMine("admin", "123456");
        main.findViewById(R.id.goto_dianping).performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The comment list gets the current hotel, H001 at position 0.
        assertEquals("H001", comments.getStringExtra("hotelNo"));
    }

    // ---- helpers ----

    private void openMine(String account, String password) {
        // Uses the first hotel.
        openMine(account, password, 0);
    }

    /** Logs in with the hotel at the given position chosen and opens the Mine tab. */
    private void openMine(String account, String password, int hotelPosition) {
        DataStore.getInstance(context()).saveStringData("defaultHotelPosition", String.valueOf(hotelPosition));
        main = login(account, password);
        main.findViewById(R.id.tab_mine).performClick();
        // Waits until the logout row is shown, taken as the sign that the tab has opened.
        waitFor("Mine tab", () -> shown(main.findViewById(R.id.tv_safety_exit)));
    }

    /**
     * Logs in as admin on H001, opens the operation log and returns once at least one row has
     * loaded.
     */
    private OperationLogActivity openLog() {
        openMine("admin", "123456");
        main.findViewById(R.id.rl_operation_log).performClick();
        OperationLogActivity log = startNext(main, OperationLogActivity.class);
        waitFor("today's logs", () -> rows(log).size() > 0);
        return log;
    }

    private AlertDialog checkUpdate() {
        // Clears the shadow's dialog record first, so an earlier dialog cannot be returned.
        ShadowDialog.reset();
        main.findViewById(R.id.rl_check_update).performClick();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the live version object, so changing its properties changes what the server answers.
     */
    private static JsonObject version() {
        return server.getData().getAsJsonObject("version");
    }

    /**
     * Lookups return live objects from the server's arrays; an unknown key fails with an
     * AssertionError carrying it.
     */
    private static JsonObject user(String account) {
        for (JsonElement u : server.getData().getAsJsonArray("users"))
            if (account.equals(str(u.getAsJsonObject(), "account"))) return u.getAsJsonObject();
        throw new AssertionError(account);
    }

    private static JsonObject hotel(String no) {
        for (JsonElement h : server.getData().getAsJsonArray("hotels"))
            if (no.equals(str(h.getAsJsonObject(), "no"))) return h.getAsJsonObject();
        throw new AssertionError(no);
    }

    /** The stand-in's log with the given id in a hotel. */
    private static JsonElement find(JsonObject hotel, String id) {
        for (JsonElement e : hotel.getAsJsonArray("logs"))
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e;
        throw new AssertionError(id);
    }

    /** The stand-in's logs of a hotel for a day offset (and type code), newest first. */
    private static List<JsonObject> logs(String hotel, int day, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : hotel(hotel).getAsJsonArray("logs")) {
            JsonObject x = e.getAsJsonObject();
            // day is an offset from today, 0 for today and -1 for yesterday; a null type keeps
            // every code.
            if (x.get("day").getAsInt() == day && (type == null || type.equals(str(x, "type")))) out.add(x);
        }
        // Sorts on the time string, descending; this is chronological as long as all times have
        // one width, e.g. "09:05" before "10:00".
        out.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        return out;
    }

    /**
     * Maps a log's type code to its name through actionTypes; an unknown code fails the test.
     */
    private static String actionName(JsonObject log) {
        for (JsonElement t : server.getData().getAsJsonArray("actionTypes"))
            if (str(t.getAsJsonObject(), "code").equals(str(log, "type"))) return str(t.getAsJsonObject(), "name");
        throw new AssertionError(str(log, "type"));
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static SwipeRefreshLayout swipe(Activity log) {
        return log.findViewById(R.id.mine_swipe_layout);
    }

    /**
     * Takes the first ListView child of the refresh layout, and fails if there is none.
     */
    private static ListView list(Activity log) {
        ViewGroup swipe = swipe(log);
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i) instanceof ListView) return (ListView) swipe.getChildAt(i);
        throw new AssertionError("no list");
    }

    /** The log rows the list holds (the load-more footer left out). */
    private static List<LogInfo> rows(Activity log) {
        List<LogInfo> out = new ArrayList<>();
        // The cast relies on the list having a header or footer, which makes ListView wrap its
        // adapter; the wrapped adapter counts log items only.
        ListAdapter adapter = ((HeaderViewListAdapter) list(log).getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) out.add((LogInfo) adapter.getItem(i));
        return out;
    }

    private static List<String> ids(Activity log) {
        List<String> out = new ArrayList<>();
        for (LogInfo l : rows(log)) out.add(l.id);
        return out;
    }

    private static View row(Activity log, int position) {
        ListView list = list(log);
        // Builds a fresh row with no recycled view, so its fields show exactly what the adapter
        // binds for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static void scrollToEnd(Activity log) {
        ListView list = list(log);
        // This count comes from the outer adapter, footer included, so the selection lands on the
        // very last item; advance(100) then runs what that posts.
        list.setSelection(list.getAdapter().getCount() - 1);
        advance(100);
    }

    /** What a finished pull-down gesture does: the refresh layout shows its spinner and calls its listener. */
    private static void pullDown(Activity log) throws Exception {
        // mListener is the layout's private listener field, read by reflection; if the field is
        // missing, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, as the gesture would, so tests can later wait for it to turn
        // off.
        swipe(log).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe(log))).onRefresh();
    }

    /** Runs the main looper with its clock moved on (animations, delayed messages). */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The same lookup, done on a row or panel view instead of an activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The answer code of a log query sent straight to the stand-in with the given token. */
    private static String logQueryCode(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/app/log/query.do").openConnection();
        c.setDoOutput(true);
        // The form sends cp=0, param with the hotel and cparam with the token as accessTicket,
        // each JSON value URL-encoded.
        String body = "cp=0&param=" + URLEncoder.encode("{\"hotelNo\":\"H001\"}", "UTF-8")
                + "&cparam=" + URLEncoder.encode("{\"accessTicket\":\"" + token + "\"}", "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token, and the code field of
        // that JSON is returned.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject().get("code").getAsString();
        }
    }
}
