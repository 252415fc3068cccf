/*
 * Hosts the room-status screen: a tab strip and pager with one RoomStatusItemFragment per
 * room-status group from the ROOM_STATUS request, an occupancy line, and pull-to-refresh.
 * onActivityCreated wires the views and, when the permission check passes, starts the request; the
 * ROOM_STATUS success case stores the result, which the pager adapter then reads for its page
 * count, titles and tab colors. roomStatusResult is the state shared by the adapter, the tab views
 * and the refresh methods, and it stays null until the first success. Sort-type changes, tab
 * switches and hotel changes are announced by local broadcasts.
 */
package com.nornetec.pms.activity.roomstatus;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Nornetec.dataStore.DataStore;
import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.activity.roomstatus.forwards.ForwardsRoomStatusActivity;
import com.nornetec.pms.base.BaseMainFragment;
import com.nornetec.pms.model.data.HotelPermissionData;
import com.nornetec.pms.model.param.RoomStatusParam;
import com.nornetec.pms.model.result.RoomStatusResult;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.OperationLogs;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.PagerSlidingTabStrip;
import com.nornetec.pms.view.QSwipeRefreshLayout;
import com.nornetec.pms.view.RoomStatusDispatchLayout;
import com.nornetec.pms.view.SelfCoordinatorLayout;
import com.nornetec.pms.view.SelfViewPager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 房态Fragment
 */
public class RoomStatusFragment extends BaseMainFragment {


    @Find(R.id.roomstatus_main_layout)
    private QSwipeRefreshLayout swipeRefreshLayout;

    @Find(R.id.ll_error)
    private View errorView;

    @Find(R.id.ll_loading)
    private View loadView;

    @Find(R.id.load_error_text)
    private TextView errorText;

    @Find(R.id.dispatch_layout)
    private RoomStatusDispatchLayout dispatchLayout;

    @Find(R.id.coordinator_layout)
    private SelfCoordinatorLayout coordinatorLayout;

    @Find(R.id.roomstatus_tabstrip)
    private PagerSlidingTabStrip tabStrip;

    @Find(R.id.roomstatus_viewpager)
    private SelfViewPager viewPager;

    /**
     * Bound to the same view id as swipeRefreshLayout, and passed to ViewStateHelper as its main
     * view alongside the error and loading views.
     */
    @Find(R.id.roomstatus_main_layout)
    private View mainLayout;

    @Find(R.id.occupancy_text)
    private TextView occupancyText;

    @Find(R.id.permission_layout)
    private FrameLayout permissionLayout;

    /**
     * Null until the first ROOM_STATUS success; getCount returns 0 while it or its list is null,
     * so no pages or tabs exist before then.
     */
    private RoomStatusResult roomStatusResult;
    public MyPagerAdapter adapter;
    private ViewStateHelper viewStateHelper;

    /**
     * Filled on each pre-draw pass with the occupancy text's window x and y; index 1, the y, is
     * compared against beginY.
     */
    private int[] location;

    private LayoutInflater inflater;

    /**
     * Sent as groupType in each ROOM_STATUS request; loaded from the stored roomStatusType string
     * and updated in show when that stored value changes.
     */
    private int searchType = 0;

    /**
     * Window y of the occupancy text at its first positive reading; -1 means not yet recorded.
     */
    private int beginY = -1;

    /**
     * Mirrors the stored roomStatusNotice flag; once true, the sort hint dialog is not shown
     * again.
     */
    private boolean hasNoticShow = false;

