/*
 * Runs the login screen, password reset, main screen tabs and hotel picker, version check and
 * token expiry end to end under Robolectric, against the server whose JSON data the tests read and
 * edit in place. Each test starts logged out on the first hotel and acts through real view clicks.
 * It then waits for the app's asynchronous replies by polling for a toast, a dialog or a started
 * activity. Helpers edit that data while holding a lock on the data object, and several tests undo
 * their edits in finally blocks. assertShownTab, alert and updateDialog turn the screen state into
 * single assertions.
 */
package com.nornetec.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornetec.pms.activity.LoginActivity;
import com.nornetec.pms.activity.MainActivity;
import com.nornetec.pms.activity.ResetPasswordActivity;
import com.nornetec.pms.activity.handover.HandOverFragment;
import com.nornetec.pms.activity.mine.MineFragment;
import com.nornetec.pms.activity.mine.OperationLogActivity;
import com.nornetec.pms.activity.revenue.RevenueFragment;
import com.nornetec.pms.activity.roomstatus.RoomStatusFragment;
import com.nornetec.pms.model.result.LoginResult;
import com.nornetec.pms.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

public class LoginMainTest extends AppTestBase {

    /**
     * Expected both as the toast and as the dialog message once a request is refused for an ended
     * token; see assertExpiredAndBackToLogin.
     */
    private static final String EXPIRED = "登录已失效，请重新登录";

    /**
     * Runs before each test so that no login or hotel choice stored by an earlier test carries
     * over; position "0" selects the first of the user's hotels.
     */
    @Before
    public void loggedOutOnTheFirstHotel() {
        UserInfo.logout(context());
        DataStore.getInstance(context()).saveStringData("defaultHotelPosition", "0");
    }

    // ---- login ----

