/*
 * Robolectric tests that drive the app's room status tab inside MainActivity, the sort screen, the
 * hotel chooser and the forward room status screen against the test server, asserting what each
 * screen shows and what the server data holds afterwards. Each test logs in, opens a screen
 * through its real clicks, and reads views back with the view-tree helpers at the bottom. Tests
 * change the server's JSON under a lock on that data and restore it in finally blocks, so later
 * tests see the original counts. The settings in DataStore are written before and after every
 * test. Forward screens are built by hand and kept in a list so the teardown can destroy them.
 */
package com.nornetec.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornetec.pms.activity.MainActivity;
import com.nornetec.pms.activity.mine.RoomStatusSortActivity;
import com.nornetec.pms.activity.roomstatus.RoomStatusFragment;
import com.nornetec.pms.activity.roomstatus.RoomStatusItemFragment;
import com.nornetec.pms.activity.roomstatus.forwards.ForwardsRoomStatusActivity;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.view.roomstate.FestivalFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

/** Issue 6: room status tab, clean/dirty change, sort setting, forward room status, hotel change. */
public class RoomStatusTest extends AppTestBase {

    /**
     * Text of the sort hint dialog that appears when the tab opens; dialogsShownWith counts it to
     * prove it shows once per test.
     */
    private static final String SORT_HINT = "如果您需要调整房态排序，请到“我的>房态排序”中修改";

    /**
     * Controllers for every forward screen built by openForward. The teardown pauses, stops and
     * destroys each one, then clears the list, so none stays alive into the next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Writes every flag and choice the screens read, so each test starts from the same notice and
     * sort state. It runs again after each test, so a test that changed a value (chooseSort, a
     * hotel switch) leaves nothing behind.
     */
    @Before
    public void freshSettings() {
        DataStore store = DataStore.getInstance(context());
        store.saveBooleanData("roomStatusNotice", false);
        store.saveBooleanData("forward_notice", true);
        store.saveBooleanData("showRoomStatusNotice", true);
        store.saveBooleanData("2024-09-17", true);
        // "0" is the grouping by floor; the sort test shows "1" regrouping the tab by room type
        // and "0" back to floors.
        store.saveStringData("roomStatusType", "0");
        // Position 0 in the hotel list opens the tab on H001; one test writes "1" to start on
        // H002.
        store.saveStringData("defaultHotelPosition", "0");
    }

    /**
     * Closes the forward screens before the settings are reset, then sets the app's clock back to
     * the real time, because openForward pins it to a fixed instant.
     */
    @After
    public void leaveAFreshApp() {
        closeForwardScreens();
        freshSettings();
        PMSApplication.setServerTime(System.currentTimeMillis());
    }

