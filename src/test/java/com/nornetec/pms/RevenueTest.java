/*
 * Drives the revenue tab of MainActivity and the RevenueDetailActivity pager under Robolectric,
 * comparing the text the views show with figures computed from the same JSON that server.getData()
 * returns. Some tests edit that JSON in place (a hotel number, a daily total) to force the error
 * and reload paths, so later requests see the change. Expected strings come from daily, sumSince
 * and monthSum, where index n means n days before today, formatted by money and share. Every wait
 * goes through until, which advances the main looper so delayed messages and frames run before
 * each check.
 */
package com.nornetec.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nornetec.pms.activity.MainActivity;
import com.nornetec.pms.activity.revenue.RevenueDetailActivity;
import com.nornetec.pms.activity.revenue.RevenueDetailItemFragment;
import com.nornetec.pms.view.CircularView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Revenue tab (RevenueFragment) and revenue detail (seven-day and yesterday modes) against the stand-in. */
public class RevenueTest extends AppTestBase {

    @Before
    public void firstHotel() {
        // Saved before any test logs in, so each test starts on the first hotel of the list;
        // openDetail relies on that hotel being H001.
        DataStore.getInstance(context()).saveStringData("defaultHotelPosition", "0");
    }

    @Test
    public void tabShowsTheHotelsFiguresAndAHotelSwitchShowsTheOthers() {
        MainActivity main = login("admin", "123456");
        // The tab shows today's figure, index 0 of the daily array, formatted by money with a 元
        // suffix.
        until("H001 figures", () -> text(main, R.id.revenue_total_today).equals(money(daily("H001", "TotalRevenueMoney")[0]) + "元"));
        assertEquals("总收入", text(main, R.id.revenue_total_title));
        assertEquals("月累计 " + money(monthSum("H001", "TotalRevenueMoney")) + "元", text(main, R.id.revenue_total_month));
        // The row order is fixed: index 1 is 收款 (ReceivableMoney) and index 2 is 退款
        // (RefundsMoney), which the later row lookups rely on.
        assertEquals(Arrays.asList("净收入", "收款", "退款", "每日营收"), rowTitles(main));
        View row = rows(main).getChildAt(1);
        assertEquals(money(daily("H001", "ReceivableMoney")[0]) + "元", text(row, R.id.revenue_item_today));
        assertEquals("月累计 " + money(monthSum("H001", "ReceivableMoney")) + "元", text(row, R.id.revenue_item_month));

        switchHotel(main, 1);
        until("H002 figures", () -> text(main, R.id.revenue_total_today).equals(money(daily("H002", "TotalRevenueMoney")[0]) + "元"));
        assertEquals("诺内滨江公寓", text(main, R.id.hotel_name_text));
        assertEquals(money(daily("H002", "RefundsMoney")[0]) + "元", text(rows(main).getChildAt(2), R.id.revenue_item_today));
    }

