/*
 * Runs the main screen: a bottom bar of five tabs, each backed by a fragment found or created
 * under the tag of its index, and a hotel picker placed in the toolbar. onCreate wires the tabs,
 * builds the picker and chooses a starting tab from the hotel's permissions. A one-time pre-draw
 * listener then sizes the content and the hotel list above the tab bar and calls initView, which
 * shows that tab. The chosen hotel's index is kept in DataStore under "defaultHotelPosition" and
 * is read by getHotelNo, getHotelName and setSpinner. Picking another hotel posts message 1 so the
 * shown fragment refreshes, and message 0, sent half a second after creation, starts a version
 * check whose reply reaches onSuccess.
 */
package com.nornetec.pms.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.activity.client.ClientFragment;
import com.nornetec.pms.activity.handover.HandOverFragment;
import com.nornetec.pms.activity.mine.MineFragment;
import com.nornetec.pms.activity.revenue.RevenueFragment;
import com.nornetec.pms.activity.roomstatus.RoomStatusFragment;
import com.nornetec.pms.base.BaseMainFragment;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.HotelPermissionData;
import com.nornetec.pms.model.result.VersionResult;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.ActivityStackManager;
import com.nornetec.pms.utils.OperationLogs;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.UpdateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MainActivity extends QBaseActivity implements View.OnClickListener{

    public static String HOTEL_CHANGE_ACTION = "com.nornetec.pms.hotel.change";

    @Find(R.id.tab_revenue)
    private LinearLayout ctvRevenue;

    @Find(R.id.tab_roomstatus)
    private LinearLayout ctvRoomstatus;

    @Find(R.id.tab_client)
    private LinearLayout ctvClient;

    @Find(R.id.tab_handover)
    private LinearLayout ctvHandover;

    @Find(R.id.tab_mine)
    private LinearLayout ctvOpenMine;

    @Find(R.id.hotel_list)
    private ListView hotelListView;

    @Find(R.id.fl_container)
    private FrameLayout contentLayout;

    @Find(R.id.hotel_list_content)
    private FrameLayout hotelListLayout;

    @Find(R.id.main_tab_layout)
    private LinearLayout mainTabLayout;

    /**
     * The order here must match mClass: index i is tab i, its fragment class, its fragment tag
     * String.valueOf(i) and the argument switchTabs takes for it.
     */
    private LinearLayout[] tabs;

    /**
     * Time of the back press that last showed the exit toast. A second press less than 2000 ms
     * after it closes the activity.
     */
    private long lastBackPressedTime;

    private HotelAdapter hotelAdapter;

    private ImageView hotelNameImage;

    private TextView singleHotelText;

    /**
     * Index into UserInfo's hotel list. getHotelNo and getHotelName reload it from DataStore, the
     * list click sets it, and HotelAdapter highlights the row at this index.
     */
    private int hotelSelectPosition = 0;

    private LayoutInflater inflater;

    private Animation backAnim;

    private Animation beginAnim;

    private LinearLayout hotelSelectLayout;

    /**
     * Fragment class for each tab index. switchTabs builds it by name with Fragment.instantiate
     * the first time that tab is shown.
     */
    private Class[] mClass = {RevenueFragment.class, RoomStatusFragment.class, ClientFragment.class, HandOverFragment.class, MineFragment.class};

    /**
     * Fragment that switchTabs last showed. It is hidden on the next switch, asked for hasBack and
     * hasMenu, and told to refresh when the hotel changes.
     */
    private BaseMainFragment currentFragment;

    /**
     * Starts as the bundle's "start_tab", is moved forward by the permission check in onCreate,
     * then holds whichever tab switchTabs last showed.
     */
    private int startTab = 0;

    /**
     * Runs work as queued messages on the main thread. Message 0 starts the version check, and
     * message 1 refreshes the shown fragment after a hotel change.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    checkVersion();
                    break;
                case 1:
                    // 如果当前显示的Fragment不为空，则选择酒店之后让其进行刷新
                    if(currentFragment != null){
                        currentFragment.beginHotelChange();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHasBack = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_main);
        setShadowAlpha(0);
        ActivityStackManager.removeOtherTask();
        // Default 0 is the revenue tab. Values 0 to 4 are the tab indexes the permission loop
        // below expects.
        startTab = mBundle.getInt("start_tab", 0);
        setTitle("");
        // Inflated with no parent and later added to the toolbar by setSpinner. It must exist
        // before setSpinner and getHotelNo run, because both write its hotel name text.
        hotelSelectLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.hotel_select_layout,null);
        singleHotelText = (TextView)hotelSelectLayout.findViewById(R.id.hotel_name_text);
        hotelNameImage = (ImageView)hotelSelectLayout.findViewById(R.id.hotel_flag_image);
        tabs = new LinearLayout[]{
                ctvRevenue, ctvRoomstatus, ctvClient, ctvHandover, ctvOpenMine
        };
        beginAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // Fill-after keeps the flag image at the end of its rotation, so the arrow stays turned
        // while the list is open and turns back with backAnim.
        beginAnim.setFillAfter(true);
        backAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_back);
        backAnim.setFillAfter(true);
        for(View tab : tabs) {
            tab.setOnClickListener(this);
        }
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setSpinner();
        // Each of the first four tabs needs the permission at the same position in this list.
        // startTab counts up from the bundle value by one for each permission missing in turn,
        // starting with its own tab's, and stops at the first one granted. For example, a hotel
        // granting only "appRoom" starts on tab 1. A hotel granting none of the four ends on tab 4.
        // A null permission list jumps straight to tab 4.
        String[] permission = {"appRevenue","appRoom","appGuest","appShift"};
        // With a start tab of 4 the sub-list is empty and the loop does nothing. Each pass calls
        // getHotelNo, which reads the stored hotel and also sets the toolbar name text.
        for(String str : Arrays.asList(permission).subList(startTab, permission.length)){
            ArrayList<String> permissionList = UserInfo.getHotelPermission(this, getHotelNo());
            if(permissionList!=null){
                int cnt = permissionList.size();
                boolean granted = false;
                for(int i=0; i < cnt; i++){
                    if(str.equals(permissionList.get(i))){
                        granted = true;
                        break;
                    }
                }
                if(!granted){
                    ++startTab;
                }else{
                    break;
                }
            }else{
                startTab = 4;
                break;
            }
        }
        // Waits until the views are measured, because the heights read below are zero before
        // layout. The listener removes itself, so this runs once.
        ctvRevenue.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Read before the content layout's bottom margin is changed, so it is the
                        // container's full height.
                        int height = contentLayout.getHeight();
                        ctvRevenue.getViewTreeObserver().removeOnPreDrawListener(this);
                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        param.bottomMargin = ctvRevenue.getHeight();
                        contentLayout.setLayoutParams(param);
                        param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        param.bottomMargin = ctvRevenue.getHeight();
                        hotelListLayout.setLayoutParams(param);

                        // Caps the hotel list at the space above the tab bar, or at the height of
                        // all its rows if that is smaller. For example, with 1000 px of content, a
                        // 120 px tab bar, 10 hotels, 96 px rows from dip2px and a 1 px divider:
                        // min(880, 10 × 97 = 970) gives 880.
                        height = height - ctvRevenue.getHeight();
                        ArrayList<HotelPermissionData> hotelList = UserInfo.getHotelList(MainActivity.this);
                        if(hotelList != null) {
                            height = Math.min(height, hotelList.size() * (QTools.dip2px(MainActivity.this, 48) + hotelListView.getDividerHeight()));
                            param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                            hotelListView.setLayoutParams(param);
                        }
                        // Tabs are shown only now, after the content area has been shrunk to clear
                        // the tab bar.
                        initView();
                        // Returning true lets this frame draw.
                        return true;
                    }
                });

        handler.sendEmptyMessageDelayed(0, 500);

        // A tap on the area around the open hotel list closes the list and turns the arrow back.
        hotelListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotelListLayout.setVisibility(View.GONE);
                hotelNameImage.startAnimation(backAnim);
            }
        });
    }

    /**
     * Hides every tab fragment already held by the fragment manager under the tags "0" to "4", so
     * only the one switchTabs shows is visible.
     */
    private void initView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment;
        for (int i = 0; i < tabs.length; i++) {
            fragment = fragmentManager.findFragmentByTag(String.valueOf(i));
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        switchTabs(startTab);
    }

    /**
     * Looks up the stored position in the hotel list and returns that hotel's number. It also
     * writes the hotel's name to the toolbar text. It returns "" when there is no list, the list
     * is empty or the entry is null.
     */
    public String getHotelNo() {
        String position = DataStore.getInstance(this).getStringData("defaultHotelPosition", "0");
        hotelSelectPosition = Integer.parseInt(position);
        if(UserInfo.getHotelList(this)!=null && UserInfo.getHotelList(this).size()>0 && UserInfo.getHotelList(this).get(hotelSelectPosition)!=null){
            singleHotelText.setText(UserInfo.getHotelList(this).get(hotelSelectPosition).name);
            return UserInfo.getHotelList(this).get(hotelSelectPosition).no;
        }
        return "";
    }

    public static String getStoredHotelNo(Context context) {
        // The stored hotel's number, as getHotelNo gives it, for callers without this activity.
        ArrayList<HotelPermissionData> hotelList = UserInfo.getHotelList(context);
        int position = Integer.parseInt(DataStore.getInstance(context).getStringData("defaultHotelPosition", "0"));
        // The bounds check makes a stored position past the end of the list return "" rather than
        // index out of range.
        if (hotelList != null && position < hotelList.size() && hotelList.get(position) != null) {
            return hotelList.get(position).no;
        }
        return "";
    }

    /**
     * The same lookup as getHotelNo, returning the hotel's name, with the same toolbar text update
     * and the same "" fallback.
     */
    public String getHotelName() {
        String position = DataStore.getInstance(this).getStringData("defaultHotelPosition", "0");
        hotelSelectPosition = Integer.parseInt(position);
        if(UserInfo.getHotelList(this)!=null && UserInfo.getHotelList(this).size()>0 && UserInfo.getHotelList(this).get(hotelSelectPosition)!=null){
            singleHotelText.setText(UserInfo.getHotelList(this).get(hotelSelectPosition).name);
            return UserInfo.getHotelList(this).get(hotelSelectPosition).name;
        }
        return "";
    }

    /**
     * With no hotels it returns early and never adds the picker to the toolbar. A stored position
     * past the end of the list is reset to 0 and saved. The list and its click handling are set up
     * only for two or more hotels, so a single hotel shows as fixed text.
     */
    private void setSpinner() {
        final ArrayList<HotelPermissionData> hotelList = UserInfo.getHotelList(this);
        if (hotelList == null || hotelList.size() == 0) {
            return;
        }
        hotelSelectPosition = Integer.parseInt(DataStore.getInstance(this).getStringData("defaultHotelPosition", "0"));
        if (hotelList.size() <= hotelSelectPosition) {
            hotelSelectPosition = 0;
            DataStore.getInstance(this).saveStringData("defaultHotelPosition", "0");
        }
        singleHotelText.setText(hotelList.get(hotelSelectPosition).name);
        singleHotelText.setTextSize(16);
        singleHotelText.setTextColor(getResources().getColor(R.color.theme_color_4));
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addToolsBarView(hotelSelectLayout, params);
        if (hotelList.size() > 1) {
            hotelSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hotelListLayout.getVisibility() == View.VISIBLE) {
                        hotelListLayout.setVisibility(View.GONE);
                        hotelNameImage.startAnimation(backAnim);
                    } else {
                        hotelNameImage.startAnimation(beginAnim);
                        hotelListLayout.setVisibility(View.VISIBLE);
                        // Redraws the rows so the highlight follows the current
                        // hotelSelectPosition.
                        hotelAdapter.notifyDataSetChanged();
                    }
                }
            });
            hotelAdapter = new HotelAdapter();
            hotelNameImage.setImageResource(R.drawable.apptheme_spinner_disabled_holo_light);
            hotelListView.setAdapter(hotelAdapter);
            hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hotelListLayout.setVisibility(View.GONE);
                    hotelNameImage.startAnimation(backAnim);
                    // Choosing the hotel that is already selected only closes the list. Otherwise
                    // the new position is saved as a string, and the refresh is posted 100 ms
                    // later through message 1.
                    if (position != hotelSelectPosition) {
                        singleHotelText.setText(hotelList.get(position).name);
                        hotelSelectPosition = position;
                        DataStore.getInstance(MainActivity.this).saveStringData("defaultHotelPosition", "" + position);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        }
    }

    /**
     * check version
     */
    private void checkVersion() {
        // Sends an empty request. The reply comes back through the base class callback into
        // onSuccess.
        RequestParam param = new RequestParam();
        RequestServer.request(param, ServiceMap.UPDATE_VERSION, this, callback);
    }


    /**
     * switch tab
     */
    private void switchTabs(int index) {
        // Records the shown tab so startTab always tracks the current one.
        startTab = index;
        if (hotelSelectLayout != null) {
            // Tab 4 hides both the hotel picker and the toolbar. Every other tab shows them.
            hotelSelectLayout.setVisibility(index == 4 ? View.GONE : View.VISIBLE);
        }
        if (index == 4) {
            hideToolbar();
        } else {
            showToolbar();
        }
        final ArrayList<HotelPermissionData> hotelList = UserInfo.getHotelList(this);
        // Tab 0 uses the dark primary toolbar with light text, and the other tabs use a light
        // toolbar with dark text. The arrow image is chosen to match and is cleared when there is
        // at most one hotel.
        if (index == 0) {
            setToolBarColor(getResources().getColor(R.color.colorPrimaryDark));
            setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            singleHotelText.setTextColor(getResources().getColor(R.color.theme_color_4));
            if (hotelList != null && hotelList.size() > 1) {
                hotelNameImage.setImageResource(R.drawable.apptheme_spinner_disabled_holo_light);
            } else {
                hotelNameImage.setImageResource(0);
            }
        } else {
            singleHotelText.setTextColor(getResources().getColor(R.color.theme_color_1));
            setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            setToolBarColor(getResources().getColor(R.color.theme_color_4));
            if (hotelList != null && hotelList.size() > 1) {
                hotelNameImage.setImageResource(R.drawable.apptheme_spinner_disabled_holo_light_press);
            } else {
                hotelNameImage.setImageResource(0);
            }
        }
        for (int i = 0; i < tabs.length; i++) {
            if (index == i) {
                tabs[i].setSelected(true);
            } else {
                tabs[i].setSelected(false);
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Reuses the fragment under this tab's tag if one exists. Otherwise it creates the tab's
        // mClass fragment and adds it to the container under that tag.
        BaseMainFragment fragment = (BaseMainFragment) fragmentManager.findFragmentByTag(String.valueOf(index));
        if (fragment == null) {
            fragment = (BaseMainFragment) Fragment.instantiate(this, mClass[index].getName());
            transaction.add(R.id.fl_container, fragment, String.valueOf(index));
        } else {
            transaction.show(fragment);
        }
        currentFragment = fragment;
        // The transaction is skipped once the activity is finishing, and committing with state
        // loss allowed keeps it from failing after state is saved.
        if (!isFinishing()) {
            transaction.commitAllowingStateLoss();
        }
        // These params are null until setSpinner has added the picker to the toolbar, so with no
        // hotels the margin is left alone. When the fragment has no menu, 48 dp is kept free on
        // the right.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) hotelSelectLayout.getLayoutParams();
        if (params != null) {
            if (currentFragment.hasMenu()) {
                params.rightMargin = 0;
            } else {
                params.rightMargin = QTools.dip2px(this, 48);
            }
            hotelSelectLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // While the hotel list is open, a tab tap only closes the list. No tab switches and
        // nothing is logged.
        if (hotelListLayout.getVisibility() == View.VISIBLE) {
            hotelListLayout.setVisibility(View.GONE);
            hotelNameImage.startAnimation(backAnim);
        } else {
            HashMap<String, String> map = new HashMap<>();
            switch (v.getId()) {
                case R.id.tab_revenue:
                    switchTabs(0);
                    map.put("Page", "营收");
                    break;
                case R.id.tab_roomstatus:
                    switchTabs(1);
                    map.put("Page", "房态");
                    break;
                case R.id.tab_client:
                    switchTabs(2);
                    map.put("Page", "客人");
                    break;
                case R.id.tab_handover:
                    switchTabs(3);
                    map.put("Page", "交班");
                    break;
                case R.id.tab_mine:
                    switchTabs(4);
                    map.put("Page", "个人中心");
                    break;
            }
            // Logs which bottom tab was chosen, using the page label set in the switch above.
            OperationLogs.addLog(this, OperationLogs.BottomNavigationTab, map);
        }
    }

    /**
     * Rows for the hotel drop-down. It takes the hotel list once at construction and uses an empty
     * list when there is none.
     */
    private class HotelAdapter extends BaseAdapter {

        private ArrayList<HotelPermissionData> hotelList;

        public HotelAdapter() {
            hotelList = UserInfo.getHotelList(MainActivity.this);
            if(hotelList == null){
                hotelList = new ArrayList<HotelPermissionData>();
            }
        }

        @Override
        public int getCount() {
            return hotelList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0. The list's click handler works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView. The selected hotel's row
            // gets the theme background.
            convertView = inflater.inflate(R.layout.spinner_drop_item, null);
            TextView name = (TextView) convertView.findViewById(R.id.drop_text);
            name.setText(hotelList.get(position).name);
            if (hotelSelectPosition == position) {
                name.setBackgroundResource(R.drawable.list_item_bg_theme);
            } else {
                name.setBackgroundResource(R.drawable.list_item_bg);
            }
            return convertView;
        }
    }

    /**
     * An open hotel list is closed first. Otherwise, when the fragment's hasBack returns false, a
     * press 2000 ms or more after the last toast shows the toast again, and a press sooner ends
     * the process. For example, a press at t=10000 with the last toast at 0 shows the toast, and a
     * press at t=11500 (1500 ms later) calls finish and System.exit(0).
     */
    @Override
    public void onBackPressed() {
        if (hotelListLayout.getVisibility() == View.VISIBLE) {
            hotelListLayout.setVisibility(View.GONE);
            hotelNameImage.startAnimation(backAnim);
        } else if(!(currentFragment.hasBack())){
            long newTime = System.currentTimeMillis();
            if (newTime - lastBackPressedTime > 2000) {
                showToast("再按一次退出程序");
                lastBackPressedTime = newTime;
            } else {
                this.finish();
                System.exit(0);
            }
        }
    }

    public void hideTab(){
        // Runs only while the tab bar is visible. It starts a 300 ms slide-out animation and sets
        // the bar to GONE.
        if (mainTabLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom);
            anim.setDuration(300);
            mainTabLayout.startAnimation(anim);
            mainTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The body is empty and super is not called, so neither this activity nor its base writes any
     * instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap) serviceMap) {
            //获取最新版本
            case UPDATE_VERSION:
                (new UpdateHelper(this)).showUpdateDialog((VersionResult) result);
                break;
        }
    }
}
