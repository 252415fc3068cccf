/*
 * Converts a moment in milliseconds to Gregorian fields through Calendar and to a lunar date
 * computed once in the constructor. computeLunar counts days since lunar 1900 day one with
 * dayNumber, then takes away whole lunar years and months, whose lengths come from LUNAR_INFO,
 * until the remainder falls inside one month. Festival lookups match month * 100 + day against
 * small tables whose order follows DateFormatter's names. Solar-term days are static: a table's
 * base day plus a 2-bit per-year offset from TERM_INFO. The fields never change after
 * construction.
 */
package com.nornetec.pms.view.roomstate.date;

import java.util.Calendar;

/**
 * A moment as a Gregorian date (default time zone) and as a Chinese lunar date. The lunar date is
 * known from 1900-01-31 (lunar 1900 正月初一) to 2101-01-28; outside that getLunar returns 0 and
 * getLunarFestival -1. Solar terms are known for 1900-2100 (Beijing time).
 */
public class LunarCalendar {

    /**
     * Year of index 0 in both yearly tables; every table lookup subtracts it.
     */
    private static final int MIN_YEAR = 1900;
    /**
     * Last year the yearly tables cover; the year loop and getSolarTerm stop there.
     */
    private static final int MAX_YEAR = 2100;

    /**
     * One entry per lunar year from 1900: bits 15..4 are months 1..12 (1 = 30 days, 0 = 29),
     * bits 3..0 the leap month (0 = none), bit 16 set when the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    /** Earliest day of month of each term, 小寒 first, over 1900-2100. */
    private static final int[] TERM_BASE = {4, 19, 3, 18, 4, 19, 4, 19, 4, 20, 4, 20, 6, 22, 6, 22, 6, 22, 7, 22, 6, 21, 6, 21};

    /**
     * One entry per year from 1900: term n (1-based) adds bits 2(n-1)..2(n-1)+1 to TERM_BASE[n-1].
     * Computed from the sun's apparent longitude (VSOP87, truncated) in UTC+8.
     */
    private static final long[] TERM_INFO = {
            0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaabaaa6aL, 0xaaabbabbafaaL, 0x5aa665a65aabL,
            0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0xaaabbabbafaaL, 0x5aa665a65aabL, 0x6aaaa6aa9a5aL,
            0xaaaaaaaaaa6aL, 0xaaabbabbafaaL, 0x56a665a65aabL, 0x6aa6a6aa9a56L, 0xaaaaaaaa9a5aL,
            0xaaabaabaaeaaL, 0x569665a65aaaL, 0x6aa6a6a69a56L, 0x6aaaaaaa9a5aL, 0xaaabaabaaeaaL,
            0x569665a65aaaL, 0x5aa6a6a65a56L, 0x6aaaaaaa9a5aL, 0xaaabaabaaa6aL, 0x569665a65aaaL,
            0x5aa6a6a65a56L, 0x6aaaa6aa9a5aL, 0xaaabaabaaa6aL, 0x555665a65aaaL, 0x5aa665a65a56L,
            0x6aaaa6aa9a5aL, 0xaaaaaabaaa6aL, 0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL,
            0xaaaaaaaaaa6aL, 0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL,
            0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0x555665655aaaL,
            0x569665a65a56L, 0x6aa6a6aa9a56L, 0xaaaaaaaa9a5aL, 0x5556556559aaL, 0x569665a65a55L,
            0x6aa6a6a65a56L, 0xaaaaaaaa9a5aL, 0x5556556559aaL, 0x569665a65a55L, 0x5aa6a6a65a56L,
            0x6aaaa6aa9a5aL, 0x5556556555aaL, 0x569665a65a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL,
            0x55555565556aL, 0x555665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555565556aL,
            0x555665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555555556aL, 0x555665665a55L,
            0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555555556aL, 0x555665655a55L, 0x5aa665a65a56L,
            0x6aa6a6aa9a5aL, 0x55555555456aL, 0x555655655a55L, 0x5a9665a65a56L, 0x6aa6a6a69a5aL,
            0x55555555456aL, 0x555655655a55L, 0x569665a65a56L, 0x6aa6a6a65a56L, 0x55555155455aL,
            0x555655655955L, 0x569665a65a55L, 0x5aa6a5a65a56L, 0x15555155455aL, 0x555555655555L,
            0x569665665a55L, 0x5aa665a65a56L, 0x15555155455aL, 0x555555655515L, 0x555665665a55L,
            0x5aa665a65a56L, 0x15555155455aL, 0x555555555515L, 0x555665665a55L, 0x5aa665a65a56L,
            0x15555155455aL, 0x555555555515L, 0x555665665a55L, 0x5aa665a65a56L, 0x15555155455aL,
            0x555555555515L, 0x555655655a55L, 0x5aa665a65a56L, 0x15515155455aL, 0x555555554515L,
            0x555655655a55L, 0x5a9665a65a56L, 0x15515151455aL, 0x555551554515L, 0x555655655a55L,
            0x569665a65a56L, 0x155151510556L, 0x555551554505L, 0x555655655955L, 0x569665665a55L,
            0x155110510556L, 0x155551554505L, 0x555555655555L, 0x569665665a55L, 0x055110510556L,
            0x155551554505L, 0x555555555515L, 0x555665665a55L, 0x055110510556L, 0x155551554505L,
            0x555555555515L, 0x555665665a55L, 0x055110510556L, 0x155551554505L, 0x555555555515L,
            0x555655655a55L, 0x055110510556L, 0x155551554505L, 0x555555555515L, 0x555655655a55L,
            0x055110510556L, 0x155151514505L, 0x555555554515L, 0x555655655a55L, 0x054110510556L,
            0x155151510505L, 0x555551554515L, 0x555655655a55L, 0x014110110556L, 0x155110510501L,
            0x555551554505L, 0x555555655555L, 0x014110110555L, 0x155110510501L, 0x555551554505L,
            0x555555555555L, 0x014110110555L, 0x055110510501L, 0x155551554505L, 0x555555555555L,
            0x000110110555L, 0x055110510501L, 0x155551554505L, 0x555555555515L, 0x000110110555L,
            0x055110510501L, 0x155551554505L, 0x555555555515L, 0x000100100555L, 0x055110510501L,
            0x155151514505L, 0x555555555515L, 0x000100100555L, 0x054110510501L, 0x155151514505L,
            0x555551554515L, 0x000100100555L, 0x054110510501L, 0x155150510505L, 0x555551554515L,
            0x000100100555L, 0x014110110501L, 0x155110510505L, 0x555551554505L, 0x000000100055L,
            0x014110110500L, 0x155110510501L, 0x555551554505L, 0x000000000055L, 0x014110110500L,
            0x055110510501L, 0x155551554505L, 0x000000000055L, 0x000110110500L, 0x055110510501L,
            0x155551554505L, 0x000000000015L, 0x000100110500L, 0x055110510501L, 0x155551554505L,
            0x555555555515L
    };

