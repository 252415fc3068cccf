/*
 * Decides whether the current date from PMSApplication.getCurrentTime is a festival and names it,
 * then maps that name to a background bitmap and a greeting dialog shown once per day. A single
 * shared instance comes from init, and isFestival caches its verdict in festivalFlag and
 * festivalName until clear resets them. The check tries these rules in order: a lunar festival, a
 * Gregorian festival, the first lunar month, and a solar term falling on today's day of month.
 * getFestvialName applies the same rules to any calendar without touching the cached state.
 */
package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.Time;

import com.Nornetec.dataStore.DataStore;
import com.nornetec.pms.R;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.view.roomstate.date.DateFormatter;
import com.nornetec.pms.view.roomstate.date.LunarCalendar;

import java.util.Calendar;
import java.util.HashMap;

public class FestivalFactory {

    private Context context;

    private String festivalName;
    private DateFormatter lunardateformatter;
    private static FestivalFactory festivalFactory;
    /**
     * -1 means not yet computed, 0 means no festival and 1 means festival; any value other than -1
     * lets isFestival skip the lunar calculation.
     */
    private int festivalFlag = -1;
    /**
     * Decoded lazily by getBgBitmap and kept until clear.
     */
    private Bitmap bgBitmap;

    /**
     * Festival name to drawable id, filled once in the constructor; a name with no entry gets no
     * background.
     */
    private HashMap<String, Integer> drawableMap;

    protected FestivalFactory(Context context) {
        this.context = context;
        lunardateformatter = new DateFormatter(context.getResources());
        drawableMap = new HashMap<>();
        initDrawableId();
    }

    /**
     * Lazy singleton: later calls ignore their context argument and return the first instance,
     * which keeps the first context it was given.
     */
    public static FestivalFactory init(Context context) {
        if (festivalFactory == null) {
            festivalFactory = new FestivalFactory(context);
        }
        return festivalFactory;
    }

    /**
     * Drops the cached verdict, name and bitmap so the next call recomputes, for example after the
     * date changes; drawableMap and the instance itself remain.
     */
    public void clear() {
        this.bgBitmap = null;
        this.festivalFlag = -1;
        this.festivalName = null;
    }

    public Bitmap getBgBitmap() {
        if (isFestival()) {
            // Returns null when there is no festival, when the name has no map entry, when the id
            // is not positive, or when the lookup or the BitmapDrawable cast throws. A loaded
            // bitmap is cached so later calls skip the resource lookup.
            if (bgBitmap == null && !TextUtils.isEmpty(festivalName)) {
                try {
                    // Checked before unboxing into an int, which would throw on a missing key.
                    if (drawableMap.get(festivalName) == null) {
                        return null;
                    }
                    int id = drawableMap.get(festivalName);
                    if (id > 0) {
                        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(id);
                        bgBitmap = drawable.getBitmap();
                    } else {
                        return null;
                    }

                } catch (Exception e) {
                    return null;
                }

            }
            return bgBitmap;

        } else {
            return null;
        }
    }

    public void showFestivalDialog(final QBaseActivity context) {
        Calendar calendar = PMSApplication.getCurrentTime();
        final String today = QTools.formatDate("yyyy-MM-dd", calendar);
        // Today's yyyy-MM-dd string is a DataStore key that defaults to true and is set to false
        // before anything is shown. The dialog therefore appears at most once per date, and the
        // key is spent even when festivalName is empty.
        if (isFestival() && DataStore.getInstance(context).getBooleanData(today, true)) {
            DataStore.getInstance(context).saveBooleanData(today,false);
            if (!TextUtils.isEmpty(festivalName)) {
                DialogUtils.createMessageDialog(context,"提醒","今天是"+festivalName+",祝你有个好心情").show();
            }
        }
    }

