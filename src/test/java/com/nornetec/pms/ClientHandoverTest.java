package com.nornetec.pms;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornetec.pms.activity.MainActivity;
import com.nornetec.pms.activity.client.ClientDetailActivity;
import com.nornetec.pms.activity.handover.HandOverDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Clients tab (three modes, paging, leaving-today sub-tabs), client detail, handover tab and
 * handover detail, run from the main screen against the stand-in. H001 gets extra stays so that
 * in house (38) and leaving today (33: 30 settled, 3 on account) take more than one 15-row page.
 */
public class ClientHandoverTest extends AppTestBase {

    private static JsonObject h001;

    @BeforeClass
    public static void moreStaysThanOnePageHolds() {
        for (JsonElement h : server.getData().getAsJsonArray("hotels")) {
            if ("H001".equals(h.getAsJsonObject().get("no").getAsString())) h001 = h.getAsJsonObject();
        }
        JsonArray stays = h001.getAsJsonArray("stays");
        // Adds 20 stays (S1910 to S1929, guests 在住10 to 在住29) leaving in two days, then 25 (S1810
        // to S1834, 离店10 to 离店34) leaving today; these make up the counts in the class comment.
        for (int n = 10; n < 30; n++) stays.add(stay("S19" + n, "在住" + n, 2, "C"));
        for (int n = 10; n < 35; n++) stays.add(stay("S18" + n, "离店" + n, 0, "O"));
    }

    @Before
    public void firstHotel() {
        // Each test starts on the first hotel, which the assertions take to be H001; some tests
        // switch to position 1, and this keeps that from carrying over.
        DataStore.getInstance(context()).saveStringData("defaultHotelPosition", "0");
    }

    // ---- clients tab ----

    @Test
    public void theThreeModesListTheirStaysWithCountsIncomeAndSubTabs() {
        MainActivity main = login("admin", "123456");
        View tab = openTab(main, R.id.tab_client, "2");
        ListView list = listIn(tab, R.id.customer_swipe_layout);
        // Clients tab opens in the arrivals mode: six rows fit on one page and the room-charge box
        // stays hidden.
        assertEquals("预抵房间（间）", text(tab, R.id.tv_room_day));
        assertEquals("6", text(tab, R.id.tv_room_day_num));
        assertEquals(6, rows(list));
        assertEquals("马勇 13875749118 (303) ￥238 2晚", row(list, 0, R.id.tv_guest_name, R.id.tv_guest_mobile,
                R.id.tv_room_type_doorNo, R.id.tv_real_price, R.id.tv_night_count));
        assertFalse(shown(tab.findViewById(R.id.ll_room_charge)));

        mode(tab, R.id.tv_live_customer);
        assertEquals("在住房间（间）", text(tab, R.id.tv_room_day));
        assertEquals("38", text(tab, R.id.tv_room_day_num));
        // The average is the total over the 38 rooms: 9024 / 38 = 237.47, shown to two places
        // while the total shows none.
        assertEquals("￥9024", text(tab, R.id.tv_total_price));
        assertEquals("￥237.47", text(tab, R.id.tv_average_price));
        assertTrue(shown(tab.findViewById(R.id.ll_room_charge)));
        assertEquals(15, rows(list));
        // Check-in two days back and check-out today, as month-day strings from monthDay.
        assertEquals("徐静 " + monthDay(-2) + " -" + monthDay(0), row(list, 0, R.id.tv_guest_name,
                R.id.tv_check_in_time, R.id.tv_check_out_time));

        mode(tab, R.id.tv_today_living);
        assertEquals("离店房间（间）", text(tab, R.id.tv_room_day));
        assertEquals("33", text(tab, R.id.tv_room_day_num));
        // In leaving-today mode the main list gives way to the sub-tab pager, whose pages each
        // have their own list.
        assertFalse(shown(list));
        assertFalse(shown(tab.findViewById(R.id.ll_room_charge)));
        // The 全部 count equals 已结 plus 挂账: 30 + 3 = 33.
        assertEquals("全部(33) 已结(30) 挂账(3)", texts(subTabs(tab)));
        ListView all = page(main);
        assertEquals(15, rows(all));
        assertEquals("徐静 已入住 总消费￥536", row(all, 0, R.id.tv_guest_name, R.id.tv_order_status_name, R.id.tv_real_price));

        // Sub-tab positions run 全部, 已结, 挂账, so 2 is the on-account page; its three rows fit one
        // page.
        ListView onAccount = subTab(main, tab, 2);
        assertEquals("张涛 郭强 黄敏", column(onAccount, R.id.tv_guest_name));
        assertEquals("挂账 挂账 挂账", column(onAccount, R.id.tv_order_status_name));
        ListView settled = subTab(main, tab, 1);
        assertEquals(15, rows(settled));
        assertFalse(column(settled, R.id.tv_order_status_name).contains("挂账"));
    }

