package com.nornetec.pms.model.data;

/**
 * orderStatusCode can be two letters ("NS"), so compare whole strings, not the first character.
 * Money and night count are strings too.
 */
public class CustomerItemData {
    /** 订单状态
     * P,已预订
     * C,已入住
     * O,已离店
     * X,已取消
     * NS,未入住
     */
    public String orderStatusCode;
    /** 订单状态名称*/
    public String orderStatusName;
    /** 房型名称*/
    public String roomTypeName;
    /** 入住时间*/
    public String checkInTime;
    /** 离店时间*/
    public String checkOutTime;
    /** 顾客姓名*/
    public String guestName;
    /** 手机号*/
    public String guestMobile;
    /** 房号*/
    public String roomNum;
    /** 门牌号*/
    public String doorNo;
    /** 入住单号*/
    public String stayNo;
    /** 价格*/
    public String sumMoney;
    /** 房价*/
    public String realPrice;
    /** 入住天数*/
    public String nightCount;
}
