/*
 * Pairs a date with that day's value, both kept as strings.
 */
package com.nornetec.pms.model.data;

public class RevenueSevenDaysItemData {
    /** 日期*/
    public String date;
    /** 当天对应值*/
    public String value;
}
