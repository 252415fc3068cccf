/*
 * Shows one swipeable page for each RevenueItemData passed in the launching intent, with the tab
 * titles in the toolbar, and opens on the item whose key matches the intent's "key". Each page is
 * a RevenueDetailItemFragment set up with the hotel number, its item's key and title, and its
 * index. When the user selects a page, a local broadcast carries that index, so every live page
 * fragment learns whether it is now the selected one.
 */
package com.nornetec.pms.activity.revenue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.RevenueItemData;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class RevenueDetailActivity extends QBaseActivity {

	@Find(R.id.revenue_detail_pager)
	private ViewPager viewPager;
	private PagerSlidingTabStrip pagerTab;
	private MyPagerAdapter adapter;
	private ArrayList<RevenueItemData>list;
	private String hotelNo;
	private int startPage = 0;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Resets the flag shared by all detail pages each time this screen is created.
		BaseRevenueDetailItemModeFragment.loadDataBegin = true;
		setContentView(R.layout.activity_layout_revenue_detail);
		hotelNo = getIntent().getStringExtra("hotelNo");
		// The intent must carry "list"; getCount and the key search below read it without a null
		// check.
		list = getIntent().getParcelableArrayListExtra("list");
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.toolsbar_tab, null);
		pagerTab = (PagerSlidingTabStrip) layout.findViewById(R.id.toolbar_tab);
		pagerTab.setTabPaddingLeftRight(QTools.dip2px(this, 10));
		pagerTab.setNeedAnim(false);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		pagerTab.setViewPager(viewPager);
		Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
		addToolsBarView(layout, params);
		setToolBarColor(getResources().getColor(R.color.theme_color_4));
		String key = getIntent().getStringExtra("key");
		// startPage counts the items before the first one with a matching key. For keys A, B, C
		// and key "B" it ends at 1; with no match it ends at list.size().
		for(RevenueItemData item : list){
			if(item.key.equals(key)){
				break;
			}else{
				startPage++;
			}
		}
		// The selection listener is attached only after this initial jump.
		viewPager.setCurrentItem(startPage);
		pagerTab.notifyDataSetChanged();
		pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				Intent intent = new Intent();
				intent.setAction("com.nornetec.revenue.selected");
				intent.putExtra("position", position);
				// Sent through LocalBroadcastManager, so only receivers in this app, such as the
				// page fragments' receivers, get the index.
				LocalBroadcastManager.getInstance(RevenueDetailActivity.this).sendBroadcast(intent);
			}});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * FragmentStatePagerAdapter builds pages through getItem and may rebuild them after they go
	 * off screen, so getItem applies all of a page's settings each time it creates a fragment.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return super.isViewFromObject(view, object);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			RevenueDetailItemFragment fragment = new RevenueDetailItemFragment();
			// Every page receives the same startPage along with its own index.
			fragment.setPosition(position,startPage);
			fragment.setHotelNo(hotelNo);
			fragment.setKey(list.get(position).key);
			fragment.setTitle(list.get(position).title);
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles come from the same list entry as the page's title, so the tab and the
			// page always match.
			return list.get(position).title;
		}
		
	}
}
