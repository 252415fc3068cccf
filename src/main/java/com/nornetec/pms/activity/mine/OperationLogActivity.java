/*
 * Lists operation-log entries for one hotel, with paging, a date filter and an action-type filter,
 * and opens OperationDetailActivity when a row is tapped. onCreate checks hotelNo, then wires the
 * adapter, the date picker and the click and pull-to-refresh listeners. It then builds
 * mLogListParam and requests today's first page. mLogListParam is the shared query state. A date
 * pick, type pick or refresh resets pageNum to "1" before requestData, load-more raises it by one,
 * and onSuccess reads it to replace or append rows and to decide whether more pages exist. The
 * action types returned with each list feed a LogActionTypeFragment, which slides down over the
 * list under tag "type" while isFilterShow records that it is open.
 */
package com.nornetec.pms.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nornetec.pms.R;
import com.nornetec.pms.activity.client.OperationLogAdapter;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.LogActionType;
import com.nornetec.pms.model.data.LogInfo;
import com.nornetec.pms.model.param.LogListParam;
import com.nornetec.pms.model.result.LogListResult;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListView;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 操作日志
 */
public class OperationLogActivity extends QBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Empty-page view, passed to ViewStateHelper so STATE_EMPTY can show it.
     */
    @Find(R.id.tv_empty)
    private TextView tvEmpty;

    @Find(R.id.ll_oper_name)
    private LinearLayout llOperNamer;

    @Find(R.id.ll_time_picker)
    private LinearLayout llTimerPicker;

    @Find(R.id.ctv_oper_name)
    private CheckedTextView ctvOperNamer;

    @Find(R.id.ctv_time_picker)
    private CheckedTextView ctvTimerPicker;

    @Find(R.id.fl_container)
    private FrameLayout mContainer;

    /**
     * Set true in showFragment and false at the start of hideFragment; onClick and onBackPressed
     * use it to decide between opening and closing the type filter.
     */
    private boolean isFilterShow; //过滤fragment是否显示

    //网络错误提示
    @Find(R.id.load_error_text)
    private TextView tvError;

    @Find(R.id.mine_swipe_layout)
    private PullToRefreshListView mRefreshLayout;

    @Find(R.id.load_error_img)
    private ImageView imgError;

    @Find(R.id.ll_content)
    private LinearLayout layoutContent;

    @Find(R.id.ll_loading)
    private LinearLayout layoutLoading;

    @Find(R.id.ll_error)
    private LinearLayout layoutError;

    /**
     * Switches among content, error, loading and the empty view.
     */
    private ViewStateHelper mViewStateHelper;

    private OperationLogAdapter adapter;

    private String mHotelNo;

    private LogListParam mLogListParam;

    /**
     * Replaced by every successful list response. The type-filter button does nothing while this
     * is null or empty, and it is handed to the fragment as arguments on its first show.
     */
    public ArrayList<LogActionType> logActionTypes;

    /**
     * Rows currently shown; onItemClick looks up the tapped entry here by position.
     */
    public List<LogInfo> logInfos;

    /**
     * Set by each requestData and read later in onStart. Only true shows the full loading page, so
     * refresh, paging and filter changes keep the current list visible. The first load and the
     * error-image retry pass true.
     */
    private boolean isShowLoading = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_log);
        setShadowAlpha(0);
        mHotelNo = mBundle.getString("hotelNo");
        // Without a hotel number the screen shows a toast and closes before any listener is wired
        // or request sent.
        if (TextUtils.isEmpty(mHotelNo)) {
            showToast("无效公寓");
            finish();
            return;
        }
        mViewStateHelper = new ViewStateHelper(layoutContent, layoutError, layoutLoading, tvEmpty);
        adapter = new OperationLogAdapter(this);
        mRefreshLayout.setAdapter(adapter);
        logInfos = new ArrayList<>();
        // The adapter starts on an empty list, so no rows are shown until the first response.
        adapter.setData(logInfos);
        // This current time sets both the preselected date and the last selectable day of the
        // picker.
        Calendar currentTime = PMSApplication.getCurrentTime();
        datePickerDialog = new CalendarDatePickerDialogFragment();
        datePickerDialog.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // A picked date is written as yyyy-MM-dd into both the button text and the query.
                // The list then restarts at page 1 without the full loading page.
                Calendar startCal = Calendar.getInstance();
                startCal.set(year, monthOfYear, dayOfMonth);
                String timerStr = QTools.formatDate("yyyy-MM-dd", startCal);
                ctvTimerPicker.setText(timerStr);
                mLogListParam.date = timerStr;
                mLogListParam.pageNum = "1";
                requestData(false);
            }
        });
        datePickerDialog.setFirstDayOfWeek(Calendar.SUNDAY);
        datePickerDialog.setPreselectedDate(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
        // A null start and today as the end means any past date can be chosen, up to today.
        datePickerDialog.setDateRange(null, new MonthAdapter.CalendarDay(currentTime));
        // 禁止选择明天
        SparseArray<MonthAdapter.CalendarDay> disableDays = new SparseArray<>();
        Calendar tomorrow = PMSApplication.getCurrentTime();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is entered as the one disabled day, under key 0.
        disableDays.put(0, new MonthAdapter.CalendarDay(tomorrow));

        datePickerDialog.setDisabledDays(disableDays);
        datePickerDialog.setOnDismissListener(new CalendarDatePickerDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss(DialogInterface dialoginterface) {
                // Dismissing the picker unchecks the date button that onClick checked when opening
                // it.
                ctvTimerPicker.setChecked(false);
            }
        });

        llTimerPicker.setOnClickListener(this);
        llOperNamer.setOnClickListener(this);
        ctvTimerPicker.setOnClickListener(this);
        ctvOperNamer.setOnClickListener(this);
        imgError.setOnClickListener(this);

        mRefreshLayout.setOnItemClickListener(this);
        mRefreshLayout.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads the first page with the current date and type filters.
                mLogListParam.pageNum = "1";
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // pageNum is kept as a decimal string, so "2" becomes "3"; it must always parse as
                // an integer.
                mLogListParam.pageNum = String.valueOf(Integer.parseInt(mLogListParam.pageNum) + 1);
                requestData(false);

            }
        });

        // The listeners above read mLogListParam only when they fire, so creating it here is in
        // time. It must exist before the first requestData.
        mLogListParam = new LogListParam();
        // The hotel number stays fixed for this screen; every list request carries it.
        mLogListParam.hotelNo = mHotelNo;
        String timerStr = QTools.formatDate("yyyy-MM-dd", PMSApplication.getCurrentTime());
        ctvTimerPicker.setText(timerStr);
        // The button text and the query start with the same date. onClick later parses the button
        // text back to preselect the picker.
        mLogListParam.date = timerStr;
        // The first load is the one non-retry request that shows the full loading page.
        requestData(true);
    }

    private void requestData(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
        // The list's refreshing indicator starts for every request, and onFinish ends it with
        // setToDefault.
        mRefreshLayout.setRefreshing(true);
        RequestServer.request(mLogListParam, ServiceMap.LOG_LIST, this, callback);
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_LIST:
                // 错误页
                mViewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                break;
        }
    }

    @Override
    public void onStart(IServiceMap serviceMap) {
        super.onStart(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_LIST:
                // Resets the error text each attempt, so a server message from an earlier
                // onResponseFailure is replaced.
                tvError.setText(getString(R.string.error));
                if (isShowLoading) {
                    // 加载中
                    mViewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                }
                break;
        }
    }

    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_LIST:
                mViewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_LIST:
                mViewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                break;
        }
    }

    @Override
    public void onResponseFailure(IServiceMap serviceMap, String errCode, String errMsg) {
        super.onResponseFailure(serviceMap, errCode, errMsg);
        switch ((ServiceMap) serviceMap) {
            case LOG_LIST:
                // The server's message replaces the generic error text until the next onStart.
                tvError.setText(errMsg);
                mViewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                break;
        }
    }

    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case LOG_LIST:
                // If the loading page is still on screen when the request ends, it is hidden and
                // the list shown directly.
                if (layoutLoading.isShown()) {
                    layoutLoading.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                }
                // Ends the pull or load-more indicator that requestData started.
                mRefreshLayout.setToDefault();
                break;
        }
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap) serviceMap) {
            case LOG_LIST:
                LogListResult logResult = (LogListResult) result;
                if (logResult != null) {
                    // Action types are refreshed from every page, not only the first.
                    logActionTypes = logResult.actionTypes;
                    // Page 1 replaces the list: logInfos becomes the server's own list, which the
                    // adapter holds too. Other pages are appended to it once, by addData.
                    if ("1".equals(mLogListParam.pageNum)) {
                        logInfos = logResult.logs;
                        adapter.setData(logInfos);
                    } else {
                        adapter.addData(logResult.logs);
                    }
                    // 内容页，无数据时显示空页
                    mViewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                    // The empty check looks only at this response's logs, after the success state
                    // was set just above.
                    if (logResult.logs == null || logResult.logs.size() == 0) {
                        mViewStateHelper.setState(ViewStateHelper.STATE_EMPTY);
                    }

                    // Load-more stays on while the total count exceeds the rows requested so far.
                    // For example, with count "45" and pageSize "20": page 2 gives 45 > 40, so it
                    // stays on; page 3 gives 45 > 60, so it turns off. A missing count also turns
                    // it off.
                    if (!TextUtils.isEmpty(logResult.count) && Integer.parseInt(logResult.count) > Integer.parseInt(mLogListParam.pageSize) * Integer.parseInt(mLogListParam.pageNum)) {
                        mRefreshLayout.setCanLoadMore(true);
                    } else {
                        mRefreshLayout.setCanLoadMore(false);
                    }
                }
                break;
        }
    }


    /**
     * Created once in onCreate and shown again on every date-button tap with a fresh preselected
     * date.
     */
    private CalendarDatePickerDialogFragment datePickerDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time_picker:
            case R.id.ctv_time_picker:
                // While the type filter is open, a date tap only closes it, and a further tap
                // opens the picker.
                if (isFilterShow) {
                    hideFragment(new AnimationEnd() {
                        @Override
                        public void end() {
                            changeButtonStatus(true);
                        }
                    });
                } else {
                    ctvTimerPicker.setChecked(true);

                    // If the button text does not parse as yyyy-MM-dd, the picker falls back to
                    // the current date.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(ctvTimerPicker.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    datePickerDialog.setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show(getSupportFragmentManager(), "FRAG_TAG_DATE_PICKER");
                }

                break;
            case R.id.ll_oper_name:
            case R.id.ctv_oper_name:
                // The type filter cannot open until a list response has brought action types.
                if (logActionTypes == null || logActionTypes.size() <= 0) {
                    return;
                }
                // All four filter controls are disabled so that a second tap cannot start another
                // slide; the AnimationEnd callback enables them again.
                changeButtonStatus(false);
                if (isFilterShow) {
                    hideFragment(new AnimationEnd() {
                        @Override
                        public void end() {
                            changeButtonStatus(true);
                        }
                    });
                } else {
                    showFragment(new AnimationEnd() {
                        @Override
                        public void end() {
                            changeButtonStatus(true);
                        }
                    });
                }
                break;
            case R.id.load_error_img:
                // Retries with the full loading page and the same query, page included.
                requestData(true);
                break;
        }

    }


    /**
     * 显示fragment
     */
    private void showFragment(final AnimationEnd animationEnd) {
        // The container is made visible before the early return below, so it stays visible even
        // when no fragment is added.
        mContainer.setVisibility(View.VISIBLE);

        // Fragment transactions are skipped while finishing, destroyed or after state was saved,
        // which avoids committing after state loss.
        if (isFinishing() || isDestroyed || isSaveState) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("type");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("actionTypes", logActionTypes);
        // The first show creates the fragment with the action types as arguments. Later shows
        // reuse the hidden fragment, so its arguments still hold the types from that first show.
        if (fragment == null) {
            fragment = new LogActionTypeFragment();
            transaction.add(R.id.fl_container, fragment, "type");
            fragment.setArguments(bundle);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        // The container takes the list's height and starts that far above. For example, with a
        // list 800 px tall it slides from y -800 to 0.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mRefreshLayout.getHeight());
        mContainer.setLayoutParams(layoutParam);
        mContainer.setY(-mRefreshLayout.getHeight());
        startShowAnim(mContainer, (int) mContainer.getY(), 0, 0, animationEnd);
        ctvOperNamer.setChecked(true);
        isFilterShow = true;

    }

    /**
     * 隐藏fragment
     */
    public void hideFragment(final AnimationEnd animationEnd) {
        // The button and flag change before the slide starts, so clicks made during the slide
        // already take the open path.
        ctvOperNamer.setChecked(false);
        isFilterShow = false;
        Fragment hideFragment = getSupportFragmentManager().findFragmentByTag("type");
        // hideFragment is null if the filter was never shown; startHideAnim then only slides and
        // hides the container.
        startHideAnim(hideFragment, mContainer, (int) mContainer.getY(), -mRefreshLayout.getHeight(), 0, animationEnd);
    }

    /**
     * 开始显示动画
     */
    private void startShowAnim(View target, int fromY, int toY, long delay, final AnimationEnd animationEnd) {
        ObjectAnimator animtor = ObjectAnimator.ofFloat(target,
                "y", fromY, toY);
        animtor.setStartDelay(delay);
        // Both slides last 400 ms.
        animtor.setDuration(400);
        animtor.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The callback is optional and runs only when the slide finishes.
                if (animationEnd != null) {
                    animationEnd.end();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animtor.start();
    }

    /**
     * 开始隐藏动画
     */
    private void startHideAnim(final Fragment hideFragment, View target, int fromY, int toY, long delay, final AnimationEnd animationEnd) {
        ObjectAnimator animtor = ObjectAnimator.ofFloat(target,
                "y", fromY, toY);
        animtor.setStartDelay(delay);
        animtor.setDuration(400);
        animtor.start();
        animtor.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The container is hidden and the callback runs before the fragment hide. That
                // hide is skipped for a null fragment or when the activity can no longer commit
                // transactions.
                mContainer.setVisibility(View.GONE);
                if (animationEnd != null) {
                    animationEnd.end();
                }
                if (hideFragment == null || isFinishing() || isDestroyed || isSaveState) {
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(hideFragment);
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }


    /**
     * The four filter controls are always switched together.
     */
    private void changeButtonStatus(boolean isClickAble) {
        llOperNamer.setClickable(isClickAble);
        llTimerPicker.setClickable(isClickAble);
        ctvTimerPicker.setClickable(isClickAble);
        ctvOperNamer.setClickable(isClickAble);
    }


    /**
     * A null type is ignored. Otherwise it sets the button text and filter code and resets to page
     * 1. The request is sent without the full loading page, but only after the hide slide ends.
     */
    public void selectType(LogActionType logActionType) {
        if (logActionType != null) {
            ctvOperNamer.setText(logActionType.name);
            mLogListParam.actionTypeCode = logActionType.code;
            mLogListParam.pageNum = "1";
            hideFragment(new AnimationEnd() {
                @Override
                public void end() {
                    requestData(false);
                }
            });
        }
    }


    /**
     * Callback run when a filter slide animation ends.
     */
    public interface AnimationEnd {
        void end();
    }

    @Override
    public void onBackPressed() {
        // While the type filter is open, back closes it instead of leaving the screen.
        if (isFilterShow) {
            changeButtonStatus(false);
            hideFragment(new AnimationEnd() {
                @Override
                public void end() {
                    changeButtonStatus(true);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions outside logInfos are ignored.
        if (logInfos == null || position >= logInfos.size()) {
            return;
        }

        Intent intent = new Intent(this, OperationDetailActivity.class);
        // The detail screen closes itself without a logId, and it also needs the hotel number for
        // its request.
        intent.putExtra("logId", logInfos.get(position).id);
        intent.putExtra("hotelNo", mHotelNo);
        startActivity(intent);
    }

    /**
     * Returns the same list held in logActionTypes, or null before any list response.
     */
    public ArrayList<LogActionType> getLogActionTypes() {
        return logActionTypes;
    }
}