    @Test
    public void rowOpensTheDetailOnItsItemAndASwipeLoadsTheNextItem() {
        // Row 2 is 退款, and the pager must open on the same index, so rows and pages share
        // positions.
        RevenueDetailActivity detail = openDetail(login("admin", "123456"), 2);
        ViewPager pager = detail.findViewById(R.id.revenue_detail_pager);
        assertEquals(2, pager.getCurrentItem());
        until("退款 seven days", () -> sevenDaysShown(detail, "退款"));
        View page = page(detail);
        double[] refunds = daily("H001", "RefundsMoney");
        // Unlike the tab, the detail page's headline is yesterday's figure, index 1 of the array.
        assertEquals(money(refunds[1]), text(page, R.id.yesterday_all_text));
        assertEquals("昨日（元）", text(page, R.id.yesterday_title));
        assertEquals("本月 " + money(monthSum("H001", "RefundsMoney")), text(page, R.id.month_all_text));
        // The year total runs from 1 January back to today, and is cut short where the daily array
        // ends.
        assertEquals("本年 " + money(sumSince("H001", "RefundsMoney", LocalDate.now().withDayOfYear(1))), text(page, R.id.year_all_text));
        ViewGroup table = page.findViewById(R.id.list_content_layout);
        // Header and day rows alternate with dividers, so the header is child 1 and day n sits at
        // child 2n+1; for example, n = 1 is child 3 and n = 7 is child 15, the last of 16.
        assertEquals(16, table.getChildCount());   // a divider before each of header + 7 rows
        for (int n = 1; n <= 7; n++) {
            View row = table.getChildAt(2 * n + 1);
            assertEquals(LocalDate.now().minusDays(n).toString(), text(row, R.id.title_text));
            assertEquals(money(refunds[n]), text(row, R.id.data_text));
        }
        View chart = page.findViewById(R.id.chartView);
        assertTrue(shown(chart));
        // Two seconds of looper time is taken as enough for the chart's reveal to finish. The
        // relayout that follows gives the chart a real size before curtain draws it into a bitmap
        // of that size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));   // the reveal is over
        chart.requestLayout();
        until("chart laid out again", () -> !chart.isLayoutRequested());
        // curtain must record at least one rectangle, and the last one drawn must have zero area.
        assertTrue(curtain(chart).isEmpty());
        assertFalse(shown(page.findViewById(R.id.title_layout)));   // no mode switch on this item

        // Setting the current item stands in for a swipe and should load the next item's seven-day
        // data.
        pager.setCurrentItem(3);
        until("每日营收 seven days", () -> sevenDaysShown(detail, "每日营收"));
        assertEquals(money(daily("H001", "EveryDayRevenueMoney")[1]), text(page(detail), R.id.yesterday_all_text));

        // The first child of toolbar_tab holds one view per tab, and index 0 is the first item,
        // 净收入.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.toolbar_tab)).getChildAt(0);
        tabs.getChildAt(0).performClick();   // a distant tab: its page is made after the page broadcast
        until("净收入 seven days", () -> sevenDaysShown(detail, "净收入"));

        // a rotation: the pager rebuilds its pages from their saved state, without getItem
        RevenueDetailActivity turned = Robolectric.buildActivity(RevenueDetailActivity.class, detail.getIntent()).setup().recreate().get();
        // The rebuilt activity gets the intent that opened row 2, so it must settle on 退款 again.
        until("退款 after a rotation", () -> sevenDaysShown(turned, "退款"));
    }

    @Test
    public void receivablesModeSwitchShowsYesterdaysReceiptsByAccount() {
        RevenueDetailActivity detail = openDetail(login("admin", "123456"), 1);
        until("收款 seven days", () -> sevenDaysShown(detail, "收款"));
        View page = page(detail);
        assertTrue(shown(page.findViewById(R.id.title_layout)));

        // The yesterday mode replaces the chart and table with a grid of receipts per account.
        page.findViewById(R.id.yesterday_mode_text).performClick();
        until("yesterday receipts", () -> shown(page.findViewById(R.id.first_title)));
        assertFalse(shown(page.findViewById(R.id.chartView)));
        // Yesterday (day -1) in stubs/data.json: 现金 twice, 微信, 支付宝, 银联卡.
        List<String> names = new ArrayList<>(), values = new ArrayList<>(), shares = new ArrayList<>();
        int circles = 0;
        ViewGroup content = page.findViewById(R.id.content_layout);
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            // Each row has up to three circle slots. Visible ones are counted; invisible ones are
            // still drawn on a Canvas with no bitmap, to exercise drawing with no data.
            for (int id : new int[]{R.id.first_circular, R.id.sec_circular, R.id.third_circular}) {
                if (row.findViewById(id) instanceof CircularView && row.findViewById(id).getVisibility() == View.VISIBLE) circles++;
                if (row.findViewById(id) instanceof CircularView && row.findViewById(id).getVisibility() == View.INVISIBLE) row.findViewById(id).draw(new Canvas());   // laid out, no data
            }
            // Only the first two cells of a row carry text. Hidden cells are skipped, so names
            // come out row by row, left to right.
            for (int[] c : new int[][]{{R.id.first_layout, R.id.first_title, R.id.first_value, R.id.first_scale},
                    {R.id.sec_layout, R.id.sec_title, R.id.sec_value, R.id.sec_scale}}) {
                View cell = row.findViewById(c[0]);
                if (cell != null && cell.getVisibility() == View.VISIBLE) {
                    names.add(text(row, c[1]));
                    values.add(text(row, c[2]));
                    shares.add(text(row, c[3]));
                }
            }
        }
        // Five receipts give four circles, because the two 现金 receipts are merged into one
        // account.
        assertEquals(4, circles);
        assertEquals(Arrays.asList("现金", "微信", "支付宝", "银联卡"), names);
        // The 现金 value is 1389.87 + 2039.82 = 3429.69.
        assertEquals(Arrays.asList("3429.69（元）", "2161.20（元）", "2246.11（元）", "840.01（元）"), values);
        // The total covers all five receipts, 8677.01. The 现金 share is 3429.69 / 8677.01 =
        // 0.395262…, rounded to 0.3953 before it is multiplied by 100.
        double total = 1389.87 + 2161.2 + 2246.11 + 840.01 + 2039.82;
        assertEquals(Arrays.asList(share(3429.69 / total), share(2161.2 / total), share(2246.11 / total), share(840.01 / total)), shares);

