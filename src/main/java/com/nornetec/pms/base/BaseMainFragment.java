/*
 * A base class for main-page fragments hosted by MainActivity that depend on the selected hotel.
 * It remembers the hotel number it last saw and calls hotelChanged when the current one differs.
 * This happens on the local HOTEL_CHANGE_ACTION broadcast, on beginHotelChange, and in onResume or
 * show when the number has changed. hasPermission checks whether the current hotel's module list
 * in UserInfo contains a given key.
 */
package com.nornetec.pms.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nornetec.pms.activity.MainActivity;
import com.nornetec.pms.model.data.HotelPermissionData;
import com.nornetec.pms.user.UserInfo;

import java.util.ArrayList;

/**
 * description :主页面各Fragment的基类
 */
public class BaseMainFragment extends BaseFragment {

    /**
     * The hotel number last acted on. onResume and show compare it with MainActivity's current
     * value.
     */
    private String hotelNo;
    /**
     * The module key that the no-argument hasPermission checks. Subclasses can reassign it.
     */
    protected String modules = "appRevenue";

    protected IntentFilter filter;

    private MyBroadReceiver myBroadReceiver;

    private class MyBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.HOTEL_CHANGE_ACTION.equals(intent.getAction())) {
                hotelNo = getHotelNo();
                hotelChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = new IntentFilter();
        myBroadReceiver = new MyBroadReceiver();
        filter.addAction(MainActivity.HOTEL_CHANGE_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active while
        // the fragment is hidden or stopped. The host activity must be a MainActivity, because
        // getHotelNo casts to it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myBroadReceiver, filter);
        hotelNo = getHotelNo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myBroadReceiver);
    }

    protected String getHotelNo() {
        return ((MainActivity) getActivity()).getHotelNo();
    }

    protected String getHotelName() {
        return ((MainActivity) getActivity()).getHotelName();
    }


    protected boolean hasPermission() {
        return hasPermission(modules);
    }

    /**
     * Only the first entry whose no equals the current hotel decides the result. It returns true
     * only when that entry's modules contain the key, for example ["appRevenue"] with the key
     * "appRevenue". A null list, no matching entry, or an empty module list gives false.
     */
    protected boolean hasPermission(String modules) {
        boolean hasPermission = false;
        ArrayList<HotelPermissionData> list = UserInfo.getHotelList(getActivity());
        if (list != null) {
            for (HotelPermissionData item : list) {
                if (item.no.equals(getHotelNo())) {
                    ArrayList<String> models = item.modules;
                    if (models == null || models.size() == 0) {
                        return false;
                    }
                    for (String module : models) {
                        if (module.equals(modules)) {
                            return true;
                        }
                    }
                    break;
                }
            }
        }

        return hasPermission;
    }

    //酒店切换时回调
    protected void hotelChanged() {

    }

    public void beginHotelChange() {
        // The isAdded check ensures there is a host activity for getHotelNo to cast.
        if (isAdded()) {
            hotelNo = getHotelNo();
            hotelChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String currNo = getHotelNo();
        // Nothing happens while either number is empty, and hotelNo then keeps its old value.
        if (!TextUtils.isEmpty(hotelNo) && !TextUtils.isEmpty(currNo)) {
            if (!hotelNo.equals(currNo)) {
                hotelNo = currNo;
                hotelChanged();
            }
        }
    }

    @Override
    protected void show() {
        super.show();
        String currNo = getHotelNo();
        if (!TextUtils.isEmpty(hotelNo) && !TextUtils.isEmpty(currNo)) {
            if (!hotelNo.equals(currNo)) {
                hotelNo = currNo;
                hotelChanged();
            }
        }
    }

    public boolean hasMenu() {
        return false;
    }

}