    @Test
    public void loginButtonNeedsBothFieldsAndTheClearIconsEmptyTheirField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.login_btn);
        View clearAccount = login.findViewById(R.id.account_btn);
        View clearPassword = login.findViewById(R.id.password_btn);

        // With only the account filled in, the button stays disabled. The account's clear icon
        // appears, while the empty password's icon stays INVISIBLE (still taking space) rather
        // than GONE.
        type(login, R.id.user_name_edit, "admin");
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, clearAccount.getVisibility());
        assertEquals(View.INVISIBLE, clearPassword.getVisibility());
        type(login, R.id.password, "123456");
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, clearPassword.getVisibility());

        // Clearing either field empties it, hides its icon again and disables the button, so the
        // button follows both fields after every change, not only after typing.
        clearAccount.performClick();
        assertEquals("", text(login, R.id.user_name_edit));
        assertEquals(View.INVISIBLE, clearAccount.getVisibility());
        assertFalse(button.isEnabled());
        type(login, R.id.user_name_edit, "admin");
        assertTrue(button.isEnabled());
        clearPassword.performClick();
        assertEquals("", text(login, R.id.password));
        assertEquals(View.INVISIBLE, clearPassword.getVisibility());
        assertFalse(button.isEnabled());
    }

    @Test
    public void rightPasswordOpensTheMainScreenAndStoresTheUser() {
        // fillLogin grants the permissions first, so the click sends the login at once instead of
        // asking for them.
        LoginActivity login = fillLogin("admin", "123456");
        login.findViewById(R.id.login_btn).performClick();
        // The reply arrives asynchronously, so the test polls until the login screen has queued
        // its next activity.
        waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertTrue(login.isFinishing());
        MainActivity main = startNext(login, MainActivity.class);
        // The stored login keeps the display name, the typed password and both of admin's hotels,
        // and its token matches UserInfo's. The header shows the first hotel because @Before chose
        // position 0.
        LoginResult stored = (LoginResult) DataStore.getInstance(main).getObjectData("loginInfo", LoginResult.class);
        assertEquals("管理员", stored.userName);
        assertEquals("123456", stored.password);
        assertEquals(2, stored.hotels.size());
        assertEquals(stored.token, UserInfo.getToken(main));
        assertEquals("诺内西湖公寓", text(main, R.id.hotel_name_text));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStaysOnLogin() {
        LoginActivity login = fillLogin("admin", "wrong-password");
        login.findViewById(R.id.login_btn).performClick();
        // Waiting for the exact server text shows that the toast comes from the reply, not from a
        // fixed local string.
        waitFor("error toast", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        // The last dialog shown must be closed again by the time the error toast is up.
        assertFalse(latestDialog().isShowing());
        assertFalse(UserInfo.hasLogin(context()));
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        // The saved server address points at port 1 on the local host, where the connection fails.
        // That must give the app's own net_error text, not a server message.
        DataStore.getInstance(context()).saveStringData("serverUrl", "http://127.0.0.1:1");
        LoginActivity login = fillLogin("admin", "123456");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("error toast", () -> login.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void loginAsksForThePermissionsFirstAndSendsTheSameRequestOnceGranted() {
        // Built without grantPermissions, so the click leads to a permission request instead of a
        // login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_edit, "admin");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.login_btn).performClick();

        // Robolectric records the request instead of showing a prompt; its code and permission
        // list are fed back below as the user's answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertNotNull(asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        shadowOf(login).getNextStartedActivity();   // the system's permission screen

        // Refused: nothing is sent.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results(asked, PackageManager.PERMISSION_DENIED));
        // Half a second of looper time in which nothing may start shows that a refusal sends no
        // login.
        idleFor(500);
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Granted: the same login goes out and opens the main screen.
        grantPermissions(login);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results(asked, PackageManager.PERMISSION_GRANTED));
        waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        startNext(login, MainActivity.class);
        // The account stored after this login is the one typed before the prompt, so the pending
        // request was kept across it.
        assertEquals("admin", UserInfo.getLoginInfo(context()).account);
    }

    // ---- reset password ----

    @Test
    public void resetPasswordWithTheSmsCodeThenTheNewPasswordLogsIn() {
        // The finally block puts front's password back to the one the other tests log in with,
        // even if an assertion fails partway.
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.ignore_text).performClick();
            ResetPasswordActivity reset = startNext(login, ResetPasswordActivity.class);
            assertEquals("重置密码", ((Toolbar) reset.findViewById(R.id.base_toolbar)).getTitle().toString());
            TextView codeButton = reset.findViewById(R.id.num_btn);
            // The code button stays disabled until an account is typed.
            assertFalse(codeButton.isEnabled());

            type(reset, R.id.user_name_edit, "front");
            codeButton.performClick();
            // After the click the button counts down from 60 s and stays disabled; moving the
            // looper clock on by 1000 ms turns the label to 59 s.
            assertEquals("正在获取验证码（60s）", codeButton.getText().toString());
            assertFalse(codeButton.isEnabled());
            waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
            // The code is read from the server's record of the last code sent for that account.
            String code = server.getLastSmsCode("front");
            assertNotNull(code);
            advance(1000);
            assertEquals("正在获取验证码（59s）", codeButton.getText().toString());

            type(reset, R.id.message_num_edit, code);
            type(reset, R.id.password_edit, "abc12345");
            reset.findViewById(R.id.set_btn).performClick();
            waitFor("reset", () -> "密码重置成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(reset.isFinishing());

            // Logging in with the new password shows the reset reached the server.
            MainActivity main = login("front", "abc12345");
            assertEquals("front", UserInfo.getLoginInfo(main).account);
        } finally {
            setPassword("front", "654321");
        }
    }

    @Test
    public void resetNeedsSixCharactersAndAWrongCodeShowsTheServerMessage() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        View submit = reset.findViewById(R.id.set_btn);
        type(reset, R.id.user_name_edit, "admin");
        reset.findViewById(R.id.num_btn).performClick();
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.getLastSmsCode("admin");
        // Picks a six-digit code that always differs from the real one: if the sent code is
        // 000000, it uses 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";

        type(reset, R.id.message_num_edit, wrong);
        // Five characters keep submit disabled and six enable it, so six is the minimum length.
        type(reset, R.id.password_edit, "12345");
        assertFalse(submit.isEnabled());
        type(reset, R.id.password_edit, "123456");
        assertTrue(submit.isEnabled());

        submit.performClick();
        waitFor("server message", () -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
        // After the refusal, submit is enabled again and admin's password in the server data is
        // unchanged.
        assertTrue(submit.isEnabled());
        assertEquals("123456", user("admin").get("password").getAsString());
    }

    @Test
    public void codeButtonComesBackAfterTheCountdownOrARefusedAccount() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        TextView codeButton = reset.findViewById(R.id.num_btn);
        // For an unknown account, the server message comes back and the button returns to its idle
        // label at once; 2 s later no countdown has started.
        type(reset, R.id.user_name_edit, "nobody");
        codeButton.performClick();
        waitFor("server message", () -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
        advance(2000);
        assertEquals("获取验证码", codeButton.getText().toString());

        type(reset, R.id.user_name_edit, "admin");
        codeButton.performClick();
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // 55 s after a code is sent the countdown is still running; 6 s more, 61 s in all, passes
        // the 60 s and restores the button.
        advance(55000);
        assertTrue(codeButton.getText().toString().startsWith("正在获取验证码（"));
        assertFalse(codeButton.isEnabled());
        advance(6000);
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
    }

    // ---- main screen ----

    @Test
    public void mainHasFiveTabsAndATapShowsThatTabsFragment() {
        MainActivity main = login("admin", "123456");
        ViewGroup bar = main.findViewById(R.id.main_tab_layout);
        assertEquals(5, bar.getChildCount());
        assertShownTab(main, 0, RevenueFragment.class);

        // Tapping room status shows its fragment and hides the revenue one rather than removing
        // it; the revenue fragment is still found under tag 0.
        main.findViewById(R.id.tab_roomstatus).performClick();
        idleFor(100);
        assertShownTab(main, 1, RoomStatusFragment.class);
        assertTrue(fragment(main, 0).isHidden());

        main.findViewById(R.id.tab_mine).performClick();
        idleFor(100);
        assertShownTab(main, 4, MineFragment.class);
        // The hotel name header is hidden on the mine tab and shown again on revenue.
        assertFalse(shown(main.findViewById(R.id.hotel_name_text)));

        main.findViewById(R.id.tab_revenue).performClick();
        idleFor(100);
        assertShownTab(main, 0, RevenueFragment.class);
        assertTrue(shown(main.findViewById(R.id.hotel_name_text)));
    }

    @Test
    public void startTabFollowsTheHotelsModules() {
        // front's hotel has no appRevenue: room status first, one hotel so no list.
        MainActivity main = login("front", "654321");
        assertShownTab(main, 1, RoomStatusFragment.class);
        // No fragment was ever added for the revenue tab.
        assertNull(fragment(main, 0));
        ((View) main.findViewById(R.id.hotel_name_text).getParent()).performClick();
        // With a single hotel, tapping the selector does not open the list.
        assertEquals(View.GONE, main.findViewById(R.id.hotel_list_content).getVisibility());

        // Only appShift: handover; none of the four: the mine tab.
        JsonArray modules = user("front").getAsJsonArray("hotels").get(0).getAsJsonObject().getAsJsonArray("modules");
        // modules is the live array inside front's first hotel, and kept is a deep copy, so the
        // finally block can refill the same array object the data still refers to.
        JsonArray kept = modules.deepCopy();
        try {
            setModules(modules, "appShift");
            UserInfo.logout(context());
            assertShownTab(login("front", "654321"), 3, HandOverFragment.class);
            // A start tab given by the caller counts on from itself: clients (2) is missing, so handover.
            MainActivity fromClients = Robolectric.buildActivity(MainActivity.class,
                    new Intent(context(), MainActivity.class).putExtra("start_tab", 2)).setup().get();
            idleFor(700);
            assertShownTab(fromClients, 3, HandOverFragment.class);
            setModules(modules);
            UserInfo.logout(context());
            assertShownTab(login("front", "654321"), 4, MineFragment.class);
        } finally {
            // The clear and the refill happen under the data lock, so code taking the same lock
            // never sees the list empty in between.
            synchronized (server.getData()) {
                setModules(modules);
                modules.addAll(kept);
            }
        }
    }

    @Test
    public void pickingAnotherHotelSavesItAndReloadsTheShownTab() {
        MainActivity main = login("admin", "123456");
        TextView name = main.findViewById(R.id.hotel_name_text);
        TextView total = main.findViewById(R.id.revenue_total_today);
        // Waits until the revenue tab shows H001's total for today, formatted the way todayTotal
        // formats it.
        waitFor("revenue of H001", () -> total.getText().toString().equals(todayTotal("H001")));

        ((View) name.getParent()).performClick();
        View overlay = main.findViewById(R.id.hotel_list_content);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ListView list = main.findViewById(R.id.hotel_list);
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1 closes the overlay, shows the second hotel's name and saves position "1"
        // at once. The reload runs later on the main looper, hence advance(100) before waiting for
        // H002's total.
        shadowOf(list).performItemClick(1);

        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("诺内滨江公寓", name.getText().toString());
        assertEquals("1", DataStore.getInstance(main).getStringData("defaultHotelPosition", "0"));
        advance(100);
        waitFor("revenue of H002", () -> total.getText().toString().equals(todayTotal("H002")));
    }

    @Test
    public void aHiddenTabReloadsForTheNewHotelWhenShownAgain() {
        MainActivity main = login("admin", "123456");
        TextView total = main.findViewById(R.id.revenue_total_today);
        waitFor("revenue of H001", () -> total.getText().toString().equals(todayTotal("H001")));
        main.findViewById(R.id.tab_roomstatus).performClick();
        ((View) main.findViewById(R.id.hotel_name_text).getParent()).performClick();
        // The hotel changes while room status is shown, so the hidden revenue tab must reload for
        // H002 when it is tapped again.
        shadowOf((ListView) main.findViewById(R.id.hotel_list)).performItemClick(1);
        advance(100);

        main.findViewById(R.id.tab_revenue).performClick();
        waitFor("revenue of H002", () -> total.getText().toString().equals(todayTotal("H002")));
    }

    @Test
    public void anOpenHotelListIsOnlyClosedByATabTapOrBack() {
        MainActivity main = login("admin", "123456");
        View selector = (View) main.findViewById(R.id.hotel_name_text).getParent();
        View overlay = main.findViewById(R.id.hotel_list_content);

        selector.performClick();
        // A tab tap while the list is open only closes the list; the revenue tab stays selected.
        main.findViewById(R.id.tab_roomstatus).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertShownTab(main, 0, RevenueFragment.class);

        selector.performClick();
        // Back with the list open closes it without the exit-hint toast and without finishing the
        // screen.
        main.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = login("admin", "123456");
        // NoExit makes the app's System.exit call throw instead of ending the test JVM; the
        // earlier manager is put back in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            main.onBackPressed();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // 2100 ms passes the two-second window, so the second Back counts as a first press
            // again and shows a second hint instead of leaving.
            idleFor(2100);
            main.onBackPressed();
            assertEquals(2, ShadowToast.shownToastCount());
            assertFalse(main.isFinishing());

            SecurityException exit = null;
            try {
                // The third Back comes right after the second, inside the window. The app then
                // calls System.exit(0), and NoExit turns that into the SecurityException whose
                // message is checked.
                main.onBackPressed();
            } catch (SecurityException e) {
                exit = e;
            }
            assertEquals("exit 0", exit.getMessage());
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    // ---- version check ----

    @Test
    public void versionCheckShowsTheUpdateDialogOnlyForANewerVersion() {
        login("admin", "123456");
        advance(500);
        idleFor(1000);
        // At the version the server reports by default, no update alert appears, even after 1.5 s
        // of looper time.
        assertNull(alert());

        JsonObject version = server.getData().getAsJsonObject("version");
        // After raising the server's latest version, logging in again must bring up the update
        // dialog; finally sets it back to 1.0.0 for later tests.
        version.addProperty("latest", "1.1.0");
        try {
            UserInfo.logout(context());
            login("admin", "123456");
            advance(500);
            waitFor("update dialog", () -> updateDialog() != null);
            AlertDialog dialog = updateDialog();
            assertEquals("发现新版本", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            String content = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            assertTrue(content, content.contains("1. 优化房态显示"));
            assertTrue(content, content.contains("建议在WiFi环境下升级"));
            assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        } finally {
            version.addProperty("latest", "1.0.0");
        }
    }

    // ---- expired token ----

    @Test
    public void expiredTokenInAFragmentRequestLogsOutAndReturnsToLogin() {
        MainActivity main = login("admin", "123456");
        // Ends the token at the server, so the next request the app sends with it is refused.
        expireTokenAtStandIn();
        ((View) main.findViewById(R.id.hotel_name_text).getParent()).performClick();
        // Picking the other hotel makes the revenue fragment reload, and that request meets the
        // ended token.
        shadowOf((ListView) main.findViewById(R.id.hotel_list)).performItemClick(1);
        advance(100);

        waitFor("expiry dialog", () -> alert() != null);
        assertExpiredAndBackToLogin(main, alert());
    }

    @Test
    public void expiredTokenInAnActivityRequestLogsOutAndReturnsToLogin() {
        MainActivity main = login("admin", "123456");
        main.findViewById(R.id.tab_mine).performClick();
        idleFor(100);
        expireTokenAtStandIn();
        // Opening the operation log sends that activity's own request with the ended token, which
        // covers a path outside the fragments.
        main.findViewById(R.id.rl_operation_log).performClick();
        OperationLogActivity log = startNext(main, OperationLogActivity.class);

        waitFor("expiry dialog", () -> alert() != null);
        assertExpiredAndBackToLogin(log, alert());
    }

    // ---- helpers ----

    private static void assertExpiredAndBackToLogin(Activity screen, AlertDialog dialog) {
        // Checks the whole expiry path on the screen that made the request. The token is cleared
        // locally and a titled alert shows the same text. Its OK button starts the login screen as
        // a new task clearing the old one, and the screen finishes.
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.hasLogin(context()));
        assertEquals("注意", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(EXPIRED, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal and the activity start that the click posts
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                shadowOf(screen).peekNextStartedActivity().getFlags());
        LoginActivity login = startNext(screen, LoginActivity.class);
        assertEquals("", text(login, R.id.user_name_edit));
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds a resumed login screen with the permissions already granted, so a later click sends
     * the login directly.
     */
    private static LoginActivity fillLogin(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        grantPermissions(login);
        type(login, R.id.user_name_edit, account);
        type(login, R.id.password, password);
        return login;
    }

    /**
     * setText fires the field's text watchers just as typing does, so buttons and clear icons
     * update.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves the main looper's clock on, running what falls due (handler delays, countdowns). */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds one result per requested permission, all with the same answer; two permissions denied
     * give {-1, -1}, since PERMISSION_DENIED is -1.
     */
    private static int[] results(ShadowActivity.PermissionsRequest asked, int result) {
        int[] r = new int[asked.requestedPermissions.length];
        Arrays.fill(r, result);
        return r;
    }

    /**
     * Looks up a tab's fragment by its index used as a tag, e.g. "3" for handover; returns null
     * when no fragment has that tag.
     */
    private static Fragment fragment(MainActivity main, int tab) {
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    /** Tab `tab` is selected and its fragment (of that type, when given) is the one visible. */
    private static void assertShownTab(MainActivity main, int tab, Class<?> type) {
        // Tab views in index order 0 to 4, the same order as the fragment tags.
        int[] ids = {R.id.tab_revenue, R.id.tab_roomstatus, R.id.tab_client, R.id.tab_handover, R.id.tab_mine};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("tab " + i + " selected", i == tab, main.findViewById(ids[i]).isSelected());
            Fragment f = fragment(main, i);
            if (i == tab) {
                assertNotNull("fragment of tab " + i, f);
                assertTrue(f.isVisible());
                if (type != null) {
                    assertSame(type, f.getClass());
                }
            } else if (f != null) {
                assertFalse("fragment of tab " + i + " visible", f.isVisible());
            }
        }
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the latest dialog only while it is a showing AlertDialog, otherwise null, so callers
     * can poll for one to appear.
     */
    private static AlertDialog alert() {
        Dialog d = latestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /**
     * Narrows alert() to the update dialog by its positive button label, so another alert, such as
     * the expiry notice, is not taken for it.
     */
    private static AlertDialog updateDialog() {
        AlertDialog d = alert();
        return d != null && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "立即升级".contentEquals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText()) ? d : null;
    }

    /**
     * Finds an account in the server's users array and returns the live object; an unknown account
     * fails the test with an AssertionError.
     */
    private static JsonObject user(String account) {
        for (JsonElement u : server.getData().getAsJsonArray("users")) {
            if (account.equals(u.getAsJsonObject().get("account").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + account);
    }

    /**
     * Changes the live user object while holding the data lock.
     */
    private static void setPassword(String account, String password) {
        synchronized (server.getData()) {
            user(account).addProperty("password", password);
        }
    }

    /**
     * Empties the array in place, so the hotel keeps the same object, then appends the given
     * names; with no names the array stays empty.
     */
    private static void setModules(JsonArray modules, String... names) {
        synchronized (server.getData()) {
            while (modules.size() > 0) {
                modules.remove(0);
            }
            for (String n : names) {
                modules.add(n);
            }
        }
    }

    /** Today's total revenue of the hotel as the revenue tab shows it. */
    private static String todayTotal(String hotelNo) {
        for (JsonElement h : server.getData().getAsJsonArray("hotels")) {
            JsonObject hotel = h.getAsJsonObject();
            if (hotelNo.equals(hotel.get("no").getAsString())) {
                // Takes the first entry of the hotel's daily TotalRevenueMoney array.
                double v = hotel.getAsJsonObject("revenue").getAsJsonObject("daily")
                        .getAsJsonArray("TotalRevenueMoney").get(0).getAsDouble();
                // Formats with two decimals in Locale.US so the separator is a dot, then drops a
                // ".00" ending. For example, 300.0 gives "300" and 1234.5 stays "1234.50", each
                // followed by the currency suffix.
                String s = String.format(Locale.US, "%.2f", v);
                return (s.endsWith(".00") ? s.substring(0, s.length() - 3) : s) + "元";
            }
        }
        throw new AssertionError("no hotel " + hotelNo);
    }

    /** Logs the current token out at the stand-in, as another device or the server would. */
    private static void expireTokenAtStandIn() {
        try {
            String token = UserInfo.getToken(context());
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/app/account/logout.do").openConnection();
            c.setDoOutput(true);
            // The form carries the token in both the param and the cparam JSON, plus cp=0, each
            // JSON value URL-encoded.
            String form = "param=" + URLEncoder.encode("{\"token\":\"" + token + "\"}", "UTF-8")
                    + "&cparam=" + URLEncoder.encode("{\"accessTicket\":\"" + token + "\"}", "UTF-8") + "&cp=0";
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status waits for the reply, and any code other than 200 fails the test.
            // An IOException becomes an AssertionError, so callers need no throws clause.
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Turns System.exit into an exception for the one call that the main screen's Back makes. */
    private static class NoExit extends SecurityManager {
        /**
         * Letting every other permission check pass allows the test to install and restore this
         * manager and to run normally; only exit is blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }
}
