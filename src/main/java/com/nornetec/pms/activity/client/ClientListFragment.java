/*
 * Shows a paged customer order list filtered by one order status and one settle status, and
 * reloads it when local broadcasts arrive. setData supplies the parent ClientFragment and the two
 * filters. onActivityCreated then builds the request parameters, registers two broadcast
 * receivers, and wires up the list, the error view and pull-to-refresh; it may also start the
 * first load. Every load goes through getData, which fills the shared customerParam and sends a
 * CUSTOMER_LIST request. onSuccess replaces or appends rows depending on pageNum, rebuilds the
 * three tab labels with their counts, and decides whether more pages can be loaded, while the
 * failure callbacks switch the view to its error state.
 */
package com.nornetec.pms.activity.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.activity.MainActivity;
import com.nornetec.pms.base.BaseFragment;
import com.nornetec.pms.model.data.CustomerItemData;
import com.nornetec.pms.model.param.CustomerParam;
import com.nornetec.pms.model.result.CustomerListResult;
import com.nornetec.pms.utils.OperationLogs;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListView;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListener;

import java.util.ArrayList;

/**
 * 订单状态列表
 */
public class ClientListFragment extends BaseFragment {
    /**
     * Parent pager fragment: getData reads the hotel number from it, and onSuccess passes the tab
     * labels and the room count back to it through setData.
     */
    public ClientFragment mClientFragment;
    /**
     * Static; ClientFragment clears it when created. Only the first instance created with settle
     * status 0 after that loads on its own; every other instance waits for a broadcast, a pull, or
     * a retry.
     */
    public static boolean hasFirstLoad = false;
    /**
     * Order status and settle status filters, copied into customerParam on every getData; the
     * settle status also decides which broadcast positions this page answers to.
     */
    private int mOrderStatusNo;
    private int mSettleStatusCode;
    @Find(R.id.customer_list_swipe_layout)
    private PullToRefreshListView refreshLayout;
    @Find(R.id.ll_error)
    private View errorView;
    @Find(R.id.ll_loading)
    private View loadView;

