/*
 * Response for a handover query, adding today's and this month's amounts and a list of
 * HandOverItemData entries to what RequestResult carries.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.HandOverItemData;

import java.util.ArrayList;

public class HandOverResult extends RequestResult {
    /**
     * Amounts are strings; list starts null until assigned.
     */
    public String todayDedit;
    public String todayCredit;
    public String monthDedit;
    public String monthCredit;
    public ArrayList<HandOverItemData> list;
}
