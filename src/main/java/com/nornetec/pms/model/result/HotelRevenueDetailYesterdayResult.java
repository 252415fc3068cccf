/*
 * Result wrapping a single list of RevenueYesterdayItemData, which stays null until assigned.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.RevenueYesterdayItemData;

import java.util.ArrayList;

public class HotelRevenueDetailYesterdayResult extends RequestResult {
    public ArrayList<RevenueYesterdayItemData> list;
}
