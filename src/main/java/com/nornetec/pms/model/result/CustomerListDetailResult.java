/*
 * Result wrapping a single list of CustomerDetailItemData, which stays null until assigned.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.CustomerDetailItemData;

import java.util.ArrayList;

public class CustomerListDetailResult extends RequestResult {
    public ArrayList<CustomerDetailItemData> list;
}
