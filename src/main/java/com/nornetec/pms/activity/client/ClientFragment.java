/*
 * Shows the hotel's guest lists in three modes chosen by the top buttons (order status 1, 2 and
 * 3). Modes 1 and 2 use a paged pull-to-refresh list, and mode 3 uses a tab strip over a ViewPager
 * of ClientListFragment pages. Every load goes through getData, which sends a CUSTOMER_LIST
 * request built from the shared customerParam. Callers set customerParam.pageNum first, and
 * onSuccess uses it to decide whether to replace or append rows and whether more pages remain. The
 * same success handler rebuilds pageList, which supplies the tab titles and sets the pager's page
 * count. Page switches and hotel changes are announced through local broadcasts.
 */
package com.nornetec.pms.activity.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.BaseMainFragment;
import com.nornetec.pms.model.data.CustomerItemData;
import com.nornetec.pms.model.param.CustomerParam;
import com.nornetec.pms.model.result.CustomerListResult;
import com.nornetec.pms.utils.OperationLogs;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.PagerSlidingTabStrip;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListView;
import com.nornetec.pms.view.pulltorefresh.PullToRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientFragment extends BaseMainFragment {
	private View mainView;

	@Find(R.id.ll_room_charge)
	private LinearLayout mRoomCharge;
	@Find(R.id.customer_tab)
	private PagerSlidingTabStrip customerTab;
	@Find(R.id.customer_swipe_layout)
	private PullToRefreshListView refreshLayout;
	@Find(R.id.customer_living_pager)
	private ViewPager customerLivingPager;
	@Find(R.id.tv_total_price)
	private TextView mTotalPrice;
	@Find(R.id.tv_average_price)
	private TextView mAveragePrice;
	@Find(R.id.tv_average_price_name)
	private TextView mAveragePriceName;
	@Find(R.id.tv_room_charge)
	private TextView mTvRoomCharge;
	@Find(R.id.tv_room_day)
	private TextView mRoomDay;
	@Find(R.id.tv_room_day_num)
	private TextView mRoomDayNum;
	@Find(R.id.tv_today_comming)
	private TextView mTodayComming;
	@Find(R.id.tv_live_customer)
	private TextView mLiveCustomer;
	@Find(R.id.tv_today_living)
	private TextView mTodayLiving;
	@Find(R.id.ll_load_layout)
	private LinearLayout mLlloadLayout;

	@Find(R.id.ll_error)
	private View errorView;
	@Find(R.id.ll_loading)
	private View loadView;
	@Find(R.id.view_line)
	private View viewLine;
	@Find(R.id.view_line_top)
	private View viewLineTop;

	@Find(R.id.permission_layout)
	private FrameLayout permissionLayout;// 无权限时显示的页面

	/**
	 * Request parameters reused for every list request. Only pageNum is changed by the paging and
	 * button code; getData refills the other fields each time.
	 */
	private CustomerParam customerParam;
	private CustomerListResult customerListResult;
	/**
	 * Order status sent with each request: 1, 2 or 3 for the tv_today_comming, tv_live_customer
	 * and tv_today_living buttons. It is also handed to each pager page, and onSuccess uses it to
	 * decide whether the tab strip shows.
	 */
	private int mOrderStatusNo = 1;// 默认加载预抵客人列表
	private MyPagerAdapter myPagerAdapter;
	public ArrayList<CustomerItemData> clientList;
	private ClientAdapter adapter;
	private ViewStateHelper viewStateHelperInside;
	/**
	 * Passed to the list adapter with each page of rows. The tv_today_living branch does not
	 * change it.
	 */
	private int choose = 0; // 0 代表预抵，1 代表在住
	/**
	 * Tab titles. Its size is the pager's page count, so there are no pages until the first
	 * successful list response fills it.
	 */
	private ArrayList<String> pageList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_layout_client, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		modules = "appGuest";
		viewStateHelperInside = new ViewStateHelper(mLlloadLayout, errorView,
				loadView);
		// STATE_LOADING is set before every request in this class, STATE_SUCCESS on success and
		// STATE_ERROR on any failure callback.
		viewStateHelperInside.setState(ViewStateHelper.STATE_LOADING);
		customerParam = new CustomerParam();
		MyClickListenner clickListenner = new MyClickListenner();
		mTodayComming.setOnClickListener(clickListenner);
		mLiveCustomer.setOnClickListener(clickListenner);
		mTodayLiving.setOnClickListener(clickListenner);
		customerLivingPager.setOffscreenPageLimit(1);
		pageList = new ArrayList<String>();
		refreshLayout.setPullToRefreshListener(new PullToRefreshListener() {
			@Override
			public void onRefresh() {
				customerParam.pageNum = "1";
				getData();
			}

			@Override
			public void onLoadMore() {
				// Turns "2" into "3". pageNum must already hold a decimal number or parseInt
				// throws; onSuccess sees a page other than "1" and appends the rows.
				customerParam.pageNum = ""
						+ (Integer.parseInt(customerParam.pageNum) + 1);
				getData();
			}
		});
		adapter = new ClientAdapter(getActivity());
		refreshLayout.setAdapter(adapter);
		customerTab.setShouldExpand(true);
		// Static flag shared with ClientListFragment, cleared each time this fragment is set up.
		ClientListFragment.hasFirstLoad = false;
		// Uses the child fragment manager, so the pager's pages are held by this fragment rather
		// than by the activity.
		myPagerAdapter = new MyPagerAdapter(this, getChildFragmentManager());
		clientList = new ArrayList<CustomerItemData>();
		customerLivingPager.setAdapter(myPagerAdapter);
		// Each page selection broadcasts the selected position under
		// com.nornetec.pms.client.selected to any local receiver registered for that action.
		customerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getHotelNo();
				Intent intent = new Intent();
				intent.setAction("com.nornetec.pms.client.selected");
				intent.putExtra("position", position);
				LocalBroadcastManager.getInstance(getActivity())
						.sendBroadcast(intent);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		customerTab.setViewPager(customerLivingPager);
		// Without permission no request is sent and permissionLayout is shown; hotelChanged is
		// where it can be hidden again.
		if (hasPermission()) {
			getData();
		} else {
			permissionLayout.setVisibility(View.VISIBLE);
		}
		refreshLayout.setOnItemClickListener(new ListOnItemClickListener());
		// Retries with the current customerParam, so a failed load-more asks for the same page
		// number again.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewStateHelperInside.setState(ViewStateHelper.STATE_LOADING);
				getData();
			}
		});
	}

	/**
	 * Makes getHotelNo callable by anything holding this fragment; getItem hands this fragment to
	 * each ClientListFragment page.
	 */
	public String getMyHotelNo() {
		return getHotelNo();
	}

	@Override
	protected void hotelChanged() {
		super.hotelChanged();
		if (hasPermission()) {
			viewStateHelperInside.setState(ViewStateHelper.STATE_LOADING);
			permissionLayout.setVisibility(View.GONE);
			customerParam.pageNum = "1";
			getData();
			Intent intent = new Intent();
			intent.setAction("com.nornetec.pms.refresh.client.selected");
			LocalBroadcastManager.getInstance(getActivity())
					.sendBroadcast(intent);
		} else {
			permissionLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据选择的页签传递orderStatusNo给后台，请求客人列表
	 */
	public void getData() {
		// pageNum is not set here, so every caller sets it first. settleStatusCode is always 0
		// from this fragment. The CUSTOMER_LIST cases of onSuccess and the failure handlers below
		// react to this request.
		customerParam.hotelNo = getHotelNo();
		customerParam.orderStatusNo = mOrderStatusNo;
		customerParam.settleStatusCode = 0;
		RequestServer.request(customerParam, ServiceMap.CUSTOMER_LIST, getActivity(),
				callback);
	}

	/**
	 * 初始化顶部按钮的背景色和字体色
	 */
	public void initButtonStatus() {
		// Called before a button applies its pressed style, so only the tapped button ends up
		// highlighted.
		mTodayComming.setBackgroundResource(R.drawable.left_radius_theme_stroke_white_bg_normal);
		mLiveCustomer.setBackgroundResource(R.drawable.middle_theme_stroke_white_bg_normal);
		mTodayLiving.setBackgroundResource(R.drawable.right_radius_theme_stroke_white_bg_normal);
		mTodayComming.setTextColor(getResources().getColor(R.color.theme_color_7));
		mLiveCustomer.setTextColor(getResources().getColor(R.color.theme_color_7));
		mTodayLiving.setTextColor(getResources().getColor(R.color.theme_color_7));
	}

	@Override
	public void onFinish(IServiceMap serviceMap) {
		super.onFinish(serviceMap);
	}

	/**
	 * 设置页签列表和房间数量,刷新页签
	 * 
	 * @param pageTitles
	 * @param roomCount
	 */
	public void setData(ArrayList<String> pageTitles, String roomCount) {
		// Keeps the caller's list object rather than a copy, so the next CUSTOMER_LIST success
		// clears and refills that same object.
		pageList = pageTitles;
		mRoomDayNum.setText(roomCount);
		myPagerAdapter.notifyDataSetChanged();
		customerTab.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(IServiceMap serviceMap, RequestResult result) {
		super.onSuccess(serviceMap, result);
		switch ((ServiceMap) serviceMap) {
		case CUSTOMER_LIST:
			// Rebuilds the three titles in place, each with its count or 0 when the count is null.
			// For example, orderCount "12" gives "全部(12)".
			if (pageList.size() > 0) {
				pageList.clear();
			}
			customerListResult = (CustomerListResult) result;
			mRoomDayNum.setText(customerListResult.roomCount);
			// Empty or null income shows ￥0.00 without calling QTools.formatMonty.
			if (!TextUtils.isEmpty(customerListResult.income)) {
				mTotalPrice.setText("￥"
						+ QTools.formatMonty(customerListResult.income));
			} else {
				mTotalPrice.setText("￥0.00");
			}
			mAveragePrice.setText("￥"
					+ QTools.formatMonty(customerListResult.roomPrice));
			if (customerListResult.orderCount == null) {
				pageList.add("全部(0)");
			} else {
				pageList.add("全部(" + customerListResult.orderCount + ")");
			}
			if (customerListResult.settleCount == null) {
				pageList.add("已结(0)");
			} else {
				pageList.add("已结(" + customerListResult.settleCount + ")");
			}
			if (customerListResult.hangCount == null) {
				pageList.add("挂账(0)");
			} else {
				pageList.add("挂账(" + customerListResult.hangCount + ")");
			}
			// Both notifies are needed: the pager re-reads its count and titles from pageList, and
			// the tab strip redraws its titles.
			myPagerAdapter.notifyDataSetChanged();
			customerTab.notifyDataSetChanged();
			if (customerListResult.roomOrders.size() == 0) {
				viewLineTop.setVisibility(View.GONE);
			} else {
				viewLineTop.setVisibility(View.VISIBLE);
			}
			// Page 1 replaces the adapter's rows, and any later page appends them after the rows
			// already shown.
			if ("1".equals(customerParam.pageNum)) {
				adapter.setData(customerListResult.roomOrders, choose);
			} else {
				adapter.addData(customerListResult.roomOrders, choose);
			}
			// Load-more stays on while roomCount exceeds pageSize × pageNum. With 45 rooms and a
			// pageSize of 20, page 2 covers 40, so it stays on; page 3 covers 60, so it turns off.
			// A non-empty roomCount must be numeric or parseInt throws.
			if (!TextUtils.isEmpty(customerListResult.roomCount)) {
				if (Integer.parseInt(customerListResult.roomCount) > Integer
						.parseInt(customerParam.pageSize)
						* Integer.parseInt(customerParam.pageNum)) {
					refreshLayout.setCanLoadMore(true);
				} else {
					refreshLayout.setCanLoadMore(false);
				}
			} else {
				refreshLayout.setCanLoadMore(false);
			}
			// Ends the pull or load-more animation. The failure handlers below do not call it.
			refreshLayout.setToDefault();
			viewStateHelperInside.setState(ViewStateHelper.STATE_SUCCESS);
			// Mode 3 shows the tab strip and pager in place of the list, which the tv_today_living
			// click hides.
			if (mOrderStatusNo == 3) {
				customerLivingPager.setVisibility(View.VISIBLE);
				customerTab.setVisibility(View.VISIBLE);
			} else {
				customerLivingPager.setVisibility(View.GONE);
				customerTab.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onNetError(IServiceMap serviceMap) {
		super.onNetError(serviceMap);
		switch ((ServiceMap) serviceMap) {
		case CUSTOMER_LIST:
			// Every failure path for the list request ends in the same STATE_ERROR; tapping errorView
			// then retries.
			viewStateHelperInside.setState(ViewStateHelper.STATE_ERROR);
			break;
		}
	}

	@Override
	public void onError(IServiceMap serviceMap) {
		super.onError(serviceMap);
		switch ((ServiceMap) serviceMap) {
		case CUSTOMER_LIST:
			viewStateHelperInside.setState(ViewStateHelper.STATE_ERROR);
			break;
		}
	}

	@Override
	public void onRequestFailure(IServiceMap serviceMap) {
		super.onRequestFailure(serviceMap);
		switch ((ServiceMap) serviceMap) {
		case CUSTOMER_LIST:
			viewStateHelperInside.setState(ViewStateHelper.STATE_ERROR);
			break;
		}
	}

	@Override
	public void onResponseFailure(IServiceMap serviceMap, String code,
			String message) {
		super.onResponseFailure(serviceMap, code, message);
		switch ((ServiceMap) serviceMap) {
		case CUSTOMER_LIST:
			viewStateHelperInside.setState(ViewStateHelper.STATE_ERROR);
			break;
		}
	}

	/**
	 * Opens ClientDetailActivity for the tapped row, passing the current hotel number and that
	 * row's stayNo. The click position is used directly as the adapter index.
	 */
	public class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			Intent intent = new Intent(getActivity(),
					ClientDetailActivity.class);
			intent.putExtra("hotelNo", getHotelNo());
			intent.putExtra("stayNo",
					adapter.getItem(position).stayNo);
			startActivity(intent);
		}
	}

	/**
	 * FragmentStatePagerAdapter recreates pages as needed, and each new page gets the order status
	 * current when it is created.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		ClientFragment mClientFragment;

		public MyPagerAdapter(ClientFragment clientFragment, FragmentManager fm) {
			super(fm);
			mClientFragment = clientFragment;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page receives this fragment, the current mOrderStatusNo and its own tab
			// position.
			ClientListFragment clientListFragment = new ClientListFragment();
			clientListFragment.setData(mClientFragment, mOrderStatusNo,
					position);
			return clientListFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageList.get(position);
		}

		@Override
		public int getCount() {
			// Returns 0 until pageList is filled, so the pager has no pages before the first
			// success.
			return pageList.size();
		}

	}

	/**
	 * Handles the three top buttons. Each branch resets paging, restyles the buttons, sets
	 * mOrderStatusNo and reloads, and the click is then logged with a Type entry for the chosen
	 * mode.
	 */
	public class MyClickListenner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Set before the switch so every mode change restarts at page 1 and onSuccess replaces
			// the rows instead of appending.
			customerParam.pageNum = "1";
			switch (v.getId()) {
			case R.id.tv_today_comming:
				choose = 0;
				viewStateHelperInside.setState(ViewStateHelper.STATE_LOADING);
				map.put("Type", "今日预达");
				initButtonStatus();
				mOrderStatusNo = 1;
				mRoomDay.setText("预抵房间（间）");
				mTodayComming
						.setBackgroundResource(R.drawable.left_radius_theme_stroke_white_bg_press);
				mTodayComming.setTextColor(getResources().getColor(
						R.color.theme_color_4));
				mRoomCharge.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				getData();
				break;
			case R.id.tv_live_customer:
				choose = 1;
				viewStateHelperInside.setState(ViewStateHelper.STATE_LOADING);
				map.put("Type", "在住客人");
				initButtonStatus();
				mOrderStatusNo = 2;
				mRoomDay.setText("在住房间（间）");
				mTvRoomCharge.setText("预计房费收入 ");
				mAveragePriceName.setText("预计平均房价 ");
				mLiveCustomer
						.setBackgroundResource(R.drawable.middle_theme_stroke_white_bg_press);
				mLiveCustomer.setTextColor(getResources().getColor(
						R.color.theme_color_4));
				mRoomCharge.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.VISIBLE);
				getData();
				break;
			// Hides the list; the pager and tab strip appear once onSuccess sees mode 3. The
			// broadcast below also sends the sub-tab pages back to page 1.
			case R.id.tv_today_living:
				viewStateHelperInside.setState(ViewStateHelper.STATE_LOADING);
				map.put("Type", "今日离店");
				initButtonStatus();
				mOrderStatusNo = 3;
				mRoomDay.setText("离店房间（间）");
				mRoomCharge.setVisibility(View.GONE);
				mTodayLiving
						.setBackgroundResource(R.drawable.right_radius_theme_stroke_white_bg_press);
				mTodayLiving.setTextColor(getResources().getColor(
						R.color.theme_color_4));
				mRoomCharge.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				getData();
				// the sub-tab pages start again from page 1 too
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent("com.nornetec.pms.refresh.client.selected"));
				break;
			}
			// Runs for every click. The map holds one Type entry, because this listener is
			// attached only to the three buttons handled above.
			OperationLogs.addLog(getActivity(),
					OperationLogs.SwitchGuestInformation, map);
		}
	}
}
