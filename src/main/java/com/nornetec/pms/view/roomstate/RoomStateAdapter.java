/*
 * Turns a room-status result into the text of a grid of unsold-room counts per day and room type,
 * plus its day and room-type headers. setRoomData stores the result, takes the day count from the
 * summaries list and the room-type count from the calendars list, and rebuilds the label lists. It
 * then tells the four layouts registered through setViews to redraw and scrolls back to the
 * origin. The layouts pull cells and headers back through getView, getRoomNameView and getDateView
 * by position, and the mode decides which axis index selects the room type and which the day.
 * setViews has to be called before setRoomData.
 */
package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornetec.pms.R;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.model.data.ForwardsRoomStatusData;
import com.nornetec.pms.model.data.ForwardsRoomStatusRoomType;
import com.nornetec.pms.model.data.ForwardsRoomStatusSummary;
import com.nornetec.pms.model.result.ForwardsRoomStatusResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Supplies cells and headers for the room-state grid. Mode 0 puts days vertically and room types
 * horizontally; any other mode, including the default 1, does the reverse.
 */
public class RoomStateAdapter{

    private LayoutInflater inflater;
    private ViewHolder viewHolder;
    /**
     * nameHolder and dateHolder work like viewHolder: each getter overwrites its own field, and
     * the holder that belongs to a view lives in that view's tag.
     */
    private RoomTypeNameHolder nameHolder;
    private TitleHolder dateHolder;

    private int[] colors = new int[]{0xff545674, 0xff239876, 0xff897653};
    private Context mContext;

    /**
     * One entry per room type, each holding a data list indexed by day. It stays null until
     * setRoomData runs, so getView and the getInfo methods need data first.
     */
    private List<ForwardsRoomStatusRoomType> roomList;
    /**
     * timeList is indexed by day, and doorList, lockList and oldList by room type. They start
     * empty and are replaced by setRoomData.
     */
    private List<String> timeList;
    private List<String> doorList;
    private List<Integer> lockList;
    private List<Boolean> oldList;
    /**
     * One summary per day. Its size sets dayNum, and setRoomData may set it to null when the
     * result carries no summaries.
     */
    private List<ForwardsRoomStatusSummary> summaryList;

    /**
     * Both counts stay 0 until setRoomData, so the grid reports no rows or columns before data
     * arrives.
     */
    private int dayNum;
    private int roomNum;

    //视图
    private RoomStateLayout roomStateLayout;
    private RoomStateTitleLayout horLayout;
    private RoomStateTitleLayout verLayout;
    private RoomStateControlLayout roomStateControlLayout;
    /**
     * Set to true by setViews and never cleared, so isViewSet reports whether the layouts have
     * been registered at least once.
     */
    private boolean setViewFlag = false;

    /**
     * Selects the axis layout described on the class. The constructor sets it to 1, and setMode
     * changes it.
     */
    private int mode;

    private int[] daysColor = {0xff000000,0xffff0048, 0xff2da1ee};
    private String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    /**
     * These formatters are shared across calls; SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat headFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);


    /**
     * Only the label and summary lists are created here. roomList stays null and both counts stay
     * 0 until setRoomData.
     */
    public RoomStateAdapter(Context context) {
        this.mContext = context;
        mode = 1;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timeList = new ArrayList<>();
        doorList = new ArrayList<>();
        lockList = new ArrayList<>();
        oldList = new ArrayList<>();

        summaryList = new ArrayList<>();
    }


    /**
     * An unknown mode counts like mode 1.
     */
    public int getVerticalCount() {
        // With 30 days and 5 room types, mode 0 gives 30 rows and mode 1 gives 5.
        switch (mode) {
            case 0:
                return dayNum;
            case 1:
                return roomNum;
        }
        return roomNum;
    }

    /**
     * This is the mirror of getVerticalCount, so the two counts always swap together. With 30 days
     * and 5 room types, mode 0 gives 5 columns and mode 1 gives 30.
     */
    public int getHorizontalCount() {
        switch (mode) {
            case 0:
                return roomNum;
            case 1:
                return dayNum;
        }
        return dayNum;
    }