    private void closeForwardScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
    }

    // ---- jobs ----

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabShowsOccupancyStatusTabsAndRoomsByFloorWithEachNoticeOnce() {
        // Admin opens on hotel position 0, that is H001.
        RoomStatusFragment tab = openRoomStatus(login("admin", "123456"));
        // Each tab label must pass whole(); the label itself is the failure message, so a failure
        // names the tab.
        for (int i = 0; i < tabStrip(tab).getChildCount(); i++) {
            assertTrue(tabTexts(tab).get(i), whole(tabView(tab, i).findViewById(R.id.tab_text)));
        }

        // The figure agrees with the share of the two occupied tabs: (12 + 6) / 28 = 64.3%. For
        // H002 the later test gets (3 + 2) / 10 = 50.0%.
        assertEquals("您今天的预计出租率为64.3%", text(tab.getView(), R.id.occupancy_text));
        // The status tabs add up to the first: 4 + 4 + 12 + 6 + 2 = 28.
        assertEquals(Arrays.asList("全部28", "空净4", "空脏4", "住净12", "住脏6", "维修2"), tabTexts(tab));
        // The first two icons share a colour, so the all-rooms tab uses the same colour as the tab
        // after it.
        assertEquals(Arrays.asList("#ff3cb161", "#ff3cb161", "#fff5a623", "#ff4a90e2", "#ffd0021b", "#ff9b9b9b"), tabColours(tab));
        // The list mixes floor headers with door numbers. 30 entries = 28 rooms + 2 headers, and
        // "3层" at index 15 means floor 2 holds indexes 1 to 14, that is 14 rooms.
        List<String> rooms = rooms(tab);
        assertEquals(Arrays.asList("2层", "201", "202"), rooms.subList(0, 3));
        assertEquals("3层", rooms.get(15));
        assertEquals(30, rooms.size());
        assertEquals("#ffd0021b", cellColour(tab, "201"));   // od
        assertEquals("#ff9b9b9b", cellColour(tab, "313"));   // oo

        // At this point the sort hint is the newest dialog.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(texts(hint.getWindow().getDecorView()).contains(SORT_HINT));
        // Once the hint is dismissed, the forward notice shows as a child DialogFragment. Clicking
        // its view and idling must remove that fragment.
        clickButton(hint, "知道了");
        DialogFragment forwardNotice = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("forwardNotice");
        assertTrue(forwardNotice.getDialog().isShowing());
        forwardNotice.getView().performClick();
        idle();
        assertNull(tab.getChildFragmentManager().findFragmentByTag("forwardNotice"));

        // someone at the desk marks 213 dirty; a pull-down shows it, with no notice again
        setRoomStatus("H001", "1213", "vd");
        try {
            pullDown(tab.getView().findViewById(R.id.roomstatus_main_layout));
            // One room moves between the second and third tabs (4 → 3 and 4 → 5) while the total
            // stays 28.
            awaitEquals("reloaded tabs", Arrays.asList("全部28", "空净3", "空脏5", "住净12", "住脏6", "维修2"), () -> tabTexts(tab));
            assertEquals("#fff5a623", cellColour(tab, "213"));
            // The count covers every dialog shown in this test. Still 1 means the reload did not
            // show the hint again.
            assertEquals(1, dialogsShownWith(SORT_HINT));
            assertNull(tab.getChildFragmentManager().findFragmentByTag("forwardNotice"));
        } finally {
            setRoomStatus("H001", "1213", "vc");
        }

        // another status tab lists only its rooms
        tabView(tab, 2).performClick();
        // Index 2 is the third tab. The page holds one floor header and four rooms.
        awaitEquals("空脏 page", Arrays.asList("2层", "210", "211", "212", "214"), () -> rooms(tab));
    }

    @Test
    public void confirmedRoomTapTogglesCleanAndDirtyAtTheStandIn() {
        // Position 1 opens the tab on the second hotel in the list.
        DataStore.getInstance(context()).saveStringData("defaultHotelPosition", "1");   // last chosen: H002
        RoomStatusFragment tab = openRoomStatus(login("admin", "123456"));
        tabView(tab, 2).performClick();
        // Only room 104 is on this page of H002.
        awaitEquals("空脏 page", Arrays.asList("1层", "104"), () -> rooms(tab));

        // tapRoom waits until a new dialog is showing and returns it.
        Dialog confirm = tapRoom(tab, "104");
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定将104房间置为净房"));
        clickButton(confirm, "确定");
        // In the server data, room 104 of H002 is stored as roomNo "2104", just as 213 of H001 is
        // "1213".
        waitFor("设置成功", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("vc", roomStatus("H002", "2104"));
        // With its only room gone, the page swaps its list for the empty layout.
        waitFor("empty 空脏 page", () -> shown(page(tab).getView().findViewById(R.id.empty_layout)));
        assertEquals("暂无空脏房", text(page(tab).getView(), R.id.null_text));
        // H002 had 3 and 1 in these tabs, as the hotel change test shows. Moving one room gives 4
        // and 0, with the total still 10.
        awaitEquals("tabs", Arrays.asList("全部10", "空净4", "空脏0", "住净3", "住脏2", "维修1"), () -> tabTexts(tab));

        tabView(tab, 1).performClick();
        // Room 104 now appears among the rooms of the second tab.
        awaitEquals("空净 page", Arrays.asList("1层", "104", "105", "2层", "203", "204"), () -> rooms(tab));
        confirm = tapRoom(tab, "104");
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定将104房间置为脏房"));
        clickButton(confirm, "确定");
        // Marking it dirty takes 104 off this page without a tab switch. The server value goes
        // back to "vd", which the privilege test expects.
        awaitEquals("空净 page", Arrays.asList("1层", "105", "2层", "203", "204"), () -> rooms(tab));
        assertEquals("vd", roomStatus("H002", "2104"));
    }

    @Test
    public void sortSettingSavesTheChoiceShowsItInMineAndRegroupsTheTab() {
        MainActivity main = login("admin", "123456");
        RoomStatusFragment tab = openRoomStatus(main);
        // With "0" saved, the groups are floors.
        assertEquals(Arrays.asList("2层", "3层"), groupNames(tab));

        // The arguments are the option that is checked now, the option to click, and the label
        // Mine should show afterwards.
        chooseSort(main, R.id.sort_level, R.id.sort_room_type, "按房型");
        assertEquals("1", DataStore.getInstance(context()).getStringData("roomStatusType", ""));
        // Going back to the room status tab makes it regroup by the new choice.
        main.findViewById(R.id.tab_roomstatus).performClick();
        awaitEquals("groups by type", Arrays.asList("标准大床房", "豪华双床房", "家庭套房"), () -> groupNames(tab));

        // Choosing floors again also leaves "0" saved for the next test.
        chooseSort(main, R.id.sort_room_type, R.id.sort_level, "按楼层");
        assertEquals("0", DataStore.getInstance(context()).getStringData("roomStatusType", ""));
        main.findViewById(R.id.tab_roomstatus).performClick();
        awaitEquals("groups by floor", Arrays.asList("2层", "3层"), () -> groupNames(tab));
    }

    @Test
    public void forwardRoomStatusShowsTypesByDayWithHeadersAndCellDetail() {
        // front sees H002 only and starts on the room status tab, so no other request moves the app's clock
        MainActivity main = login("front", "654321");
        openRoomStatus(main);
        // Front sees one hotel, so the intent carries a one-element hotel list.
        ForwardsRoomStatusActivity forward = openForward(main, "2024-09-14T12:00:00Z", 1);   // a Saturday, 中秋 on Tuesday

        assertEquals("诺内滨江公寓", text(forward.getWindow().getDecorView(), R.id.hotel_name_text));
        // The first header shows 今 in place of the weekday, and a festival day shows the festival
        // name in place of it.
        awaitEquals("headers", Arrays.asList("09-14 今", "09-15 日", "09-16 一", "09-17 中秋节"),
                () -> firstOf(4, byId(forward, R.id.room_status_date_title)));
        // The first day's remaining count is the sum of its column: 6 + 3 = 9.
        assertEquals("剩9间", byId(forward, R.id.room_status_date_num).get(0));
        assertEquals(Arrays.asList("舒适大床房", "商务双床房"), byId(forward, R.id.room_type_name));
        assertEquals(Arrays.asList("6", "3"), column(forward, 0));
        for (int id : new int[]{R.id.room_status_date_title, R.id.room_type_name}) {   // each header strip measures as laid out
            View strip = (View) forward.findViewById(id).getParent().getParent();
            // Equal values show that the laid-out height matches the measured one.
            assertEquals(strip.getHeight(), strip.getMeasuredHeight());
        }

        // Column 1 and row 1: the second day and the second room type.
        cell(forward, 1, 1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        View content = detail.getWindow().getDecorView();
        // The detail adds up: 3 available + 0 occupied + 1 under repair = 4 rooms.
        assertEquals(Arrays.asList("商务双床房", "2024-09-15", "房数:4间", "可用:3间", "占用:0间", "维修:1间"),
                Arrays.asList(text(content, R.id.room_type_name), text(content, R.id.room_info_date), text(content, R.id.all_room_num),
                        text(content, R.id.disable_count), text(content, R.id.occupy_count), text(content, R.id.repair_count)));
        // The done button must dismiss the detail dialog.
        content.findViewById(R.id.action_done_btn).performClick();
        idle();
        assertFalse(detail.isShowing());
    }

    @Test
    public void hotelChangeReloadsTheTabForTheNewHotel() {
        MainActivity main = login("admin", "123456");
        RoomStatusFragment tab = openRoomStatus(main);
        chooseHotel(main, 1);

        // 3 + 1 + 3 + 2 + 1 = 10, the total for H002.
        awaitEquals("H002 tabs", Arrays.asList("全部10", "空净3", "空脏1", "住净3", "住脏2", "维修1"), () -> tabTexts(tab));
        // 12 entries = 10 rooms + 2 floor headers.
        awaitEquals("H002 rooms", Arrays.asList("1层", "101", "102", "103", "104", "105", "2层", "201", "202", "203", "204", "205"), () -> rooms(tab));
        assertEquals("您今天的预计出租率为50.0%", text(tab.getView(), R.id.occupancy_text));
        // The hotel name in the main screen follows the choice.
        assertEquals("诺内滨江公寓", text(main.getWindow().getDecorView(), R.id.hotel_name_text));
    }

    // ---- rules and branches the jobs rest on ----

    @Test
    public void withoutThePrivilegeOrOnAnOutOfOrderRoomATapChangesNothing() {
        RoomStatusFragment tab = openRoomStatus(login("front", "654321"));   // H002, no appUpdateDirty
        Dialog before = ShadowDialog.getLatestDialog();
        // performClick returns false when no click listener ran, so the room under repair has no
        // listener at all.
        assertFalse(findCell(tab, "205").performClick());   // oo: no tap at all

        // Room 104 has a listener, but for this user the tap opens no dialog and the server value
        // stays "vd".
        assertTrue(findCell(tab, "104").performClick());
        idleFor(1500);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals("vd", roomStatus("H002", "2104"));
    }

    @Test
    public void failedLoadShowsTheErrorAndItsTapRetries() {
        MainActivity main = login("admin", "123456");
        DataStore.getInstance(context()).saveStringData("serverUrl", "http://127.0.0.1:1");   // nothing listens
        main.findViewById(R.id.tab_roomstatus).performClick();
        // The room status tab fragment is tagged "1".
        waitFor("tab", () -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
        RoomStatusFragment tab = (RoomStatusFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        waitFor("error view", () -> shown(tab.getView().findViewById(R.id.ll_error)));
        assertEquals("网络连接失败，请检查网络", text(tab.getView(), R.id.load_error_text));

        // Points the app back at the test server, so the retry can succeed.
        DataStore.getInstance(context()).saveStringData("serverUrl", server.getBaseUrl());
        tab.getView().findViewById(R.id.ll_error).performClick();
        // The supplier returns null while no tab exists, so get(0) is never called on an empty
        // list.
        awaitEquals("tabs after retry", "全部28", () -> tabTexts(tab).isEmpty() ? null : tabTexts(tab).get(0));
        waitFor("rooms after retry", () -> rooms(tab).size() == 30);

        online(false);   // a pull-down with the device offline ends in the page's error, spinner stopped
        try {
            pullDown(tab.getView().findViewById(R.id.roomstatus_main_layout));
            waitFor("offline error", () -> shown(page(tab).getView().findViewById(R.id.ll_error)));
            // The refresh spinner must have stopped once the error shows.
            assertFalse(((SwipeRefreshLayout) tab.getView().findViewById(R.id.roomstatus_main_layout)).isRefreshing());
        } finally {
            online(true);
        }
        // The page's own error view retries the load once the device is online again.
        page(tab).getView().findViewById(R.id.ll_error).performClick();
        waitFor("rooms back online", () -> rooms(tab).size() == 30);
    }

    @Test
    public void anAnswerWithNoStatusListShowsTheOccupancyAndNoTabs() throws Exception {
        MainActivity main = login("admin", "123456");
        // The server started here answers the room query path with only an occupancy rate. It is
        // stopped with no delay in finally.
        HttpServer http = answering("{\"occupancyRate\":\"0.0%\"}", "/app/room/query.do");
        try {
            main.findViewById(R.id.tab_roomstatus).performClick();
            waitFor("tab", () -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
            RoomStatusFragment tab = (RoomStatusFragment) main.getSupportFragmentManager().findFragmentByTag("1");
            waitFor("occupancy", () -> "您今天的预计出租率为0.0%".equals(text(tab.getView(), R.id.occupancy_text)));
            // The occupancy text still shows, and the tab strip stays empty.
            assertTrue(tabTexts(tab).isEmpty());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void statusWithABadColourGetsTheDefaultColourWhenTabsAreSelected() {
        // The status entry is edited under the same lock that roomStatus and setRoomStatus take on
        // the server data.
        JsonObject vd = status("vd");
        synchronized (server.getData()) {
            vd.addProperty("color", "orange");
        }
        try {
            RoomStatusFragment tab = openRoomStatus(login("admin", "123456"));
            tabView(tab, 2).performClick();
            awaitEquals("空脏 page", Arrays.asList("2层", "210", "211", "212", "214"), () -> rooms(tab));
            tabView(tab, 3).performClick();
            awaitEquals("住净 page", 14, () -> rooms(tab).size());
            // Index 2 takes the first colour in place of its unreadable one. The finally block
            // writes the original colour back.
            assertEquals(Arrays.asList("#ff3cb161", "#ff3cb161", "#ff3cb161", "#ff4a90e2", "#ffd0021b", "#ff9b9b9b"), tabColours(tab));
        } finally {
            synchronized (server.getData()) {
                vd.addProperty("color", "#f5a623");
            }
        }
    }

    @Test
    public void festivalDayGreetsOnceAndTheScreenNoticeShowsOnce() {
        MainActivity main = login("front", "654321");
        openRoomStatus(main);
        ForwardsRoomStatusActivity forward = openForward(main, "2024-09-17T12:00:00Z", 1);   // 中秋节
        // The greeting counts once on the festival day.
        assertEquals(1, dialogsShownWith("今天是中秋节,祝你有个好心情"));
        // The first visit also adds the screen notice fragment.
        assertNotNull(forward.getSupportFragmentManager().findFragmentByTag("roomStatusScreedDialog"));
        awaitEquals("headers", Arrays.asList("09-17 今", "09-18 三"), () -> firstOf(2, byId(forward, R.id.room_status_date_title)));
        closeForwardScreens();

        // Reopening on the same day shows no new greeting, so the count stays 1, and the screen
        // notice is absent.
        ForwardsRoomStatusActivity again = openForward(main, "2024-09-17T12:00:00Z", 1);
        assertEquals(1, dialogsShownWith("今天是中秋节,祝你有个好心情"));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("roomStatusScreedDialog"));
    }

    @Test
    public void forwardGridFollowsThePickedDateThePulledReloadAndTheChosenHotel() {
        MainActivity main = login("admin", "123456");
        openRoomStatus(main);
        // Admin sees two hotels, so the intent carries both.
        ForwardsRoomStatusActivity forward = openForward(main, "2024-09-14T12:00:00Z", 2);
        waitFor("grid", () -> byId(forward, R.id.room_status_date_title).size() > 0);
        assertTrue(byId(forward, R.id.room_status_date_title).get(0).startsWith("09-14"));

        // The date menu item opens the picker fragment under the library's tag.
        shadowOf(forward).clickMenuItem(R.id.select_date);
        idle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                forward.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_DATE_PICKER");
        // Month fields of Calendar are zero-based, so the picker is given the Calendar constant.
        picker.onDayOfMonthSelected(2024, Calendar.SEPTEMBER, 20);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        awaitEquals("headers from the picked day", Arrays.asList("09-20 五", "09-21 六"),
                () -> firstOf(2, byId(forward, R.id.room_status_date_title)));

        // Putting the room out of order changes the first day's counts once the pull-down reloads.
        setRoomStatus("H001", "1201", "oo");
        try {
            pullDown(forward.findViewById(R.id.roomstatus_refresh_layout));
            // The remaining count is the column sum: 11 + 10 + 4 = 25.
            awaitEquals("reloaded", "剩25间", () -> byId(forward, R.id.room_status_date_num).get(0));
            assertEquals(Arrays.asList("11", "10", "4"), column(forward, 0));
        } finally {
            setRoomStatus("H001", "1201", "od");
        }

        // The hotel name's parent opens the hotel list.
        View title = forward.findViewById(R.id.hotel_name_text);
        ((View) title.getParent()).performClick();
        ListView list = forward.findViewById(R.id.hotel_list);
        assertTrue(shown(list));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // Lets delayed posts and the list's closing animation run.
        advance(150);
        awaitEquals("H002 types", Arrays.asList("舒适大床房", "商务双床房"), () -> byId(forward, R.id.room_type_name));
        // After the switch, the name, the picked start day and the saved position "1" all follow
        // the choice.
        assertEquals("诺内滨江公寓", ((TextView) title).getText().toString());
        assertEquals("09-20 五", byId(forward, R.id.room_status_date_title).get(0));
        assertEquals("1", DataStore.getInstance(context()).getStringData("defaultHotelPosition", ""));

        online(false);   // offline, a switch back ends its progress in the error, not over H002's grid
        try {
            ((View) title.getParent()).performClick();
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            advance(150);
            waitFor("offline error", () -> shown(forward.findViewById(R.id.ll_error)));
            // The progress dialog must not be left showing over the error.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("网络错误,点击重新加载", text(forward.findViewById(R.id.ll_error), R.id.load_error_text));
        } finally {
            online(true);
        }
        // The error image retries; H001 has 3 room types.
        forward.findViewById(R.id.load_error_img).performClick();
        awaitEquals("H001 types", 3, () -> byId(forward, R.id.room_type_name).size());
    }

    @Test
    public void lunarFestivalsAndSolarTermsAsTheGridReadsThem() {
        // Each case checks the text the forward grid shows as the day's header in place of the
        // weekday.
        assertEquals("新年", festival(2024, 2, 10));       // 春节, 正月初一
        assertEquals("新年", festival(2024, 2, 15));       // still 正月
        assertNull(festival(2024, 2, 9));                  // 除夕, 腊月
        assertEquals("元宵节", festival(2024, 2, 24));
        assertEquals("立春", festival(2024, 2, 4));        // 腊月廿五
        assertEquals("清明", festival(2024, 4, 4));
        assertNull(festival(2024, 4, 3));
        assertEquals("端午节", festival(2024, 6, 10));
        assertEquals("中秋节", festival(2024, 9, 17));
        assertEquals("中秋节", festival(2020, 10, 1));      // also 国庆节: the lunar festival wins
        assertEquals("国庆节", festival(2024, 10, 1));
        assertEquals("新年", festival(2025, 1, 29));       // 春节 2025
        assertEquals("清明", festival(2025, 4, 4));
        assertEquals("中秋节", festival(2025, 10, 6));
    }

    // ---- helpers ----

    private static RoomStatusFragment openRoomStatus(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("1");
        // The tab is clicked only when it is absent or hidden, so a visible tab is left as it is.
        if (shown == null || shown.isHidden()) {
            main.findViewById(R.id.tab_roomstatus).performClick();
        }
        waitFor("room status tab", () -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
        RoomStatusFragment tab = (RoomStatusFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        waitFor("rooms", () -> !tabTexts(tab).isEmpty() && page(tab) != null && !rooms(tab).isEmpty());
        return tab;
    }

    /** Opens the forward screen from the tab's menu item, with the app's clock (server time) at now. */
    private ForwardsRoomStatusActivity openForward(MainActivity main, String now, int hotels) {
        List<View> views = new ArrayList<>();
        // Walks the whole decor tree; the loop keeps the last Toolbar it meets in traversal order.
        collectViews(main.getWindow().getDecorView(), views);
        Toolbar toolbar = null;
        for (View v : views) {
            toolbar = v instanceof Toolbar ? (Toolbar) v : toolbar;
        }
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_forward));
        // The clock is set before the click, so the forward screen reads this instant.
        PMSApplication.setServerTime(Instant.parse(now).toEpochMilli());
        shadowOf(main).clickMenuItem(R.id.menu_forward);
        // Under Robolectric the click only records the intent. The test builds the activity from
        // it and keeps the controller in the list for the teardown.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ForwardsRoomStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(hotels, next.getParcelableArrayListExtra("hotelList").size());
        ActivityController<ForwardsRoomStatusActivity> c = Robolectric.buildActivity(ForwardsRoomStatusActivity.class, next).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Changes the sort choice through Mine and the sort activity, returning the result by hand.
     */
    private static void chooseSort(MainActivity main, int checked, int option, String label) {
        main.findViewById(R.id.tab_mine).performClick();
        idle();
        main.findViewById(R.id.rl_sort_type).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RoomStatusSortActivity.class.getName(), started.intent.getComponent().getClassName());
        RoomStatusSortActivity sort = Robolectric.buildActivity(RoomStatusSortActivity.class, started.intent).setup().get();
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the check mark sits.
        assertNotNull(((TextView) sort.findViewById(checked)).getCompoundDrawables()[2]);   // the check mark
        assertNull(((TextView) sort.findViewById(option)).getCompoundDrawables()[2]);
        sort.findViewById(option).performClick();
        assertTrue(sort.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        // The result is delivered to main by hand, because the sort activity was built outside
        // main's flow.
        shadowOf(main).receiveResult(started.intent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        idle();
        assertEquals(label, text(main.getWindow().getDecorView(), R.id.tv_sort_type));
    }

    /**
     * Opens the hotel list from the hotel name's parent and taps the given position.
     */
    private static void chooseHotel(MainActivity main, int position) {
        ((View) main.findViewById(R.id.hotel_name_text).getParent()).performClick();
        ListView list = main.findViewById(R.id.hotel_list);
        assertTrue(shown(list));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        advance(150);
    }

    /**
     * Asks FestivalFactory which name the given day shows.
     */
    private static String festival(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() drops every field of the current time before the day is set.
        c.clear();
        // Months are given one-based and converted for Calendar. Noon keeps the day away from its
        // edges.
        c.set(year, month - 1, day, 12, 0);
        return FestivalFactory.getFestvialName(c, context());
    }

    private static ViewGroup tabStrip(RoomStatusFragment tab) {
        // The tab views are the children of the tab strip's first child.
        return (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.roomstatus_tabstrip)).getChildAt(0);
    }

    private static View tabView(RoomStatusFragment tab, int i) {
        return tabStrip(tab).getChildAt(i);
    }

    private static List<String> tabTexts(RoomStatusFragment tab) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabStrip(tab).getChildCount(); i++) {
            out.add(text(tabView(tab, i), R.id.tab_text));
        }
        return out;
    }

    private static List<String> tabColours(RoomStatusFragment tab) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabStrip(tab).getChildCount(); i++) {
            ImageView icon = tabView(tab, i).findViewById(R.id.tab_icon);
            out.add(colour(icon.getDrawable()));
        }
        return out;
    }

    private static String colour(Drawable shape) {
        // Formats the shape's default colour as eight hex digits including alpha, e.g. 0xff3cb161
        // → "#ff3cb161".
        return String.format("#%08x", ((GradientDrawable) shape).getColor().getDefaultColor());
    }

    /** The page of the selected tab. */
    private static RoomStatusItemFragment page(RoomStatusFragment tab) {
        // The pager keeps neighbouring pages alive, so a page is matched by its position and by
        // having a view.
        int current = ((ViewPager) tab.getView().findViewById(R.id.roomstatus_viewpager)).getCurrentItem();
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof RoomStatusItemFragment && ((RoomStatusItemFragment) f).getPosition() == current && f.getView() != null) {
                return (RoomStatusItemFragment) f;
            }
        }
        return null;
    }

    /** Group names and door numbers shown on the selected page, in order. */
    private static List<String> rooms(RoomStatusFragment tab) {
        RoomStatusItemFragment page = page(tab);
        // Only shown text views are read, in tree order, so floor or type headers come before
        // their rooms.
        return page == null ? new ArrayList<>() : texts(page.getView().findViewById(R.id.page_item_layout));
    }

    private static List<String> groupNames(RoomStatusFragment tab) {
        List<String> out = new ArrayList<>();
        RoomStatusItemFragment page = page(tab);
        // The list is empty when the page's item layout is hidden, e.g. while it shows its empty
        // layout.
        if (page != null && shown(page.getView().findViewById(R.id.page_item_layout))) {
            ViewGroup groups = page.getView().findViewById(R.id.page_item_layout);
            for (int i = 0; i < groups.getChildCount(); i++) {
                out.add(text(groups.getChildAt(i), R.id.group_type_text));
            }
        }
        return out;
    }

    private static TextView findCell(RoomStatusFragment tab, String doorNo) {
        List<View> found = new ArrayList<>();
        collectViews(page(tab).getView().findViewById(R.id.page_item_layout), found);
        for (View v : found) {
            // Room cells have no id, which sets them apart from header texts that carry
            // group_type_text.
            if (v instanceof TextView && v.getId() == View.NO_ID && doorNo.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no room " + doorNo + " in " + rooms(tab));
    }

    private static String cellColour(RoomStatusFragment tab, String doorNo) {
        return colour(findCell(tab, doorNo).getBackground());
    }

    private static Dialog tapRoom(RoomStatusFragment tab, String doorNo) {
        Dialog before = ShadowDialog.getLatestDialog();
        findCell(tab, doorNo).performClick();
        // Waits for a dialog that differs from the one seen before the tap and is showing.
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** How many dialogs shown so far in this test carry the text. */
    private static int dialogsShownWith(String text) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<View> views = new ArrayList<>();
            collectViews(d.getWindow().getDecorView(), views);
            boolean has = false;
            for (View v : views) {
                has |= v instanceof TextView && text.equals(((TextView) v).getText().toString());
            }
            if (has) {
                n++;
            }
        }
        return n;
    }

    private static void clickButton(Dialog dialog, String label) {
        List<View> found = new ArrayList<>();
        collectViews(dialog.getWindow().getDecorView(), found);
        for (View v : found) {
            // Clicks the first visible text view with that label, then runs the queued work.
            if (v instanceof TextView && v.isShown() && label.equals(((TextView) v).getText().toString())) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static List<String> byId(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collectViews(activity.getWindow().getDecorView(), found);
        List<String> out = new ArrayList<>();
        for (View v : found) {
            // Counts only visible views, and each matching view is read as a TextView.
            if (v.getId() == id && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static List<String> firstOf(int n, List<String> list) {
        // A list shorter than n is returned whole.
        return list.size() < n ? list : list.subList(0, n);
    }

    /** The grid cell of the given day column and room type row. */
    private static View cell(Activity activity, int day, int type) {
        List<View> found = new ArrayList<>();
        collectViews(activity.getWindow().getDecorView(), found);
        for (View v : found) {
            if (v.getId() == R.id.room_num_text) {
                View c = (View) v.getParent();
                if (c.getLeft() == day * c.getWidth() && c.getTop() == type * c.getHeight()) {
                    return c;
                }
            }
        }
        throw new AssertionError("no cell " + day + "," + type);
    }

    private static List<String> column(Activity activity, int day) {
        List<String> out = new ArrayList<>();
        // The number of rows comes from the visible room type names.
        for (int type = 0; type < byId(activity, R.id.room_type_name).size(); type++) {
            out.add(text(cell(activity, day, type), R.id.room_num_text));
        }
        return out;
    }

    /**
     * Drags 600 px down: down at y 20, twelve moves of 50 px 16 ms apart, up at y 620 after 208
     * ms.
     */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 12; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 50, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 208, MotionEvent.ACTION_UP, x, 620, 0));
        // the refresh starts when the spinner's settle animation ends, which a drawn frame reports; no frames are drawn here
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View spinner = ((ViewGroup) v).getChildAt(i);
            if (spinner.getAnimation() != null) {
                try {
                    // Calls View's onAnimationEnd by reflection on each child with a running
                    // animation, standing in for the missing frame report.
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(spinner);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        idle();
    }

    /**
     * Finds the status entry with the given code, failing with that code when none exists.
     */
    private static JsonObject status(String code) {
        for (JsonElement e : server.getData().getAsJsonArray("roomStatuses")) {
            if (code.equals(e.getAsJsonObject().get("code").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(code);
    }

    /**
     * Finds a room by hotel number and room number, failing with both when absent.
     */
    private static JsonObject room(String hotelNo, String roomNo) {
        for (JsonElement h : server.getData().getAsJsonArray("hotels")) {
            if (hotelNo.equals(h.getAsJsonObject().get("no").getAsString())) {
                for (JsonElement r : h.getAsJsonObject().getAsJsonArray("rooms")) {
                    if (roomNo.equals(r.getAsJsonObject().get("roomNo").getAsString())) {
                        return r.getAsJsonObject();
                    }
                }
            }
        }
        throw new AssertionError(hotelNo + "/" + roomNo);
    }

    private static String roomStatus(String hotelNo, String roomNo) {
        // Reads under the same lock the edits take.
        synchronized (server.getData()) {
            return room(hotelNo, roomNo).get("status").getAsString();
        }
    }

    /** A change made at the front desk, outside the app. */
    private static void setRoomStatus(String hotelNo, String roomNo, String status) {
        synchronized (server.getData()) {
            room(hotelNo, roomNo).addProperty("status", status);
        }
    }

    /** The device's network on or off, as RequestServer checks it before each request. */
    private static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            // Reports a connected Wi-Fi network.
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            // A null active network reads as offline.
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /**
     * Runs the tasks queued on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, for delayed posts and animations. */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits until the supplier equals expected. If the wait fails, assertEquals reports the
     * expected and last actual values; the rethrow covers a last read that happened to match.
     */
    private static <T> void awaitEquals(String what, T expected, Supplier<T> actual) {
        try {
            waitFor(what, () -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(what, expected, actual.get());
            throw e;
        }
    }

    private static String text(View root, int id) {
        // The view under id must be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View root) {
        List<View> found = new ArrayList<>();
        collectViews(root, found);
        List<String> out = new ArrayList<>();
        for (View v : found) {
            // Only visible text views count.
            if (v instanceof TextView && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Adds the root, then its descendants depth first, so views come in tree order.
     */
    private static void collectViews(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
