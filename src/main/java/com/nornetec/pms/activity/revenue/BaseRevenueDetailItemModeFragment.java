/*
 * Base for revenue detail pages. It holds the settings a pager gives each page (hotel number, key,
 * title, minimum height and page index) and listens for page-selection broadcasts. Each instance
 * registers a local receiver for "com.nornetec.revenue.selected" in onActivityCreated and
 * unregisters it in onDestroy. On every broadcast it calls doneBroadCast with true only when the
 * selected page equals this page's own index. refreshData and doneBroadCast are empty here and act
 * as hooks for subclasses.
 */
package com.nornetec.pms.activity.revenue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.nornetec.pms.base.BaseFragment;

public class BaseRevenueDetailItemModeFragment extends BaseFragment{
	protected String title;
	protected String hotelNo;
	protected String key;
	/**
	 * Static, so one flag is shared by every instance; RevenueDetailActivity sets it back to true
	 * each time it is created.
	 */
	public static boolean loadDataBegin = true;
	protected int minHeight;
	/**
	 * The detail item fragment this page is linked to, set through setItmeFragment.
	 */
	protected RevenueDetailItemFragment itemFragment;
	
	public void setHotelNo(String hotelNo){
		this.hotelNo = hotelNo;
	}
	
	public String getHotelNo(){
		return hotelNo;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public String getKey(){
		return key;
	}
	
	public void setItmeFragment(RevenueDetailItemFragment item){
		itemFragment = item;
	}
	
	protected void refreshData(){
		
	}
	
	/**
	 * 固定数据区域的最小高度
	 * @param height 最小高度
	 */
	public void setMinHeight(int height){
		minHeight = height;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		super.onActivityCreated(saveInstanceState);
		// The filter matches the action sent by RevenueDetailActivity whenever a page is selected.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nornetec.revenue.selected");
		myBroadCast = new MyBroadCast();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myBroadCast, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myBroadCast);
	}
	
	/**
	 * Created in onActivityCreated; the same instance must be passed to unregisterReceiver in
	 * onDestroy.
	 */
	private MyBroadCast myBroadCast;
	
	private int position = 0;
	private int startPosition = 0;
	/**
	 * position is this page's index in the pager and is compared with the index carried by each
	 * selection broadcast.
	 */
	public void setPosition(int position,int startPosition){
		this.startPosition = startPosition;
		this.position = position;
	}
	protected void doneBroadCast(boolean needRefreshData){
		
	}
	
	private class MyBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.nornetec.revenue.selected".equals(intent.getAction())){
				// A broadcast without "position" counts as page 0. For example, selecting page 2
				// calls doneBroadCast(true) on the page-2 fragment and doneBroadCast(false) on
				// every other registered page.
				int page = intent.getIntExtra("position", 0);
				doneBroadCast(page == position);
			}
		}
		
	}
}
