package com.nornetec.pms.model.data;

/**
 * Not Parcelable. All fields, times included, are plain strings.
 */
public class LogInfo {
    public String id;
    /** 操作动作*/
    public String actionName;
    /** 日志详情*/
    public String logDetail;
    /** 班次*/
    public String shiftsName;
    /** 用户名*/
    public String userName;
    /** 创建时间*/
    public String createTime;
    /** 所属模块名称*/
    public String moduleName;
    /** 房号*/
    public String roomNo;
    /** 订单号*/
    public String orderNo;
}
