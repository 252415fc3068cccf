/*
 * Result with an occupancy rate string, a group type, a list of RoomStatusTitleData headings and a
 * list of RoomStatusGroupsData groups. The groups list is labelled in its note as room types.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.RoomStatusGroupsData;
import com.nornetec.pms.model.data.RoomStatusTitleData;

import java.util.ArrayList;

public class RoomStatusResult extends RequestResult {
    public String occupancyRate;//出租率
    //0 表示房类，1表示房间
    public String groupType;
    public ArrayList<RoomStatusTitleData> roomStatus;
    public ArrayList<RoomStatusGroupsData> groups;//房类

}
