/*
 * Hosts one revenue item's detail page and switches between a yesterday view and a seven-day view,
 * each a child fragment placed in detail_content_layout. onActivityCreated reads the item's key,
 * hotel number, title and position back from mBundle when the setters were not called. It then
 * wires swipe refresh and the two mode tabs, and waits for the first pre-draw to measure the space
 * a child may fill. That measurement becomes minHeight and triggers the first setData, and each
 * tab click calls setData again. A pull is forwarded to whichever child is current, and that child
 * calls setRefreshDone to stop the spinner.
 */
package com.nornetec.pms.activity.revenue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.BaseFragment;
import com.nornetec.pms.utils.OperationLogs;
import com.nornetec.pms.utils.QTools;

import java.util.HashMap;

public class RevenueDetailItemFragment extends BaseFragment {
    /**
     * Starts false, so the first setData shows the seven-day child; only the tab clicks change it.
     */
    private boolean yesterdayMode = false;
    /**
     * Each mode child is created once by setData and reused on every later switch, so it keeps the
     * minHeight it was created with.
     */
    private BaseRevenueDetailItemModeFragment yesterdayFragment;
    private BaseRevenueDetailItemModeFragment sevenDaysFragment;
    /**
     * The child last placed by setData; a pull reloads it, and a tab click sets its loadDataBegin
     * flag before the switch.
     */
    private BaseRevenueDetailItemModeFragment currentFragment;

    @Find(R.id.yesterday_mode_text)
    private TextView yesterdayModeText;

    @Find(R.id.seven_days_mode_text)
    private TextView sevenDaysModeText;
    private LayoutInflater inflater;

    @Find(R.id.detail_content_layout)
    private FrameLayout contentLayout;
    private String key;
    private String hotelNo;
    private String title;
    private int position = 0;
    /**
     * Stored only; setData passes it, together with position, to the current child.
     */
    private int startPage;

    public void setPosition(int pos, int startPage) {
        position = pos;
        this.startPage = startPage;
    }