    /** month * 100 + day; the order is DateFormatter's Gregorian festival names. */
    private static final int[] GREGORIAN_FESTIVALS = {101, 214, 312, 501, 601, 910, 1001, 1031, 1224, 1225};
    /** lunar month * 100 + day; the order is DateFormatter's lunar festival names. */
    private static final int[] LUNAR_FESTIVALS = {115, 505, 707, 715, 815};

    /**
     * Keeps the moment for the Gregorian getters; the lunar fields below are derived from it only
     * once.
     */
    private final Calendar gregorian;
    /**
     * The lunar fields stay 0 and false when the date is outside the range the tables cover.
     */
    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    private boolean leapMonth;

    /**
     * Calendar.MONTH is 0-based, so 1 is added to give computeLunar a month from 1 to 12.
     */
    public LunarCalendar(long millis) {
        gregorian = Calendar.getInstance();
        gregorian.setTimeInMillis(millis);
        computeLunar(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1, gregorian.get(Calendar.DAY_OF_MONTH));
    }

    /** A field of the Gregorian date, e.g. Calendar.MONTH (0-based) or Calendar.DAY_OF_MONTH. */
    public int getGregorianDate(int calendarField) {
        return gregorian.get(calendarField);
    }

    /** Calendar.YEAR, Calendar.MONTH (1 = 正月) or Calendar.DAY_OF_MONTH of the lunar date. */
    public int getLunar(int calendarField) {
        // Only these three fields are stored; any other field throws instead of returning a wrong
        // value.
        switch (calendarField) {
            case Calendar.YEAR:
                return lunarYear;
            case Calendar.MONTH:
                return lunarMonth;
            case Calendar.DAY_OF_MONTH:
                return lunarDay;
            default:
                throw new IllegalArgumentException("unsupported field " + calendarField);
        }
    }

    /** True when the lunar month is a leap (闰) month. */
    public boolean isLeapMonth() {
        return leapMonth;
    }