    @Test
    public void scrollingToTheEndLoadsPageAfterPageAndPullDownReloadsPageOne() throws Exception {
        MainActivity main = login("admin", "123456");
        View tab = openTab(main, R.id.tab_client, "2");
        mode(tab, R.id.tv_live_customer);
        ListView inHouse = listIn(tab, R.id.customer_swipe_layout);
        // Pages hold 15 rows: in house grows 15, 30, then 38, and leaving today 15, 30, 33.
        assertEquals(30, scrollToEnd(inHouse));
        assertEquals(38, scrollToEnd(inHouse));
        pullDown(tab.findViewById(R.id.customer_swipe_layout));
        assertEquals(15, rows(inHouse));

        mode(tab, R.id.tv_today_living);
        ListView all = page(main);
        assertEquals(30, scrollToEnd(all));
        assertEquals(33, scrollToEnd(all));
        // Row 32 is the last of 33 and holds the last stay added by moreStaysThanOnePageHolds.
        assertEquals("离店34", row(all, 32, R.id.tv_guest_name));
        // Pull-down on the sub-tab page uses that page's own swipe layout, not the tab's.
        pullDown(currentPage(main).getView().findViewById(R.id.customer_list_swipe_layout));
        assertEquals(15, rows(all));
    }

    @Test
    public void switchingModeSubTabOrHotelStartsAgainFromPageOne() throws Exception {
        MainActivity main = login("admin", "123456");
        View tab = openTab(main, R.id.tab_client, "2");
        mode(tab, R.id.tv_today_living);
        ListView all = page(main);
        assertEquals(30, scrollToEnd(all));
        subTab(main, tab, 1);
        subTabs(tab).getChildAt(0).performClick();
        // Going to 已结 and back to 全部 must drop the 30 loaded rows and reload page one.
        waitFor("全部 reloaded", () -> rows(all) != 30);
        assertEquals(15, rows(all));
        assertEquals(30, scrollToEnd(all));

        mode(tab, R.id.tv_live_customer);
        ListView list = listIn(tab, R.id.customer_swipe_layout);
        assertEquals(30, scrollToEnd(list));
        mode(tab, R.id.tv_today_comming);
        assertEquals(6, rows(list));
        // The proxy delays only the 已结 request, so the header count must survive a late answer
        // from an off-screen page.
        HttpServer proxy = settledLate();
        try {
            mode(tab, R.id.tv_today_living);   // the sub-tab pages too start again from page 1
            waitFor("全部 from page 1", () -> rows(all) == 15);
            idleFor(1000);   // the 已结 page, off-screen, answers last and leaves the header alone
            assertEquals("33", text(tab, R.id.tv_room_day_num));
        } finally {
            proxy.stop(0);
            DataStore.getInstance(context()).saveStringData("serverUrl", server.getBaseUrl());
        }
        mode(tab, R.id.tv_live_customer);
        assertEquals(15, rows(list));
        assertEquals(30, scrollToEnd(list));

        // Position 1 is H002; its in-house and leaving-today lists each fit one page.
        chooseHotel(main, 1);
        waitFor("H002 in house", () -> !shown(tab.findViewById(R.id.ll_loading)));
        waitFor("H002 leaving today in the hidden page", () -> rows(all) != 30);
        assertEquals("何强 胡刚 何明 林娟 陈娜", column(list, R.id.tv_guest_name));
        assertEquals("5", text(tab, R.id.tv_room_day_num));
        mode(tab, R.id.tv_today_living);
        assertEquals("何强 胡刚 陈超", column(all, R.id.tv_guest_name));
    }

