/*
 * Robolectric tests that drive the hotel comment screens end to end against the HTTP server held
 * in `server`, whose JSON (`server.getData()`) the tests read and edit in place. Each test logs
 * in, walks from the main screen to the comment list, and then asserts on views, toasts and the
 * server's JSON. Tests add or copy comments, empty the admin's hotel list to make requests end in
 * errors, or point the app at another address, and put the data back in `finally` blocks. Edits
 * that can overlap app requests run inside `synchronized (server.getData())`. The helpers at the
 * end search view trees, pick tab pages and rows, and replay touch gestures.
 */
package com.nornetec.pms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornetec.pms.activity.MainActivity;
import com.nornetec.pms.activity.comment.AddCommentReportActivity;
import com.nornetec.pms.activity.comment.CommentDetailActivity;
import com.nornetec.pms.activity.comment.CommentListActivity;
import com.nornetec.pms.activity.comment.DetailImageFragment;
import com.nornetec.pms.activity.comment.ReportDetailActivity;
import com.nornetec.pms.activity.reputation.ReputationActivity;
import com.nornetec.pms.adapter.CommentAdapter;
import com.nornetec.pms.model.data.CommentReplyData;
import com.nornetec.pms.utils.ServiceMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 9: comment list, comment detail with replies, image viewer, reports, reputation screen. */
public class CommentTest extends AppTestBase {
    /**
     * Default zone found before each test, kept so `restoreTime` can put it back; without that,
     * later tests in the same JVM would run in Shanghai time.
     */
    private TimeZone machineZone;

    /** The app shows times in China time (QTools.formatDate), as a phone set to China does. */
    @Before
    public void useChinaTime() {
        machineZone = TimeZone.getDefault();
        // `day()` also reads the default zone through `LocalDate.now()`, so expected dates and the
        // app's labels name the same calendar day even near midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        // Runs even when a test fails, so one test's zone never leaks into the next.
        TimeZone.setDefault(machineZone);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentListShowsCountsRowsPagesAndOpensDetail() throws Exception {
        // Twelve copies of C120 with ids C131 to C1312, dated 61 to 72 days ago, bring the 全部 tab
        // to 32 rows: with 15 per page that is 15, 30, then 32.
        for (int i = 1; i <= 12; i++) {
            addComment("C120", "C13" + i, -60 - i, "早先的点评" + i);   // oldest, so on the last pages
        }
        CommentListActivity list = openComments();
        // Tab 4 (全部) lists every comment, newest first.
        RecyclerView rows = rows(list, 4);
        waitFor("first page", () -> adapter(rows).getAdapterItemCount() == 15);
        View tabs = list.findViewById(R.id.comment_tab);
        assertEquals(Arrays.asList("待回复", "差评", "中评", "好评", "全部"), texts(tabs, R.id.tab_title));
        // Counts are read after the twelve copies are added; the last one, 32, is the 全部 total
        // that paging must reach below.
        assertEquals(Arrays.asList("21", "4", "3", "25", "32"), texts(tabs, R.id.tab_num));
        // Lets layout finish so the tab bounds measured below are final.
        idleFor(100);
        ViewGroup tabRow = (ViewGroup) ((ViewGroup) tabs).getChildAt(0);
        for (int i = 0; i < 5; i++) {   // on a 360dp screen, each whole, none off the screen
            View tab = tabRow.getChildAt(i);
            assertTrue("tab " + i, tab.getRight() <= tabs.getWidth() && whole(tab.findViewById(R.id.tab_title))
                    && whole(tab.findViewById(R.id.tab_num)));
        }

        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("5分", text(first, R.id.item_score));
        assertEquals("位置好，性价比高", text(first, R.id.item_title));
        // The newest comment is dated yesterday and shows as the word 昨天 instead of a date.
        assertEquals("昨天", text(first, R.id.date_text));
        assertEquals("房间很干净，床品舒适，前台小姐姐非常热情，周边吃饭也方便。", text(first, R.id.item_content));
        // A comment three days old shows its full date in yyyy/MM/dd form, so relative words cover
        // only the nearest days.
        assertEquals(day(-3, "yyyy/MM/dd"), text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.date_text));

        // Reaching the last row asks for the next page; each call to `scrollToEnd` should add
        // exactly one page (15 to 30, then the last 2).
        scrollToEnd(rows);
        waitFor("second page", () -> adapter(rows).getAdapterItemCount() == 30);
        scrollToEnd(rows);
        waitFor("last page", () -> adapter(rows).getAdapterItemCount() == 32);
        // A set of ids proves that the pages neither repeat nor overlap: 32 rows must give 32
        // distinct ids.
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < 32; i++) {
            ids.add(adapter(rows).getItmeData(i).id);
        }
        assertEquals(32, ids.size());

