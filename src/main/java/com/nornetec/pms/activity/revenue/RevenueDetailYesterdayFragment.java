/*
 * Shows a hotel's revenue for the day before the current time, split by account. getData sends the
 * hotel number and yesterday's date to the yesterday-revenue service. The network callbacks switch
 * the shared ViewStateHelper between loading, content and error, and a successful result is kept
 * in yesterdayResult for setData to draw. setData lays out rows of up to three CircularView
 * charts, one per account, then a grid of up to two cells per row with the name, amount and
 * percentage. A new request is sent from refreshData, a tap on the error view, or doneBroadCast
 * when it is asked to refresh.
 */
package com.nornetec.pms.activity.revenue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.model.param.HotelRevenueYesterdayParam;
import com.nornetec.pms.model.result.HotelRevenueDetailYesterdayResult;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.CircularView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Class Note:昨日营收详细页面
 */
public class RevenueDetailYesterdayFragment extends BaseRevenueDetailItemModeFragment {
    /**
     * loadView and errorView are two of the three panels handed to ViewStateHelper; errorText
     * holds the message written by the error callbacks.
     */
    @Find(R.id.ll_loading)
    private View loadView;
    @Find(R.id.ll_error)
    private View errorView;
    @Find(R.id.load_error_text)
    private TextView errorText;
    /**
     * Set in onCreateView; setData clears and refills it on each successful response.
     */
    private LinearLayout contentLayout;
    private ViewStateHelper viewStateHelper;
    /**
     * Last successful response; setData reads only this field, and its grid step writes formatted
     * money back into the items.
     */
    private HotelRevenueDetailYesterdayResult yesterdayResult;
    /**
     * Inflater from onCreateView, kept so setData can inflate chart and grid rows later.
     */
    private LayoutInflater inflater;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Half a dp converted to pixels in onActivityCreated; grid rows use twice this on top, and the
     * last row also uses it once below.
     */
    private int padding;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        padding = QTools.dip2px(getActivity(), 0.5f);
        // contentLayout is already set here, because onCreateView runs before onActivityCreated.
        // Loading is set before every request, success on success, and error on every failure
        // path together with errorText.
        viewStateHelper = new ViewStateHelper(contentLayout, errorView, loadView);
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
        getData();
        // Tapping the error view retries: it shows loading again and repeats the request.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData();
            }
        });
        // The error and loading panels are both set to full width and the base class's minHeight.
        FrameLayout.LayoutParams errLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
        errorView.setLayoutParams(errLp);
        FrameLayout.LayoutParams loadLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
        loadView.setLayoutParams(loadLp);
        // Colour value 0 is fully transparent, replacing any background the loading layout sets.
        loadView.setBackgroundColor(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent drops the root's XML layout parameters; the fragment
        // container attaches the returned view.
        View mainView = inflater.inflate(R.layout.fragment_revenue_detail_yesday_mode, null);
        contentLayout = (LinearLayout) mainView.findViewById(R.id.content_layout);
        this.inflater = inflater;
        return mainView;
    }

    private void getData() {
        HotelRevenueYesterdayParam param = new HotelRevenueYesterdayParam();
        param.hotelNo = getHotelNo();
        Calendar calendar = PMSApplication.getCurrentTime();
        // The date sent is yesterday (server-corrected), formatted as yyyy-MM-dd.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        param.hotelDate = format.format(calendar.getTime());
        // The response goes to the base class's callback, and the handlers below act only when the
        // service is HOTEL_DETAIL_REVENUE_YESTERDAY.
        RequestServer.request(param, ServiceMap.HOTEL_DETAIL_REVENUE_YESTERDAY, getActivity(), callback);
    }

    @Override
    protected void refreshData() {
        // No loading state is set here, unlike a retry, so the current content stays visible until
        // the new response arrives.
        super.refreshData();
        getData();
    }

    @Override
    public void onFinish(IServiceMap iServiceMap) {
        super.onFinish(iServiceMap);
        ServiceMap map = (ServiceMap) iServiceMap;
        switch (map) {
            case HOTEL_DETAIL_REVENUE_YESTERDAY:
                // Reports the refresh as done to the base class's itemFragment; other services
                // reach only the base handler.
                itemFragment.setRefreshDone();
                break;
        }
    }

    @Override
    public void onSuccess(IServiceMap iServiceMap, RequestResult requestResult) {
        super.onSuccess(iServiceMap, requestResult);
        ServiceMap map = (ServiceMap) iServiceMap;
        switch (map) {
            case HOTEL_DETAIL_REVENUE_YESTERDAY:
                // Success is set before setData, so contentLayout is visible while it is refilled;
                // a null result or an empty list leaves it visible but empty.
                viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                yesterdayResult = (HotelRevenueDetailYesterdayResult) requestResult;
                setData();
                break;
        }
    }

    @Override
    public void onNetError(IServiceMap iServiceMap) {
        super.onNetError(iServiceMap);
        ServiceMap map = (ServiceMap) iServiceMap;
        switch (map) {
            case HOTEL_DETAIL_REVENUE_YESTERDAY:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                // Network errors and request failures both show the net_error text;
                // onResponseFailure shows the server's errormsg instead, and onError a generic
                // error text.
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    @Override
    public void onResponseFailure(IServiceMap iServiceMap, String response, String errormsg) {
        super.onResponseFailure(iServiceMap, response, errormsg);
        ServiceMap map = (ServiceMap) iServiceMap;
        switch (map) {
            case HOTEL_DETAIL_REVENUE_YESTERDAY:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(errormsg);
                break;
        }
    }

    @Override
    public void onError(IServiceMap iServiceMap) {
        super.onError(iServiceMap);
        ServiceMap map = (ServiceMap) iServiceMap;
        switch (map) {
            case HOTEL_DETAIL_REVENUE_YESTERDAY:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.error));
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap iServiceMap) {
        super.onRequestFailure(iServiceMap);
        ServiceMap map = (ServiceMap) iServiceMap;
        switch (map) {
            case HOTEL_DETAIL_REVENUE_YESTERDAY:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    /**
     * Six fixed chart colours; item k uses colors[k % 6], so the seventh item reuses the first
     * colour.
     */
    private int[] colors = {0xfff26667, 0xff00beee, 0xff26c750, 0xffffa422, 0xff0084c8, 0xfffdfb32};

    private void setData() {
        contentLayout.removeAllViews();
        // Nothing is drawn for a null or empty list, but the old views are still cleared first.
        // A proportion that does not parse as a float draws its circle at 0; the grid below shows
        // its raw text.
        if (yesterdayResult != null && yesterdayResult.list != null && yesterdayResult.list.size() > 0) {
            //计算比例start
            float allData = 0;
            int num = yesterdayResult.list.size();
            for (int i = 0; i < num; i++) {
                allData += Float.parseFloat(yesterdayResult.list.get(i).money);
            }
            // dataList holds one proportion per item in list order, so index k matches list item k
            // in the chart loop below.
            ArrayList<Float> dataList = new ArrayList<Float>();
            for (int i = 0; i < num; i++) {
                try {
                    dataList.add(Float.parseFloat(yesterdayResult.list.get(i).proportion));
                } catch (Exception e) {
                    dataList.add(0f);
                }
            }
            //计算比例end

            int lineNum = yesterdayResult.list.size() / 3 + (yesterdayResult.list.size() % 3 == 0 ? 0 : 1);
            // lineNum is the list size divided by three, rounded up: 7 items give 2 + 1 = 3 rows,
            // and the last row holds only item 6 because indexes 7 and 8 fail the size checks.
            for (int i = 0; i < lineNum; i++) {
                LinearLayout circularRow = (LinearLayout) inflater.inflate(R.layout.circular_item_layout, null);
                CircularView firstCircular = (CircularView) circularRow.findViewById(R.id.first_circular);
                CircularView secondCircular = (CircularView) circularRow.findViewById(R.id.sec_circular);
                CircularView thirdCircular = (CircularView) circularRow.findViewById(R.id.third_circular);
                firstCircular.setData(yesterdayResult.list.get(i * 3).accountsName,
                        dataList.get(i * 3), colors[(i * 3) % 6]);
                // The first circle of a row always has an item, since i*3 < size for every i <
                // lineNum; the second and third are set and shown only when their index exists,
                // otherwise they keep the layout's visibility.
                firstCircular.setVisibility(View.VISIBLE);
                if (i * 3 + 1 < yesterdayResult.list.size()) {
                    secondCircular.setData(yesterdayResult.list.get(i * 3 + 1).accountsName,
                            dataList.get(i * 3 + 1), colors[(i * 3 + 1) % 6]);
                    secondCircular.setVisibility(View.VISIBLE);
                }
                if (i * 3 + 2 < yesterdayResult.list.size()) {
                    thirdCircular.setData(yesterdayResult.list.get(i * 3 + 2).accountsName,
                            dataList.get(i * 3 + 2), colors[(i * 3 + 2) % 6]);
                    thirdCircular.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams cL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first row gets a top margin and only the last a bottom margin; with a
                // single row both apply.
                if (i == 0)
                    cL.topMargin = QTools.dip2px(getActivity(), 10);
                if (i == lineNum - 1)
                    cL.bottomMargin = QTools.dip2px(getActivity(), 10);
                contentLayout.addView(circularRow, cL);
            }


            // gridLineNum is the size divided by two, rounded up: 5 items give 2 + 1 = 3 grid
            // rows, the last with only its first cell filled.
            int gridLineNum = yesterdayResult.list.size() / 2 + (yesterdayResult.list.size() % 2 == 0 ? 0 : 1);
            for (int i = 0; i < gridLineNum; i++) {
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.revenue_detail_yesterday_gird_item, null);
                LinearLayout firstItemLayout = (LinearLayout) ll.findViewById(R.id.first_layout);
                TextView firstTitle = (TextView) firstItemLayout.findViewById(R.id.first_title);
                TextView firstValue = (TextView) firstItemLayout.findViewById(R.id.first_value);
                TextView firstScale = (TextView) firstItemLayout.findViewById(R.id.first_scale);
                // formatMonty's text replaces money in the result item itself, and the span
                // offsets below are measured on that formatted text.
                yesterdayResult.list.get(i * 2).money = QTools.formatMonty(yesterdayResult.list.get(i * 2).money);
                firstTitle.setText(yesterdayResult.list.get(i * 2).accountsName);
                String firstStr = yesterdayResult.list.get(i * 2).money + "（元）";
                SpannableStringBuilder firstSb = new SpannableStringBuilder(firstStr);
                // Both spans cover only the three-character unit suffix: for amount text of length
                // n the range is n to n+3, so the amount keeps its own style while the unit is
                // recoloured and sized to 16 dip.
                firstSb.setSpan(new ForegroundColorSpan(0xff999999), yesterdayResult.list.get(i * 2).money.length(),
                        firstStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                firstSb.setSpan(new AbsoluteSizeSpan(16, true), yesterdayResult.list.get(i * 2).money.length(),
                        firstStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                firstValue.setText(firstSb);
                try {
                    // A proportion of 0.25 shows as 25.0%, because the float product is
                    // concatenated directly; a value that does not parse is shown as its raw text.
                    firstScale.setText((Float.parseFloat(yesterdayResult.list.get(i * 2).proportion) * 100) + "%");

                } catch (Exception e) {
                    firstScale.setText(yesterdayResult.list.get(i * 2).proportion);
                }
                firstItemLayout.setVisibility(View.VISIBLE);
                if (i * 2 + 1 < yesterdayResult.list.size()) {
                    yesterdayResult.list.get(i * 2 + 1).money = QTools.formatMonty(yesterdayResult.list.get(i * 2 + 1).money);
                    LinearLayout secondItemLayout = (LinearLayout) ll.findViewById(R.id.sec_layout);
                    TextView secTitle = (TextView) secondItemLayout.findViewById(R.id.sec_title);
                    TextView secValue = (TextView) secondItemLayout.findViewById(R.id.sec_value);
                    TextView secScale = (TextView) secondItemLayout.findViewById(R.id.sec_scale);
                    secTitle.setText(yesterdayResult.list.get(i * 2 + 1).accountsName);
                    String secStr = yesterdayResult.list.get(i * 2 + 1).money + "（元）";
                    SpannableStringBuilder secSb = new SpannableStringBuilder(secStr);
                    secSb.setSpan(new ForegroundColorSpan(0xff999999), yesterdayResult.list.get(i * 2 + 1).money.length(),
                            secStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    secSb.setSpan(new AbsoluteSizeSpan(16, true), yesterdayResult.list.get(i * 2 + 1).money.length(),
                            secStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    secValue.setText(secSb);
                    try {
                        secScale.setText((Float.parseFloat(yesterdayResult.list.get(i * 2 + 1).proportion) * 100) + "%");
                    } catch (Exception e) {
                        secScale.setText(yesterdayResult.list.get(i * 2 + 1).proportion);
                    }
                    secondItemLayout.setVisibility(View.VISIBLE);
                }
                LinearLayout.LayoutParams cL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(ll, cL);
                // Each grid row gets top padding of twice padding, which also sets its left and
                // right padding to zero; the last row then also gets bottom padding while keeping
                // that top.
                ll.setPadding(0, padding * 2, 0, 0);
                if (i == gridLineNum - 1)
                    ll.setPadding(0, ll.getPaddingTop(), 0, padding);
            }
        }


    }

    @Override
    protected void doneBroadCast(boolean needRefresh) {
        super.doneBroadCast(needRefresh);
        // A new request is made only for the page just selected; the others wait in loading.
        if (needRefresh) {
            getData();
        }
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
    }
}