    @Test
    public void aStayOpensTheClientDetailWithItsRowsPriceAndChannelLogo() {
        MainActivity main = login("admin", "123456");
        View tab = openTab(main, R.id.tab_client, "2");
        ListView list = listIn(tab, R.id.customer_swipe_layout);
        // Position 0 is the first arrival, stay S1006 of H001; the extras checked next are what
        // the detail screen loads from.
        list.performItemClick(null, 0, 0);
        Intent sent = shadowOf(main).peekNextStartedActivity();
        assertEquals("H001", sent.getStringExtra("hotelNo"));
        assertEquals("S1006", sent.getStringExtra("stayNo"));
        ClientDetailActivity detail = startNext(main, ClientDetailActivity.class);
        LinearLayout rows = detail.findViewById(R.id.ll_cleint_detail);
        // The detail rows are built only once the request answers, so wait for the first child.
        waitFor("client detail", () -> rows.getChildCount() > 0);
        assertEquals("订单详情", ((Toolbar) detail.findViewById(R.id.base_toolbar)).getTitle());
        assertEquals("订单号:S1006 客人:马勇 房号:303 房价:238 渠道:美团", detailRows(rows, "订单号", "客人", "房号", "房价", "渠道"));
        TextView price = detailValue(rows, "房价");
        // Only the price value takes the theme colour; the channel row has a start drawable for
        // its logo and the guest row has none.
        assertEquals(detail.getResources().getColor(R.color.theme_color_5), price.getCurrentTextColor());
        assertNotNull(detailValue(rows, "渠道").getCompoundDrawablesRelative()[0]);
        assertEquals(null, detailValue(rows, "客人").getCompoundDrawablesRelative()[0]);

        mode(tab, R.id.tv_today_living);
        ListView onAccount = subTab(main, tab, 2);
        // A row tapped on a sub-tab page opens the detail with the same hotelNo and stayNo extras
        // as the main list.
        onAccount.performItemClick(null, 1, 1);
        Intent fromSubTab = shadowOf(main).peekNextStartedActivity();
        assertEquals("S1004", fromSubTab.getStringExtra("stayNo"));
        assertEquals("H001", fromSubTab.getStringExtra("hotelNo"));
    }

    // ---- handover ----

    @Test
    public void theHandoverTabShowsTodayAndMonthAndOneRowPerShiftAndReloads() throws Exception {
        MainActivity main = login("admin", "123456");
        View tab = openTab(main, R.id.tab_handover, "3");
        RecyclerView list = recyclerIn(tab);
        // The adapter holds two positions besides the shift rows, the header at 0 among them, so
        // more than one means shifts arrived.
        waitFor("shifts", () -> list.getAdapter().getItemCount() > 1);
        assertEquals("本日收款 ￥10594.29 本日消费 ￥2787.40 本月收款 ￥" + monthCredit(h001), shift(list, 0));
        assertEquals(12, list.getAdapter().getItemCount() - 2);
        assertEquals("早班 李强 " + LocalDate.now() + " 收款 ￥2456.20 消费 ￥237.18", shift(list, 1));
        // Position 12 is the last shift row, from nine days back.
        assertEquals("夜班 赵敏 " + LocalDate.now().minusDays(9) + " 收款 ￥4047.43 消费 ￥888.07", shift(list, 12));

        JsonObject late = shiftToday("D", "晚班", 100);
        synchronized (server.getData()) {
            h001.getAsJsonArray("shifts").add(late);
        }
        try {
            pullDown(tab.findViewById(R.id.handover_refresh_layout));
            assertEquals(13, list.getAdapter().getItemCount() - 2);
            // Today's receipts rise by the added shift's 100: 10594.29 + 100 = 10694.29.
            assertTrue(shift(list, 0).startsWith("本日收款 ￥10694.29 "));
        } finally {
            // Removing the shift restores twelve shift rows for later tests, as h001 is shared.
            synchronized (server.getData()) {
                h001.getAsJsonArray("shifts").remove(late);
            }
        }

        chooseHotel(main, 1);
        waitFor("H002 shifts", () -> list.getAdapter().getItemCount() - 2 == 5);
        assertTrue(shift(list, 0).startsWith("本日收款 ￥6816.79 本日消费 ￥1128.05 "));
        // H002's only shift today takes in exactly the day's totals shown in the header.
        assertEquals("早班 孙丽 " + LocalDate.now() + " 收款 ￥6816.79 消费 ￥1128.05", shift(list, 1));
    }

