/*
 * Result splitting HandOverDetailData entries into a debit list and a credit list. Each side has
 * its own total, kept as a string.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.HandOverDetailData;

import java.util.ArrayList;

public class HandOverDetailResult extends RequestResult {
    public String debitTotal;
    public String creditTotal;
    public ArrayList<HandOverDetailData> debitList;
    public ArrayList<HandOverDetailData> creditList;
}
