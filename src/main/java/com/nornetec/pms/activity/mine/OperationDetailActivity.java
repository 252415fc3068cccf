/*
 * Shows the details of one operation-log entry. onCreate reads logId and hotelNo from mBundle and
 * closes at once if logId is empty. Otherwise it sends a LogDetailParam through RequestServer
 * under ServiceMap.LOG_DEATIL. The request lifecycle callbacks then move mViewStateHelper between
 * loading, error and content, and onSuccess copies the LogResult fields into the text views.
 */
package com.nornetec.pms.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.param.LogDetailParam;
import com.nornetec.pms.model.result.LogResult;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;

/**
 * 操作日志详情
 */
public class OperationDetailActivity extends QBaseActivity {


    @Find(R.id.tv_oper_name)
    private TextView tvOperName;

    @Find(R.id.tv_room_no)
    private TextView tvRoomNo;

    @Find(R.id.tv_oper_info)
    private TextView tvOperInfo;

    @Find(R.id.tv_oper_user)
    private TextView tvOperUser;

    @Find(R.id.tv_oper_shift)
    private TextView tvOperShift;

    @Find(R.id.tv_order_no)
    private TextView tvOderNo;

    @Find(R.id.tv_oper_time)
    private TextView tvOperTime;

    //网络错误提示
    @Find(R.id.load_error_text)
    private TextView tvError;
    @Find(R.id.ll_content)
    private LinearLayout layoutContent;
    @Find(R.id.ll_loading)
    private LinearLayout layoutLoading;
    @Find(R.id.ll_error)
    private LinearLayout layoutError;
    /**
     * Switches the screen among the content, error and loading layouts it is built from in
     * onCreate.
     */
    private ViewStateHelper mViewStateHelper;

    /**
     * Entry id from the launching bundle; it is sent as LogDetailParam.id.
     */
    private String logId;
    private String mHotelNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);
        // Created before requestData so that onStart can already switch to the loading state.
        mViewStateHelper = new ViewStateHelper(layoutContent, layoutError, layoutLoading);
        logId = mBundle.getString("logId");
        mHotelNo = mBundle.getString("hotelNo");
        // An empty or null logId ends the screen without a request, so none of the callbacks below
        // run.
        if (TextUtils.isEmpty(logId)) {
            finish();
        } else {
            requestData();
        }
    }

    private void requestData() {
        LogDetailParam logDetailParam = new LogDetailParam();
        logDetailParam.id = logId;
        logDetailParam.hotelNo = mHotelNo;
        // The outcome comes back through the overridden callbacks; each one switches on the
        // service map and acts only for LOG_DEATIL.
        RequestServer.request(logDetailParam, ServiceMap.LOG_DEATIL, this, callback);
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_DEATIL:
                // 错误页
                mViewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                break;
        }
    }

    @Override
    public void onStart(IServiceMap serviceMap) {
        super.onStart(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_DEATIL:
                // Resets the error text at the start of every attempt, so a server message left by
                // an earlier onResponseFailure does not carry over.
                tvError.setText(getString(R.string.error));
                // 加载中
                mViewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                break;
        }
    }

    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_DEATIL:
                mViewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_DEATIL:
                mViewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                break;
        }
    }

    @Override
    public void onResponseFailure(IServiceMap serviceMap, String errCode, String errMsg) {
        super.onResponseFailure(serviceMap, errCode, errMsg);
        switch ((ServiceMap) serviceMap) {
            case LOG_DEATIL:
                // Puts the server's own message on the error page; the next onStart replaces it
                // with the generic text.
                tvError.setText(errMsg);
                mViewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                break;
        }
    }

    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_DEATIL:
                // No per-request work on finish beyond the base class.
                break;
        }
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap) serviceMap) {
            case LOG_DEATIL:
                // The cast relies on the LOG_DEATIL response being a LogResult.
                LogResult logResult = (LogResult) result;
                if (logResult != null) {
                    setData(logResult);
                }
                // 内容页 (on success only; a failure keeps the error page)
                mViewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                break;
        }
    }

    private void setData(LogResult result) {
        tvOperName.setText(result.actionName);
        tvOperUser.setText(result.userName);
        tvOperShift.setText(result.shiftsName);
        tvOderNo.setText(result.orderNo);
        tvRoomNo.setText(result.roomNo);
        tvOperInfo.setText(result.logDetail);
        // createTime is formatted by QTools.dateFamat; the other fields are shown as received.
        tvOperTime.setText(QTools.dateFamat(result.createTime));
    }

}