    /** Index of today's lunar festival (see DateFormatter), or -1. */
    public int getLunarFestival() {
        // Month 0 means no lunar date was found, and leap months are excluded so a repeated month
        // does not bring a festival twice.
        if (lunarMonth == 0 || leapMonth) {
            return -1;
        }
        // E.g. lunar month 8 day 15 gives key 815, which is index 4.
        return indexOf(LUNAR_FESTIVALS, lunarMonth * 100 + lunarDay);
    }

    /** Index of today's Gregorian festival (see DateFormatter), or -1. */
    public int getGregorianFestival() {
        // Calendar.MONTH is 0-based, so December 25 gives (11 + 1) * 100 + 25 = 1225, which is
        // index 9.
        return indexOf(GREGORIAN_FESTIVALS, (gregorian.get(Calendar.MONTH) + 1) * 100 + gregorian.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Day of month of solar term n in year: n is 1-based, 1 = 小寒, 2 = 大寒, 3 = 立春 ... 24 = 冬至,
     * so month m (0-based) holds terms 2m+1 and 2m+2. Returns -1 outside 1900-2100.
     */
    public static int getSolarTerm(int year, int n) {
        // Out-of-range years or term numbers return -1 instead of indexing outside the tables.
        if (year < MIN_YEAR || year > MAX_YEAR || n < 1 || n > 24) {
            return -1;
        }
        // Term n takes the two bits starting at bit 2(n-1), a value from 0 to 3; e.g. n = 3 shifts
        // by 4, so 立春 falls on TERM_BASE[2] + 0..3, day 3 to 6.
        int offset = (int) ((TERM_INFO[year - MIN_YEAR] >>> (2 * (n - 1))) & 3);
        return TERM_BASE[n - 1] + offset;
    }

    /**
     * Linear search; the tables hold only ten and five entries.
     */
    private static int indexOf(int[] table, int key) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == key) {
                return i;
            }
        }
        return -1;
    }

    private void computeLunar(int year, int month, int day) {
        // Whole days between the date and 1900-01-31; working in day numbers avoids the time of
        // day and the time zone offset.
        int offset = (int) (dayNumber(year, month, day) - dayNumber(MIN_YEAR, 1, 31));
        // Dates before the start of the table leave the lunar fields at 0.
        if (offset < 0) {
            return;
        }
        int y = MIN_YEAR;
        // Takes away whole lunar years, leap months included, until the remainder is less than one
        // year.
        while (y <= MAX_YEAR && offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        // The remainder is past the end of the last table year, so the fields stay 0.
        if (y > MAX_YEAR) {
            return;
        }
        // Low four bits give which month is followed by a leap month; 0 means none, which never
        // matches m.
        int leap = LUNAR_INFO[y - MIN_YEAR] & 0xf;
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(y, m);
            // Day is 1-based, so offset 0, the date 1900-01-31, gives lunar 1900 month 1 day 1.
            if (offset < days) {
                set(y, m, offset + 1, false);
                return;
            }
            offset -= days;
            // The leap month comes straight after the regular month of the same number and is
            // reported with that number and leap set.
            if (m == leap) {
                days = leapDays(y);
                if (offset < days) {
                    set(y, m, offset + 1, true);
                    return;
                }
                offset -= days;
            }
        }
    }

    private void set(int year, int month, int day, boolean leap) {
        lunarYear = year;
        lunarMonth = month;
        lunarDay = day;
        leapMonth = leap;
    }

    private static int monthDays(int year, int month) {
        // Month m is tested at bit 16 - m, e.g. 0x10000 >> 1 = 0x8000 for month 1 and 0x10000 >>
        // 12 = 0x10 for month 12; a set bit means 30 days.
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int leapDays(int year) {
        int info = LUNAR_INFO[year - MIN_YEAR];
        // A year with no leap month adds 0 days, so yearDays can add this unconditionally.
        if ((info & 0xf) == 0) {
            return 0;
        }
        // Bit 16 gives the leap month's length, independent of the twelve regular month bits.
        return (info & 0x10000) != 0 ? 30 : 29;
    }

    /**
     * Twelve regular months plus the leap month if any; computeLunar subtracts this per year.
     */
    private static int yearDays(int year) {
        int sum = leapDays(year);
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(year, m);
        }
        return sum;
    }

    /** Days since a fixed epoch for a proleptic Gregorian date (month 1-12). */
    private static long dayNumber(int year, int month, int day) {
        // a is 1 for January and February and 0 otherwise, so the year counts from March and the
        // leap day comes last, e.g. January gives m = 10 and March gives m = 0.
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        // The standard Julian Day Number formula; only differences between two results are used,
        // so the epoch itself does not matter here.
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
