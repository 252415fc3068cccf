package com.nornetec.pms.view.roomstate.date;

import android.content.res.Resources;

import java.util.Calendar;

/**
 * Chinese names for LunarCalendar's festivals, lunar months and solar terms.
 */
public class DateFormatter {

    /** Same order as LunarCalendar's Gregorian festival dates. */
    private static final String[] GREGORIAN_FESTIVAL_NAMES = {
            "元旦", "情人节", "植树节", "劳动节", "儿童节", "教师节", "国庆节", "万圣节", "平安夜", "圣诞节"
    };

    /** Same order as LunarCalendar's lunar festival dates. */
    private static final String[] LUNAR_FESTIVAL_NAMES = {
            "元宵节", "端午节", "七夕", "中元节", "中秋节"
    };

    private static final String[] MONTH_NAMES = {
            "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"
    };

    /** 0 = 小寒 ... 23 = 冬至. */
    private static final String[] SOLAR_TERM_NAMES = {
            "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
            "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"
    };

    public DateFormatter(Resources resources) {
        // Names are constants; resources are not needed.
    }

    public CharSequence getLunarFestivalName(int index) {
        return LUNAR_FESTIVAL_NAMES[index];
    }

    public CharSequence getGregorianFestivalName(int index) {
        return GREGORIAN_FESTIVAL_NAMES[index];
    }

    /** "正月" ... "腊月"; a leap month gets a "闰" prefix, e.g. "闰四月". Empty when unknown. */
    public CharSequence getMonthName(LunarCalendar calendar) {
        int month = calendar.getLunar(Calendar.MONTH);
        if (month < 1 || month > 12) {
            return "";
        }
        return calendar.isLeapMonth() ? "闰" + MONTH_NAMES[month - 1] : MONTH_NAMES[month - 1];
    }

    /** index 0 = 小寒 ... 23 = 冬至. */
    public CharSequence getSolarTermName(int index) {
        return SOLAR_TERM_NAMES[index];
    }
}
