/*
 * Shows the current hotel's shift hand-over records in a pull-to-refresh list, with one header row
 * of today's and this month's totals above them. onActivityCreated sets up the ViewStateHelper and
 * the adapter, then either requests the list through getData or shows the permission layout.
 * Pull-to-refresh, a tap on the error view and hotelChanged all call getData again. The request's
 * callbacks act only on ServiceMap.HAND_OVER_LIST: success passes the HandOverResult to the
 * adapter, each failure kind shows the error view with its own text, and onFinish stops the
 * refresh spinner. Tapping a row opens HandOverDetailActivity with that row's data and the hotel
 * number.
 */
package com.nornetec.pms.activity.handover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.nornetec.pms.base.BaseMainFragment;
import com.nornetec.pms.model.data.HandOverItemData;
import com.nornetec.pms.model.param.HandOverParam;
import com.nornetec.pms.model.result.HandOverResult;
import com.nornetec.pms.utils.OperationLogs;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.pulltorefresh.BasePullToRefreshAdapter;
import com.nornetec.pms.view.pulltorefresh.ListItemClickListener;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;

public class HandOverFragment extends BaseMainFragment {


    private View mainView;
    /**
     * Kept from onCreateView so the inner adapter can inflate its header and row layouts with it,
     * so the adapter's create methods depend on onCreateView having run first.
     */
    private LayoutInflater inflater;
    /**
     * Error panel. A tap on it returns to the loading state and sends the list request again.
     */
    @Find(R.id.ll_error)
    private View errorView;
    @Find(R.id.ll_loading)
    private View loadView;
    @Find(R.id.load_error_text)
    private TextView errorText;

    /**
     * Holds the adapter and drives pull-to-refresh. Load-more is turned off in onActivityCreated,
     * so only refresh requests are made.
     */
    @Find(R.id.handover_refresh_layout)
    private PullToRefreshView refreshView;

    /**
     * Made visible when hasPermission() is false. hotelChanged hides it again when the newly
     * chosen hotel passes the check.
     */
    @Find(R.id.permission_layout)
    private FrameLayout permissionLayout;

    /**
     * Switches between the refresh, error and loading views. It is created in onActivityCreated,
     * so every callback below expects that method to have run.
     */
    private ViewStateHelper viewStateHelper;