    /**
     * The holder travels in the view tag on reuse. The viewHolder field is only meaningful during
     * this call.
     */
    public View getView(View view, ViewGroup parent, int hor, int ver) {
        if (view == null) {
            // Inflated without a parent, so layout params from the item's root are not applied
            // here.
            view = inflater.inflate(R.layout.item_layout_forwards_room_status, null);
            viewHolder = new ViewHolder();
            viewHolder.roomState = (TextView) view.findViewById(R.id.room_num_text);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Any exception in the lookup, such as a null roomList, a null data list or an index past
        // the end, falls through to the "-" display below.
        try {
            // roomList is indexed by room type, then by day. Mode 0 swaps which axis selects each,
            // so the same data transposes.
            switch (mode) {
                case 0:
                    // An empty or "0" unsold count is shown as "-" in theme_color_3.
                    if (TextUtils.isEmpty(roomList.get(hor).data.get(ver).unSoldCount)
                            || "0".equals(roomList.get(hor).data.get(ver).unSoldCount)) {
                        viewHolder.roomState.setText("-");
                        viewHolder.roomState.setTextColor(mContext.getResources().getColor(R.color.theme_color_3));
                    } else {
                        viewHolder.roomState.setText(roomList.get(hor).data.get(ver).unSoldCount);
                        viewHolder.roomState.setTextColor(mContext.getResources().getColor(R.color.theme_color_2));
                    }
                    break;

                default:
                    // In mode 1, ver 2 and hor 5 read room type 2 on day 5. In mode 0 the same
                    // pair would read room type 5 on day 2.
                    if (TextUtils.isEmpty(roomList.get(ver).data.get(hor).unSoldCount)
                            || "0".equals(roomList.get(ver).data.get(hor).unSoldCount)) {
                        viewHolder.roomState.setTextColor(mContext.getResources().getColor(R.color.theme_color_3));
                        viewHolder.roomState.setText("-");
                    } else {
                        viewHolder.roomState.setText(roomList.get(ver).data.get(hor).unSoldCount);
                        viewHolder.roomState.setTextColor(mContext.getResources().getColor(R.color.theme_color_2));
                    }
                    break;
            }
        } catch (Exception e) {
            // The catch repeats the empty-count styling, so a failed lookup looks the same as a
            // cell with no unsold rooms.
            viewHolder.roomState.setTextColor(mContext.getResources().getColor(R.color.theme_color_3));
            viewHolder.roomState.setText("-");
        }

        return view;
    }

    public View getRoomNameView(View view, ViewGroup parent, int hor) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_room_status_type_name, null);
            nameHolder = new RoomTypeNameHolder();
            nameHolder.roomTypeName = (TextView) view.findViewById(R.id.room_type_name);
            view.setTag(nameHolder);
        } else {
            nameHolder = (RoomTypeNameHolder) view.getTag();
        }
        // hor must be within doorList, which setDoorData builds with exactly roomNum entries.
        nameHolder.roomTypeName.setText(doorList.get(hor));
        return view;
    }

    public View getDateView(View view, ViewGroup parent, int ver) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_room_status_date, null);
            dateHolder = new TitleHolder();
            dateHolder.dateText = (TextView) view.findViewById(R.id.room_status_date_title);
            dateHolder.numText = (TextView) view.findViewById(R.id.room_status_date_num);
            view.setTag(dateHolder);
        } else {
            dateHolder = (TitleHolder) view.getTag();
        }
        // Header entries carry HTML font tags, which are parsed here.
        dateHolder.dateText.setText(Html.fromHtml(timeList.get(ver)));
        // With unSoldSumCount 3 the text reads "剩3间". A null summaryList also lands in the catch.
        try {
            // summaryList is indexed by day. A missing entry falls back to "-".
            dateHolder.numText.setText("剩" + summaryList.get(ver).unSoldSumCount + "间");
        }catch (Exception e){
            dateHolder.numText.setText("-");
        }

        return view;
    }

    public void dataChanged() {
        // Each layout is checked for null, so this also runs before setViews and updates only the
        // layouts that are registered.
        if (roomStateLayout != null) {
            roomStateLayout.adapterDataChanged();
        }
        if (horLayout != null) {
            horLayout.adapterDataChanged();
        }
        if (verLayout != null) {
            verLayout.adapterDataChanged();
        }
        if (roomStateControlLayout != null)
            roomStateControlLayout.setDataChanged();
    }

    /**
     * Stores references to the four layouts that dataChanged and setRoomData later drive.
     */
    public void setViews(RoomStateControlLayout control, RoomStateLayout roomStateLayout,
                         RoomStateTitleLayout horLayout, RoomStateTitleLayout verLayout) {
        this.roomStateControlLayout = control;
        this.roomStateLayout = roomStateLayout;
        this.horLayout = horLayout;
        this.verLayout = verLayout;
        setViewFlag = true;
    }

    public boolean isViewSet() {
        return setViewFlag;
    }

    public void setMode(int id) {
        // Only the mode is stored. Nothing redraws until dataChanged or setRoomData runs.
        mode = id;
    }

    //设置房间信息
    public void setRoomData(ForwardsRoomStatusResult forwardsRoomStatusResult) {
        if (forwardsRoomStatusResult == null) {
            return;
        }
        // Both lists are replaced by reference, so a later change to the result object also
        // changes what the grid reads.
        roomList = forwardsRoomStatusResult.calendars;
        summaryList = forwardsRoomStatusResult.summaries;

        if (forwardsRoomStatusResult.summaries == null || forwardsRoomStatusResult.summaries.size() == 0) {
            dayNum = 0;
        } else {
            // For example, 7 summaries give dayNum 7, and a null or empty list gives 0.
            dayNum = forwardsRoomStatusResult.summaries.size();
        }
        if (roomList == null || roomList.size() == 0) {
            roomNum = 0;
        } else {
            roomNum = roomList.size();
        }
        if (dayNum >= 0) {
            // setTimeData does nothing when dayNum is 0, so the previous day labels remain.
            setTimeData(forwardsRoomStatusResult.summaries, dayNum);
        }
        if (roomNum >= 0) {
            // With roomNum 0, setDoorData still replaces the three room lists with empty ones.
            setDoorData(roomList, roomNum);
        }

        //更新数据
        dataChanged();
        // setViews must have been called first; the grid then scrolls back to its origin.
        roomStateControlLayout.setScrollData(0, 0);
    }

    /**
     * Builds one label per day: "MM-dd" plus a today marker, a festival name, or the weekday.
     * Festivals and weekends are green. With num 0, the previous labels are kept.
     */
    private void setTimeData(List<ForwardsRoomStatusSummary> data, int num) {
        if (num > 0) {
            timeList = new ArrayList<String>();
            Date today = new Date();
            Calendar mCal = Calendar.getInstance();
            // This calendar supplies the "today" date. mCal is reused for every parsed day.
            Calendar calendar = PMSApplication.getCurrentTime();
            for (int i = 0; i < num; i++) {
                try {

                    // The day string must match yyyy-MM-dd. A parse failure or a null entry goes
                    // to the catch below.
                    Date date = format.parse(data.get(i).day);
                    mCal.setTime(date);
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Sunday maps to weeks[0]
                    // ("日") and Saturday to weeks[6] ("六").
                    int weekint = mCal.get(Calendar.DAY_OF_WEEK) - 1;

                    // "Today" comes from PMSApplication.getCurrentTime, not from the device date.
                    if (calendar.get(Calendar.YEAR) == mCal.get(Calendar.YEAR) &&
                            calendar.get(Calendar.MONTH) == mCal.get(Calendar.MONTH) &&
                            calendar.get(Calendar.DAY_OF_MONTH) == mCal.get(Calendar.DAY_OF_MONTH)) {
                        // Today's label is the "MM-dd" date followed by the today marker in a red
                        // font tag, and it replaces the weekday.
                        timeList.add(headFormat.format(date) + "<font color=#ff3300> 今</font>");
                    } else {
                        // A festival label takes precedence over the weekend label.
                        String festvialName = FestivalFactory.getFestvialName(mCal, mContext);
                        if (!TextUtils.isEmpty(festvialName)) {
                            timeList.add(headFormat.format(date) + "<font color=#58bc62> " + festvialName + "</font>");
                        } else if(weekint == 0 || weekint == 6){
                            //周六周日绿色字体
                            timeList.add(headFormat.format(date) + "<font color=#58bc62> " + weeks[weekint] + "</font>");
                        }else{
                            timeList.add(headFormat.format(date) + " " + weeks[weekint]);
                        }
                    }
                } catch (Exception e) {
                    // An unparsable day adds "" so that labels stay index-aligned with
                    // summaryList.
                    timeList.add("");
                }

            }
        }
    }

    /**
     * Builds per-room lists index-aligned with roomList. doorList holds the name, oldList whether
     * the name is "41", and lockList maps "1", "2" and "3" to 1, 2 and 4, with 0 otherwise.
     */
    private void setDoorData(List<ForwardsRoomStatusRoomType> data, int num) {
        // Fresh lists are created on every call, so entries from a larger earlier result do not
        // linger.
        doorList = new ArrayList<>();
        lockList = new ArrayList<>();
        oldList = new ArrayList<>();

        for (int i = 0; i < num; i++) {
            if ("41".equals(data.get(i).roomTypeName)) {
                oldList.add(true);
            } else {
                oldList.add(false);
            }

            // When called from setRoomData, data and roomList are the same list, so both reads see
            // the same entry.
            if ("1".equals(roomList.get(i).roomTypeName)) {
                lockList.add(1);
            } else if ("2".equals(roomList.get(i).roomTypeName)) {
                lockList.add(2);
            } else if ("3".equals(roomList.get(i).roomTypeName)) {
                lockList.add(4);
            } else {
                lockList.add(0);
            }
            doorList.add(data.get(i).roomTypeName);
        }

    }

    /**
     * position is a room-type index whatever the mode, unlike the hor and ver arguments of
     * getView.
     */
    public ForwardsRoomStatusRoomType getRoomTypeInfo(int position) {
        return roomList.get(position);
    }

    /**
     * The index order is always room type then day, which matches the cell layout of mode 1.
     */
    public ForwardsRoomStatusData getRoomStatusInfo(int position, int daysposition) {

        return roomList.get(position).data.get(daysposition);
    }

    /**
     * Each view keeps its holder in its tag so that a reused view skips the findViewById lookups.
     */
    private class ViewHolder {
        private TextView roomState;
    }

    private class RoomTypeNameHolder {
        private TextView roomTypeName;
    }

    private class TitleHolder {
        private TextView dateText;
        private TextView numText;
    }

}
