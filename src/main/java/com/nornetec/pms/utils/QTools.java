/*
 * Collects mostly independent static helpers for an Android app: unit conversion, input
 * validation, soft-keyboard control, network and installed-app queries, date formatting and day
 * arithmetic, money and number string formatting, layout transition setup, status bar styling and
 * an advert base URL lookup. Only a few methods depend on each other: isID uses the power weights
 * and getCheckCodeBySum, isRightTime uses stringToDate, and dateFamat uses the shared DATE_FAMAT_1
 * formatter. getCalendarsMessage and parseDate take the current time from
 * PMSApplication.getCurrentTime, while isRightTime reads the device clock through
 * Calendar.getInstance. Many methods catch exceptions and return a fallback value instead of
 * throwing.
 */
package com.nornetec.pms.utils;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Nornetec.dataStore.DataStore;
import com.nornetec.pms.R;
import com.nornetec.pms.base.PMSApplication;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QTools {

    public static final int Q_ORDER_FILL_CONTACT = 0;
    public static final int Q_ORDER_FILL_PHONE = 1;


    /**
     * 加权因子
     */
    private static int[] power = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Shared formatter used by dateFamat; every call to dateFamat parses and formats through this
     * one instance.
     */
    public static final SimpleDateFormat DATE_FAMAT_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Multiplies by the display density and truncates toward zero rather than rounding, so a
     * density of 1.5 and 3 dip give 4.5, returned as 4.
     */
    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dip);
    }

    /**
     * Float overload with the same truncation; 0.5 dip at density 3.0 gives 1.5, returned as 1.
     */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dip);
    }

    /**
     * Returns a two-element array with the display width in pixels at index 0 and the height at
     * index 1; the map-size helpers below read index 0.
     */
    public static int[] getScreenInfo(Context context) {
        return new int[]{context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels};
    }

    /**
     * Accepts exactly 11 ASCII digits whose first digit is 1; ten digits, a leading plus sign or
     * embedded spaces fail. The pattern is compiled again on every call.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Requires one or more ASCII letters or digits, so an empty string fails because of the +
     * quantifier.
     */
    public static boolean letterOrNum(String str) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Vibrates once for the given number of milliseconds through the system vibrator service.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Plays an on/off timing pattern; when isRepeat is true, repeat index 1 makes it loop from the
     * pattern's second element until cancelled, otherwise -1 plays it once.
     */
    public static void vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

    /**
     * Uses a default delay of 500 ms before asking for the keyboard.
     */
    public static void showSoftInput(final EditText editText) {
        showSoftInput(editText, 500l);
    }

    /**
     * Focus is requested at once, but the keyboard request is posted to a Handler and runs after
     * delay milliseconds. The Handler binds to the calling thread's Looper, so this must be called
     * on a thread that has one, normally the main thread. Errors inside the delayed runnable are
     * swallowed silently, and errors while setting up are only printed.
     */
    public static void showSoftInput(final EditText editText, long delay) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    } catch (Exception e) {
                    }
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard of the window that holds editText, found through its window token;
     * any exception is printed and ignored.
     */
    public static void hideSoftInput(EditText editText) {
        try {
            InputMethodManager m = (InputMethodManager) editText.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits a string of phone numbers on the first separator kind found, tested in a fixed order:
     * a space followed by an enumeration comma, a space, an ASCII comma, a full-width comma, then
     * an enumeration comma alone. The combined separator is tried first so that 'a 、b' becomes
     * ['a','b'] instead of ['a','、b']. Only one separator kind is applied, so a string that mixes
     * separators keeps some parts unsplit.
     */
    public static String[] analysisPhone(String telStr) {

        String[] telNumStr;
        if (TextUtils.isEmpty(telStr)) {
            // Empty or null input yields a one-element array holding an empty string, not an empty
            // array.
            telNumStr = new String[]{""};
        } else {
            telNumStr = null;

            try {
                if (telStr.contains(" 、")) {
                    telNumStr = telStr.split(" 、");
                } else if (telStr.contains(" ")) {
                    telNumStr = telStr.split(" ");
                } else if (telStr.contains(",")) {
                    telNumStr = telStr.split(",");
                } else if (telStr.contains("，")) {
                    telNumStr = telStr.split("，");
                } else if (telStr.contains("、")) {
                    telNumStr = telStr.split("、");
                } else {
                    // No separator present: the whole string is the single number.
                    telNumStr = new String[]{telStr};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return telNumStr;
    }

    /**
     * Returns true only when a non-null context yields an active network whose info reports it
     * available; a null context, no active network or any exception gives false.
     */
    public static boolean checkNetStatus(Context context) {
        boolean isNetConnect = false;
        try {
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    isNetConnect = mNetworkInfo.isAvailable();
                }
            }
        } catch (Exception e) {

        }
        return isNetConnect;
    }


    /**
     * 获取手机中可用的地图应用（排除搜狗地图）
     */
    public static List<ResolveInfo> getMapApps() {
        // Queries, through the application context, the activities that can handle a geo: view
        // intent, then copies every entry except one hard-coded package into finalApps. If the
        // query throws, the empty starting list is kept and an empty result is returned.
        List<ResolveInfo> mApps = new ArrayList<>();
        List<ResolveInfo> finalApps = new ArrayList<>();
        try {
            Uri mUri = Uri.parse("geo:");
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mApps = PMSApplication.getContext().getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mApps != null) {
            for (int i = 0; i < mApps.size(); i++) {
                // Putting the constant first keeps the comparison from throwing when packageName
                // is null.
                if (!"com.sogou.map.android.maps".equals(mApps.get(i).activityInfo.packageName)) {
                    finalApps.add(mApps.get(i));
                }
            }
        }
        return finalApps;
    }

    /**
     * 获取手机中可用的应用市场
     */
    public static List<ResolveInfo> getMarkets(Context context) {
        // Finds activities that can open a market details link for this app's own package; context
        // supplies only the package name, while the query runs through the application context.
        // Returns an empty list if the query throws.
        List<ResolveInfo> mApps = new ArrayList<>();
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mApps = PMSApplication.getContext().getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mApps;
    }

    /**
     * 获得app版本名称
     */

    public static String getAppVersion(Context context) {
        // Falls back to 1.0 only when the package lookup throws; a null versionName from the
        // lookup is returned as is.
        String version = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Instance method, unlike the rest of the class, so callers need a QTools object; returns the
     * integer version code as a decimal string, or 1 if the lookup fails.
     */
    public String getAppVersionCode(Context context) {
        String version = "1";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode + "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Classifies calendar by day against the app's current date: 0 for today, -1 for yesterday, 1
     * for tomorrow, 2 for any other day in the current year and 3 for a different year. It moves
     * the Calendar returned by getCurrentTime back one day, forward two, then back one, changing
     * that object in place. Because the tomorrow test runs before the year test, the day after the
     * last day of a year returns 1, not 3.
     */
    public static int getCalendarsMessage(Calendar calendar) {
        Calendar now = PMSApplication.getCurrentTime();
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && now.get(Calendar.DATE) == calendar.get(Calendar.DATE)) {
            return 0;
        } else {
            // Steps back one day to test for yesterday.
            now.add(Calendar.DAY_OF_MONTH, -1);
            if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && now.get(Calendar.DATE) == calendar.get(Calendar.DATE)) {
                return -1;
            } else {
                // Net offset of +1 from today, to test for tomorrow.
                now.add(Calendar.DAY_OF_MONTH, 2);
                if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && now.get(Calendar.DATE) == calendar.get(Calendar.DATE)) {
                    return 1;
                } else {
                    // Back to today, so the year comparison uses the current year.
                    now.add(Calendar.DAY_OF_MONTH, -1);
                    if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                        return 2;
                    } else {
                        return 3;
                    }
                }

            }
        }
    }


    /**
     * Picks a width and height query fragment by screen width: wider than 900 px gets the larger
     * pair, while 900 px or less, or any failure, keeps the smaller default.
     */
    private static String getBaiduMapSize(Context context) {
        String s = "&width=720&height=360&";
        try {
            int width = getScreenInfo(context)[0];
            s = width > 900 ? "&width=1024&height=512&" : "&width=720&height=360&";
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Same 900 px threshold as the method above, but the fragment gives the size as width*height.
     */
    private static String getGaodeMapSize(Context context) {
        String s = "&size=360*180&";
        try {
            int width = getScreenInfo(context)[0];
            s = width > 900 ? "&size=512*206&" : "&size=360*180&";
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Produces UTC+8 wall-clock text whatever the device zone: it subtracts the default zone's raw
     * offset and adds eight hours, then formats in the default zone. On a device at UTC+0, an
     * instant at 00:00 UTC prints as 08:00. A new Date is built, so the caller's date is not
     * modified.
     */
    public static String formatDate(String format, Date date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        date = new Date(date.getTime() - TimeZone.getDefault().getRawOffset() + (8 * 3600 * 1000));
        return simpleDateFormat.format(date);
    }

    /**
     * Calendar variant of the same eight-hour shift; it adjusts the Date returned by getTime,
     * leaving the calendar itself unchanged.
     */
    public static String formatDate(String format, Calendar calendar) {
        Date date = calendar.getTime();
        date.setTime(calendar.getTimeInMillis() - TimeZone.getDefault().getRawOffset() + (8 * 1000 * 3600));
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        return formatter.format(date);
    }


    /**
     * Parses time with the given pattern; on any failure, such as text that does not match or an
     * invalid pattern, it returns the app's current time instead of null.
     */
    public static Date parseDate(String format, String time) {
        Date date;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
            date = simpleDateFormat.parse(time);
        } catch (Exception e) {
            date = PMSApplication.getCurrentTime().getTime();
        }
        return date;
    }


    /**
     * Counts local calendar-day boundaries from begin to end: each instant is shifted by its own
     * calendar's zone offset to wall-clock millis, cut down to a whole number of days, and the
     * difference is divided by one day. Begin at 23:00 and end at 01:00 the next local day gives
     * 1, while 00:10 to 23:50 on the same day gives 0. Only the Date copies are shifted, not the
     * calendars, and any exception returns 1.
     */
    public static int diffDay(Calendar begin, Calendar end) {
        try {
            Date d1 = begin.getTime();
            Date d2 = end.getTime();
            d1.setTime(d1.getTime() + begin.getTimeZone().getOffset(d1.getTime()));
            d2.setTime(d2.getTime() + end.getTimeZone().getOffset(d2.getTime()));
            return (int) ((d2.getTime() / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24) - d1.getTime() / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60 * 24));
        } catch (Exception e) {

        }
        return 1;
    }

    /**
     * Accepts one or more ASCII letters or characters in the CJK range U+4E00 to U+9FA5; digits,
     * spaces and an empty string fail.
     */
    public static boolean isChineseOrLetter(String value) {
        String pattern = "^[a-zA-Z\\u4E00-\\u9FA5]+$";
        return value.matches(pattern);
    }

    /**
     * 18位身份证校验
     *
     * @param value 18位身份证号码
     */
    public static boolean isID(String value) {
        // Stays false unless every check passes, which includes null input and any length other
        // than 18.
        boolean b = false;
        //加权因子验证
        if (value != null && value.length() == 18) {
            Pattern pattern = Pattern.compile("^[\\d{17}(?:\\d|x|X)]+$");
            boolean isID = pattern.matcher(value).matches();
            if (isID) {
                try {

                    //前17位本体码
                    String id17 = value.substring(0, 17);
                    // Each of the first 17 characters is parsed as a digit and multiplied by the
                    // weight at the same index in power; a non-digit makes parseInt throw, which
                    // is caught and leaves the result false.
                    char[] chars = id17.toCharArray();
                    int sum17 = 0;
                    //获取前17位每一位的加权和加权因子
                    for (int i = 0; i < chars.length; i++) {
                        int temp = Integer.parseInt(String.valueOf(chars[i]));
                        sum17 += temp * power[i];
                    }

                    //计算前17位的校验码
                    String id18 = value.substring(17);
                    // The weighted sum is reduced mod 11 and mapped to the expected check
                    // character; the case-insensitive comparison accepts both x and X, so a
                    // remainder of 2 matches a final X.
                    String checkcode = getCheckCodeBySum(sum17 % 11);
                    if (id18.equalsIgnoreCase(checkcode)) {
                        b = true;
                    } else {
                        b = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * 计算身份证校验码
     */
    public static String getCheckCodeBySum(int sum17) {
        // Maps a remainder 0..10 to its check character: 0 gives 1, 1 gives 0, 2 gives x, and 3
        // through 10 give 9 down to 2. Taking % 11 again leaves an already reduced value
        // unchanged, so isID's argument and a raw sum both work. A negative argument leaves a
        // negative remainder that no case matches, so null is returned.
        String checkCode = null;
        switch (sum17 % 11) {
            case 10:
                checkCode = "2";
                break;
            case 9:
                checkCode = "3";
                break;
            case 8:
                checkCode = "4";
                break;
            case 7:
                checkCode = "5";
                break;
            case 6:
                checkCode = "6";
                break;
            case 5:
                checkCode = "7";
                break;
            case 4:
                checkCode = "8";
                break;
            case 3:
                checkCode = "9";
                break;
            case 2:
                checkCode = "x";
                break;
            case 1:
                checkCode = "0";
                break;
            case 0:
                checkCode = "1";
                break;
        }
        return checkCode;
    }

    /**
     * 设置动画
     *
     * @param viewGroup            ViewGroup对象
     * @param appear               Item增加动画执行时长
     * @param disappear            Item减少动画执行时长
     * @param changeAppear         Item增加时其余Item移动动画执行时长
     * @param changeDisappear      Item减少时其余Item移动动画执行时长
     * @param change               Item变化动画执行时长
     * @param appearDelay          Item增加动画延迟多久开始执行
     * @param disappearDelay       Item减少动画延迟多久开始执行
     * @param changeAppearDelay    Item增加时其余Item移动动画延迟多久开始执行
     * @param changeDisappearDelay Item减少时其余Item移动动画延迟多久开始执行
     * @param changeDelay          Item变化动画延迟多久开始执行
     */
    public static LayoutTransition setTransAnim(ViewGroup viewGroup, long appear, long disappear, long changeAppear, long changeDisappear, long change, long appearDelay, long disappearDelay, long changeAppearDelay, long changeDisappearDelay, long changeDelay) {

        // Builds a new LayoutTransition, sets a duration and a start delay for each of its five
        // transition types, installs it on viewGroup and returns that same instance.
        LayoutTransition lt = new LayoutTransition();
        // 加载Appearing transition ,显示
        lt.setDuration(LayoutTransition.APPEARING, appear);

        //每个项目改变的动画
        lt.setDuration(LayoutTransition.CHANGING, change);
        //加载CHANGE_APPEARING transition ,变化时出现
        lt.setDuration(LayoutTransition.CHANGE_APPEARING, changeAppear);

        // 加载CHANGE_DISAPPEARING transition ，变化时消失
        lt.setDuration(LayoutTransition.CHANGE_DISAPPEARING, changeDisappear);

        // 加载Disappearing transition ，消失
        lt.setDuration(LayoutTransition.DISAPPEARING, disappear);

        lt.setStartDelay(LayoutTransition.APPEARING, appearDelay);
        // 设置打开一个窗口的延迟
        lt.setStartDelay(LayoutTransition.CHANGING, changeDelay);
        // 设置改变一个窗口的位置或大小的延迟
        lt.setStartDelay(LayoutTransition.CHANGE_APPEARING, changeAppearDelay);
        // 设置改变窗口打开后的位置或大小延迟
        lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, changeDisappearDelay);
        // 设置改变窗口消失前位置或大小的延迟
        lt.setStartDelay(LayoutTransition.DISAPPEARING, disappearDelay);
        // 设置关闭一个窗口的延迟

        viewGroup.setLayoutTransition(lt);
        return lt;
    }

    /**
     * Short overload: same five durations, with every start delay forced to 0 so all animations
     * begin immediately.
     */
    public static LayoutTransition setTransAnim(ViewGroup viewGroup, long appear, long disappear, long changeAppear, long changeDisappear, long change) {

        LayoutTransition lt = new LayoutTransition();
        // 加载Appearing transition ,显示
        lt.setDuration(LayoutTransition.APPEARING, appear);

        //每个项目改变的动画
        lt.setDuration(LayoutTransition.CHANGING, change);
        //加载CHANGE_APPEARING transition ,变化时出现
        lt.setDuration(LayoutTransition.CHANGE_APPEARING, changeAppear);

        // 加载CHANGE_DISAPPEARING transition ，变化时消失
        lt.setDuration(LayoutTransition.CHANGE_DISAPPEARING, changeDisappear);

        // 加载Disappearing transition ，消失
        lt.setDuration(LayoutTransition.DISAPPEARING, disappear);

        lt.setStartDelay(LayoutTransition.APPEARING, 0);
        // 设置打开一个窗口的延迟
        lt.setStartDelay(LayoutTransition.CHANGING, 0);
        // 设置改变一个窗口的位置或大小的延迟
        lt.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        // 设置改变窗口打开后的位置或大小延迟
        lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        // 设置改变窗口消失前位置或大小的延迟
        lt.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        // 设置关闭一个窗口的延迟

        viewGroup.setLayoutTransition(lt);
        return lt;
    }

    //格式化日期
    public static String dateFamat(String dateStr) {
        // Normalises a timestamp by parsing and reformatting it with DATE_FAMAT_1, so input with
        // single-digit fields comes back zero-padded; text that does not parse yields an empty
        // string.
        String date = "";
        try {
            Date d = DATE_FAMAT_1.parse(dateStr);
            date = DATE_FAMAT_1.format(d);
        } catch (Exception e) {
            date = "";
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Returns true whenever the buildPath string resource is anything other than exactly 1.
     */
    public static boolean isDebug(Context context) {
        return !"1".equals(context.getResources().getString(R.string.buildPath));
    }


    /**
     * Trims a decimal money string: a fraction of exactly 00 is dropped ('12.00' becomes '12'), a
     * longer fraction is cut to two digits without rounding ('12.345' becomes '12.34'), and an
     * empty integer part becomes 0 ('.5' becomes '0.5'). Null, empty or dotless input, and a
     * trailing dot with nothing after it ('12.'), are returned unchanged.
     */
    public static String formatMonty(String money) {
        String resultMoney = money;
        if (!TextUtils.isEmpty(money)) {
            if (money.contains(".")) {
                // Limit -1 keeps a trailing empty part, so '12.' still yields two elements and
                // moneys[1] exists; with several dots only the first two parts are used.
                String[] moneys = money.split("\\.", -1);
                if ("00".equals(moneys[1])) {
                    resultMoney = moneys[0];
                } else {
                    String s = TextUtils.isEmpty(moneys[0]) ? "0" : moneys[0];

                    if (!TextUtils.isEmpty(moneys[1])) {
                        String last = moneys[1];
                        if (last.length() > 2) {
                            last = last.substring(0, 2);
                        }
                        resultMoney = s + "." + last;

                    }
                }
            }
        }
        return resultMoney;
    }


    /**
     * Returns the input unchanged.
     */
    public static String formatMontyInt(String monty) {

        return monty;
    }

    /**
     * True only for the ASCII digits 0 to 9.
     */
    private static boolean isNum(char num) {
        if (num >= '0' && num <= '9') {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 去掉小数部分，取整
     */
    public static String formatToDay(String value) {
        // Pattern 0 formats with no fraction digits and no grouping, and DecimalFormat rounds
        // half-even by default, so '2.5' gives '2', '3.5' gives '4' and '12345.6' gives '12346'.
        // Null or non-numeric input makes parseDouble throw and is returned unchanged.
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("0");
        try {
            value = format.format(Double.parseDouble(value));
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 判读当前时间是否在时间段之内
     */
    public static boolean isRightTime(Date pre, Date last) {
        // A reversed range returns false. Otherwise today's date at local midnight is built from
        // Calendar fields and accepted if it lies strictly inside the range or equals either end
        // to the millisecond, so an endpoint only counts as a match when it is itself at midnight.
        if (pre.after(last)) {
            return false;
        } else {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, hence the +1 before building the year-month-day
            // string.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            Date date = QTools.stringToDate(year + "-" + month + "-" + day);
            if ((date.after(pre) && date.before(last)) || pre.compareTo(date) == 0 || last.compareTo(date) == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 将string类型转换为Date类型
     *
     * @param dateStr
     * @return date
     */
    public static Date stringToDate(String dateStr) {
        // Parses a yyyy-MM-dd string in the default zone; a ParseException is printed and null is
        // returned, while a null string throws because only ParseException is caught.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;

    }


    public static void setImmBarNonOffset(Activity activity) {
        // Acts only on API 21 and above: clears the translucent status and navigation flags, lets
        // content lay out beneath both bars, and paints both bars transparent so the content shows
        // through; on older versions the window is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //取消状态栏和导航栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //添加Flag把状态栏设为可绘制模式
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //设置状态栏为透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            //设置导航栏颜色
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }


    public static String getAdvertBaseUrl(Context context) {
        // A non-empty advertUrl value stored in DataStore overrides the advert_url string
        // resource. One trailing slash is removed so that paths starting with a slash, such as
        // URLConfig.ADVERT, can be appended without doubling it; a value ending in two slashes
        // keeps one.
        String url = DataStore.getInstance(context).getStringData("advertUrl");
        if (url == null || url.equals("")) {
            url = context.getResources().getString(R.string.advert_url);
        }

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