    @Test
    public void aShiftOpensItsDetailWhoseSectionRowsAddUpToTheTotalOverThem() {
        MainActivity main = login("admin", "123456");
        View tab = openTab(main, R.id.tab_handover, "3");
        RecyclerView list = recyclerIn(tab);
        waitFor("shifts", () -> list.getAdapter().getItemCount() > 1);
        // Scrolls to and binds position 2 so that its view holder exists for the click.
        shift(list, 2);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        HandOverDetailActivity detail = startNext(main, HandOverDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitFor("shift detail", () -> !shown(root.findViewById(R.id.ll_loading)));
        assertEquals("中班", ((Toolbar) root.findViewById(R.id.base_toolbar)).getTitle());
        assertEquals("营业日: " + LocalDate.now(), text(root, R.id.date_text));
        assertEquals("操作人: 李强", text(root, R.id.control_name_text));
        assertEquals("合计 ￥8138.09", text(root, R.id.total_in_text));
        // Incoming rows add up to the total: 1941.39 + 1365.10 + 2376.91 + 2454.69 = 8138.09.
        assertEquals("现金 1941.39 5|微信 1365.10 5|支付宝 2376.91 6|银联卡 2454.69 1",
                section(root.findViewById(R.id.in_content_layout)));
        assertEquals(new BigDecimal("8138.09"), sum(root.findViewById(R.id.in_content_layout)));
        assertEquals("合计 ￥2550.22", text(root, R.id.total_out_text));
        // Outgoing rows: 1395.61 + 1154.61 = 2550.22.
        assertEquals("房费 1395.61 9|迷你吧 1154.61 7", section(root.findViewById(R.id.out_content_layout)));
        assertEquals(new BigDecimal("2550.22"), sum(root.findViewById(R.id.out_content_layout)));
    }

    // ---- failures ----

    @Test
    public void aServerFailureShowsTheErrorViewWithItsTextAndATapReloads() {
        MainActivity main = login("admin", "123456");
        // H001 is renamed only after login, so login and the main screen load normally and the
        // tabs' first loads fail.
        hotelAnswers(false);
        try {
            View clients = openTab(main, R.id.tab_client, "2");
            waitFor("clients error", () -> shown(clients.findViewById(R.id.ll_error)));
            assertEquals("加载失败，点击重试", texts((ViewGroup) clients.findViewById(R.id.ll_error)));
            assertFalse(shown(clients.findViewById(R.id.customer_swipe_layout)));

            View handover = openTab(main, R.id.tab_handover, "3");
            waitFor("handover error", () -> shown(handover.findViewById(R.id.ll_error)));
            // The handover tab shows the server's own message, which names the hotel number the
            // app asked for.
            assertEquals("酒店不存在: H001", text(handover, R.id.load_error_text));
            hotelAnswers(true);
            handover.findViewById(R.id.ll_error).performClick();
            RecyclerView shifts = recyclerIn(handover);
            waitFor("handover reloaded", () -> shifts.getAdapter().getItemCount() > 1);
            assertTrue(shown(shifts));

            shift(shifts, 1);
            shifts.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Renaming between the click and building the detail activity makes the detail's first
            // load fail.
            hotelAnswers(false);
            HandOverDetailActivity detail = startNext(main, HandOverDetailActivity.class);
            View root = detail.getWindow().getDecorView();
            waitFor("detail error", () -> shown(root.findViewById(R.id.ll_error)));
            assertEquals("酒店不存在: H001", text(root, R.id.load_error_text));
            hotelAnswers(true);
            root.findViewById(R.id.ll_error).performClick();
            waitFor("detail reloaded", () -> shown(root.findViewById(R.id.content_layout)));
            assertEquals("微信 2167.77 4|银联卡 288.43 6", section(root.findViewById(R.id.in_content_layout)));

            // The clients tab kept its error view from the start; its tap-to-retry must now load
            // the six arrivals.
            openTab(main, R.id.tab_client, "2");
            clients.findViewById(R.id.ll_error).performClick();
            waitFor("clients reloaded", () -> !shown(clients.findViewById(R.id.ll_loading)));
            assertEquals(6, rows(listIn(clients, R.id.customer_swipe_layout)));
        } finally {
            // Restores H001 even when an assertion fails, as later tests share h001.
            hotelAnswers(true);
        }
    }

    // ---- helpers ----

    private static JsonObject stay(String no, String guest, int checkOut, String status) {
        JsonObject s = new JsonObject();
        s.addProperty("stayNo", no);
        s.addProperty("guestName", guest);
        // substring(3) takes the trailing digits: S1910 gives mobile 13900000010 and door 510.
        s.addProperty("guestMobile", "139000000" + no.substring(3));
        s.addProperty("roomType", "T1");
        s.addProperty("doorNo", "5" + no.substring(3));
        s.addProperty("roomNum", 1);
        s.addProperty("checkIn", -1);
        s.addProperty("checkOut", checkOut);
        s.addProperty("status", status);
        s.addProperty("settle", 1);
        s.addProperty("realPrice", 200);
        s.addProperty("channel", "WALKIN");
        return s;
    }

    /**
     * Builds a shift for today (day 0) by 李强 with one cash receipt of the given amount and no
     * spending.
     */
    private static JsonObject shiftToday(String code, String name, double credit) {
        JsonObject item = new JsonObject();
        item.addProperty("accountsCode", "CASH");
        item.addProperty("accountsItemName", "现金");
        item.addProperty("sumAccounts", 1);
        item.addProperty("sumMoney", credit);
        JsonObject s = new JsonObject();
        s.addProperty("shiftsCode", code);
        s.addProperty("shiftsName", name);
        s.addProperty("userName", "李强");
        s.addProperty("userGuid", "E102");
        s.addProperty("day", 0);
        JsonArray credits = new JsonArray();
        credits.add(item);
        s.add("credit", credits);
        s.add("debit", new JsonArray());
        return s;
    }

    /** The month's receipts of a hotel's shifts, as the stand-in answers it (day offsets). */
    private static String monthCredit(JsonObject hotel) {
        BigDecimal sum = BigDecimal.ZERO;
        // Day offsets count back from today, so on the 15th monthStart is -14 and days -14 through
        // 0 are summed.
        int monthStart = 1 - LocalDate.now().getDayOfMonth();
        for (JsonElement s : hotel.getAsJsonArray("shifts")) {
            int day = s.getAsJsonObject().get("day").getAsInt();
            if (day < monthStart || day > 0) continue;
            for (JsonElement d : s.getAsJsonObject().getAsJsonArray("credit")) {
                sum = sum.add(d.getAsJsonObject().get("sumMoney").getAsBigDecimal());
            }
        }
        // setScale(2) throws ArithmeticException if a sum has more than two decimals; a ".00"
        // ending is cut, so 9000.00 shows as 9000 and 9000.50 stays.
        String money = sum.setScale(2).toPlainString();
        return money.endsWith(".00") ? money.substring(0, money.length() - 3) : money;
    }

    /** Passes the app's requests on to the stand-in, those for settled stays (已结) 500 ms late. */
    private static HttpServer settledLate() throws IOException {
        return inFront(exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The app sends its JSON in a URL-encoded form body, so it is decoded before looking
            // for the settled filter.
            if (URLDecoder.decode(new String(body, UTF_8), UTF_8).contains("\"settleStatusCode\":1")) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // HttpHandler.handle may only throw IOException, so the interrupt is wrapped
                    // in one.
                    throw new IOException(e);
                }
            }
            passOn(exchange, body);
        });
    }

    /** Makes H001 unknown to the stand-in (every H001 request fails) or known again. */
    private static void hotelAnswers(boolean ok) {
        synchronized (server.getData()) {
            h001.addProperty("no", ok ? "H001" : "H001-closed");
        }
    }

    private static void settle() {
        // Advances Robolectric's clock 300 ms and runs what is due on the main looper, unlike
        // idleFor in AppTestBase, which waits in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View openTab(MainActivity main, int tabId, String tag) {
        main.findViewById(tabId).performClick();
        settle();
        // The tag is the fragment tag the main screen gives the tab: "2" for clients, "3" for
        // handover.
        View tab = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        waitFor("tab " + tag, () -> !shown(tab.findViewById(R.id.ll_loading)));
        return tab;
    }

    private static void mode(View tab, int buttonId) {
        tab.findViewById(buttonId).performClick();
        settle();
        waitFor("mode", () -> !shown(tab.findViewById(R.id.ll_loading)));
    }

    private static void chooseHotel(MainActivity main, int position) {
        ((View) main.findViewById(R.id.hotel_name_text).getParent()).performClick();
        ((ListView) main.findViewById(R.id.hotel_list)).performItemClick(null, position, position);
        settle();
    }

    private static ViewGroup subTabs(View tab) {
        // The sub-tab views sit in the first child of the customer_tab container, in the order 全部,
        // 已结, 挂账.
        return (ViewGroup) ((ViewGroup) tab.findViewById(R.id.customer_tab)).getChildAt(0);
    }

    /** Taps a leaving-today sub-tab and returns its page's list once loaded. */
    private static ListView subTab(MainActivity main, View tab, int position) {
        subTabs(tab).getChildAt(position).performClick();
        settle();
        return page(main);
    }

    /** The sub-tab page in front (the pager adapter marks it user-visible). */
    private static Fragment currentPage(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager().getFragments()) {
            // getFragments may hold null entries, and a page has no view until created, so both
            // are skipped.
            if (page != null && page.getUserVisibleHint() && page.getView() != null) return page;
        }
        return null;
    }

    /** The list of the page in front, once loaded. */
    private static ListView page(MainActivity main) {
        waitFor("sub-tab page", () -> currentPage(main) != null);
        View page = currentPage(main).getView();
        // The page view is read once, then its own loading view is polled.
        waitFor("sub-tab page rows", () -> !shown(page.findViewById(R.id.ll_loading)));
        return listIn(page, R.id.customer_list_swipe_layout);
    }

    private static ListView listIn(View root, int pullId) {
        ViewGroup pull = root.findViewById(pullId);
        // Searches only the swipe layout's direct children for the list.
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof ListView) return (ListView) pull.getChildAt(i);
        }
        throw new AssertionError("no list");
    }

    private static RecyclerView recyclerIn(View tab) {
        ViewGroup pull = tab.findViewById(R.id.handover_refresh_layout);
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof RecyclerView) return (RecyclerView) pull.getChildAt(i);
        }
        throw new AssertionError("no list");
    }

    private static ListAdapter rowsOf(ListView list) {
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter;
        // counting the wrapped adapter leaves them out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int rows(ListView list) {
        return rowsOf(list).getCount();
    }

    /** The texts of the given views of row i, as the list draws it. */
    private static String row(ListView list, int i, int... ids) {
        // A null convert view makes the adapter inflate a fresh row, so rows off screen can be
        // read too.
        View row = rowsOf(list).getView(i, null, list);
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(text(row, id));
        return String.join(" ", out);
    }

    private static String column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) out.add(row(list, i, id));
        return String.join(" ", out);
    }

    /** Scrolls the list to its end as a finger would and waits for the next page. */
    private static int scrollToEnd(ListView list) {
        int before = rows(list);
        // Scrolls by half a screen at most 50 times, stopping once the last position (headers and
        // footers included) is visible, which should trigger the next page load.
        for (int n = 0; n < 50 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // Fails after waitFor's timeout if no new rows come, so it cannot be used once the last
        // page is loaded.
        waitFor("the page after row " + before, () -> rows(list) > before);
        return rows(list);
    }

    /** What a pull-down gesture ends in: the spinner shows and the layout's refresh listener runs. */
    private static void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // setRefreshing(true) alone does not call the refresh listener, so the private field is
        // read by reflection and the listener called as a finished gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Waits until the app ends the spinner, which it does once the reload answers.
        waitFor("refresh", () -> !layout.isRefreshing());
    }

    /** The texts of adapter position i of the handover list (0 is the header). */
    private static String shift(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The layout pass after scrolling is what creates the view holder read next.
        settle();
        return texts((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                String inner = texts((ViewGroup) child);
                if (!inner.isEmpty()) out.add(inner);
            } else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                out.add(((TextView) child).getText().toString());
            }
        }
        return String.join(" ", out);
    }

    /** Handover detail rows of one section: "name price count" joined by "|". */
    private static String section(LinearLayout content) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Only ViewGroup children are rows; other children are skipped.
            if (child instanceof ViewGroup) out.add(texts((ViewGroup) child));
        }
        return String.join("|", out);
    }

    private static BigDecimal sum(LinearLayout content) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup) sum = sum.add(new BigDecimal(text(child, R.id.price_text)));
        }
        // BigDecimal.equals compares scale, so sums are set to two places to match values like
        // 8138.09.
        return sum.setScale(2);
    }

    /** Client detail rows: the label is spelled one letter per view, then ":" and the value. */
    private static TextView detailValue(LinearLayout rows, String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Spaces that texts puts between letter views are removed, so a label spelled 房, 价, :
            // matches "房价:"; child 1 of the row holds the value.
            if (texts((ViewGroup) row.getChildAt(0)).replace(" ", "").equals(label + ":")) {
                return (TextView) row.getChildAt(1);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String detailRows(LinearLayout rows, String... labels) {
        List<String> out = new ArrayList<>();
        for (String label : labels) out.add(label + ":" + detailValue(rows, label).getText());
        return String.join(" ", out);
    }

    private static String monthDay(int offset) {
        // Drops the year from the ISO yyyy-MM-dd form, leaving MM-dd.
        return LocalDate.now().plusDays(offset).toString().substring(5);
    }
}