    private MyHandOverAdapter myHandOverAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen starts in the loading state before any request, so the loading view stays up
        // until a callback changes the state.
        viewStateHelper = new ViewStateHelper(refreshView,errorView,loadView);
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);

        myHandOverAdapter = new MyHandOverAdapter();

        refreshView.setAdapter(myHandOverAdapter);

        // When permission is missing no request is sent, so the view stays in the loading state
        // under the permission layout.
        if(hasPermission()) {
            getData(getHotelNo());
        }else{
            permissionLayout.setVisibility(View.VISIBLE);
        }

        refreshView.setCanLoadMore(false);
        refreshView.setColorSchemeColors(getResources().getColor(R.color.switch_refresh_layout_color));
        // Refresh calls getData without setting the loading state, so the current rows stay
        // visible while the spinner runs.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(getHotelNo());
            }
        });

        // position is used as an index into the fetched list. The whole item is also sent as the
        // "data" extra, so HandOverItemData must be Serializable or Parcelable for putExtra to
        // accept it.
        myHandOverAdapter.setOnItemClickListener(new ListItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                OperationLogs.addLog(getActivity(),OperationLogs.CheckShiftDetails);
                Intent intent = new Intent();
                intent.setClass(getActivity(), HandOverDetailActivity.class);
                intent.putExtra("name", myHandOverAdapter.getItemData(position).shiftsName);
                intent.putExtra("data",myHandOverAdapter.getItemData(position));
                intent.putExtra("hotelNo",getHotelNo());
                startActivity(intent);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData(getHotelNo());
            }
        });
    }

    /**
     * Builds a new HandOverParam on every call and sends it with the inherited callback. Results
     * return through the overrides below, keyed by HAND_OVER_LIST.
     */
    private void getData(String hotelNo){
        HandOverParam param = new HandOverParam();
        param.hotelNo = hotelNo;
        RequestServer.request(param, ServiceMap.HAND_OVER_LIST,getActivity(),callback);
    }

    /**
     * Stops the spinner, switches to the success state, and then rebinds the adapter. Other
     * service types are left to the base class.
     */
    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap)serviceMap){
            case HAND_OVER_LIST:
                refreshView.setRefreshing(false);
                viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                setData((HandOverResult) result);
                break;
        }
    }

    /**
     * Shows the error view with the fixed network-error text.
     */
    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap)serviceMap){
            case HAND_OVER_LIST:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    /**
     * Shows the server's own failure message instead of a fixed string. The code argument is not
     * used here.
     */
    @Override
    public void onResponseFailure(IServiceMap serviceMap, String code, String failure) {
        super.onResponseFailure(serviceMap, code, failure);
        switch ((ServiceMap)serviceMap){
            case HAND_OVER_LIST:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(failure);
                break;
        }
    }

    /**
     * Shows the error view with the generic error text.
     */
    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        switch ((ServiceMap)serviceMap){
            case HAND_OVER_LIST:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.error));
                break;
        }
    }

    /**
     * Uses the same network-error text as onNetError.
     */
    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap)serviceMap){
            case HAND_OVER_LIST:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    /**
     * The four error handlers above do not stop the spinner. For them, only this method clears
     * refreshing.
     */
    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap)serviceMap){
            case HAND_OVER_LIST:
                refreshView.setRefreshing(false);
                break;
        }
    }

    public void setData(HandOverResult result){
        myHandOverAdapter.setData(result);
    }

    /**
     * Checks permission again for the newly chosen hotel. When allowed, it hides the permission
     * layer and reloads from the loading state. Otherwise the permission layout covers whatever
     * rows are still shown.
     */
    @Override
    protected void hotelChanged() {
        super.hotelChanged();
        if(hasPermission()) {
            permissionLayout.setVisibility(View.GONE);
            viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
            getData(getHotelNo());
        }else{
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the inherited modules field before the view is built. The layout is inflated with no
     * parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        modules = "appShift";
        this.inflater = inflater;
        mainView = inflater.inflate(R.layout.fragment_layout_hand_over,null);
        return mainView;
    }

    /**
     * One header row of totals followed by one row per HandOverItemData. list and result are
     * replaced together in setData.
     */
    private class MyHandOverAdapter extends BasePullToRefreshAdapter{

        /**
         * Starts empty so getAdapterItemCount returns 0 before the first response arrives.
         */
        public ArrayList<HandOverItemData> list = new ArrayList<>();

        /**
         * Null until the first setData. The header binding and getItemData both read from it.
         */
        public HandOverResult result;

        /**
         * Uses result.list as it is, so an empty list leaves only the header. The header size is
         * set here, after result is stored, because setHeadHolderData reads result's totals.
         */
        public void setData(HandOverResult result){
            list = result.list;
            this.result = result;
            setHeadSize(1);
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
            View itemView = inflater.inflate(R.layout.handover_item_layout,null);
            return new ItemHolder(itemView);
        }

        @Override
        public int getAdapterItemCount() {
            return list.size();
        }

        /**
         * Every data row has type 0 and the header has type 1, so the base adapter can tell them
         * apart.
         */
        @Override
        public int getItemType(int position) {
            return 0;
        }

        @Override
        public int getHeadViewType(int position) {
            return 1;
        }

        @Override
        public int getBottomViewType(int position) {
            return 0;
        }

        /**
         * Reads result.list, which is the same list setData stored in list.
         */
        public HandOverItemData getItemData(int position){
            return result.list.get(position);
        }

        @Override
        public RecyclerView.ViewHolder getHeadView(int viewType) {
            LinearLayout headView = (LinearLayout) inflater.inflate(R.layout.handover_head_layout,null);
            return new HeadHolder(headView);
        }

        /**
         * Builds the three header lines as HTML so the amounts can carry colour. Today's receipts
         * are shown in #ff3300, today's spending in #58bc62, and this month's receipts in the
         * default colour. Each amount is formatted with QTools.formatMonty.
         */
        @Override
        public void setHeadHolderData(RecyclerView.ViewHolder hodler, int position) {
            HeadHolder headHolder = (HeadHolder) hodler;
            headHolder.todayInText.setText(Html.fromHtml("本日收款 <font color=#ff3300>￥"+ QTools.formatMonty(result.todayCredit)+"</font>"));
            headHolder.todayOutText.setText(Html.fromHtml("本日消费 <font color=#58bc62>￥"+QTools.formatMonty(result.todayDedit)+"</font>"));
            headHolder.monthInText.setText(Html.fromHtml("本月收款 ￥"+QTools.formatMonty(result.monthCredit)));
        }

        /**
         * The name line joins the shift name and the user name. When userName is null or empty it
         * shows 无 instead, so a shift "A" with no user reads "A 无".
         */
        @Override
        public void setItemHolderData(RecyclerView.ViewHolder hodler, int position) {
            ItemHolder holder = (ItemHolder) hodler;
            HandOverItemData data = list.get(position);
            holder.nameText.setText(data.shiftsName+" "+(TextUtils.isEmpty(data.userName)?"无":data.userName));
            holder.dateText.setText(data.createDate);
            holder.inText.setText("收款 ￥"+QTools.formatMonty(data.credit));
            holder.outText.setText("消费 ￥"+QTools.formatMonty(data.debit));
        }

        /**
         * Looks up the four row TextViews once per holder, so binding only has to set text.
         */
        private class ItemHolder extends RecyclerView.ViewHolder{

            public TextView nameText;
            public TextView dateText;
            public TextView inText;
            public TextView outText;

            public ItemHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.handover_name);
                dateText = (TextView) itemView.findViewById(R.id.handover_date);
                inText = (TextView) itemView.findViewById(R.id.handover_in_text);
                outText = (TextView) itemView.findViewById(R.id.handover_out_text);
            }
        }

        /**
         * Holds the three header TextViews that setHeadHolderData fills.
         */
        private class HeadHolder extends RecyclerView.ViewHolder{
            TextView todayInText;
            TextView todayOutText;
            TextView monthInText;

            public HeadHolder(View itemView) {
                super(itemView);
                todayOutText = (TextView) itemView.findViewById(R.id.today_out_text);
                todayInText = (TextView) itemView.findViewById(R.id.today_in_text);
                monthInText = (TextView) itemView.findViewById(R.id.month_in_text);
            }
        }

    }


}