        page.findViewById(R.id.seven_days_mode_text).performClick();
        until("seven days again", () -> sevenDaysShown(detail, "收款"));
        assertEquals(money(daily("H001", "ReceivableMoney")[1]), text(page(detail), R.id.yesterday_all_text));
    }

    @Test
    public void serverFailureShowsTheErrorViewAndATapReloads() throws Exception {
        MainActivity main = login("admin", "123456");
        until("H001 figures", () -> shown(main.findViewById(R.id.revenue_total_today)));
        JsonObject h002 = hotel("H002");
        // The live hotel object is renamed, so the next H002 request finds no hotel, and the
        // message quotes the number that was asked for.
        h002.addProperty("no", "H002-gone");
        switchHotel(main, 1);
        until("error view", () -> shown(main.findViewById(R.id.ll_error)));
        assertEquals("酒店不存在: H002", text(main, R.id.load_error_text));
        assertFalse(shown(main.findViewById(R.id.revenue_total_today)));

        h002.addProperty("no", "H002");
        String url = DataStore.getInstance(context()).getStringData("serverUrl", "");
        int closed;
        // Binding port 0 gives a free port. Closing the socket right away leaves nothing listening
        // there, so the next request fails and shows the net_error text.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        DataStore.getInstance(context()).saveStringData("serverUrl", "http://127.0.0.1:" + closed);
        main.findViewById(R.id.ll_error).performClick();
        until("net error", () -> shown(main.findViewById(R.id.ll_error))
                && text(main, R.id.load_error_text).equals(main.getString(R.string.net_error)));

        // With the real URL back, a tap on the error view must load H002 and hide the error.
        DataStore.getInstance(context()).saveStringData("serverUrl", url);
        main.findViewById(R.id.ll_error).performClick();
        until("H002 figures", () -> text(main, R.id.revenue_total_today).equals(money(daily("H002", "TotalRevenueMoney")[0]) + "元"));
        assertFalse(shown(main.findViewById(R.id.ll_error)));
    }

    @Test
    public void pullDownReloadsTheFigures() throws Exception {
        MainActivity main = login("admin", "123456");
        until("H001 figures", () -> shown(main.findViewById(R.id.revenue_total_today)));
        JsonArray totals = hotel("H001").getAsJsonObject("revenue").getAsJsonObject("daily").getAsJsonArray("TotalRevenueMoney");
        // Today's H001 total is changed in the served JSON; money keeps the trailing zero, so
        // 7000.5 is expected as "7000.50元".
        totals.set(0, new JsonPrimitive(7000.5));
        SwipeRefreshLayout refresh = main.findViewById(R.id.revenue_refresh_layout);
        refresh.setRefreshing(true);
        // The pull gesture itself is not simulated. The private mListener field is read by
        // reflection and onRefresh is called directly, after setRefreshing(true) sets the spinner
        // state a real pull would, so the final check shows the tab turned it off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        until("new total", () -> text(main, R.id.revenue_total_today).equals("7000.50元"));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void withoutTheRevenueModuleTheTabShowsThePermissionLayout() {
        // This account is expected to lack the revenue module.
        MainActivity main = login("front", "654321");
        main.findViewById(R.id.tab_revenue).performClick();
        until("permission layout", () -> tab(main) != null && shown(tab(main).findViewById(R.id.permission_layout)));
        // The extra 300 ms lets any late load run before the check that no figure was filled in.
        idleFor(300);
        assertEquals("", text(tab(main), R.id.revenue_total_today));
    }

    // ---- helpers ----

    /** waitFor that also moves the looper clock on, so delayed messages and frames run. */
    private static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll first advances the looper clock 20 ms, so conditions that depend on
            // postDelayed work can become true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The revenue tab's view (tab 0), or null before the tab is first shown. */
    private static View tab(MainActivity main) {
        // The revenue tab's fragment is looked up by the tag "0".
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("0");
        return f == null ? null : f.getView();
    }

    private static RevenueDetailActivity openDetail(MainActivity main, int row) {
        // The four rows exist only after the data loads, so clicking before this wait would miss
        // the row.
        until("revenue rows", () -> rows(main).getChildCount() == 4);
        rows(main).getChildAt(row).performClick();
        RevenueDetailActivity detail = startNext(main, RevenueDetailActivity.class);
        assertEquals("H001", detail.getIntent().getStringExtra("hotelNo"));
        return detail;
    }

    private static void switchHotel(MainActivity main, int position) {
        ((View) main.findViewById(R.id.hotel_name_text).getParent()).performClick();
        ListView hotels = main.findViewById(R.id.hotel_list);
        // A null view is passed; both position and id are the list position.
        hotels.performItemClick(null, position, position);
    }

    /** The root view of the detail page the pager shows. */
    private static View page(RevenueDetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive, so only the fragment with the user-visible
            // hint counts as the page shown.
            if (f instanceof RevenueDetailItemFragment && f.getUserVisibleHint()) return f.getView();
        }
        return null;
    }

    private static boolean sevenDaysShown(RevenueDetailActivity detail, String title) {
        View page = page(detail);
        if (page == null || !shown(page.findViewById(R.id.list_content_layout))) return false;
        ViewGroup table = page.findViewById(R.id.list_content_layout);
        // The header's data_text reads the item title plus "(元)" with ASCII parentheses, which
        // tells which item the page holds.
        return table.getChildCount() > 1 && text(table.getChildAt(1), R.id.data_text).equals(title + "(元)");
    }

    /** The white curtain the chart draws over its plot; empty once the chart is revealed. */
    private static Rect curtain(View chart) {
        Rect[] drawn = new Rect[1];
        // Bitmap.createBitmap throws on a zero width or height, so the chart must be laid out
        // first. Only drawRect(Rect, Paint) is captured, and each call overwrites the last.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(Rect r, Paint paint) {
                drawn[0] = new Rect(r);
            }
        });
        return drawn[0];
    }

    private static ViewGroup rows(MainActivity main) {
        return main.findViewById(R.id.revenue_list_layout);
    }

    private static List<String> rowTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(main).getChildCount(); i++) titles.add(text(rows(main).getChildAt(i), R.id.revenue_item_title));
        return titles;
    }

    private static String text(Object root, int id) {
        // Any root that is not a MainActivity is cast to View.
        View v = root instanceof MainActivity ? ((MainActivity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static JsonObject hotel(String no) {
        for (com.google.gson.JsonElement h : server.getData().getAsJsonArray("hotels")) {
            if (no.equals(h.getAsJsonObject().get("no").getAsString())) return h.getAsJsonObject();
        }
        throw new AssertionError(no);
    }

    /** The hotel's figures for `key`, index = days before today. */
    private static double[] daily(String hotel, String key) {
        JsonArray a = hotel(hotel).getAsJsonObject("revenue").getAsJsonObject("daily").getAsJsonArray(key);
        double[] d = new double[a.size()];
        for (int i = 0; i < d.length; i++) d[i] = a.get(i).getAsDouble();
        return d;
    }

    private static double sumSince(String hotel, String key, LocalDate from) {
        double[] d = daily(hotel, key);
        double sum = 0;
        // The loop stops at the first day before from or at the end of the array. On the 3rd of a
        // month, monthSum adds d[0], d[1] and d[2].
        for (int n = 0; !LocalDate.now().minusDays(n).isBefore(from) && n < d.length; n++) sum += d[n];
        return sum;
    }

    private static double monthSum(String hotel, String key) {
        return sumSince(hotel, key, LocalDate.now().withDayOfMonth(1));
    }

    /** As shown: two decimals, ".00" dropped. */
    private static String money(double v) {
        // Locale.US forces a dot separator; 7000.5 becomes "7000.50" and 12.0 becomes "12".
        String s = String.format(Locale.US, "%.2f", v);
        return s.endsWith(".00") ? s.substring(0, s.length() - 3) : s;
    }

    /** A share as the grid shows it: the fraction (4 places) times 100, with "%". */
    private static String share(double fraction) {
        // With a fraction of 0.395262…, the format gives "0.3953", which is parsed as a float and
        // multiplied by 100 before "%" is appended.
        return Float.parseFloat(String.format(Locale.US, "%.4f", fraction)) * 100 + "%";
    }
}
