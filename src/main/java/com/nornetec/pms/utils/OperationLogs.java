package com.nornetec.pms.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 操作动作记录类
 */
public class OperationLogs {
    public static String SwitchApartment = "SwitchApartment";//房态切公寓
    public static String Revenue = "Revenue";//经营数据
    public static String DatePicker = "DatePicker";//日期选择器
    public static String SwitchReceivablesTab = "SwitchReceivablesTab";//房态账单切状态
    public static String RoomStatusSwitch = "RoomStatusSwitch";//房态切换
    public static String SwitchGuestInformation = "SwitchGuestInformation";//住客资料切换
    public static String CheckGuestDetails = "CheckGuestDetails";//查看住客详情
    public static String CheckShiftDetails = "CheckShiftDetails";//查看换班详情
    public static String SwitchingChamberArrangement = "SwitchingChamberArrangement";//房态房间排列
    public static String OperationLog = "OperationLog";//操作事件记录
    public static String AdvertClick = "AdvertClick";//广告点击事件记录
    public static String AdvertShow = "AdvertShow";//广告展示事件记录
    public static String BottomNavigationTab = "BottomNavigationTab";//主页底部导航处切页

    /**
     * 添加日志
     *
     * @param context 上下文
     * @param logKey  日志key
     * @param map     事件属性map
     */
    public static void addLog(Context context, String logKey, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, logKey, map);
    }

    /**
     * 添加日志
     *
     * @param context 上下文
     * @param logKey  日志key
     */
    public static void addLog(Context context, String logKey) {
        MobclickAgent.onEvent(context, logKey);
    }
}
