/*
 * Loads the current hotel's revenue and shows it as a total header plus one row per item.
 * onActivityCreated wires the state helper, the pull-down and the error view, then calls getData
 * if the user has permission. The answer comes back through the inherited callback to the
 * overridden hooks below, which react only to HOTEL_REVENUE. onSuccess hands the result to
 * setData, which keeps it so that a tapped row can pass the whole list to the detail screen.
 * Because the hooks call viewStateHelper and setData uses the saved inflater, both must be set
 * before the first getData.
 */
package com.nornetec.pms.activity.revenue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.nornetec.pms.base.BaseMainFragment;
import com.nornetec.pms.model.data.RevenueItemData;
import com.nornetec.pms.model.param.HotelRevenueParam;
import com.nornetec.pms.model.result.HotelRevenueResult;
import com.nornetec.pms.utils.OperationLogs;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;

import java.util.HashMap;

/**
 * Revenue tab: the hotel's total and one row per revenue item (today and month to date). A row
 * tap opens RevenueDetailActivity on that item. Reloads on pull-down, error tap and hotel change.
 */
public class RevenueFragment extends BaseMainFragment {

    /**
     * Saved in onCreateView because setData inflates rows later, outside the view-creation call.
     */
    private LayoutInflater inflater;

    /**
     * onActivityCreated uses these views right after super.onActivityCreated, so they must be
     * filled by then.
     */
    @Find(R.id.ll_error)
    private View errorView;
    @Find(R.id.ll_loading)
    private View loadView;
    @Find(R.id.load_error_text)
    private TextView errorText;
    @Find(R.id.permission_layout)
    private FrameLayout permissionLayout;

    @Find(R.id.revenue_refresh_layout)
    private SwipeRefreshLayout refreshLayout;
    @Find(R.id.revenue_total_title)
    private TextView totalTitleText;
    @Find(R.id.revenue_total_today)
    private TextView totalTodayText;
    @Find(R.id.revenue_total_month)
    private TextView totalMonthText;
    @Find(R.id.revenue_list_layout)
    private LinearLayout listLayout;

    private ViewStateHelper viewStateHelper;

    /**
     * Last successful result; openDetail reads its list, and rows that call openDetail exist only
     * after setData stored it.
     */
    private HotelRevenueResult result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_layout_revenue, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built before any getData call, since every response hook calls setState on it.
        viewStateHelper = new ViewStateHelper(refreshLayout, errorView, loadView);
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.switch_refresh_layout_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-down does not switch the helper to loading because the swipe spinner
                // already shows; onFinish stops that spinner.
                getData();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An error tap shows the loading state again before retrying, unlike the
                // pull-down.
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData();
            }
        });
        // Without permission no request is sent, and the helper stays in the loading state set
        // above, under permissionLayout.
        if (hasPermission()) {
            getData();
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call sends a fresh request for getHotelNo() at call time, so a reload after
     * hotelChanged asks for the new hotel.
     */
    private void getData() {
        HotelRevenueParam param = new HotelRevenueParam();
        param.hotelNo = getHotelNo();
        RequestServer.request(param, ServiceMap.HOTEL_REVENUE, getActivity(), callback);
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        // Only HOTEL_REVENUE is handled; results for any other service map reach super and nothing
        // more.
        switch ((ServiceMap) serviceMap) {
            case HOTEL_REVENUE:
                // The helper leaves the loading state before setData fills the views.
                viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                setData((HotelRevenueResult) result);
                break;
        }
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_REVENUE:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                // A network error and a request failure both show net_error; only a response
                // failure shows the server's own message.
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    @Override
    public void onResponseFailure(IServiceMap serviceMap, String code, String failure) {
        super.onResponseFailure(serviceMap, code, failure);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_REVENUE:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                // The server's failure text is shown as it is.
                errorText.setText(failure);
                break;
        }
    }

    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_REVENUE:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.error));
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_REVENUE:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case HOTEL_REVENUE:
                // Only onFinish clears the pull-down spinner; the success and error hooks leave it
                // running.
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /** Header from result.total, then one row per result.list item. */
    private void setData(HotelRevenueResult result) {
        // Kept for openDetail, which needs the full list and not just the tapped row.
        this.result = result;
        totalTitleText.setText(result.total.title);
        // The unit is appended straight after the formatted amount, with no space between them.
        totalTodayText.setText(QTools.formatMonty(result.total.today) + result.total.unit);
        totalMonthText.setText("月累计 " + QTools.formatMonty(result.total.month) + result.total.unit);
        // Old rows are cleared so a reload replaces the list rather than appending a second copy.
        listLayout.removeAllViews();
        // An empty list leaves only the total header on screen.
        for (final RevenueItemData item : result.list) {
            // Inflated with attachToRoot false so the row gets listLayout's layout params; it is
            // added explicitly at the end of the loop.
            View row = inflater.inflate(R.layout.item_revenue, listLayout, false);
            ((TextView) row.findViewById(R.id.revenue_item_title)).setText(item.title);
            ((TextView) row.findViewById(R.id.revenue_item_today)).setText(QTools.formatMonty(item.today) + item.unit);
            ((TextView) row.findViewById(R.id.revenue_item_month)).setText("月累计 " + QTools.formatMonty(item.month) + item.unit);
            // The final loop variable is captured, so each row opens its own item.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });
            listLayout.addView(row);
        }
    }

    private void openDetail(RevenueItemData item) {
        HashMap<String, String> map = new HashMap<>();
        // The log entry records which item was opened, under the key "Type".
        map.put("Type", item.title);
        OperationLogs.addLog(getActivity(), OperationLogs.Revenue, map);
        Intent intent = new Intent(getActivity(), RevenueDetailActivity.class);
        intent.putExtra("hotelNo", getHotelNo());
        // The detail screen gets every item plus the tapped item's key, so it learns which item
        // was picked only through that key.
        intent.putParcelableArrayListExtra("list", result.list);
        intent.putExtra("key", item.key);
        startActivity(intent);
    }

    @Override
    protected void hotelChanged() {
        super.hotelChanged();
        // Permission is checked again for the new hotel: the blocking layout is hidden and a
        // reload starts, or the layout is shown and no request is made.
        if (hasPermission()) {
            permissionLayout.setVisibility(View.GONE);
            viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
            getData();
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }
}