    @Find(R.id.lv_client_item_list)
    private ListView mListView;
    private ClientListAdapter clientListAdapter;
    public MainActivity activity;
    public ArrayList<CustomerItemData> clientList;
    /**
     * A single parameter object is reused for every request, so it carries the current pageNum
     * between calls: refresh and the broadcasts reset it to "1", and load-more raises it.
     */
    private CustomerParam customerParam;
    private CustomerListResult customerListResult;
    private IntentFilter filter;
    private MyClientBroadcastReceiver myClientBroadcastReceiver;
    /**
     * Rebuilt on each successful response as three tab labels, in this order: all, settled and
     * on-account counts.
     */
    private ArrayList<String> pageList;
    private ViewStateHelper viewStateHelper;
    private IntentFilter refreshFilter;
    private MyClientRefreshBroadcastReceiver myRfreshClientBroadcastReceiver;
    /**
     * Must be called before onActivityCreated. getData reads mClientFragment for the hotel number,
     * and the click handler reads it too. The order status and the settle status are sent with each
     * request.
     */
    public void setData(ClientFragment fragment, int orderStatusNo, int settleStatusCode) {
        mClientFragment = fragment;
        mOrderStatusNo = orderStatusNo;
        mSettleStatusCode = settleStatusCode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        customerParam=new CustomerParam();
        // The loading state set below applies whether or not this load runs, so a page that skips
        // it shows the loading view until some other path calls getData.
        if (!hasFirstLoad&&mSettleStatusCode==0) {
            hasFirstLoad = true;
            getData();
        }
        pageList=new ArrayList<>();
        filter=new IntentFilter();
        filter.addAction("com.nornetec.pms.client.selected");
        myClientBroadcastReceiver=new MyClientBroadcastReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myClientBroadcastReceiver, filter);
        refreshFilter=new IntentFilter();
        refreshFilter.addAction("com.nornetec.pms.refresh.client.selected");
        myRfreshClientBroadcastReceiver=new MyClientRefreshBroadcastReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myRfreshClientBroadcastReceiver, refreshFilter);
        // Switches between the refresh list, the error view and the loading view; it has to exist
        // before any response arrives, because every callback below calls setState.
        viewStateHelper=new ViewStateHelper(refreshLayout,errorView,loadView);
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
        refreshLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs the action, then opens the detail screen with the parent's hotel number and
                // the stay number of the tapped row.
                OperationLogs.addLog(getActivity(),OperationLogs.CheckGuestDetails);
                Intent intent = new Intent(getActivity(), ClientDetailActivity.class);
                intent.putExtra("hotelNo", mClientFragment.getMyHotelNo());
                intent.putExtra("stayNo", clientListAdapter.getItem(position).stayNo);
                startActivity(intent);
            }
        });
        clientListAdapter = new ClientListAdapter(getActivity());
        refreshLayout.setAdapter(clientListAdapter);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current pageNum, so a failed load-more retries that same page
                // rather than page 1.
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData();
            }
        });
        refreshLayout.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes onSuccess replace the list instead of appending to it.
                customerParam.pageNum="1";
                getData();
            }

            @Override
            public void onLoadMore() {
                // pageNum is kept as a string, so it is parsed, incremented and turned back into
                // text: "2" becomes "3", and onSuccess then appends the new rows.
                customerParam.pageNum=Integer.parseInt(customerParam.pageNum)+1+"";
                getData();
            }
        });
    }
    /**
     * Puts the filters into the shared parameter and sends a CUSTOMER_LIST request, leaving
     * pageNum as the caller set it; mClientFragment must already be set through setData.
     */
    public void getData(){
        customerParam.hotelNo=mClientFragment.getMyHotelNo();
        customerParam.orderStatusNo=mOrderStatusNo;
        customerParam.settleStatusCode=mSettleStatusCode;
        RequestServer.request(customerParam, ServiceMap.CUSTOMER_LIST,getActivity(),callback);

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the two registrations in onActivityCreated, which runs again for each new
        // view, so the receivers stop calling getData once the view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myClientBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myRfreshClientBroadcastReceiver);
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap) serviceMap) {
            case CUSTOMER_LIST:
                customerListResult = (CustomerListResult) result;
                // pageList is reused, so it is emptied before the three labels are added again in
                // the order all, settled, on-account.
                if (pageList.size()>0){
                    pageList.clear();
                }
                // A missing count shows as 0; for example, a null settleCount gives the label
                // 已结(0).
                if (customerListResult.orderCount==null){
                    pageList.add("全部(0)");
                }else {
                    pageList.add("全部(" + customerListResult.orderCount + ")");
                }
                if (customerListResult.settleCount==null){
                    pageList.add("已结(0)");
                }else {
                    pageList.add("已结(" + customerListResult.settleCount + ")");
                }
                if (customerListResult.hangCount==null){
                    pageList.add("挂账(0)");
                }else {
                    pageList.add("挂账(" + customerListResult.hangCount + ")");
                }
                // Only the page in front of the shown pager (leaving-today mode) sets the header count.
                if (getUserVisibleHint() && getView().isShown()) mClientFragment.setData(pageList,customerListResult.roomCount);
                // Only page 1 replaces the adapter's rows; later pages are appended, matching the
                // pageNum that refresh and load-more set.
                if ("1".equals(customerParam.pageNum)) {
                    clientListAdapter.setData(customerListResult.roomOrders);
                } else {
                    clientListAdapter.addData(customerListResult.roomOrders);
                }
                // More pages exist while the total room count is larger than the rows requested so
                // far. With pageSize 10 and roomCount 25, load-more is on at page 2 (25 > 20) and
                // off at page 3 (25 > 30 is false). An empty roomCount turns it off; otherwise
                // roomCount, pageSize and pageNum must be decimal strings, because
                // Integer.parseInt throws on anything else.
                if (!TextUtils.isEmpty(customerListResult.roomCount)&&  Integer.parseInt(customerListResult.roomCount) > Integer.parseInt(customerParam.pageSize) * Integer.parseInt(customerParam.pageNum)) {
                    refreshLayout.setCanLoadMore(true);
                } else {
                    refreshLayout.setCanLoadMore(false);
                }
                viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                refreshLayout.setToDefault();
                break;
        default:
            break;
        }
    }

    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        // Every failure callback sets STATE_ERROR; only onSuccess sets STATE_SUCCESS.
        viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
    }

    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
    }

    @Override
    public void onResponseFailure(IServiceMap serviceMap, String errorNo, String message) {
        super.onResponseFailure(serviceMap, errorNo, message);
        viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
    }

    private class MyClientBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The position defaults to 0 when the extra is missing, which matches the
            // settle-status-0 page. For example, a broadcast with position 2 reloads page 1 only
            // on the instance created with settle status 2.
            int position = intent.getIntExtra("position",0);
            if ("com.nornetec.pms.client.selected".equals(intent.getAction())) {
                if(position ==mSettleStatusCode){
                    customerParam.pageNum="1";
                    getData();
                }
            }
        }
    }
    private class MyClientRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the selection receiver, this one reloads page 1 on every instance whose view
            // is currently registered.
            if ("com.nornetec.pms.refresh.client.selected".equals(intent.getAction())) {
                customerParam.pageNum="1";
                getData();
            }
        }
    }
}
