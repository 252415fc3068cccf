/*
 * Shows one tab of the room status page: it loads the rooms for a hotel and status code, draws
 * them as coloured tiles grouped by type, and lets a user switch a room between clean and dirty.
 * The parent RoomStatusFragment sets up each instance through setPosition, setData and setFragment
 * before the view is built, and it is told when a load ends. Loads start in onActivityCreated for
 * the first tab only, from a tap on the error view, from local broadcasts that name this tab's
 * position, and after a successful clean or dirty update. Both request types report to the handler
 * overrides, which switch on the service to set a page state or show a toast.
 */
package com.nornetec.pms.activity.roomstatus;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Nornetec.dataStore.DataStore;
import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.BaseFragment;
import com.nornetec.pms.callback.SimpleRequestHandler;
import com.nornetec.pms.model.data.RoomStatusRoomData;
import com.nornetec.pms.model.param.PermissionParam;
import com.nornetec.pms.model.param.RoomStatusParam;
import com.nornetec.pms.model.param.UpdateRoomStatusParam;
import com.nornetec.pms.model.result.PermissionResult;
import com.nornetec.pms.model.result.PermissionResultData;
import com.nornetec.pms.model.result.RoomStatusResult;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.CommonUtil;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.PermissionConfig;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.SelfNestedScrollView;

import java.util.ArrayList;

public class RoomStatusItemFragment extends BaseFragment {
    /**
     * Static, so every instance in the process shares it. Once an instance at position 0 has
     * loaded, later instances do not load in onActivityCreated; they wait for a broadcast or a tap
     * on the error view. Nothing in this class resets it.
     */
    public static boolean hasFirstLoad = false;
    /**
     * A hotelChanged broadcast can replace this value. It is read each time a request is built, so
     * later loads and clean or dirty updates use the new hotel.
     */
    private String hotelNo;
    public String statusCode;
    private int position;
    private String title;
    @Find(R.id.page_item_layout)
    private LinearLayout pageItemLayout;
    @Find(R.id.null_text)
    private TextView nullText;
    @Find(R.id.scrollView)
    private SelfNestedScrollView scrollView;
    @Find(R.id.empty_layout)
    private View emptyView;
    @Find(R.id.load_error_text)
    private TextView errorText;
    @Find(R.id.ll_error)
    private View errorView;
    @Find(R.id.ll_loading)
    private View loadView;
    /**
     * Must be set before a ROOM_STATUS reply arrives, because the handlers below call it with no
     * null check.
     */
    private RoomStatusFragment statusFragment;
    private ViewStateHelper viewStateHelper;
    /**
     * Holds the latest ROOM_STATUS reply. It is assigned before layoutData runs, because
     * layoutData reads it.
     */
    private RoomStatusResult roomStatusResult;
    /**
     * Kept from onCreateView so that layoutData can inflate group and row layouts later.
     */
    private LayoutInflater inflater;
    private MyBroadcastReceiver myBroadcastReceiver;
    private IntentFilter filter;
    /**
     * Progress dialog for UPDATE_DIRTY. It is created on the first start and reused after that.
     */
    private Dialog loadingDialog;