    private boolean isFestival() {
        if (festivalFlag == 0) {
            return false;
        } else if (festivalFlag == 1) {
            return true;
        } else {
            Calendar calendar = PMSApplication.getCurrentTime();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            long timeInMillis = calendar.getTimeInMillis();

            // Term index is 2*month+1, e.g. MONTH 2 gives 5; the result is compared with the
            // Gregorian day of month below.
            long solarTerm1 = LunarCalendar.getSolarTerm(year, 2 * month + 1);
            Time time = new Time();
            time.set(timeInMillis);
            time.normalize(true);

            LunarCalendar mLunarCalendar = new LunarCalendar(timeInMillis);
            int day = mLunarCalendar.getGregorianDate(Calendar.DAY_OF_MONTH);
            // A negative index means no lunar festival, so a lunar festival takes priority over a
            // Gregorian one on the same day.
            int i = mLunarCalendar.getLunarFestival();
            if (i >= 0) {
                festivalName = lunardateformatter.getLunarFestivalName(i).toString();
                festivalFlag = 1;
            } else if ((i = mLunarCalendar.getGregorianFestival()) >= 0) {
                festivalName = lunardateformatter.getGregorianFestivalName(i).toString();
                festivalFlag = 1;
            } else if (mLunarCalendar.getLunar(Calendar.MONTH) == 1) {
                CharSequence monthName = lunardateformatter.getMonthName(mLunarCalendar);
                if (monthName.toString().equals("正月")) {
                    festivalName = "新年";
                    festivalFlag = 1;
                } else {
                    festivalFlag = 0;
                }
            } else if (day == solarTerm1) {
                // The name index is twice the value getGregorianDate returns for MONTH.
                festivalName = lunardateformatter.getSolarTermName(mLunarCalendar.getGregorianDate(Calendar.MONTH) * 2).toString();
                festivalFlag = 1;
            } else {
                festivalFlag = 0;
            }
            if (festivalFlag == 0 || festivalFlag == -1) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Stateless counterpart for an arbitrary date. It builds its own DateFormatter on each call
     * and returns null when no rule matches.
     */
    public static String getFestvialName(Calendar calendar, Context context) {
        DateFormatter lunardateformatter = new DateFormatter(context.getResources());
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        long timeInMillis = calendar.getTimeInMillis();

        long solarTerm1 = LunarCalendar.getSolarTerm(year, 2 * month + 1);
        Time time = new Time();
        time.set(timeInMillis);
        time.normalize(true);
        int festivalFlag = -1;

        LunarCalendar mLunarCalendar = new LunarCalendar(timeInMillis);
        int day = mLunarCalendar.getGregorianDate(Calendar.DAY_OF_MONTH);
        int i = mLunarCalendar.getLunarFestival();
        String festivalName = null;
        if (i >= 0) {
            festivalName = lunardateformatter.getLunarFestivalName(i).toString();
            festivalFlag = 1;
        } else if ((i = mLunarCalendar.getGregorianFestival()) >= 0) {
            festivalName = lunardateformatter.getGregorianFestivalName(i).toString();
            festivalFlag = 1;
        } else if (mLunarCalendar.getLunar(Calendar.MONTH) == 1) {
            CharSequence monthName = lunardateformatter.getMonthName(mLunarCalendar);
            if (monthName.toString().equals("正月")) {
                festivalName = "新年";
                festivalFlag = 1;
            } else {
                festivalFlag = 0;
            }
        } else if (day == solarTerm1) {
            festivalName = lunardateformatter.getSolarTermName(mLunarCalendar.getGregorianDate(Calendar.MONTH) * 2).toString();
            festivalFlag = 1;
        } else {
            festivalFlag = 0;
        }
        // Forces null for any date judged as no festival, so callers can test the result for null.
        if (festivalFlag == 0) {
            festivalName = null;
        }
        return festivalName;
    }

    /**
     * Keys must exactly match the names produced by DateFormatter and the New Year literal used
     * above; several names share one image.
     */
    private void initDrawableId() {
        drawableMap.put("国庆节", R.mipmap.festival_china_create);
        drawableMap.put("中秋节", R.mipmap.festival_mid_autumn);
        drawableMap.put("新年", R.mipmap.festival_china_new_year);
        drawableMap.put("元旦", R.mipmap.festival_china_new_year);
        drawableMap.put("情人节", R.mipmap.festival_love);
        drawableMap.put("七夕", R.mipmap.festival_love);
        drawableMap.put("植树节", R.mipmap.festival_tree);
        drawableMap.put("劳动节", R.mipmap.festival_work);
        drawableMap.put("儿童节", R.mipmap.festival_children);
        drawableMap.put("教师节", R.mipmap.festival_teacher);
        drawableMap.put("万圣节", R.mipmap.festival_gui);
        drawableMap.put("平安夜", R.mipmap.festival_silent_night);
        drawableMap.put("圣诞节", R.mipmap.festival_christmas);
        drawableMap.put("元宵节", R.mipmap.festival_yuanxiao);
        drawableMap.put("端午节", R.mipmap.festival_duanwu);
        drawableMap.put("中元节", R.mipmap.festival_gui);
    }

}
