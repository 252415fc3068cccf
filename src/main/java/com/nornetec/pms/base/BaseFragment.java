/*
 * A base fragment that keeps a state Bundle across recreation and measures the status bar height
 * once the activity exists. It turns hide and show changes into show() and hide() calls. Network
 * results arrive on the inner FragmentCallback, which forwards each one to an overridable method
 * only while the fragment is attached, not being removed, and its activity is not finishing. For a
 * logged-in user, the response codes 900, 0010 and 1003 trigger a logout, then a dialog, then a
 * fresh task at LoginActivity. On destroy the fragment is handed to the application's LeakCanary
 * RefWatcher.
 */
package com.nornetec.pms.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.viewinject.ViewInjector;
import com.nornetec.pms.activity.LoginActivity;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.QTools;
import com.squareup.leakcanary.RefWatcher;

public class BaseFragment extends Fragment {

    /**
     * Created in onCreate, so it is null before then. Subclasses pass it as the handler for their
     * requests.
     */
    protected FragmentCallback callback;

    /**
     * Stays 0 unless onActivityCreated runs on API 21 or later.
     */
    protected int statusBarHeight = 0; //状态栏高度
    /**
     * Set false in onActivityCreated and true in onDetach. Every forwarding method in
     * FragmentCallback checks it alongside isDetached().
     */
    private boolean isDetach;

    /**
     * Anything subclasses put here is copied into the saved state, so it comes back as mBundle
     * when the fragment is recreated.
     */
    protected Bundle mBundle; // 保存数据作用

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments. Because onSaveInstanceState writes
        // mBundle out, entries that began as arguments are carried over as well.
        mBundle = (savedInstanceState == null) ? getArguments()
                : savedInstanceState;//状态保存
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        this.callback = new FragmentCallback();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //控件注入
        ViewInjector.inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            measureStatusBarHeight();
        }
        isDetach = false;
    }


    //获取状态栏高度
    private void measureStatusBarHeight() {
        // Starts from 25dp converted to pixels, for example 50 at density 2. A positive system
        // status_bar_height dimension replaces it, for example 48.
        statusBarHeight = QTools.dip2px(getActivity(), 25);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int tempHeight = 0;
        if (resourceId > 0) {
            tempHeight = getResources().getDimensionPixelSize(resourceId);
        }
        if (tempHeight != statusBarHeight && tempHeight > 0) {
            statusBarHeight = tempHeight;
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hide();
        } else {
            show();
        }
    }

    protected void show() {
    }

    protected void hide() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = PMSApplication.getRefWatcher(getActivity());
        // Registers the destroyed fragment with LeakCanary so it can report the fragment if it is
        // not collected.
        refWatcher.watch(this);
    }

    public boolean hasBack() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mBundle != null) {
            outState.putAll(mBundle);// 保存
        }
        super.onSaveInstanceState(outState);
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


    public void onStart(IServiceMap state) {

    }

    /**
     * 请求结束
     */
    public void onFinish(IServiceMap state) {

    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null once the fragment is detached.
        return getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isDetach = true;
    }

    protected void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        // Requires the host to be a QBaseActivity. While its keyboard is shown, the toast is
        // centred instead of using the default position.
        QBaseActivity mQbaseActivity = (QBaseActivity) getActivity();
        if (mQbaseActivity.hasKeyboardShow) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Each request callback is forwarded only when all four conditions hold, so results that
     * arrive after detach or while the activity finishes are dropped. onCancel and onProgress do
     * nothing.
     */
    private class FragmentCallback extends RequestHandler {
        @Override
        public void onSuccess(IServiceMap state, RequestParam param, RequestResult result) {
            if (!isDetached() && !isRemoving() && !isDetach
                    && !getActivity().isFinishing()) {
                BaseFragment.this.onSuccess(state, result);
            }
        }

        @Override
        public void onError(IServiceMap state, RequestParam param, RequestResult result) {
            if (!isDetached() && !isRemoving() && !isDetach
                    && !getActivity().isFinishing()) {
                BaseFragment.this.onError(state);
            }
        }

        @Override
        protected void onCancel(RequestParam param) {

        }

        @Override
        protected void onProgress(IServiceMap state, RequestParam param, int progress,
                                  long max) {
        }

        @Override
        public void onRequestFailure(IServiceMap state, RequestParam param) {
            if (!isDetached() && !isRemoving() && !isDetach
                    && !getActivity().isFinishing()) {
                BaseFragment.this.onRequestFailure(state);
            }
        }

        @Override
        public void onResponseFailure(IServiceMap state, RequestParam param, String responseCode,
                                      String responseMsg) {
            if (!isDetached() && !isRemoving() && !isDetach
                    && !getActivity().isFinishing()) {
                // 已登录时遇到这些返回码则退出登录并回到登录页
                if (("900".equals(responseCode) || "0010".equals(responseCode) || "1003".equals(responseCode))
                        && UserInfo.hasLogin(BaseFragment.this.getContext())) {
                    Toast.makeText(getActivity(), responseMsg, Toast.LENGTH_SHORT).show();
                    // Logs out before the dialog is shown, so the session is already cleared
                    // whether or not the user dismisses the dialog.
                    UserInfo.logout(getActivity());
                    AlertDialog alertDialog = DialogUtils.createMessageDialog(getActivity(), "注意", responseMsg, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    // The listener is set after show(). Dismissing the dialog, whether by its
                    // button or otherwise, is what leads to the login page.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 启动到登录页面
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LoginActivity.class);
                            // CLEAR_TASK takes effect only together with NEW_TASK, and the pair
                            // replaces the current task so LoginActivity becomes its root.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                } else {
                    BaseFragment.this.onResponseFailure(state, responseCode, responseMsg);
                }
            }
        }

        @Override
        public void onNetworkInvalid(IServiceMap state, RequestParam param) {
            if (!isDetached() && !isRemoving() && !isDetach
                    && !getActivity().isFinishing()) {
                BaseFragment.this.onNetError(state);
            }
        }

        @Override
        public void onStart(IServiceMap state, RequestParam param) {
            if (!isDetached() && !isRemoving() && !isDetach
                    && !getActivity().isFinishing()) {
                BaseFragment.this.onStart(state);
            }
        }

        @Override
        public void onFinish(IServiceMap state, RequestParam param) {
            if (!isDetached() && !isRemoving() && !isDetach
                    && !getActivity().isFinishing()) {
                BaseFragment.this.onFinish(state);
            }
        }

        @Override
        public void onDateBack(long serverTime) {  //获取服务器时间
            // Unlike the other callbacks this one is not guarded, so the server time is stored
            // even after detach.
            PMSApplication.setServerTime(serverTime);

        }
    }


}
