/*
 * Result holding two lists, one of ForwardsRoomStatusRoomType calendar entries and one of
 * ForwardsRoomStatusSummary entries. Both stay null unless filled in.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.ForwardsRoomStatusRoomType;
import com.nornetec.pms.model.data.ForwardsRoomStatusSummary;

import java.util.ArrayList;

public class ForwardsRoomStatusResult extends RequestResult {
    public ArrayList<ForwardsRoomStatusRoomType> calendars;
    public ArrayList<ForwardsRoomStatusSummary> summaries;
}
