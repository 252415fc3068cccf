/*
 * Profile screen for the signed-in user. It shows the name, account, an avatar with a blurred copy
 * behind it and the current room-status sort, plus rows for the operation log, update check, sort
 * choice, about page, comment list and sign-out. One MineOnClickListener sends most row taps on by
 * view id. Sign-out and the update check go through RequestServer with the inherited callback, and
 * each on-override chooses its behaviour by ServiceMap. A successful LOGOUT clears the local login
 * and replaces this screen with LoginActivity. The sort screen is started for result with code
 * 101, and onActivityResult writes the returned label back.
 */
package com.nornetec.pms.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornetec.pms.R;
import com.nornetec.pms.activity.LoginActivity;
import com.nornetec.pms.activity.comment.CommentListActivity;
import com.nornetec.pms.base.BaseMainFragment;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.model.param.LoginOutParam;
import com.nornetec.pms.model.result.VersionResult;
import com.nornetec.pms.user.User;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.OperationLogs;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.UpdateHelper;
import com.dralenix.blurImage.load.ImageLoad;

/**
 * 我的页面
 */
public class MineFragment extends BaseMainFragment {

    /**
     * Name and account are filled in both onActivityCreated and show(), and only when a User is
     * stored.
     */
    @Find(R.id.name_text)
    private TextView nameText;
    @Find(R.id.tel_text)
    private TextView telText;

    /**
     * Made visible only when QTools.isDebug returns true. It launches a debug activity by class
     * name.
     */
    @Find(R.id.debug_set)
    private Button debugSet;
    /**
     * Blurred copy of the avatar behind the photo. updateInfo hides it when no icon is available.
     */
    @Find(R.id.user_photo_blur)
    private SimpleDraweeView blurImage;
    @Find(R.id.login_user_photo)
    private SimpleDraweeView userPhoto;

    @Find(R.id.rl_operation_log)
    private RelativeLayout mOperationLog;
    @Find(R.id.rl_check_update)
    private RelativeLayout mCheckUpdate;
    @Find(R.id.rl_about_us)
    private RelativeLayout mAboutUs;
    @Find(R.id.tv_safety_exit)
    private TextView mSafetyExit;

    @Find(R.id.rl_sort_type)
    private View sortLayout;
    @Find(R.id.tv_sort_type)
    private TextView tvSortType;

    @Find(R.id.goto_dianping)
    private Button gotoDianping;

    private View mainView;
    /**
     * One listener shared by the five rows wired in onActivityCreated. It dispatches on the view
     * id.
     */
    private MineOnClickListener mineOnClickListener;
    /**
     * Created on the first LOGOUT start and reused after that. It is dismissed when LOGOUT
     * finishes.
     */
    private Dialog progressDialog;
    /**
     * Built once and reused. getData sets its token again before each sign-out request.
     */
    private LoginOutParam loginOutParam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_layout_mine, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mineOnClickListener = new MineOnClickListener();
        mSafetyExit.setOnClickListener(mineOnClickListener);
        mOperationLog.setOnClickListener(mineOnClickListener);
        mCheckUpdate.setOnClickListener(mineOnClickListener);
        mAboutUs.setOnClickListener(mineOnClickListener);
        sortLayout.setOnClickListener(mineOnClickListener);

