/*
 * Gives every activity a shared frame and shared request handling. onCreate builds the frame
 * (toolbar, shadow line, content area) and registers the activity with ActivityStackManager. The
 * overridden setContentView then inflates a subclass layout into the content area and fills its
 * @Find fields. Subclasses pass the callback field to requests. Its ActivityCallback forwards
 * results to the public hooks until onDestroy sets isDestroyed, and for three response codes it
 * logs a signed-in user out and returns to login. A layout listener tracks the keyboard for
 * showToast. checkSysPermission, onRequestPermissionsResult and sysPermissionCallback run in that
 * order for runtime permissions.
 */
package com.nornetec.pms.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.viewinject.ViewInjector;
import com.nornetec.pms.R;
import com.nornetec.pms.activity.LoginActivity;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.ActivityStackManager;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.QTools;

import java.util.ArrayList;

/**
 * Base activity: toolbar frame around the content, request callback routed to overridable hooks,
 * keyboard state, runtime permissions.
 */
public class QBaseActivity extends AppCompatActivity {

    /**
     * Links the permission request to onRequestPermissionsResult; results with any other request
     * code are ignored there.
     */
    private static final int SYS_PERMISSION_REQUEST = 100;

    // Read in onCreate, so subclasses set them before super.onCreate.
    protected boolean mHasBack = true;
    protected boolean mHasActionBar = true;

    // savedInstanceState, else the intent extras, else empty; never null after onCreate.
    protected Bundle mBundle;

    /**
     * Created in onCreate; it is null before super.onCreate has run in a subclass.
     */
    protected RequestHandler callback;

    /**
     * Public and written only through setHasKeyboardShow, which the layout listener calls.
     */
    public boolean hasKeyboardShow;

    /**
     * Set in onSaveInstanceState and cleared in onResume.
     */
    protected boolean isSaveState;
    /**
     * Set at the start of onDestroy; ActivityCallback checks it so that late results reach no
     * hooks.
     */
    protected boolean isDestroyed;

    private Toolbar toolbar;
    private View shadowView;
    private FrameLayout contentLayout;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over intent extras, and onSaveInstanceState copies mBundle into it, so
        // a recreated activity keeps the same values.
        mBundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        // Created before any subclass code after super.onCreate can start a request.
        callback = new ActivityCallback();
        ActivityStackManager.addTask(this);

        // Calls super directly because the override below inflates into contentLayout, which does
        // not exist until this layout is set.
        super.setContentView(R.layout.activity_base);
        toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        shadowView = findViewById(R.id.base_shadow);
        contentLayout = (FrameLayout) findViewById(R.id.base_content);
        if (mHasActionBar) {
            // The toolbar takes the activity title, also one set before this point.
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because setSupportActionBar was just called.
            getSupportActionBar().setDisplayHomeAsUpEnabled(mHasBack);
        } else {
            toolbar.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }

