/*
 * Shows, for one hotel picked from a list passed in the intent, a grid of room counts per room
 * type and day, starting from a chosen date. Every request path (first load, reload button,
 * pull-to-refresh, date change, hotel switch) calls presenter.requestData with choiceCalendar
 * formatted as yyyy-MM-dd and the selected hotel's no. The presenter answers through setData,
 * stopRefresh, onRequestFinish and the success or failure callbacks. Those callbacks drive a
 * ViewStateHelper between loading, error and the grid. initView and initTitle must both run before
 * any request, since they set choiceCalendar, viewStateHelper and hotelSelectPosition, which every
 * request reads.
 */
package com.nornetec.pms.activity.roomstatus.forwards;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Nornetec.dataStore.DataStore;
import com.Nornetec.viewinject.annotation.Find;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.nornetec.pms.R;
import com.nornetec.pms.activity.roomstatus.RoomStatusScreenNoticeDialog;
import com.nornetec.pms.base.BasePresenter;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.HotelPermissionData;
import com.nornetec.pms.model.result.ForwardsRoomStatusResult;
import com.nornetec.pms.presentation.ForwardsRoomStatusContract;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ViewStateHelper;
import com.nornetec.pms.view.roomstate.FestivalFactory;
import com.nornetec.pms.view.roomstate.RoomStateAdapter;
import com.nornetec.pms.view.roomstate.RoomStateControlLayout;
import com.nornetec.pms.view.roomstate.RoomStateRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Passes itself to the presenter's constructor, so setPresenter has no body to fill in.
 */
public class ForwardsRoomStatusActivity extends QBaseActivity implements ForwardsRoomStatusContract.View {


    /**
     * Start date of the grid, set to PMSApplication's current time in initView; the date picker
     * changes this same object in place, so every later request uses the new date.
     */
    private Calendar choiceCalendar;

    @Find(R.id.roomstatus_refresh_layout)
    private RoomStateRefreshLayout refreshLayout;
    /**
     * Built in code rather than injected, and handed both to refreshLayout and to
     * roomContentLayout.
     */
    private RoomStateControlLayout roomStateControlLayout;
    @Find(R.id.roomstatus_content_layout)
    private FrameLayout roomContentLayout;

    private RoomStateAdapter roomStateAdapter;

    private LinearLayout hotelSelectLayout;
    private TextView singleHotelText;

    private LayoutInflater inflater;
    /**
     * Saved as a string under "defaultHotelPosition", so the selection survives restarts; it also
     * picks the highlighted row in HotelAdapter.
     */
    private int hotelSelectPosition;//选中的酒店位置

    /**
     * Read from the intent; when null or empty, initTitle finishes the activity.
     */
    private ArrayList<HotelPermissionData> hotelList;//酒店列表数据

    private ImageView hotelNameImage;//下拉图片
    private Animation beginAnim;//下拉旋转动画
    private Animation backAnim;//收起旋转动画

    /**
     * Created only when hotelList has more than one entry; with a single hotel it stays null.
     */
    private HotelAdapter hotelAdapter;
    @Find(R.id.hotel_list_content)
    private FrameLayout hotelListLayout;

    @Find(R.id.hotel_list)
    private ListView hotelListView;

    //=======================presenter
    private ForwardsRoomStatusContract.Presenter presenter;

    /**
     * Switches among the grid, errorView and loadView.
     */
    private ViewStateHelper viewStateHelper;


    /**
     * Created on the first hotel switch and reused; dismissed in onRequestFinish.
     */
    private Dialog loadDialog;

    @Find(R.id.load_error_text)
    private TextView errorText;

    @Find(R.id.ll_error)
    private View errorView;


    @Find(R.id.ll_loading)
    private View loadView;


