/*
 * Result with amounts as strings for today, yesterday, month and year, plus a list of
 * RevenueSevenDaysItemData and a describe text. The unit fields default to "YUAN" and "元".
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.RevenueSevenDaysItemData;

import java.util.ArrayList;

public class HotelRevenueDetail7DaysResult extends RequestResult {
    public String today;
    public String unit = "YUAN";
    public String unitCode = "元";
    public String yesterday;
    public String month;
    public String year;
    public ArrayList<RevenueSevenDaysItemData> list;//从0到6，表示从昨日到六日前的日期
    public String describe;
}