        loginOutParam = new LoginOutParam();
        debugSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is named by a string instead of a class literal, so this code holds
                // no compile-time reference to it.
                final String activityName = "com.nornetec.pms.debug.DebugSetActivity";
                Intent intent = new Intent();
                // 设置组件名 最终的Component: com.nornetec.pms.debug.DebugSetActivity
                intent.setClassName(getActivity(), activityName);
                // 加上 Intent.FLAG_ACTIVITY_NEW_TASK 标记
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 启动它
                startActivity(intent);
            }
        });
        if(QTools.isDebug(getContext())){
            debugSet.setVisibility(View.VISIBLE);
        }
        // Leaves the default text in place when no User is stored.
        User user = UserInfo.getUserInfo(getActivity());
        if(user != null){
            nameText.setText(user.userName);
            telText.setText(user.account);
        }

        // Reads the sort type from DataStore, defaulting to "0". "0" shows 按楼层 (by floor), and any
        // other value shows 按房型 (by room type).
        String type = DataStore.getInstance(PMSApplication.getContext()).getStringData("roomStatusType","0");

        tvSortType.setText("0".equals(type)?"按楼层":"按房型");

        // Opens the comment list for the current hotel number.
        gotoDianping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommentListActivity.class);
                intent.putExtra("hotelNo", getHotelNo());
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the LOGOUT request, reading the token at the moment of the tap.
     */
    public void getData(){
        loginOutParam.token = UserInfo.getToken(getActivity());
        RequestServer.request(loginOutParam, ServiceMap.LOGOUT,getActivity(),callback);
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap)serviceMap){
            case LOGOUT:
                // Local login state is cleared before LoginActivity starts. The host activity is
                // then finished, so pressing back cannot return to this logged-in screen.
                UserInfo.logout(getActivity());
                Intent logoutIntent = new Intent();
                logoutIntent.setClass(getActivity(),LoginActivity.class);
                startActivity(logoutIntent);
                getActivity().finish();
                break;
            case UPDATE_VERSION:
                VersionResult versionResult = (VersionResult) result;
                // An updateType of 0 only shows the up-to-date toast. Any other value passes the
                // whole result to UpdateHelper's dialog.
                if(versionResult.updateType == 0){
                    //已经是最新版本
                    showToast("已经是最新版本");
                    return;
                }
                //更新助手
                new UpdateHelper(getActivity()).showUpdateDialog(versionResult);
                break;
        }
    }

    /**
     * Both requests share one toast per failure kind. onError uses the network-error text, the
     * same as onNetError.
     */
    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        switch ((ServiceMap)serviceMap){
            case LOGOUT:
            case UPDATE_VERSION:
                showToast(getResources().getString(R.string.net_error));
                break;
        }
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap)serviceMap){
            case LOGOUT:
            case UPDATE_VERSION:
                showToast(getResources().getString(R.string.net_error));
                break;
        }
    }

    /**
     * Uses the server-error text, unlike onError and onNetError.
     */
    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap)serviceMap){
            case LOGOUT:
            case UPDATE_VERSION:
                showToast(getResources().getString(R.string.server_error));
                break;
        }
    }

    /**
     * Shows the server's failure message as it is. The code argument is ignored.
     */
    @Override
    public void onResponseFailure(IServiceMap serviceMap, String code, String failure) {
        super.onResponseFailure(serviceMap, code, failure);
        switch ((ServiceMap)serviceMap){
            case LOGOUT:
            case UPDATE_VERSION:
                showToast(failure);
                break;
        }
    }

    /**
     * LOGOUT dismisses the progress dialog if it is showing. UPDATE_VERSION makes the update row
     * clickable again, after the listener disabled it before sending, so only one update check can
     * be pending at a time.
     */
    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap)serviceMap){
            case LOGOUT:
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                break;
            case UPDATE_VERSION:
                mCheckUpdate.setClickable(true);
        }

    }

    /**
     * Only LOGOUT shows a progress dialog. The update check blocks repeat taps by disabling its
     * row instead.
     */
    @Override
    public void onStart(IServiceMap serviceMap) {
        super.onStart(serviceMap);
        switch ((ServiceMap)serviceMap){
            case LOGOUT:
                if(progressDialog == null){
                    progressDialog = DialogUtils.createProgressBar(getActivity());
                }
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
                break;
        }
    }

    /**
     * The avatar is refreshed on every resume, so a changed icon appears after returning to this
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateInfo();
    }

    private void updateInfo() {
        // All three checks must pass: logged in, a User stored, and a non-empty icon. Only then is
        // the icon loaded into the photo and, blurred, into the background. Otherwise the blur
        // view is hidden and the default head image is shown.
        if(UserInfo.hasLogin(getContext()) && UserInfo.getUserInfo(getContext()) != null && !TextUtils.isEmpty(UserInfo.getUserInfo(getContext()).icon)){
            blurImage.setVisibility(View.VISIBLE);
            userPhoto.setImageURI(Uri.parse(UserInfo.getUserInfo(getContext()).icon));
            // The blurred copy is loaded separately through ImageLoad into blurImage, while the
            // sharp photo uses the drawee's own URI loading.
            ImageLoad.getInstance(getActivity()).loadImage(UserInfo.getUserInfo(getContext()).icon)
                    .ignoreNetState(true)
                    .setBlur(true,5,5)
                    .load(blurImage);
        }else {
            blurImage.setVisibility(View.GONE);
            userPhoto.setImageResource(R.mipmap.ic_default_head);
        }
    }

    /**
     * Refreshes name and account each time the fragment is shown, when a User is stored.
     */
    @Override
    protected void show() {
        super.show();
        User user = UserInfo.getUserInfo(getActivity());
        if(user != null){
            nameText.setText(user.userName);
            telText.setText(user.account);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the sort screen's result, which is code 101 with RESULT_OK. The label is
        // replaced only when sortType is non-empty, so otherwise the old text stays.
        if(resultCode == Activity.RESULT_OK && requestCode == 101){
            String type = data.getStringExtra("sortType");
            if(!TextUtils.isEmpty(type)){
                tvSortType.setText(type);
            }
        }
    }

    public class MineOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_operation_log://操作日志
                    //点击日志标记
                    OperationLogs.addLog(getActivity(),OperationLogs.OperationLog);

                    Intent operationIntent = new Intent(getActivity(), OperationLogActivity.class);
                    operationIntent.putExtra("hotelNo",getHotelNo());
                    startActivity(operationIntent);
                    break;
                // The row is disabled before the request, and onFinish enables it again.
                case R.id.rl_check_update : // 检查更新
                    mCheckUpdate.setClickable(false);
                    RequestServer.request(new RequestParam(), ServiceMap.UPDATE_VERSION,getActivity(),callback);
                    break;
                case R.id.rl_sort_type:
                    Intent sortIntent = new Intent(getActivity(), RoomStatusSortActivity.class);
                    // Uses request code 101, which onActivityResult matches.
                    startActivityForResult(sortIntent,101);
                    break;
                case R.id.rl_about_us: // 关于我们
                    Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                    startActivity(intent);
                    break;
                // Sign-out goes through getData. Its onStart shows the progress dialog, and
                // success moves to LoginActivity.
                case R.id.tv_safety_exit:
                    getData();
                    break;
            }
        }
    }
}
