/*
 * Holds one room type's forward status: its totals plus a list of per-day ForwardsRoomStatusData
 * entries.
 */
package com.nornetec.pms.model.data;

import java.util.ArrayList;

public class ForwardsRoomStatusRoomType {
    public String roomTypeNo;
    public String roomTypeName;
    public String roomCount;
    public String overBookAmount;
    public ArrayList<ForwardsRoomStatusData> data;
}