    public SelfNestedScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Call this before onActivityCreated. The position decides the first load and is matched
     * against broadcasts, and the title picks the empty-view text.
     */
    public void setPosition(int position, String title) {
        this.position = position;
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setData(String code, String hotelNo) {
        this.statusCode = code;
        this.hotelNo = hotelNo;
    }

    public void setFragment(RoomStatusFragment fragment) {
        statusFragment = fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        scrollView.setPosition(position);
        // Built from the four state views so that setState can switch among content, error,
        // loading and empty.
        viewStateHelper = new ViewStateHelper(scrollView, errorView, loadView, emptyView);
        // Loading is set before every room status request in this class.
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
        // Only a tab at position 0 loads here, and only once per process because the flag is
        // static. A tab that skips this step stays in the loading state until a broadcast with its
        // position arrives.
        if (!hasFirstLoad && position == 0) {
            hasFirstLoad = true;
            getData();
        }
        // A tap on the error view retries the load.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData();
            }
        });
        // Registered with the local broadcast manager, so only broadcasts sent through that
        // manager inside the app reach it. It is unregistered in onDestroy.
        filter=new IntentFilter();
        filter.addAction("com.nornetec.pms.sort.selected");
        filter.addAction("com.nornetec.pms.sort.changed");
        filter.addAction("com.nornetec.pms.sort.hotelChanged");
        myBroadcastReceiver=new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myBroadcastReceiver, filter);

        // The empty-view text includes the tab title, with its own wording when the title is the
        // all-rooms label.
        if ("全部".equals(title)){
            nullText.setText("暂无房间");
        }else{
            nullText.setText("暂无"+title+"房");
        }
    }

    /**
     * Returns 0 while the scroll view has not been injected yet.
     */
    public int getItemScrolly(){
        return scrollView!=null?scrollView.getScrollY():0;
    }

    /**
     * groupType comes from the stored roomStatusType value, with "0" as the default, so changing
     * that setting affects the next load. The reply goes to the inherited callback, and the
     * ROOM_STATUS cases below handle it.
     */
    public void getData() {
        RoomStatusParam param = new RoomStatusParam();
        param.hotelNo = hotelNo;
        param.roomStatusCode = statusCode;
        param.groupType= DataStore.getInstance(getContext()).getStringData("roomStatusType","0");
        RequestServer.request(param, ServiceMap.ROOM_STATUS, getActivity(), callback);
    }

    /**
     * Each of the three actions puts this tab into the loading state, even when the broadcast
     * names another position. Only the tab whose position equals the "position" extra fetches
     * data, and that extra defaults to 0. For example, if position 2 is sent, every registered tab
     * shows loading but only tab 2 sends a request.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.nornetec.pms.sort.selected".equals(intent.getAction())) {
                int p=intent.getIntExtra("position",0);
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                if (p==position){
                    getData();
                }
            }else if ("com.nornetec.pms.sort.hotelChanged".equals(intent.getAction())){
                int p=intent.getIntExtra("position",0);
                // The hotel is replaced only when the extra is non-empty. A missing or empty value
                // keeps the current hotel.
                String hotelNo=intent.getStringExtra("hotelNo");
                if (!TextUtils.isEmpty(hotelNo)){
                    RoomStatusItemFragment.this.hotelNo=hotelNo;
                }
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                if (p==position){
                    getData();
                }
            }else if ("com.nornetec.pms.sort.changed".equals(intent.getAction())){
                int p=intent.getIntExtra("position",0);
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                if (p==position){
                    getData();
                }
            }else{
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData();
            }
        }
    }

    /**
     * Rebuilds the page from roomStatusResult. It clears the old views, then adds one block for
     * each group that has rooms, and each block is made of rows of four tiles. A group whose room
     * list is null or empty adds no block. Precondition: roomStatusResult is non-null.
     */
    private void layoutData() {
        pageItemLayout.removeAllViews();
        if (roomStatusResult.groups != null && roomStatusResult.groups.size() > 0) {
            int groupNum = roomStatusResult.groups.size();
            for (int i=0;i<groupNum;i++) {
                LinearLayout groupItemLayout=(LinearLayout) inflater.inflate(R.layout.item_roomstatus_type_layout,null);
                TextView groupTypeText=(TextView)groupItemLayout.findViewById(R.id.group_type_text);
                groupTypeText.setText(roomStatusResult.groups.get(i).name);
                // Rooms are laid out four per row
                int rowNum = 0;
                if (roomStatusResult.groups.get(i).rooms != null && roomStatusResult.groups.get(i).rooms.size() > 0) {
                    // Ceiling division. Ten rooms give 10/4 = 2, plus 1 for the remainder, so 3
                    // rows. Eight rooms give exactly 2 rows.
                    rowNum = roomStatusResult.groups.get(i).rooms.size() / 4 + (roomStatusResult.groups.get(i).rooms.size() % 4 == 0 ? 0 : 1);
                }
                if (rowNum > 0) {
                    for (int j = 0; j < rowNum; j++) {
                        LinearLayout rowLayout= (LinearLayout) inflater.inflate(R.layout.item_roomstatus_row_layout,null);
                        // Each row layout is expected to have four TextView children. In the last
                        // row of the 10-room example, slots k = 0 and 1 show rooms 8 and 9. Slots
                        // 2 and 3 fail the bounds check, so they keep the row layout's own
                        // visibility and get no text and no listener.
                        for (int k = 0; k < 4; k++) {
                            TextView childView=(TextView)rowLayout.getChildAt(k);
                            if (j * 4 + k < roomStatusResult.groups.get(i).rooms.size()) {
                                childView.setVisibility(View.VISIBLE);
                                childView.setText(roomStatusResult.groups.get(i).rooms.get(j * 4 + k).doorNo);
                                // mutate() gives this tile its own drawable state, so setting its
                                // colour does not change other tiles that share the background
                                // resource.
                                GradientDrawable drawable=(GradientDrawable)childView.getBackground().mutate();
                                try {
                                    // The first character of the colour string is dropped, the
                                    // rest is parsed as hex, and full alpha is added. For example,
                                    // "#00FF00" gives 0x00FF00, then 0xFF00FF00. A null, empty or
                                    // non-hex value throws, as do eight hex digits above 7FFFFFFF;
                                    // the tile then falls back to the theme colour with no stroke.
                                    int color = Integer.parseInt(roomStatusResult.groups.get(i).rooms.get(j * 4 + k).color.substring(1), 16);
                                    drawable.setColor(0xff000000 + color);
                                    drawable.setStroke(QTools.dip2px(getContext(),1),0x33000000);
                                } catch (Exception e) {
                                    drawable.setColor(getResources().getColor(R.color.theme_color_6));
                                }
                                final RoomStatusRoomData roomData=roomStatusResult.groups.get(i).rooms.get(j * 4 + k);
                                // Rooms with status "oo" get no click handler, so they cannot be
                                // switched.
                                if (!"oo".equals(roomData.roomStatus)){
                                    childView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A tap first asks the server whether the user has the
                                            // APP_UPDATE_DIRTY permission for the current hotel.
                                            // The confirmation dialog appears only when that tag
                                            // comes back with flag 1; otherwise nothing happens.
                                            PermissionParam param = new PermissionParam();
                                            param.tags = CommonUtil.getPermissionTagParams(PermissionConfig.APP_UPDATE_DIRTY);
                                            param.userId = UserInfo.getUserInfo(getActivity()).userId;
                                            param.hotelNo = hotelNo;
                                            RequestServer.request(param, ServiceMap.QUERY_PERMISSION, getActivity(), new SimpleRequestHandler() {
                                                @Override
                                                protected void onSuccess(IServiceMap iServiceMap, RequestParam requestParam, RequestResult requestResult) {
                                                    PermissionResult result=(PermissionResult)requestResult;
                                                    ArrayList<PermissionResultData> list=result.tags;
                                                    for (int i=0;i<list.size();i++){
                                                        PermissionResultData permissionResultData=list.get(i);
                                                        String tag=permissionResultData.tag;
                                                        if (PermissionConfig.APP_UPDATE_DIRTY.equals(tag)){
                                                            if (permissionResultData.flag==1){
                                                                String message;
                                                                // Rooms in "od" or "vd" get the set-to-clean wording
                                                                // and every other status gets the set-to-dirty
                                                                // wording. Either way, the same UPDATE_DIRTY request
                                                                // is sent.
                                                                if ("od".equals(roomData.roomStatus)||"vd".equals(roomData.roomStatus)) {
                                                                    message ="确定将"+roomData.doorNo+"房间置为净房";
                                                                }else{
                                                                    message ="确定将"+roomData.doorNo+"房间置为脏房";
                                                                }
                                                                DialogUtils.createActionDialog(getActivity(), "注意", message, new String[]{"确定", "取消"}, new DialogUtils.ActionClickListener() {
                                                                    @Override
                                                                    public void onClick(int action, Object object) {
                                                                        // Action 0 is the first button in the array. The
                                                                        // update goes through the fragment's callback, so
                                                                        // onStart shows the progress dialog and onSuccess
                                                                        // reloads the tab.
                                                                        if (action==0){
                                                                            UpdateRoomStatusParam param=new UpdateRoomStatusParam();
                                                                            param.hotelNo=hotelNo;
                                                                            param.roomNo=roomData.roomNo;
                                                                            RequestServer.request(param,ServiceMap.UPDATE_DIRTY,getActivity(),callback);
                                                                        }
                                                                    }
                                                                }, null).show();
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                protected void onError(IServiceMap iServiceMap, RequestParam requestParam, RequestResult requestResult) {

                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                        // Every row gets 10dp of top padding. The last row of a group also gets
                        // 15dp of bottom padding, which keeps the top padding just set.
                        rowLayout.setPadding(rowLayout.getPaddingLeft(),QTools.dip2px(getActivity(),10),rowLayout.getPaddingRight(),0);
                        if (j==rowNum-1){
                            rowLayout.setPadding(rowLayout.getPaddingLeft(),rowLayout.getPaddingTop(),rowLayout.getPaddingRight(),QTools.dip2px(getActivity(),15));
                        }
                        groupItemLayout.addView(rowLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // Each group block sits 10dp below the one before it. Only index groupNum-1
                    // gets the 10dp bottom margin, so if that group has no rooms, no block gets
                    // it.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = QTools.dip2px(getActivity(),10);
                    if (i==groupNum-1){
                        params.bottomMargin=QTools.dip2px(getActivity(),10);
                    }
                    pageItemLayout.addView(groupItemLayout, params);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Saved for layoutData. The layout is inflated with a null parent, so no container's
        // layout params are applied to its root.
        this.inflater=inflater;
        return inflater.inflate(R.layout.fragment_roomstatus_page_item, null);
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap) serviceMap) {
            case ROOM_STATUS:
                // Success is set first and then replaced by empty when the result is null or has no
                // groups. The parent is told in both cases, possibly with null.
                viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                roomStatusResult = (RoomStatusResult) result;
                if (roomStatusResult != null && roomStatusResult.groups != null && roomStatusResult.groups.size() > 0) {
                    layoutData();
                }else{
                    viewStateHelper.setState(ViewStateHelper.STATE_EMPTY);
                }
                statusFragment.setRefreshDone(roomStatusResult);
                break;
            // After a successful switch, this tab reloads itself and the parent is told to start
            // its refresh.
            case UPDATE_DIRTY:
                Toast.makeText(getActivity(),"设置成功",Toast.LENGTH_SHORT).show();
                getData();
                statusFragment.setBeginRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case ROOM_STATUS:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                // network-invalid has no onFinish, so the parent's refresh ends here
                statusFragment.setRefreshDone();
                break;
            case UPDATE_DIRTY:
                Toast.makeText(getActivity(),getResources().getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(IServiceMap serviceMap, String code, String message) {
        super.onResponseFailure(serviceMap, code, message);
        switch ((ServiceMap) serviceMap) {
            case ROOM_STATUS:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(message);
                break;
            case UPDATE_DIRTY:
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        // Both cases show the generic error string from resources.
        switch ((ServiceMap) serviceMap) {
            case ROOM_STATUS:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.error));
                break;
            case UPDATE_DIRTY:
                Toast.makeText(getActivity(),getResources().getString(R.string.error),Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case ROOM_STATUS:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
            case UPDATE_DIRTY:
                Toast.makeText(getActivity(),getResources().getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case ROOM_STATUS:
                statusFragment.setRefreshDone();
                break;
            case UPDATE_DIRTY:
                if (loadingDialog != null && loadingDialog.isShowing() && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(IServiceMap serviceMap) {
        super.onStart(serviceMap);
        // Only UPDATE_DIRTY shows a progress dialog; ROOM_STATUS relies on the loading state set
        // before each request.
        switch ((ServiceMap) serviceMap) {
            case UPDATE_DIRTY:
                if (loadingDialog == null) {
                    loadingDialog = DialogUtils.createProgressBar(getActivity());
                }
                // show is skipped when the dialog is already visible, so a second start does not
                // show it again.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so broadcasts stop reaching this
        // fragment once it is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myBroadcastReceiver);
    }
}
