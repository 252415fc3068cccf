/*
 * Hosts two tabs, a distribution list and a newly added page, in one container, and puts a hotel
 * selector in the toolbar. The tabs are tagged "1" and "2". switchTab creates each fragment the
 * first time it is needed and afterwards only shows or hides it, keeping the visible one in
 * currentFragment. The selector reads the user's hotel list and the last chosen index from
 * DataStore under "defaultHotelPosition". When there is more than one hotel, a tap on the header
 * toggles a dropdown list, and the hotel picked from it is saved back under the same key.
 */
package com.nornetec.pms.activity.reputation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.adapter.HotelAdapter;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.HotelPermissionData;
import com.nornetec.pms.user.UserInfo;

import java.util.ArrayList;

public class ReputationActivity extends QBaseActivity implements View.OnClickListener {

    @Find(R.id.tv_distribution)
    private TextView tvDistribution;
    @Find(R.id.tv_newly_added)
    private TextView tvNewlyAdded;
    @Find(R.id.hotel_list_content)
    private FrameLayout hotelListLayout;
    @Find(R.id.hotel_list)
    private ListView hotelListView;

    /**
     * The fragment now visible in fl_container; null until the first switchTab call.
     */
    private Fragment currentFragment;
    private Animation beginAnim;
    private Animation backAnim;
    /**
     * Index into the user's hotel list of the hotel shown in the toolbar; setSpinner restores it
     * and keeps it within the list's size.
     */
    private int hotelSelectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reputation);

        tvDistribution.setOnClickListener(this);
        tvNewlyAdded.setOnClickListener(this);
        setSpinner();//给酒店列表设置一个下拉菜单选择
        // The screen always opens on the distribution tab.
        switchTab("1");
    }

    @Override
    public void onClick(View view) {
        // Only the two tab labels are handled; clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.tv_distribution:
                switchTab("1");
                break;
            case R.id.tv_newly_added:
                switchTab("2");
                break;
        }
    }

    /**
     * 切换标签
     *
     * @param tag tag
     */
    private void switchTab(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Looking the fragment up by tag reuses one the manager already holds, such as one
        // restored after the activity was recreated, instead of adding a second copy.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // Any tag other than "1" produces a NewlyAddedFragment.
            if ("1".equals(tag)) {
                fragment = new DistributionFragment();
            } else {
                fragment = new NewlyAddedFragment();
            }
            fragmentTransaction.add(R.id.fl_container, fragment, tag);
        } else {
            fragmentTransaction.show(fragment);
        }

        // The previous tab is hidden in the same transaction that shows the new one; a tap on the
        // tab already shown leaves it shown.
        if (currentFragment != null && currentFragment != fragment) {
            fragmentTransaction.hide(currentFragment);
        }
        // The reference is updated before commit, so the next switch hides the right fragment even
        // though the transaction runs later.
        currentFragment = fragment;
        fragmentTransaction.commit();

        // The "press" background marks the selected tab label and the "normal" one marks the
        // other.
        if ("1".equals(tag)) {
            tvDistribution.setBackgroundResource(R.drawable.left_radius_theme_stroke_white_bg_press);
            tvNewlyAdded.setBackgroundResource(R.drawable.left_radius_theme_stroke_white_bg_normal);
        } else {
            tvDistribution.setBackgroundResource(R.drawable.left_radius_theme_stroke_white_bg_normal);
            tvNewlyAdded.setBackgroundResource(R.drawable.left_radius_theme_stroke_white_bg_press);
        }
    }

    /**
     * 设置标题头部的酒店列表选择下拉列表
     */
    private void setSpinner() {
        final ArrayList<HotelPermissionData> list = UserInfo.getHotelList(this);

        // With no hotels, no selector is added to the toolbar at all.
        if (list == null || list.size() == 0)
            return;

        //加载上一次退出前的酒店位置
        hotelSelectPosition = Integer.parseInt(DataStore.getInstance(this).getStringData("defaultHotelPosition", "0"));
        // A saved index past the end resets to 0, for example 3 when the list now holds 2 hotels,
        // and the stored value is overwritten so later reads agree.
        if (list.size() <= hotelSelectPosition) {
            hotelSelectPosition = 0;
            DataStore.getInstance(this).saveStringData("defaultHotelPosition", "0");
        }

        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.hotel_select_layout, null);
        final TextView singleHotelText = (TextView) layout.findViewById(R.id.hotel_name_text);
        final ImageView hotelNameImage = (ImageView) layout.findViewById(R.id.hotel_flag_image);
        // The arrow image starts in its disabled look and is only animated when the dropdown can
        // open.
        hotelNameImage.setImageResource(R.drawable.apptheme_spinner_disabled_holo_light);
        singleHotelText.setText(list.get(hotelSelectPosition).name);
        singleHotelText.setTextSize(16);
        singleHotelText.setTextColor(getResources().getColor(R.color.theme_color_4));
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addToolsBarView(layout, params);

        // The adapter receives the starting index but is only attached to the list view when there
        // is more than one hotel.
        final HotelAdapter adapter = new HotelAdapter(this, hotelSelectPosition);
        beginAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // setFillAfter keeps the arrow in the end state of each animation, so open and closed
        // states stay visually distinct after the animation finishes.
        beginAnim.setFillAfter(true);
        backAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_back);
        backAnim.setFillAfter(true);
        // With a single hotel the header stays static: it has no click listener and the dropdown
        // list has no adapter.
        if (list.size() > 1) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap on the header toggles the dropdown, playing the back animation when
                    // closing and the begin animation when opening.
                    if (hotelListLayout.getVisibility() == View.VISIBLE) {
                        hotelListLayout.setVisibility(View.GONE);
                        hotelNameImage.startAnimation(backAnim);
                    } else {
                        hotelNameImage.startAnimation(beginAnim);
                        hotelListLayout.setVisibility(View.VISIBLE);
                        // The list is told to redraw each time the dropdown opens.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            hotelListView.setAdapter(adapter);
            hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any item tap closes the dropdown. Only a different hotel changes the header
                    // text and the saved index; tapping the current hotel just closes the list.
                    hotelListLayout.setVisibility(View.GONE);
                    hotelNameImage.startAnimation(backAnim);
                    if (position != hotelSelectPosition) {
                        singleHotelText.setText(list.get(position).name);
                        hotelSelectPosition = position;
                        //保存当前选中的酒店位置
                        DataStore.getInstance(ReputationActivity.this).saveStringData("defaultHotelPosition", position + "");
                    }
                }
            });
        }
    }
}
