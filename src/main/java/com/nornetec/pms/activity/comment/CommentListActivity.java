/*
 * Shows comments in five swipeable tabs: awaiting reply, negative, neutral, positive and all. Each
 * page is a new CommentListFragment told its index, which decides which comments it lists. The tab
 * strip asks the adapter for custom tab views that show a title and a count. The counts arrive
 * when a fragment sends a "tabData" object through sendDataFromFragment. That call stores it and
 * redraws the tabs; before it arrives the count labels are hidden.
 */
package com.nornetec.pms.activity.comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.CommentCount;
import com.nornetec.pms.view.PagerSlidingTabStrip;

/**
 *  获得点评列表。
 */
public class CommentListActivity extends QBaseActivity {
    @Find(R.id.comment_tab)
    private PagerSlidingTabStrip tabStrip;
    @Find(R.id.comment_pager)
    private ViewPager viewPager;
    private LayoutInflater layoutInflater;
    /**
     * The order of these titles must match the page indexes given to the fragments and the count
     * switch in getTabItemView.
     */
    private String []commentTypes = {
            "待回复","差评","中评","好评","全部"
    };

    /**
     * This stays null until the first "tabData" arrives, and while it is null the tab counts are
     * hidden.
     */
    private CommentCount commentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        // The inflater must be set before the adapter is attached, because getTabItemView uses it.
        layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        viewPager.setAdapter(new CommentsPageAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

    }

    @Override
    public void sendDataFromFragment(String tag, Object object) {
        super.sendDataFromFragment(tag, object);
        if("tabData".equals(tag)){
            // The object must be a CommentCount, or this cast throws.
            commentCount = (CommentCount)object;
            tabStrip.notifyDataSetChanged();
        }
    }

    private class CommentsPageAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.SelfTabProvider {
        public CommentsPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page is told its position, which picks the comments it lists.
            CommentListFragment commentListFragment = new CommentListFragment();
            commentListFragment.setPosition(i);
            return commentListFragment;
        }


        @Override
        public int getCount() {
            // This count is fixed at five, matching the length of commentTypes.
            return 5;
        }

        @Override
        public View getTabItemView(int position, View convertView) {
            CommentTabHolder commentTabHolder;
            // A new tab view and holder are built only when none is passed in; otherwise the
            // holder stored in the tag is reused.
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.item_comment_pager_tab,null);
                commentTabHolder = new CommentTabHolder();

                commentTabHolder.titleText = (TextView)convertView.findViewById(R.id.tab_title);
                commentTabHolder.numText = (TextView)convertView.findViewById(R.id.tab_num);
                convertView.setTag(commentTabHolder);
            }
            else {
                commentTabHolder = (CommentTabHolder) convertView.getTag();
            }

            commentTabHolder.titleText.setText(commentTypes[position]);
            // Each tab index maps to one count field: 0 awaiting reply, 1 negative, 2 neutral, 3
            // positive, 4 all.
            if(commentCount != null){
                commentTabHolder.numText.setVisibility(View.VISIBLE);
                switch (position){
                    case 0:
                        commentTabHolder.numText.setText(commentCount.unReplyCount);
                        break;
                    case 1:
                        commentTabHolder.numText.setText(commentCount.negativeCount);
                        break;
                    case 2:
                        commentTabHolder.numText.setText(commentCount.neutralCount);
                        break;
                    case 3:
                        commentTabHolder.numText.setText(commentCount.positiveCount);
                        break;
                    case 4:
                        commentTabHolder.numText.setText(commentCount.commentCount);
                        break;
                }
            }
            else{
                commentTabHolder.numText.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Selecting a tab changes nothing in its view.
         */
        @Override
        public void tabSelect(int position, ViewGroup tabItem) {

        }

        private class CommentTabHolder{
            TextView titleText;
            TextView numText;
        }
    }
}
