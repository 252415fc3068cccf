/*
 * Result carrying a list of CustomerItemData orders plus summary figures: order, hang, settle and
 * room counts, income, room price and room nights. Each figure is kept as a string rather than a
 * number.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.CustomerItemData;

import java.util.ArrayList;

public class CustomerListResult extends RequestResult {

    public String orderCount;
    public String hangCount;
    public String settleCount;
    public String roomCount;
    public String income;
    public String roomPrice;
    public String roomNights;
    public ArrayList<CustomerItemData> roomOrders;

}