    @Find(R.id.load_error_img)
    private View reloadBtn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forwards_roomstatus);
        // Read before presenter.start so the list is available to whatever the start triggers.
        hotelList = getIntent().getParcelableArrayListExtra("hotelList");
        presenter = new ForwardsRoomStatusContract.Presenter(this);
        presenter.start();
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        beginAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // Fill-after keeps the arrow at its final rotation instead of snapping back when the
        // animation ends.
        beginAnim.setFillAfter(true);
        backAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_back);
        backAnim.setFillAfter(true);

        roomStateControlLayout = new RoomStateControlLayout(this);
        roomStateAdapter = new RoomStateAdapter(this);
        refreshLayout.setControlLayout(roomStateControlLayout);
        // Index 0 places the grid below the layout's other children in a FrameLayout's drawing
        // order.
        roomContentLayout.addView(roomStateControlLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new MyRefreshListener());
        roomStateControlLayout.setRoomStateClickListener(new MyItemClickListener());
        roomStateControlLayout.setAdapter(roomStateAdapter);
        // The festival dialog state is cleared again in onDestroy.
        FestivalFactory.init(this).showFestivalDialog(this);
        choiceCalendar = PMSApplication.getCurrentTime();

        viewStateHelper = new ViewStateHelper(roomStateControlLayout,errorView,loadView);
        // Starts in loading until the first response arrives. The reload button returns to this
        // state before requesting again.
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                // Reload repeats the request for the current date and hotel.
                presenter.requestData(QTools.formatDate("yyyy-MM-dd", choiceCalendar),hotelList.get(hotelSelectPosition).no);
            }
        });
    }

    @Override
    public void beginRequest() {
        // Needs a non-empty hotelList and an in-range hotelSelectPosition, both of which initTitle
        // ensures before the activity stays open.
        presenter.requestData(QTools.formatDate("yyyy-MM-dd", choiceCalendar),hotelList.get(hotelSelectPosition).no);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void showFirstDialog() {
        // Defaults to true, so the notice appears on first use; saving false right after means it
        // is shown only once while the stored flag persists.
        boolean shouldShow = DataStore.getInstance(this).getBooleanData("showRoomStatusNotice", true);
        if(shouldShow){
            RoomStatusScreenNoticeDialog dialog = new RoomStatusScreenNoticeDialog();
            dialog.show(getSupportFragmentManager(), "roomStatusScreedDialog");
            DataStore.getInstance(this).saveBooleanData("showRoomStatusNotice", false);
        }
    }

    @Override
    public void initTitle() {
        if(hotelList!=null && hotelList.size()!=0){
            hotelSelectLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.hotel_select_layout,null);
            singleHotelText = (TextView) hotelSelectLayout.findViewById(R.id.hotel_name_text);
            singleHotelText.setTextColor(getResources().getColor(R.color.theme_color_2));
            singleHotelText.setTextSize(16);
            hotelNameImage = (ImageView) hotelSelectLayout.findViewById(R.id.hotel_flag_image);
            // The position is stored as a string, so it is parsed back here; "0" is the default
            // when nothing is saved.
            hotelSelectPosition = Integer.parseInt(DataStore.getInstance(this).getStringData("defaultHotelPosition", "0"));
            // Example: a saved position of 3 with a two-hotel list gives 2 <= 3, so the position
            // falls back to 0 and the stored value is overwritten.
            if(hotelList.size() <=hotelSelectPosition){//当酒店列表数据发生变化,重置默认选中项
                hotelSelectPosition = 0;
                DataStore.getInstance(this).saveStringData("defaultHotelPosition", "0");
            }
            singleHotelText.setText(hotelList.get(hotelSelectPosition).name);
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addToolsBarView(hotelSelectLayout,params);
            // With one hotel the title is a plain label: no click listener and no dropdown.
            if(hotelList.size()>1){//当表有多个就需要初始化一些数据了
                hotelSelectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //显示酒店信息列表
                        if(hotelListLayout.getVisibility() ==View.VISIBLE){//如果列表是显示的,就隐藏
                            hotelListLayout.setVisibility(View.GONE);
                            hotelNameImage.startAnimation(backAnim);
                        }else{
                            hotelNameImage.startAnimation(beginAnim);
                            hotelListLayout.setVisibility(View.VISIBLE);
                            // Redraws the rows so the highlighted row matches the current
                            // hotelSelectPosition.
                            hotelAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // The rows come from UserInfo.getHotelList, while clicks index into the intent's
                // hotelList, so one position is read against both lists.
                hotelAdapter = new HotelAdapter();
                hotelNameImage.setImageResource(R.drawable.apptheme_spinner_disabled_holo_light_press);
                hotelListView.setAdapter(hotelAdapter);
                hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        hotelListLayout.setVisibility(View.GONE);
                        // Picking the current hotel only closes the list, with no request.
                        if(position == hotelSelectPosition){//选中同一酒店就不在切换
                            return;
                        }
                        singleHotelText.setText(hotelList.get(position).name);
                        hotelSelectPosition = position;
                        DataStore.getInstance(ForwardsRoomStatusActivity.this).saveStringData("defaultHotelPosition",position+"");
                        // The name, position and saved value are updated first, so the delayed
                        // what=1 message requests data for the new hotel; the 100 ms delay lets
                        // the list close before the progress dialog appears.
                        handler.sendEmptyMessageDelayed(1, 100);
                        hotelNameImage.startAnimation(backAnim);
                    }
                });
                // A tap on the area around the list closes it the same way as tapping the title.
                hotelListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hotelListLayout.setVisibility(View.GONE);
                        hotelNameImage.startAnimation(backAnim);
                    }
                });
            }
        }else{//没有酒店信息,直接提示, 然后退出
            // finish only schedules the close, so the toast still shows.
            finish();
            Toast.makeText(this, "酒店列表为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_date, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() ==R.id.select_date) {
            CalendarDatePickerDialogFragment datePickerDialogFragment = new CalendarDatePickerDialogFragment();
            datePickerDialogFragment.setPreselectedDate(choiceCalendar.get(Calendar.YEAR), choiceCalendar.get(Calendar.MONTH), choiceCalendar.get(Calendar.DAY_OF_MONTH));
            Calendar nowCalendar = PMSApplication.getCurrentTime();
            // Days before the current time cannot be picked; the null end leaves no upper bound.
            datePickerDialogFragment.setDateRange(new MonthAdapter.CalendarDay(nowCalendar), null);
            datePickerDialogFragment.setFirstDayOfWeek(Calendar.SUNDAY);
            datePickerDialogFragment.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                @Override
                public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                    // Re-selecting the same day sends no request.
                    if (year != choiceCalendar.get(Calendar.YEAR) ||
                            monthOfYear != choiceCalendar.get(Calendar.MONTH) ||
                            dayOfMonth != choiceCalendar.get(Calendar.DAY_OF_MONTH)) {
                        // The shared calendar is mutated here, so pull-to-refresh and reload
                        // afterwards use this date too.
                        choiceCalendar.set(year, monthOfYear, dayOfMonth);
                        // Shows the spinner for this request; stopRefresh turns it off.
                        refreshLayout.setRefreshing(true);

                        presenter.requestData(QTools.formatDate("yyyy-MM-dd", choiceCalendar), hotelList.get(hotelSelectPosition).no);
                    }
                }
            });
            datePickerDialogFragment.show(getSupportFragmentManager(), "FRAG_TAG_DATE_PICKER");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Backs the hotel dropdown; only getCount and getView carry data.
     */
    private class HotelAdapter extends BaseAdapter{
        private ArrayList<HotelPermissionData> hotelList;

        public HotelAdapter() {
            hotelList =  UserInfo.getHotelList(ForwardsRoomStatusActivity.this);
            if(hotelList==null){
                // An empty list makes getCount return 0 instead of failing.
                hotelList = new ArrayList<HotelPermissionData>();
            }
        }

        @Override
        public int getCount() {
            return hotelList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call.
            convertView = inflater.inflate(R.layout.spinner_drop_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.drop_text);
            textView.setText(hotelList.get(position).name);
            // Marks the row of the currently selected hotel.
            if (hotelSelectPosition == position) {
                textView.setBackgroundResource(R.drawable.list_item_bg_theme);
            } else {
                textView.setBackgroundResource(R.drawable.list_item_bg);
            }
            return convertView;
        }
    }

    private class MyRefreshListener implements  SwipeRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh() {
            // Uses the current date and hotel and leaves the view state unchanged, so a failure
            // here keeps the shown grid.
            presenter.requestData(QTools.formatDate("yyyy-MM-dd", choiceCalendar), hotelList.get(hotelSelectPosition).no);
        }
    }

    private class MyItemClickListener implements RoomStateControlLayout.RoomStateClickListener{
        @Override
        public void onClick(int hor, int ver, int mode) {
            AlertDialog.Builder builder= new AlertDialog.Builder(ForwardsRoomStatusActivity.this,R.style.dialog);
            View dialogContentView=inflater.inflate(R.layout.dialog_forwards_roomstatus_detail,null);
            builder.setView(dialogContentView);
            final TextView roomTypeText=(TextView)dialogContentView.findViewById(R.id.room_type_name);
            final TextView dateText=(TextView)dialogContentView.findViewById(R.id.room_info_date);
            TextView allRoomNumText=(TextView)dialogContentView.findViewById(R.id.all_room_num);
            TextView disableRoomNumText=(TextView)dialogContentView.findViewById(R.id.disable_count);
            TextView occupyCountText=(TextView)dialogContentView.findViewById(R.id.occupy_count);
            TextView repairText=(TextView)dialogContentView.findViewById(R.id.repair_count);
            View actionDoneBtn=dialogContentView.findViewById(R.id.action_done_btn);
            roomTypeText.setText(roomStateAdapter.getRoomTypeInfo(ver).roomTypeName);
            dateText.setText(roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).day);
            // Each count shows the value, or "0" when empty. Example: roomCount "12" gives
            // "房数:12间", and an empty roomCount gives "房数:0间". The next three lines follow the same
            // pattern for the day's unsold, sold and repair counts.
            allRoomNumText.setText(new StringBuilder().append("房数:").append((!TextUtils.isEmpty(roomStateAdapter.getRoomTypeInfo(ver).roomCount) && !"0".equals(roomStateAdapter.getRoomTypeInfo(ver).roomCount))?roomStateAdapter.getRoomTypeInfo(ver).roomCount:"0").append("间").toString());
            disableRoomNumText.setText(new StringBuilder().append("可用:").append((!TextUtils.isEmpty(roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).unSoldCount) && !"0".equals(roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).unSoldCount))?roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).unSoldCount:"0").append("间").toString());
            occupyCountText.setText(new StringBuilder().append("占用:").append((!TextUtils.isEmpty(roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).soldCount) && !"0".equals(roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).soldCount))?roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).soldCount:"0").append("间").toString());
            repairText.setText(new StringBuilder().append("维修:").append((!TextUtils.isEmpty(roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).repairCount) && !"0".equals(roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).repairCount))?roomStateAdapter.getRoomTypeInfo(ver).data.get(hor).repairCount:"0").append("间").toString());
            // The dialog is created before the button listener so the listener can dismiss this
            // instance.
            final Dialog dialog=builder.create();
            actionDoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown before the pre-draw listener is added, so the listener runs on the dialog's
            // first layout pass.
            dialog.show();
            roomTypeText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed at once, so the check runs only on the first draw.
                    roomTypeText.getViewTreeObserver().removeOnPreDrawListener(this);
                    int right=roomTypeText.getRight();
                    int left=dateText.getLeft();
                    // When the type name ends left of where the date starts, both fit on one line.
                    // Example: right 200 and left 260 passes, and dropping the BELOW rule moves
                    // the date up beside the name.
                    if (right<left){
                        RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)dateText.getLayoutParams();
                        param.removeRule(RelativeLayout.BELOW);
                        dateText.setLayoutParams(param);
                    }
                    // Returning true lets this frame draw.
                    return true;
                }
            });
        }

        @Override
        public void onRoomClick(int position) {

        }
    }

    @Override
    public void setData(ForwardsRoomStatusResult result) {
        // Only loads the adapter; view state changes come from onDataSuccess.
        roomStateAdapter.setRoomData(result);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears what FestivalFactory set up in initView for this activity.
        FestivalFactory.init(this).clear();
    }

    /**
     * Created when the activity is constructed, so messages are handled on the main thread and may
     * touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Only the hotel switch sends what=1.
                case 1:
                    if (loadDialog == null) {
                        loadDialog = DialogUtils.createProgressBar(ForwardsRoomStatusActivity.this);
                    }
                    // Guards against showing the dialog twice if switches come in quickly.
                    if (!loadDialog.isShowing()) {
                        loadDialog.show();
                    }
                    // the old hotel's grid gives way, so a failure shows its error
                    viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                    beginRequest();
                    break;
            }
        }
    };

    @Override
    public void onDataSuccess() {
        // Any successful response switches to success, whatever the current state is.
        viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
    }

    @Override
    public void onNetError() {
        // The text is set even outside loading, but it is visible only once the error view shows.
        errorText.setText("网络错误,点击重新加载");
        // The error view replaces the current one only from loading, the state set at start and on
        // reload. A failed pull-to-refresh leaves already shown data in place.
        if(viewStateHelper.getState() == ViewStateHelper.STATE_LOADING){
            viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
        }

    }

    @Override
    public void onRequestFail() {
        errorText.setText("数据请求失败,点击重新加载");
        // Same rule as onNetError: only a request started from loading turns into the error view.
        if(viewStateHelper.getState() == ViewStateHelper.STATE_LOADING){
            viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
        }
    }

    @Override
    public void responseFailure(String message) {
        // Shows the server's message as given.
        errorText.setText(message);
        if(viewStateHelper.getState() == ViewStateHelper.STATE_LOADING){
            viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
        }
    }

    @Override
    public void onRequestFinish() {
        // Any exception from dismiss, for example once the activity's window is gone, is swallowed
        // so finishing a request cannot crash the screen.
        if(loadDialog!=null&&loadDialog.isShowing()){
            try{
                loadDialog.dismiss();
            }catch (Exception e){

            }
        }
    }
}
