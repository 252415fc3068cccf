/*
 * Result holding a list of RevenueItemData rows and a total row of the same type, so the total has
 * the same fields as each row.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.RevenueItemData;

import java.util.ArrayList;

public class HotelRevenueResult extends RequestResult {
    public ArrayList<RevenueItemData> list;
    public RevenueItemData total;
}