        // The keyboard counts as shown while it hides more than a quarter of the window.
        final View decorView = getWindow().getDecorView();
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getRootView().getHeight();
                // Example: root height 2000 and visible bottom 1400 leave 600 hidden, which is
                // more than 500, so the keyboard counts as shown; a bottom of 1900 hides only 100.
                // A bottom of 0 (an empty frame) never counts.
                boolean show = rect.bottom > 0 && height - rect.bottom > height / 4;
                // Called only on a change, so an override of setHasKeyboardShow runs once per show
                // or hide.
                if (show != hasKeyboardShow) {
                    setHasKeyboardShow(show);
                }
            }
        };
        // Removed again in onDestroy.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Inflates the layout into the content frame under the toolbar, then fills the @Find fields.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Cleared first so a second call replaces the content instead of stacking layouts.
        contentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentLayout, true);
        // Injection runs after inflation so the @Find lookups can find the new views.
        ViewInjector.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isSaveState = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Merges mBundle into the saved state so onCreate gets it back after recreation.
        if (mBundle != null) {
            outState.putAll(mBundle);
        }
        isSaveState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Set first so results that arrive during teardown are dropped.
        isDestroyed = true;
        ActivityStackManager.removeTask(this);
        // Removes the listener added in onCreate, so the decor view no longer holds a reference to
        // this activity through it.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses may override this to react to the keyboard; the layout listener calls it only
     * when the state flips.
     */
    public void setHasKeyboardShow(boolean hasKeyboardShow) {
        this.hasKeyboardShow = hasKeyboardShow;
    }

    public void setSubTitle(String subTitle) {
        toolbar.setSubtitle(subTitle);
    }

    /** Adds a custom view (e.g. a centred selector) to the toolbar. */
    public void addToolsBarView(View view, Toolbar.LayoutParams params) {
        toolbar.addView(view, params);
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
    }

    public void setToolBarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    /**
     * Does nothing below Lollipop. The translucent flag is cleared and the bar-background flag is
     * set, because setStatusBarColor takes effect only with both.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /** Alpha 0-255 of the line under the toolbar; 0 hides it. */
    public void setShadowAlpha(int alpha) {
        // Maps 0-255 to the view's 0-1 alpha; for example, 128 gives about 0.5.
        shadowView.setAlpha(alpha / 255f);
    }

    /** Centred while the keyboard is shown, so the keyboard does not cover it. */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        if (hasKeyboardShow) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /** Receives data from a hosted fragment; subclasses override. */
    public void sendDataFromFragment(String tag, Object data) {
    }

    public int getStatusBarHeight() {
        // 25dp is the fallback when the system dimen is missing or reads as zero.
        int statusBarHeight = QTools.dip2px(this, 25);
        // Looks up the framework's own dimen by name; the lookup returns 0 if it does not exist.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int height = getResources().getDimensionPixelSize(resourceId);
            if (height > 0) {
                statusBarHeight = height;
            }
        }
        return statusBarHeight;
    }

    /** The window as drawn now with overlayColor painted over it; null before layout. */
    public Bitmap getScreenBitmap(int overlayColor) {
        View decorView = getWindow().getDecorView();
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 window takes about 8.3 MB. The caller
        // owns the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);
        // drawColor blends over the capture, so a fully transparent colour leaves the capture
        // unchanged.
        canvas.drawColor(overlayColor);
        return bitmap;
    }

    /**
     * True when the runtime permissions are held (always below Android 6). Otherwise asks for them
     * and returns false; sysPermissionCallback runs once all are granted.
     */
    public boolean checkSysPermission() {
        // Below Android 6 these permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Only the permissions still missing are requested.
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : getSysPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous; the answer arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]),
                SYS_PERMISSION_REQUEST);
        return false;
    }

    private ArrayList<String> getSysPermissions() {
        ArrayList<String> permissions = new ArrayList<String>();
        // Requested on every version from Android 6.
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        // From Android 13 this permission is never granted to apps, so it is not asked for there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The platform delivers an empty grant array when the request is interrupted, which counts
        // as no answer.
        if (requestCode != SYS_PERMISSION_REQUEST || grantResults.length == 0) {
            return;
        }
        // A single denial ends handling here; there is no hook for a denial.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        sysPermissionCallback();
    }

    /** Runs after checkSysPermission asked and every permission was granted. */
    protected void sysPermissionCallback() {
    }

    /**
     * 请求成功
     */
    public void onSuccess(IServiceMap state, RequestResult result) {
    }

    /**
     * 请求失败
     */
    public void onError(IServiceMap state) {
    }

    /**
     * 请求参数异常处理
     */
    public void onRequestFailure(IServiceMap state) {
    }

    /**
     * 服务器返回请求状态错误
     */
    public void onResponseFailure(IServiceMap state, String responseCode, String responseMsg) {
    }

    /**
     * 网络连接失败
     */
    public void onNetError(IServiceMap state) {
    }

    /**
     * Called when a request starts; empty by default.
     */
    public void onStart(IServiceMap state) {
    }

    /**
     * 请求结束
     */
    public void onFinish(IServiceMap state) {
    }

    /**
     * Routes request results to the hooks above until the activity is destroyed, as BaseFragment's
     * callback does for fragments while attached.
     */
    private class ActivityCallback extends RequestHandler {

        /**
         * Only onDestroy ends this; a paused or stopped activity still receives every hook.
         */
        private boolean isAlive() {
            return !isDestroyed;
        }

        @Override
        public void onSuccess(IServiceMap state, RequestParam param, RequestResult result) {
            if (isAlive()) {
                QBaseActivity.this.onSuccess(state, result);
            }
        }

        @Override
        public void onError(IServiceMap state, RequestParam param, RequestResult result) {
            if (isAlive()) {
                QBaseActivity.this.onError(state);
            }
        }

        /**
         * Cancel and progress events are ignored and reach no hook.
         */
        @Override
        protected void onCancel(RequestParam param) {
        }

        @Override
        protected void onProgress(IServiceMap state, RequestParam param, int progress, long max) {
        }

        @Override
        public void onRequestFailure(IServiceMap state, RequestParam param) {
            if (isAlive()) {
                QBaseActivity.this.onRequestFailure(state);
            }
        }

        @Override
        public void onResponseFailure(IServiceMap state, RequestParam param, String responseCode,
                                      String responseMsg) {
            // Results after destruction are dropped before the logout check, so a destroyed
            // activity never starts the login screen.
            if (!isAlive()) {
                return;
            }
            // 已登录时遇到这些返回码则退出登录并回到登录页
            if (("900".equals(responseCode) || "0010".equals(responseCode) || "1003".equals(responseCode))
                    && UserInfo.hasLogin(QBaseActivity.this)) {
                // The toast and the dialog both show the server's message.
                Toast.makeText(QBaseActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
                // Logged out before the dialog shows, so the session is cleared even if the dialog
                // never closes.
                UserInfo.logout(QBaseActivity.this);
                // The button only dismisses the dialog; navigation waits for the dismiss listener.
                AlertDialog alertDialog = DialogUtils.createMessageDialog(QBaseActivity.this, "注意", responseMsg, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                // A dismiss listener fires however the dialog closes, so every way out leads to
                // the login page.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 启动到登录页面
                        Intent intent = new Intent();
                        intent.setClass(QBaseActivity.this, LoginActivity.class);
                        // CLEAR_TASK works only with NEW_TASK; together they empty the task so
                        // that login is the only activity left.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // The other codes, or any code while no user is logged in, go to the overridable
                // hook.
                QBaseActivity.this.onResponseFailure(state, responseCode, responseMsg);
            }
        }

        @Override
        public void onNetworkInvalid(IServiceMap state, RequestParam param) {
            if (isAlive()) {
                QBaseActivity.this.onNetError(state);
            }
        }

        @Override
        public void onStart(IServiceMap state, RequestParam param) {
            if (isAlive()) {
                QBaseActivity.this.onStart(state);
            }
        }

        @Override
        public void onFinish(IServiceMap state, RequestParam param) {
            if (isAlive()) {
                QBaseActivity.this.onFinish(state);
            }
        }

        @Override
        public void onDateBack(long serverTime) {  //获取服务器时间
            // Not gated on isAlive: the offset is app-wide and feeds PMSApplication.getCurrentTime
            // for every screen.
            PMSApplication.setServerTime(serverTime);
        }
    }
}