    /**
     * The pager adapter and tab strip are attached before getData runs, so the success case can
     * notify them; the listeners are added afterwards.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty stored type falls back to "0" so the parse below gets a number.
        String type = DataStore.getInstance(getContext()).getStringData("roomStatusType", "0");
        if (TextUtils.isEmpty(type))
            type = "0";

        dispatchLayout.setRefreshLayout(swipeRefreshLayout);
        dispatchLayout.setCoordinatorLayout(coordinatorLayout);

        hasNoticShow = DataStore.getInstance(getContext()).getBooleanData("roomStatusNotice", false);

        searchType = Integer.parseInt(type);
        viewStateHelper = new ViewStateHelper(mainLayout, errorView, loadView);
        // Loading is set before each request, success on success and error on failure.
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
        viewPager.setOffscreenPageLimit(1);  //绘制的页面数
        tabStrip.setShouldExpand(true);
        tabStrip.setTabPaddingLeftRight(QTools.dip2px(getActivity(), 15));
        // getChildFragmentManager keeps the item fragments nested in this fragment's lifecycle.
        adapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        // Without permission no request is sent and the permission layout is shown instead;
        // onCreateOptionsMenu likewise leaves the menu empty.
        if (hasPermission()) {
            getData(null);
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
        }

        location = new int[2];

        // Before each draw, decides whether pull-to-refresh may start: only when the occupancy
        // text is at or below its resting y and the current page's list is scrolled to the top. A
        // null current page counts as not at the top, so refresh stays off.
        occupancyText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                occupancyText.getLocationInWindow(location);
                RoomStatusItemFragment fragment = adapter.getCurrentFragment();
                boolean firstItem = false;   //平铺view是否是第一个条目
                if (fragment != null) {
                    int itemScrollY = fragment.getItemScrolly();
                    if (itemScrollY == 0) {
                        firstItem = true;
                    }
                }

                // beginY is captured once, at the first positive y, and used as the resting
                // position before any scroll.
                if (location[1] > 0 && beginY == -1) {
                    beginY = location[1];
                }
                // E.g. beginY 300 and current y 180: the header has scrolled up, so refresh is
                // off; at y 300 refresh is on only if the current page reports scroll 0.
                if (location[1] < beginY) {
                    swipeRefreshLayout.setCanRefresh(false);
                } else {
                    swipeRefreshLayout.setCanRefresh(firstItem);
                }

                return true;
            }
        });

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.switch_refresh_layout_color));
        // Pull-to-refresh reloads only the current page through its own getData; the tab list and
        // counts are not requested again here, and with no current page nothing starts.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (adapter.getCurrentFragment() != null)
                    adapter.getCurrentFragment().getData();
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                dispatchLayout.setFragment(adapter.getCurrentFragment());

                // The logged Type is the page title, i.e. name plus count, e.g. "Vacant" and 12
                // give "Vacant12".
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Type", adapter.getPageTitle(position).toString());
                OperationLogs.addLog(getActivity(), OperationLogs.RoomStatusSwitch, hashMap);

                // Announces the selected index locally under com.nornetec.pms.sort.selected.
                Intent intent = new Intent();
                intent.setAction("com.nornetec.pms.sort.selected");
                intent.putExtra("position", position);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tapping the error view retries the whole ROOM_STATUS request, showing the loading state
        // first.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData(null);
            }
        });
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Re-reads the stored sort type each time show runs; if it differs, searchType is updated and
     * a sort.changed broadcast carries the current page index. No ROOM_STATUS request is sent
     * here, so the new groupType applies from the next getData.
     */
    @Override
    protected void show() {
        super.show();
        int type = Integer.parseInt(DataStore.getInstance(getContext()).getStringData("roomStatusType", "0"));
        if (type != searchType) {
            searchType = type;

            Intent intent = new Intent();
            intent.putExtra("position", viewPager.getCurrentItem());
            intent.setAction("com.nornetec.pms.sort.changed");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With permission: hide the permission layout, show loading, broadcast hotelChanged with the
     * current index and hotel number, then request room status again. Without it, the permission
     * layout is shown and no request is sent.
     */
    @Override
    protected void hotelChanged() {
        super.hotelChanged();
        if (hasPermission()) {
            permissionLayout.setVisibility(View.GONE);
            viewStateHelper.setState(ViewStateHelper.STATE_LOADING);

            Intent intent = new Intent();
            intent.setAction("com.nornetec.pms.sort.hotelChanged");
            intent.putExtra("position", viewPager.getCurrentItem());
            intent.putExtra("hotelNo", getHotelNo());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            getData(null);
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The inflater is kept because the pager adapter's getTabItemView builds tab views with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        modules = "appRoom";
        return inflater.inflate(R.layout.fragment_layout_room_status, null);
    }

    /**
     * Builds the ROOM_STATUS request from the current hotel number, the given status code and
     * searchType as a decimal string, e.g. searchType 2 gives groupType "2". Every call shown
     * passes null for the code.
     */
    private void getData(String type) {
        RoomStatusParam param = new RoomStatusParam();
        param.hotelNo = getHotelNo();
        param.roomStatusCode = type;
        param.groupType = searchType + "";
        RequestServer.request(param, ServiceMap.ROOM_STATUS, getActivity(), callback);
    }

        /**
         * Ends the spinner, installs a new result, then updates tab text through justDataChange
         * and the occupancy line. Unlike refreshData it does not notify the pager adapter, so the
         * page count is not rebuilt; result must be non-null.
         */
        public void setRefreshDone(RoomStatusResult result) {
            swipeRefreshLayout.setRefreshing(false);
            this.roomStatusResult = result;
            tabStrip.justDataChange();
            occupancyText.setText("您今天的预计出租率为" + roomStatusResult.occupancyRate);
        }

        /**
         * Spinner-only controls with no data change: this one hides the spinner, setBeginRefresh
         * shows it.
         */
        public void setRefreshDone() {
            swipeRefreshLayout.setRefreshing(false);
        }

        public void setBeginRefresh() {
            swipeRefreshLayout.setRefreshing(true);
        }


        /**
         * For ROOM_STATUS: clears the static RoomStatusItemFragment.hasFirstLoad flag, stops the
         * spinner, shows content, stores the result and rebuilds pages. Then the one-time notices:
         * the first success shows the sort hint and the forward notice waits until that hint is
         * dismissed; later successes show the forward notice at once if its stored flag, default
         * true, is still set.
         */
        @Override
        public void onSuccess(IServiceMap serviceMap, RequestResult result) {
            super.onSuccess(serviceMap, result);
            switch ((ServiceMap) serviceMap) {
                case ROOM_STATUS:
                    RoomStatusItemFragment.hasFirstLoad = false;
                    swipeRefreshLayout.setRefreshing(false);
                    viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                    roomStatusResult = (RoomStatusResult) result;
                    refreshData();
                    if (!hasNoticShow) {
                        hasNoticShow = true;
                        // Saved before the dialog appears, so the hint is not repeated even if the
                        // app closes while it is open.
                        DataStore.getInstance(getContext()).saveBooleanData("roomStatusNotice", true);

                        AlertDialog dialog = DialogUtils.createMessageDialog(getContext(), "提示", "如果您需要调整房态排序，请到“我的>房态排序”中修改",
                                "知道了",
                                null);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Checked only when the hint is dismissed, so the forward notice
                                // follows the hint instead of overlapping it; the flag is cleared
                                // once it is shown.
                                if (DataStore.getInstance(getActivity()).getBooleanData("forward_notice", true)) {
                                    RoomStatusFirstNoticeDialog noticeDialog = new RoomStatusFirstNoticeDialog();
                                    noticeDialog.show(getChildFragmentManager(), "forwardNotice");
                                    DataStore.getInstance(getActivity()).saveBooleanData("forward_notice", false);
                                }
                            }
                        });
                        return;
                    } else {
                        if (DataStore.getInstance(getActivity()).getBooleanData("forward_notice", true)) {
                            RoomStatusFirstNoticeDialog dialog = new RoomStatusFirstNoticeDialog();
                            dialog.show(getChildFragmentManager(), "forwardNotice");
                            DataStore.getInstance(getActivity()).saveBooleanData("forward_notice", false);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onStart(IServiceMap serviceMap) {
            super.onStart(serviceMap);
        }

        @Override
        public void onFinish(IServiceMap serviceMap) {
            super.onFinish(serviceMap);
        }

        /**
         * Network errors and request failures show the net_error text, onError shows the generic
         * error text, and onResponseFailure shows the server message; each switches to the error
         * view, whose tap retries.
         */
        @Override
        public void onNetError(IServiceMap serviceMap) {
            super.onNetError(serviceMap);
            switch ((ServiceMap) serviceMap) {
                case ROOM_STATUS:
                    viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                    errorText.setText(this.getResources().getString(R.string.net_error));
                    break;
            }
        }

        /**
         * The server message is shown as given; a null message leaves the error text empty.
         */
        @Override
        public void onResponseFailure(IServiceMap serviceMap, String errorCode, String errorMessage) {
            super.onResponseFailure(serviceMap, errorCode, errorMessage);
            switch ((ServiceMap) serviceMap) {
                case ROOM_STATUS:
                    viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                    errorText.setText(errorMessage);
                    break;
            }
        }

        @Override
        public void onError(IServiceMap serviceMap) {
            super.onError(serviceMap);
            switch ((ServiceMap) serviceMap) {
                case ROOM_STATUS:
                    viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                    errorText.setText(this.getResources().getString(R.string.error));
                    break;
            }
        }

        @Override
        public void onRequestFailure(IServiceMap serviceMap) {
            super.onRequestFailure(serviceMap);
            switch ((ServiceMap) serviceMap) {
                case ROOM_STATUS:
                    viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                    errorText.setText(this.getResources().getString(R.string.net_error));
                    break;
            }
        }

        /**
         * Requires roomStatusResult to be set. The adapter is notified before the tab strip so the
         * strip rebuilds from the new page list. getItemPosition is not overridden, so the default
         * keeps pages already created; the count and titles follow the new list.
         */
        private void refreshData() {
            occupancyText.setText("您今天的预计出租率为" + roomStatusResult.occupancyRate);
            adapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }

        /**
         * The forward item appears only with permission; onOptionsItemSelected checks again and
         * shows a toast if the check fails.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            if (hasPermission())
                inflater.inflate(R.menu.menu_room_status, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.menu_forward) {
                //快速转发
                if (hasPermission()) {
                    // Opens ForwardsRoomStatusActivity with the user's hotel list as a parcelable
                    // list under "hotelList"; the item is consumed either way.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ForwardsRoomStatusActivity.class);
                    ArrayList<HotelPermissionData> data = UserInfo.getHotelList(getContext());
                    intent.putParcelableArrayListExtra("hotelList", data);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "您没有相关权限", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else
                return super.onOptionsItemSelected(item);
        }

        @Override
        public boolean hasMenu() {
            return true;
        }


        /**
         * Builds one RoomStatusItemFragment per entry of roomStatusResult.roomStatus and supplies
         * tab views and selection styling to PagerSlidingTabStrip. currentFragment follows
         * setPrimaryItem and is null until the pager picks its first primary page, so callers
         * check it.
         */
        private class MyPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.SelfTabProvider {

            RoomStatusItemFragment currentFragment;

            public RoomStatusItemFragment getCurrentFragment() {
                return currentFragment;
            }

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
                // Zero when the result or its list is missing, so the pager is empty before the
                // first success.
                return roomStatusResult !=null && roomStatusResult.roomStatus!=null ?roomStatusResult.roomStatus.size():0;
            }

            @Override
            public Fragment getItem(int position) {
                // Each page gets its index, name, status code and hotel number, plus a reference
                // back to this fragment; the page at position 0 becomes the dispatch target if
                // none is set yet.
                RoomStatusItemFragment fragment = new RoomStatusItemFragment();
                fragment.setPosition(position, roomStatusResult.roomStatus.get(position).name);
                fragment.setData(roomStatusResult.roomStatus.get(position).code, getHotelNo());
                fragment.setFragment(RoomStatusFragment.this);
                if (dispatchLayout.getFragment() == null && position == 0) {
                    dispatchLayout.setFragment(fragment);
                }

                return fragment;
            }


            @Override
            public CharSequence getPageTitle(int position) {
                return roomStatusResult.roomStatus.get(position).name + roomStatusResult.roomStatus.get(position).count;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Tracks the page the pager treats as current; the pre-draw, refresh and
                // page-change listeners read it.
                currentFragment = (RoomStatusItemFragment) object;
                super.setPrimaryItem(container, position, object);
            }

            /**
             * The text set first is replaced by name plus count. A missing or non-# color is
             * replaced by #3cb161 inside the result itself, so later reads see the fallback. The
             * current tab keeps its existing text color; the others get theme_color_3.
             */
            @Override
            public View getTabItemView(int position, View convertView) {
                View view;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.tab_item_layout, null);
                } else {
                    view = convertView;
                }
                TextView textView = (TextView) view.findViewById(R.id.tab_text);
                textView.setText(roomStatusResult.roomStatus.get(position).name);
                ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);


                textView.setText(roomStatusResult.roomStatus.get(position).name
                        + roomStatusResult.roomStatus.get(position).count);

                if (TextUtils.isEmpty(roomStatusResult.roomStatus.get(position).color)
                        || !roomStatusResult.roomStatus.get(position).color.startsWith("#")) {
                    //如果后台数据出错,那么就默认颜色为 3cb161
                    roomStatusResult.roomStatus.get(position).color = "#3cb161";
                }

                // 0x00RRGGBB - 0x01000000 wraps around to the opaque 0xFFRRGGBB
                int color = Integer.parseInt(roomStatusResult.roomStatus.get(position).color.substring(1), 16) -
                        16777216;
                if (position == viewPager.getCurrentItem()) {
                    // mutate gives this tab its own drawable state, so setting its color does not
                    // recolor other tabs built from shape_oval. The stroke is 1dp of black at
                    // alpha 0x33, about 20%.
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_oval).mutate();
                    drawable.setStroke(QTools.dip2px(getContext(), 1), 0x33000000);

                    drawable.setColor(color);
                    imageView.setImageDrawable(drawable);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.theme_color_3));
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_oval).mutate();
                    drawable.setStroke(QTools.dip2px(getContext(), 1), 0x33000000);

                    drawable.setColor(color);
                    imageView.setImageDrawable(drawable);
                }
                return view;
            }

            /**
             * Restyles every tab child for the selected position: the selected tab's text gets
             * theme_color_6, the rest get theme_color_3, and each icon gets an oval in its own
             * entry's color. Child i is matched to roomStatus entry i, so the strip's children
             * must line up with the list.
             */
            @Override
            public void tabSelect(int position, ViewGroup tabLayoutGroup) {
                int childNum = tabLayoutGroup.getChildCount();
                for (int i = 0; i < childNum; i++) {
                    TextView textView = (TextView) tabLayoutGroup.getChildAt(i).findViewById(R.id.tab_text);
                    ImageView iconView = (ImageView) tabLayoutGroup.getChildAt(i).findViewById(R.id.tab_icon);

                    if (TextUtils.isEmpty(roomStatusResult.roomStatus.get(position).color)
                            || !roomStatusResult.roomStatus.get(position).color.startsWith("#")) {
                        //如果后台数据出错,那么就默认颜色为 3cb161
                        roomStatusResult.roomStatus.get(position).color = "#3cb161";
                    }

                    // E.g. "#3cb161" parses to 3977569; minus 16777216 gives -12799647, the int
                    // value of opaque 0xFF3CB161.
                    int color = Integer.parseInt(roomStatusResult.roomStatus.get(i).color.substring(1), 16) -
                            16777216;

                    if (i == position) {
                        textView.setTextColor(getResources().getColor(R.color.theme_color_6));
                        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_oval).mutate();
                        drawable.setStroke(QTools.dip2px(getContext(), 1), 0x33000000);

                        drawable.setColor(color);
                        iconView.setImageDrawable(drawable);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.theme_color_3));
                        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_oval).mutate();
                        drawable.setStroke(QTools.dip2px(getContext(), 1), 0x33000000);

                        drawable.setColor(color);
                        iconView.setImageDrawable(drawable);
                    }
                }
            }
        }
    }