        // C121, a copy of C101 dated today, should sort to the top after a refresh.
        addComment("C101", "C121", 0, "今天刚住过");
        comment("C121").getAsJsonArray("content").remove(0);   // a photo and no words
        // The pull-to-refresh gesture only starts when the list cannot scroll further up, so the
        // test waits for the top first.
        rows.scrollToPosition(0);
        waitFor("list at its top", () -> !rows.canScrollVertically(-1));
        pullDown((SwipeRefreshLayout) rows.getParent());
        // A refresh replaces the list with page one again: 15 rows, with the new comment first.
        waitFor("reload", () -> "C121".equals(adapter(rows).getItmeData(0).id) && adapter(rows).getAdapterItemCount() == 15);
        // The tab counts are fetched again too: 32 plus C121 gives 33.
        assertEquals("33", texts(tabs, R.id.tab_num).get(4));
        View today = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("今天", text(today, R.id.date_text));
        assertEquals("今天刚住过", text(today, R.id.item_title));
        // With its text part removed, C121 shows an empty content line.
        assertEquals("", text(today, R.id.item_content));

        // Tapping a row opens its detail, whose title joins the score and the comment title.
        today.performClick();
        CommentDetailActivity detail = startNext(list, CommentDetailActivity.class);
        assertEquals("5分 今天刚住过", text(detail.getWindow().getDecorView(), R.id.comment_detail_title));
    }

    @Test
    public void eachTabListsExactlyItsOwnCommentsAsManyAsItsCount() {
        // The 17 comments that make issue 13's 37 (10 low, 7 middle, 20 high, some replied), so some tabs span pages.
        JsonObject hotel = server.getData().getAsJsonArray("hotels").get(0).getAsJsonObject();
        // Deep copy of the comment array, put back in `finally` so the 17 additions do not reach
        // other tests.
        JsonArray before = hotel.getAsJsonArray("comments").deepCopy();
        String[] of = "C108 C113 C118 C108 C113 C118 C104 C110 C116 C104 C106 C107 C109 C111 C112 C115 C117".split(" ");
        // Ids C310 to C326, dated 40 to 56 days ago; sources repeat, so several copies share the
        // same score and reply state.
        for (int i = 0; i < of.length; i++) addComment(of[i], "C3" + (10 + i), -40 - i, "补充" + i);
        try {
            CommentListActivity list = openComments();
            for (int tab = 0; tab < 5; tab++) {
                RecyclerView rows = rows(list, tab);
                waitFor("first page of tab " + tab, () -> adapter(rows).getAdapterItemCount() > 0);
                View more = adapter(rows).getLoadMoreView().findViewById(R.id.load_more_content);
                // Keeps scrolling until the load-more row hides its content, which the test takes
                // as the sign that the last page has come in.
                waitFor("all pages of tab " + tab, () -> { scrollToEnd(rows); return more.getVisibility() == View.GONE; });
                HashSet<String> expected = new HashSet<>(), listed = new HashSet<>();
                for (JsonElement e : hotel.getAsJsonArray("comments")) {
                    JsonObject c = e.getAsJsonObject();
                    // Maps a score to its tab: 4 or 5 goes to tab 3 (好评), 3 goes to tab 2 (中评),
                    // anything lower goes to tab 1 (差评); e.g. score 2 gives band 1.
                    int score = c.get("score").getAsInt(), band = score >= 4 ? 3 : score == 3 ? 2 : 1;
                    boolean replied = c.getAsJsonArray("replies").size() > 0;
                    // Tab 4 expects every comment, tab 0 expects only unreplied ones, and tabs 1
                    // to 3 expect those whose band matches the tab index.
                    if (tab == 4 || (tab == 0 ? !replied : tab == band)) expected.add(c.get("id").getAsString());
                }
                for (int i = 0; i < adapter(rows).getAdapterItemCount(); i++) listed.add(adapter(rows).getItmeData(i).id);
                assertEquals("tab " + tab, expected, listed);
                // The number on each tab must equal the rows its pages actually list.
                assertEquals(texts(list.findViewById(R.id.comment_tab), R.id.tab_num).get(tab), String.valueOf(adapter(rows).getAdapterItemCount()));
            }
        } finally {
            // Restores the saved array under the lock, so the server does not read a half-changed
            // list.
            synchronized (server.getData()) {
                hotel.add("comments", before);
            }
        }
    }

    @Test
    public void aFailedPageLoadsOnTapOfItsRetryRow() {
        CommentListActivity list = openComments();
        RecyclerView rows = rows(list, 4);
        waitFor("first page", () -> adapter(rows).getAdapterItemCount() == 15);
        // With the admin's hotel list emptied, the next page request ends in the load-more error
        // row; the saved array is restored in `finally`.
        JsonObject admin = server.getData().getAsJsonArray("users").get(0).getAsJsonObject();
        JsonArray hotels = admin.getAsJsonArray("hotels");
        synchronized (server.getData()) {
            admin.add("hotels", new JsonArray());
        }
        scrollToEnd(rows);
        View retry = adapter(rows).getLoadMoreView().findViewById(R.id.tv_load_more_error);
        try {
            waitFor("load-more error", () -> shown(retry));
        } finally {
            synchronized (server.getData()) {
                admin.add("hotels", hotels);
            }
        }
        // A change animation keeps two load-more holders alive for a moment; the check below makes
        // sure the retry row is still visible once it ends.
        adapter(rows).notifyItemChanged(adapter(rows).getItemCount() - 1);   // animated: a second load-more holder
        // 500 ms of main-looper time lets the change animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown(retry));
        // The hotels are back by now, so tapping retry loads page two.
        retry.performClick();
        waitFor("second page", () -> adapter(rows).getAdapterItemCount() > 15);

        DataStore.getInstance(context()).saveStringData("serverUrl", "http://127.0.0.1:1");   // nothing listens
        CommentDetailActivity detail = openDetail(list, "C106");
        // The reply request for C106 fails at the dead address and the detail shows its error
        // layout.
        waitFor("reply list error", () -> shown(detail.findViewById(R.id.ll_error)));
        DataStore.getInstance(context()).saveStringData("serverUrl", server.getBaseUrl());
        // The tap retries with the real address restored.
        detail.findViewById(R.id.load_error_img).performClick();   // C106 has no replies
        waitFor("no replies", () -> shown(detail.findViewById(R.id.no_data_layout)));
    }

    @Test
    public void answersWithNoDataListNothingThere() throws Exception {
        // the 差评 tab's pages, C106's replies and every second page of replies
        HttpServer http = answering("null", "\"scoreType\":1", "\"cid\":\"C106\"", "\"pageNumber\":1");
        try {
            CommentListActivity list = openComments();
            rows(list, 1);
            // Every 差评 page is answered with null, so that tab shows its empty layout rather than
            // rows.
            waitFor("差评 empty", () -> shown(page(list, 1).getView().findViewById(R.id.empty_layout)));
            CommentDetailActivity none = openDetail(list, "C106");
            waitFor("no replies", () -> shown(none.findViewById(R.id.no_data_layout)));
            // C102 has more than one page of replies; its first page comes back normally with 15.
            ListView replies = find(openDetail(list, "C102").findViewById(R.id.list_view), ListView.class);
            waitFor("first reply page", () -> replyCount(replies) == 15);
            // Selecting the last row asks for reply page two, which gets null; the count must stay
            // at 15 with no crash.
            replies.setSelection(replies.getCount() - 1);
            idleFor(500);
            assertEquals(15, replyCount(replies));
        } finally {
            // Stops the extra server even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void commentDetailShowsHeadAndPagedRepliesAndSendsAReply() {
        // Five images and twenty replies are added under the lock: the images lay out as a row of
        // 4 and a row of 1, and the replies make 36 in all.
        JsonObject c102 = comment("C102");
        synchronized (server.getData()) {
            for (int i = 1; i <= 5; i++) {
                c102.getAsJsonArray("content").add(JsonParser.parseString(
                        "{type:'image',content:'C102_" + i + ".png',tagStr:'房间',width:'240',height:'320'}"));
            }
            for (int i = 1; i <= 20; i++) {
                c102.getAsJsonArray("replies").add(JsonParser.parseString(
                        "{id:'C102-X" + i + "',day:-3,time:'13:" + (10 + i) + ":00',replier:'诺内西湖公寓',repliedUser:'周平_44',content:'补充" + i + "'}"));
            }
        }
        CommentDetailActivity detail = openDetail(openComments(), "C102");
        View head = detail.getWindow().getDecorView();
        assertEquals("周平_44", text(head, R.id.comment_owner_name));
        assertEquals(day(-3, "yyyy/MM/dd") + " 12:47:16", text(head, R.id.create_date));
        assertEquals("4分 早餐丰富，房间略小", text(head, R.id.comment_detail_title));
        assertEquals("总体满意，就是停车位有点紧张。", text(head, R.id.comment_detail_content));
        assertTrue(text(head, R.id.comment_detail_sub).startsWith(day(-4, "yyyy/MM/dd")));
        ViewGroup imageRows = (ViewGroup) head.findViewById(R.id.comment_detail_image_layout);
        // Head images are set four to a row, so five images need two rows.
        assertEquals(2, imageRows.getChildCount());
        assertEquals(4, ((ViewGroup) imageRows.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) imageRows.getChildAt(1)).getChildCount());

        ListView replies = find(detail.findViewById(R.id.list_view), ListView.class);
        // The first reply page holds 15, the same page size as the comment list.
        waitFor("first reply page", () -> replyCount(replies) == 15);
        JsonObject admin = server.getData().getAsJsonArray("users").get(0).getAsJsonObject();
        JsonArray hotels = admin.getAsJsonArray("hotels");
        // Emptying the admin's hotels makes the next reply page fail and show the retry row.
        synchronized (server.getData()) {
            admin.add("hotels", new JsonArray());
        }
        replies.setSelection(replies.getCount() - 1);
        View retry = detail.findViewById(R.id.tv_load_more_error);
        try {
            waitFor("reply load-more error", () -> shown(retry));
        } finally {
            synchronized (server.getData()) {
                admin.add("hotels", hotels);
            }
        }
        retry.performClick();
        for (int page = 2; page <= 3; page++) {
            // With 36 replies, page 2 expects 30 and page 3 expects min(36, 45) = 36.
            int expected = Math.min(36, page * 15);
            replies.setSelection(replies.getCount() - 1);
            waitFor("reply page " + page, () -> replyCount(replies) == expected);
        }

        TextView send = (TextView) detail.findViewById(R.id.reply_btn);
        EditText input = (EditText) detail.findViewById(R.id.reply_input);
        // The send button stays disabled while the input is empty and turns on once text is typed.
        assertFalse(send.isEnabled());
        input.setText("欢迎再来");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("reply sent", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // A new reply is listed first, at reply index 0.
        waitFor("new reply listed", () -> "欢迎再来".equals(reply(replies, 0).replyContent));
        // The server now holds 36 + 1 = 37 replies for C102.
        assertEquals(37, comment("C102").getAsJsonArray("replies").size());
        // The input is cleared after a successful send.
        assertEquals("", input.getText().toString());

        replies.setSelection(0);
        idleFor(100);
        // List position 3 is reply index 1 because of the two header rows; tapping it turns the
        // input hint into 回复 plus that reply's author.
        replies.performItemClick(replies.getChildAt(3), 3, 0);
        assertEquals("回复" + reply(replies, 1).replier, input.getHint().toString());
    }

    @Test
    public void tappingAHeadImageOpensThePagerOnItSwipesAndCloses() {
        CommentDetailActivity detail = openDetail(openComments(), "C107");
        ViewGroup imageRow = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.comment_detail_image_layout)).getChildAt(0);
        // The second image of the first row opens the pager at 2 of 3 with that image's tag.
        imageRow.getChildAt(1).performClick();
        Fragment head = detail.getSupportFragmentManager().findFragmentById(R.id.reply_head_content);
        waitFor("image viewer", () -> viewer(head) != null && viewer(head).getDialog() != null && viewer(head).getDialog().isShowing());
        View pager = viewer(head).getDialog().getWindow().getDecorView();
        assertEquals("2/3", text(pager, R.id.detail_img_flag_text));
        assertEquals("卫生间", text(pager, R.id.pic_name_text));

        // One left swipe moves to the third image and its tag.
        swipeLeft(pager.findViewById(R.id.detail_img_viewpager));
        assertEquals("3/3", text(pager, R.id.detail_img_flag_text));
        assertEquals("大堂", text(pager, R.id.pic_name_text));

        pager.findViewById(R.id.iv_detail_close).performClick();
        // Closing removes the viewer fragment from the head's child manager but leaves the detail
        // screen open.
        waitFor("viewer closed", () -> viewer(head) == null);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aReportNeedsANoteGoesToTheCommentAndShowsInItsReportDetail() throws Exception {
        CommentListActivity list = openComments();
        CommentDetailActivity detail = openDetail(list, "C103");
        // The report row stays hidden while the comment has no report.
        assertFalse(shown(detail.findViewById(R.id.report_layout)));
        shadowOf(detail).clickMenuItem(R.id.goto_report);
        AddCommentReportActivity report = startNext(detail, AddCommentReportActivity.class);
        // Picks a reason option; the type saved on the server below is the one this option stands
        // for.
        report.findViewById(R.id.report_audit_layout2).performClick();
        // Sending without a note only shows a toast.
        shadowOf(report).clickMenuItem(R.id.add_report);
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
        // Gives any request a chance to land before checking that none was stored.
        idleFor(300);
        assertFalse(comment("C103").has("report"));

        ((EditText) report.findViewById(R.id.report_extra)).setText("该客人未入住");
        shadowOf(report).clickMenuItem(R.id.add_report);
        // A successful report closes its screen.
        waitFor("report sent", report::isFinishing);
        JsonObject sent = comment("C103").getAsJsonObject("report");
        assertEquals("恶意差评", sent.get("type").getAsString());
        assertEquals("该客人未入住", sent.get("note").getAsString());

        // The list is refreshed so that a newly opened detail sees the stored report.
        RecyclerView rows = rows(list, 4);
        rows.scrollToPosition(0);
        waitFor("list at its top", () -> !rows.canScrollVertically(-1));
        pullDown((SwipeRefreshLayout) rows.getParent());
        waitFor("reload", () -> !((SwipeRefreshLayout) rows.getParent()).isRefreshing());
        CommentDetailActivity reported = openDetail(list, "C103");
        View reportRow = reported.findViewById(R.id.report_layout);
        assertTrue(shown(reportRow));
        reportRow.performClick();
        ReportDetailActivity reportDetail = startNext(reported, ReportDetailActivity.class);
        // A fresh report shows as pending review, with the type and note joined by a full-width
        // colon.
        assertEquals("待审核", text(reportDetail.getWindow().getDecorView(), R.id.report_status));
        assertEquals("恶意差评：该客人未入住", text(reportDetail.getWindow().getDecorView(), R.id.report_reason));
        // The report date is today in yyyy-MM-dd form, followed by a time.
        assertTrue(text(reportDetail.getWindow().getDecorView(), R.id.report_date).startsWith(day(0, "yyyy-MM-dd ")));
    }

    @Test
    public void aLowScoreShowsInTheLowColourAndAReportShowsItsAuditState() {
        CommentDetailActivity detail = openDetail(openComments(), "C105");
        Spanned title = (Spanned) ((TextView) detail.findViewById(R.id.comment_detail_title)).getText();
        assertEquals("2分 热水不稳定", title.toString());
        // Only the score part, the first two characters "2分", is checked for the low-score colour.
        assertEquals(context().getResources().getColor(R.color.theme_color_5),
                title.getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());

        detail.findViewById(R.id.report_layout).performClick();
        // C105 already has a report in the server data; its status, reason, date and audit note
        // are shown as stored.
        View report = startNext(detail, ReportDetailActivity.class).getWindow().getDecorView();
        assertEquals("处理中", text(report, R.id.report_status));
        assertEquals("恶意差评：该客人未在本店入住", text(report, R.id.report_reason));
        assertEquals(day(-7, "yyyy-MM-dd") + " 10:00:00", text(report, R.id.report_date));
        assertEquals("平台已受理，正在核实", text(report, R.id.report_audit));
    }

    @Test
    public void aRefusedReplyOrReportSaysSoAndKeepsWhatWasTyped() {
        CommentDetailActivity detail = openDetail(openComments(), "C106");
        EditText input = (EditText) detail.findViewById(R.id.reply_input);
        // A reply of blank spaces is refused, and the typed text stays in the input.
        input.setText("  ");
        detail.findViewById(R.id.reply_btn).performClick();
        waitFor("reply refused", () -> "回复失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("  ", input.getText().toString());

        shadowOf(detail).clickMenuItem(R.id.goto_report);
        AddCommentReportActivity report = startNext(detail, AddCommentReportActivity.class);
        ((EditText) report.findViewById(R.id.report_extra)).setText("无理由");
        shadowOf(report).clickMenuItem(R.id.add_report);
        // A refused report shows a toast, keeps its screen open and leaves the comment with no
        // report.
        waitFor("report refused", () -> "发表失败,点击重新发表".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
        assertFalse(comment("C106").has("report"));
    }

    @Test
    public void reputationSwitchesTabsAndHotelsAndAsksForTheDistribution() throws Exception {
        login("admin", "123456");
        // Thread-safe list, since the recorder adds paths on the server's threads while the
        // `waitFor` lambda reads them on the test thread.
        List<String> paths = new CopyOnWriteArrayList<>();
        HttpServer recorder = recorder(paths);
        try {
            ReputationActivity reputation = Robolectric.buildActivity(ReputationActivity.class,
                    new Intent(context(), ReputationActivity.class)).setup().get();
            // The distribution data is asked for when the screen first opens.
            waitFor("distribution request", () -> paths.contains(ServiceMap.DISTRIBUTION_LIST.getShortUrl()));

            // The two tab fragments are added with tags "1" (distribution) and "2" (newly added).
            Fragment distribution = reputation.getSupportFragmentManager().findFragmentByTag("1");
            assertTrue(distribution.getView().isShown());
            reputation.findViewById(R.id.tv_newly_added).performClick();
            idleFor(100);
            assertFalse(distribution.getView().isShown());
            assertFalse(reputation.getSupportFragmentManager().findFragmentByTag("2").isHidden());
            reputation.findViewById(R.id.tv_distribution).performClick();
            idleFor(100);
            assertTrue(distribution.getView().isShown());
            assertTrue(reputation.getSupportFragmentManager().findFragmentByTag("2").isHidden());
            // Tapping the tab already shown must leave it shown and not hide it.
            reputation.findViewById(R.id.tv_distribution).performClick();   // the tab already shown
            idleFor(100);
            assertTrue(distribution.getView().isShown());

            TextView hotelName = (TextView) reputation.findViewById(R.id.hotel_name_text);
            assertEquals("诺内西湖公寓", hotelName.getText().toString());
            ((View) hotelName.getParent()).performClick();
            View hotels = reputation.findViewById(R.id.hotel_list_content);
            assertTrue(shown(hotels));
            ListView hotelList = (ListView) reputation.findViewById(R.id.hotel_list);
            idleFor(100);
            // Choosing row 1 closes the hotel list, switches the name and stores the row index as
            // the default hotel position.
            hotelList.performItemClick(hotelList.getChildAt(1), 1, 1);
            assertFalse(shown(hotels));
            assertEquals("诺内滨江公寓", hotelName.getText().toString());
            assertEquals("1", DataStore.getInstance(context()).getStringData("defaultHotelPosition", "0"));
        } finally {
            // Stops the recorder even on failure; the stored hotel position is reset in the same
            // block.
            recorder.stop(0);
            // DataStore keeps its preferences in a static field, which outlives this test.
            DataStore.getInstance(context()).saveStringData("defaultHotelPosition", "0");
        }
    }

    // ---- helpers ----

    private static JsonObject comment(String id) {
        // Searches every hotel's comments in order and returns the live JSON object, so changes to
        // it reach the server's data.
        for (JsonElement h : server.getData().getAsJsonArray("hotels")) {
            for (JsonElement c : h.getAsJsonObject().getAsJsonArray("comments")) {
                if (id.equals(c.getAsJsonObject().get("id").getAsString())) return c.getAsJsonObject();
            }
        }
        // An unknown id fails the test by naming the id.
        throw new AssertionError("no comment " + id);
    }

    /** Adds to H001 a copy of comment `of` under another id, day offset and title. */
    private static void addComment(String of, String id, int day, String title) {
        // Holds the lock for the whole copy-and-append, so a request never sees a half-built
        // comment.
        synchronized (server.getData()) {
            // `deepCopy` keeps later edits to the copy off the source comment.
            JsonObject copy = comment(of).deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("day", day);
            copy.addProperty("title", title);
            server.getData().getAsJsonArray("hotels").get(0).getAsJsonObject().getAsJsonArray("comments").add(copy);
        }
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        // Down at y = 10, ten moves of 60 px each, then up at y = 610 at t + 120 ms: a drag long
        // enough to pass the refresh threshold.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        // Fails here if the gesture did not start a refresh, e.g. because the list was not at its
        // top.
        assertTrue("pull-down starts refreshing", view.isRefreshing());
        // The spinner's animation ends only on a drawn screen, which Robolectric lacks: end it here.
        Field animationEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        // `mRefreshListener` is private, so it is read by reflection.
        animationEnd.setAccessible(true);
        ((Animation.AnimationListener) animationEnd.get(view)).onAnimationEnd(null);
    }

    private static DetailImageFragment viewer(Fragment head) {
        // The image viewer is a child fragment of the head fragment, found by the tag "image";
        // null means it is closed.
        return (DetailImageFragment) head.getChildFragmentManager().findFragmentByTag("image");
    }

    /** A finger drags the pager from right to left. */
    private static void swipeLeft(View pager) {
        // Starts 10 px from the right edge at mid-height and moves 25 px per step, 250 px in all,
        // over 110 ms.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 250, y, 0));
        // Lets the pager settle on its new page before the labels are read.
        idleFor(100);
    }

    /** Points the app at a server that passes its requests on to the stand-in and keeps their paths. */
    private static HttpServer recorder(List<String> paths) throws IOException {
        return inFront(exchange -> {
            // The path is recorded before the request is passed on, so a waiting test can see it
            // even while the answer is still on its way.
            paths.add(exchange.getRequestURI().getPath());
            passOn(exchange, exchange.getRequestBody().readAllBytes());
        });
    }

    private static String day(int offset, String pattern) {
        // `offset` is in days from today in the default zone, e.g. -3 with "yyyy/MM/dd" gives the
        // date of three days ago.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The reply in row i of the list (after its two headers). */
    private static CommentReplyData reply(ListView replies, int i) {
        // Adapter position 2 + i skips the two header rows, so i = 0 is the first reply.
        return (CommentReplyData) replies.getItemAtPosition(2 + i);
    }

    /** Replies shown: list rows less the two headers and the footer. */
    private static int replyCount(ListView replies) {
        // Subtracts the two headers and the footer; 18 rows means 15 replies.
        return replies.getCount() - 3;
    }

    private static CommentDetailActivity openDetail(CommentListActivity list, String id) {
        RecyclerView rows = rows(list, 4);
        waitFor("first page", () -> adapter(rows).getAdapterItemCount() > 0);
        // Only rows already loaded are searched, so the id has to be on the pages fetched so far.
        int found = -1;
        for (int i = 0; i < adapter(rows).getAdapterItemCount(); i++) {
            if (id.equals(adapter(rows).getItmeData(i).id)) found = i;
        }
        // Copied to a final local so the lambda below can use it.
        final int row = found;
        rows.scrollToPosition(row);
        // After a scroll the row's holder is bound later, so the test waits for it before tapping.
        waitFor("row " + id, () -> rows.findViewHolderForAdapterPosition(row) != null);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        return startNext(list, CommentDetailActivity.class);
    }

    private static CommentListActivity openComments() {
        MainActivity main = login("admin", "123456");
        main.findViewById(R.id.tab_mine).performClick();
        // Lets the 我的 tab come up before its link to the comment list is tapped.
        idleFor(300);
        main.findViewById(R.id.goto_dianping).performClick();
        return startNext(main, CommentListActivity.class);
    }

    /** Taps tab `page` (0 待回复, 1 差评, 2 中评, 3 好评, 4 全部) and returns its list. */
    private static RecyclerView rows(CommentListActivity list, int page) {
        ((ViewGroup) ((ViewGroup) list.findViewById(R.id.comment_tab)).getChildAt(0)).getChildAt(page).performClick();
        // The tab's fragment and its view are created later, so the test waits for both.
        waitFor("page fragment " + page, () -> page(list, page) != null && page(list, page).getView() != null);
        return find(page(list, page).getView().findViewById(R.id.comment_listview), RecyclerView.class);
    }

    private static Fragment page(CommentListActivity list, int page) {
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives each
        // page fragment.
        return list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.comment_pager + ":" + page);
    }

    private static CommentAdapter adapter(RecyclerView rows) {
        return (CommentAdapter) rows.getAdapter();
    }

    private static void scrollToEnd(RecyclerView rows) {
        // A smooth scroll runs over several frames, so the loop below advances the main looper
        // until it stops.
        rows.smoothScrollToPosition(rows.getAdapter().getItemCount() - 1);
        // At most 200 steps of 20 ms, 4 s of looper time, so a scroll that never settles cannot
        // hang the test.
        for (int i = 0; i < 200 && rows.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: returns the first view of the type in child order, the root itself
        // included, or null.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Collects the text of every TextView with the id, in child order, e.g. one title per tab.
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    private static String text(View root, int id) {
        // `findViewById` returns the first match, so this reads a single view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