    public void setHotelNo(String hotelNo) {
        this.hotelNo = hotelNo;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Find(R.id.title_layout)
    private View titleLayout;

    @Find(R.id.scrollView)
    private View scrollView;

    /**
     * Height in pixels that a child is told to fill. It is measured once in a pre-draw listener
     * and stays 0 until that listener runs.
     */
    private int minHeight;

    @Find(R.id.refresh_layout)
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager restores a page (after a rotation, say) without getItem, so its item comes
        // back from the state saved in onSaveInstanceState.
        if (key == null) {
            key = mBundle.getString("key");
            hotelNo = mBundle.getString("hotelNo");
            title = mBundle.getString("title");
            position = mBundle.getInt("position");
        }
        // A mode page restored with this page's state knows no item page; setData adds a new one.
        if (savedInstanceState != null) {
            // commitNow removes each restored child at once, so none is still attached when
            // setData replaces the content frame.
            for (Fragment child : getChildFragmentManager().getFragments()) {
                getChildFragmentManager().beginTransaction().remove(child).commitNow();
            }
        }
        // A pull only asks the current child to reload; the spinner keeps turning until that
        // child's request finishes and calls setRefreshDone.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (currentFragment != null)
                    currentFragment.refreshData();
            }
        });
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.switch_refresh_layout_color));
        inflater = getActivity().getLayoutInflater();
        MyClickListener clickListener = new MyClickListener();
        yesterdayModeText.setOnClickListener(clickListener);
        sevenDaysModeText.setOnClickListener(clickListener);
        // Only the "ReceivableMoney" key keeps the title bar, and its height is subtracted from the
        // space given to the child.
        if (key.equals("ReceivableMoney"))
            titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs once, because the listener removes itself before calling setData.
                    // Example: if the scroll view is 1200 px, the title bar is 100 px and dip2px
                    // turns 20 into 60, minHeight is 1200 - 100 - 60 = 1040.
                    int scrollHeight = scrollView.getHeight();
                    int titleHeight = titleLayout.getHeight();
                    titleLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    minHeight = scrollHeight - titleHeight - QTools.dip2px(getActivity(), 20);
                    setData();
                    return true;
                }
            });
        else {
            // The title bar is hidden here, so the child gets the whole scroll view height with no
            // margin subtracted.
            titleLayout.setVisibility(View.GONE);
            scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int scrollHeight = scrollView.getHeight();
                    scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                    minHeight = scrollHeight;
                    setData();
                    return true;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the item into mBundle, not into outState; onActivityCreated reads it back from
        // mBundle when key is null.
        mBundle.putString("key", key);
        mBundle.putString("hotelNo", hotelNo);
        mBundle.putString("title", title);
        mBundle.putInt("position", position);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.revenue_detail_item_layout, null);
    }

    /**
     * Each click gives the chosen tab the pressed background and theme_color_4 text. It logs the
     * switch under SwitchReceivablesTab with a Type label, then calls setData even if that tab was
     * already selected.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<String, String>();
            switch (v.getId()) {
                case R.id.yesterday_mode_text:
                    if (currentFragment != null) {
                        // Sets the flag on the child shown before this click; a child's
                        // onActivityCreated loads data when it finds the flag set.
                        currentFragment.loadDataBegin = true;
                    }
                    params.put("Type", "昨日收帐");
                    yesterdayMode = true;
                    yesterdayModeText.setTextColor(getResources().getColor(R.color.theme_color_4));
                    sevenDaysModeText.setTextColor(getResources().getColor(R.color.theme_color_1));
                    yesterdayModeText.setBackgroundResource(R.drawable.left_radius_theme_stroke_white_bg_press);
                    sevenDaysModeText.setBackgroundResource(R.drawable.right_radius_theme_stroke_white_bg_normal);
                    break;
                case R.id.seven_days_mode_text:
                    params.put("Type", "七日曲线");
                    if (currentFragment != null) {
                        currentFragment.loadDataBegin = true;
                    }
                    yesterdayMode = false;
                    yesterdayModeText.setTextColor(getResources().getColor(R.color.theme_color_1));
                    sevenDaysModeText.setTextColor(getResources().getColor(R.color.theme_color_4));
                    yesterdayModeText.setBackgroundResource(R.drawable.left_radius_theme_stroke_white_bg_normal);
                    sevenDaysModeText.setBackgroundResource(R.drawable.right_radius_theme_stroke_white_bg_press);
                    break;

            }
            OperationLogs.addLog(getActivity(), OperationLogs.SwitchReceivablesTab, params);
            setData();

        }
    }

    /**
     * Picks the child by yesterdayMode and creates it on first use. It hands the child the key,
     * hotel number and title on every call, then replaces the content frame with it. minHeight
     * reaches a child only when it is created, so the first call must follow the pre-draw
     * measurement, as onActivityCreated arranges. setPosition is called after the replace is
     * queued.
     */
    private void setData() {
        if (yesterdayMode) {
            if (yesterdayFragment == null) {
                yesterdayFragment = new RevenueDetailYesterdayFragment();
                yesterdayFragment.setItmeFragment(this);
                yesterdayFragment.setMinHeight(minHeight);

            }
            currentFragment = yesterdayFragment;
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            yesterdayFragment.setKey(key);
            yesterdayFragment.setHotelNo(hotelNo);
            yesterdayFragment.setTitle(title);
            transaction.replace(R.id.detail_content_layout, yesterdayFragment);
            transaction.commit();
        } else {
            if (sevenDaysFragment == null) {
                sevenDaysFragment = new RevenueDetailSevenDaysFragment();
                sevenDaysFragment.setItmeFragment(this);
                sevenDaysFragment.setMinHeight(minHeight);
            }
            currentFragment = sevenDaysFragment;
            sevenDaysFragment.setKey(key);
            sevenDaysFragment.setHotelNo(hotelNo);
            sevenDaysFragment.setTitle(title);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.detail_content_layout, sevenDaysFragment);
            transaction.commit();
        }
        currentFragment.setPosition(position, startPage);
    }


    /**
     * Called by a child when its request finishes, ending the spinner that a pull started.
     */
    public void setRefreshDone() {
        refreshLayout.setRefreshing(false);
    }

}
