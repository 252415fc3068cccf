/*
 * Shows the seven-day view of one revenue item: year, month and yesterday totals, a table of daily
 * values and a chart of the same values. The parent item page sets key, hotel number, title and
 * minHeight before adding it. onActivityCreated then prepares the loading, error and content
 * states, and loads data when the flag or the parent's visibility calls for it. getData sends the
 * request, and the callback methods either render the result through setData or switch to the
 * error view, where a tap retries. Each finished request also stops the parent's refresh spinner.
 */
package com.nornetec.pms.activity.revenue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.nornetec.pms.model.data.RevenueSevenDaysItemData;
import com.nornetec.pms.model.param.HotelRevenueSevenDaysParam;
import com.nornetec.pms.model.result.HotelRevenueDetail7DaysResult;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.ChartView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RevenueDetailSevenDaysFragment extends BaseRevenueDetailItemModeFragment {

    @Find(R.id.yesterday_title)
    private TextView yesterdayTitleText;

    @Find(R.id.title_click_layout)
    private LinearLayout titleClickLayout;

    @Find(R.id.year_all_text)
    private TextView yearText;

    @Find(R.id.month_all_text)
    private TextView monthText;
    @Find(R.id.yesterday_all_text)
    private TextView yesterdayText;

    @Find(R.id.list_content_layout)
    private LinearLayout contentLayout;

    @Find(R.id.chartView)
    private ChartView chartView;

    @Find(R.id.content_layout)
    private View mainView;
    @Find(R.id.ll_error)
    private View errorView;

    @Find(R.id.ll_loading)
    private View loadView;

    /**
     * Switches among mainView, errorView and loadView; it is created in onActivityCreated, and the
     * request callbacks use it.
     */
    private ViewStateHelper viewStateHelper;
    /**
     * Last successful result, kept so the title tap can show its describe text; null until the
     * first success.
     */
    private HotelRevenueDetail7DaysResult revenueResult;
    /**
     * Saved in onCreateView; setData uses it to inflate one row per table line.
     */
    private LayoutInflater inflater;
    @Find(R.id.load_error_text)
    private TextView errorText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyClickListener clickListener = new MyClickListener();
        titleClickLayout.setOnClickListener(clickListener);
        viewStateHelper = new ViewStateHelper(mainView, errorView, loadView);
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
        // A tap on the error view shows the loading state again and repeats the same request.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData();
            }
        });
        // The error and loading views get the parent's measured minHeight, so they fill the
        // visible area instead of wrapping their content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
        errorView.setLayoutParams(params);
        FrameLayout.LayoutParams loadParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
        loadView.setLayoutParams(loadParams);
        // Color 0 is fully transparent, so the page background shows through while loading.
        loadView.setBackgroundColor(0);
        // The flag is consumed once. Other pages load through refreshData or doneBroadCast, or
        // here when their page is already the selected one (its broadcast went out before this).
        // A copy restored with the page's saved state is removed by its page before this runs.
        if (loadDataBegin || (itemFragment != null && itemFragment.getUserVisibleHint())) {
            loadDataBegin = false;
            getData();
        }
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_click_layout:
                    // The dialog appears only after a successful load whose describe text is
                    // non-empty; otherwise the tap does nothing.
                    if (revenueResult != null && !TextUtils.isEmpty(revenueResult.describe)) {
                        DialogUtils.createMessageDialog(getActivity(), "名词解释:" + title, revenueResult.describe).show();
                    }
                    break;
            }

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_revenue_detail_7day_mode, null);
    }

    /**
     * Sends the hotel number and key to the seven-day service. The reply arrives through the
     * callback methods below, and each of them acts only for HOTEL_DETAIL_REVENUE_7DAYS.
     */
    private void getData() {
        HotelRevenueSevenDaysParam param = new HotelRevenueSevenDaysParam();
        param.hotelNo = getHotelNo();
        param.key = getKey();
        RequestServer.request(param, ServiceMap.HOTEL_DETAIL_REVENUE_7DAYS, getActivity(), callback);
    }

    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_DETAIL_REVENUE_7DAYS:
                itemFragment.setRefreshDone();
                break;
        }
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult requestResult) {
        super.onSuccess(serviceMap, requestResult);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_DETAIL_REVENUE_7DAYS:
                // The content view is shown before rendering, and the result is kept for the
                // explanation dialog.
                viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                revenueResult = (HotelRevenueDetail7DaysResult) requestResult;
                setData(revenueResult);
                break;
        }
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_DETAIL_REVENUE_7DAYS:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    @Override
    public void onResponseFailure(IServiceMap serviceMap, String code, String message) {
        super.onResponseFailure(serviceMap, code, message);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_DETAIL_REVENUE_7DAYS:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(message);
                break;
        }
    }

    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_DETAIL_REVENUE_7DAYS:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.error));
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_DETAIL_REVENUE_7DAYS:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    /**
     * Nothing is drawn for a null result. Totals are formatted with formatMonty for YUAN and shown
     * as received for DAY or any other unit. The year line is hidden when year is empty.
     */
    public void setData(HotelRevenueDetail7DaysResult result) {
        if (result != null) {
            yearText.setVisibility(TextUtils.isEmpty(result.year) ? View.GONE : View.VISIBLE);
            yesterdayTitleText.setText("昨日（" + result.unitCode + "）");
            if ("YUAN".equals(result.unit)) {
                yearText.setText("本年 " + QTools.formatMonty(result.year));
                monthText.setText("本月 " + QTools.formatMonty(result.month));
                yesterdayText.setText(QTools.formatMonty(result.yesterday));
            } else if ("DAY".equals(result.unit)) {
                yearText.setText("本年 " + result.year);
                monthText.setText("本月 " + result.month);
                yesterdayText.setText(result.yesterday);
            } else {
                yearText.setText("本年 " + result.year);
                monthText.setText("本月 " + result.month);
                yesterdayText.setText(result.yesterday);
            }
            // The table is rebuilt from scratch as a header row plus one row per list entry, each
            // preceded by a divider twice dip2px(0.5) high. Seven entries give eight rows and
            // eight dividers.
            contentLayout.removeAllViews();
            if (result.list != null && result.list.size() > 0) {
                int size = QTools.dip2px(getActivity(), 0.5f) * 2;
                for (int i = 0, len = result.list.size() + 1; i < len; i++) {
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.revenue_list_item_layout, null);
                    TextView title = (TextView) layout.findViewById(R.id.title_text);
                    TextView value = (TextView) layout.findViewById(R.id.data_text);
                    View line = new View(getActivity());
                    line.setBackgroundColor(getResources().getColor(R.color.device_line));
                    LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
                    contentLayout.addView(line, lineLayoutParams);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentLayout.addView(layout, layoutParams);
                    // Row 0 is the header in theme_color_3; its value column is the item title,
                    // followed by the unit code in brackets only for YUAN and DAY.
                    if (i == 0) {
                        title.setTextColor(getResources().getColor(R.color.theme_color_3));
                        value.setTextColor(getResources().getColor(R.color.theme_color_3));
                        title.setText("时间");
                        value.setText(this.title + (result.unit.equals("YUAN") ? "(" + result.unitCode + ")" : "") + (result.unit.equals("DAY") ? "(" + result.unitCode + ")" : ""));
                    } else {
                        // Data rows read entry i - 1 because row 0 is the header.
                        title.setText(result.list.get(i - 1).date);
                        if ("YUAN".equals(result.unit)) {
                            value.setText(QTools.formatMonty(result.list.get(i - 1).value));
                        } else if ("DAY".equals(result.unit)) {
                            value.setText(result.list.get(i - 1).value);
                        } else {
                            value.setText(result.list.get(i - 1).value);
                        }
                        title.setTextColor(getResources().getColor(R.color.theme_color_1));
                        value.setTextColor(getResources().getColor(R.color.theme_color_1));
                    }
                }
            }
            // The chart gets one fraction per entry scaled by the axis maximum, one date label per
            // entry and six axis labels. For a unit other than PERC, YUAN or DAY, all three lists
            // stay empty.
            ArrayList<Float> floatArrayList = new ArrayList<>();
            ArrayList<String> dateList = new ArrayList<>();
            ArrayList<String> xList = new ArrayList<>();
            if (result.unit.equals("PERC")) {
                for (RevenueSevenDaysItemData itemData : result.list) {
                    // The % sign is stripped and the number divided by 100, so "45.5%" becomes
                    // 0.455 on an axis labelled 0% to 100% in steps of 20.
                    String value = itemData.value.replace("%", "");
                    floatArrayList.add(Float.parseFloat(value) / 100);
                    // Only the characters from index 5 on are kept, so a date of five characters
                    // or fewer gives an empty label.
                    dateList.add(itemData.date.substring(Math.min(itemData.date.length(), 5), itemData.date.length()));
                }
                for (int j = 0; j < 6; j++) {
                    xList.add(j * 20 + "%");
                }
            } else if (result.unit.equals("YUAN")) {
                float max = 0;
                for (RevenueSevenDaysItemData itemData : result.list) {
                    dateList.add(itemData.date.substring(Math.min(itemData.date.length(), 5), itemData.date.length()));
                    if (Float.parseFloat(itemData.value) > max) {
                        max = Float.parseFloat(itemData.value);
                    }
                }
                // Pattern "0" prints the axis labels as whole numbers.
                DecimalFormat df = new DecimalFormat();
                df.applyPattern("0");
                // axis maximum grows 5, 10, 50, 100, ... until it covers the largest value
                float per = 5;
                // per is a float, so its text reads 5.0, 10.0, 50.0 and so on, and the leading
                // digit decides between doubling and multiplying by five. Example: a largest value
                // of 730 climbs 5, 10, 50, 100, 500, 1000. That makes per 1000, draws 730 at 0.73,
                // and labels the axis 0, 200, 400, 600, 800 and 1000 followed by unitCode. If
                // every value is 5 or less, per stays 5.
                while (per < max) {
                    if ((per + "").startsWith("5") == true) {
                        per = per * 2;
                    } else {
                        per = per * 5;
                    }
                }
                for (RevenueSevenDaysItemData itemData : result.list) {
                    floatArrayList.add(Float.parseFloat(itemData.value) / per);
                }
                for (int j = 0; j < 6; j++) {
                    xList.add(df.format(j * (per / 5f)) + result.unitCode);
                }
            } else if (result.unit.equals("DAY")) {
                // Values are compared by their integer part only: the text before any '.' is
                // parsed, so 12.7 counts as 12.
                int max = 0;
                for (RevenueSevenDaysItemData itemData : result.list) {
                    String value = itemData.value;
                    if (value.contains(".")) {
                        value = value.substring(0, value.indexOf("."));
                    }
                    dateList.add(itemData.date.substring(Math.min(itemData.date.length(), 5), itemData.date.length()));
                    if (Integer.parseInt(value) > max) {
                        max = Integer.parseInt(value);
                    }
                }
                // Same growth as for YUAN but in integers. A largest value of 37 gives 5, 10, 50,
                // so per is 50, 37 is drawn at 0.74, and the labels run 0, 10, 20, 30, 40, 50. per
                // is always a multiple of 5, so per / 5 divides exactly.
                int per = 5;
                while (per < max) {
                    if ((per + "").startsWith("5") == true) {
                        per = per * 2;
                    } else {
                        per = per * 5;
                    }
                }
                for (RevenueSevenDaysItemData itemData : result.list) {
                    String value = itemData.value;
                    if (value.contains(".")) {
                        value = value.substring(0, value.indexOf("."));
                        floatArrayList.add(Float.parseFloat(value) / per);
                    } else {
                        floatArrayList.add((float) Integer.parseInt(value) / per);
                    }
                }
                for (int j = 0; j < 6; j++) {
                    xList.add(per / 5 * j + result.unitCode);
                }
            }
            chartView.setData(floatArrayList, dateList, xList, "七日" + title + "变化");


            chartView.setData(floatArrayList, dateList, xList, "七日" + title + "变化");
            // invalidate forces the chart to redraw with the new lists.
            chartView.invalidate();
        }

    }

    @Override
    protected void refreshData() {
        super.refreshData();
        getData();
    }

    @Override
    protected void doneBroadCast(boolean needRefresh) {
        super.doneBroadCast(needRefresh);
        if (needRefresh) {
            getData();
        }
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
    }
}
