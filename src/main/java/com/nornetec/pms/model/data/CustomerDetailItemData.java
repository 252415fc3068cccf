package com.nornetec.pms.model.data;

/**
 * iconCode is a string code such as "1", not an int.
 */
public class CustomerDetailItemData {
    /** 字段名称*/
    public String name;
    /** 字段值*/
    public String value;
    /** 字提示码
     * 1,当前状态
     * 2,已付现场
     * 3,未结账
     */
    public String iconCode;
}
