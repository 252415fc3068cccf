/*
 * Groups a list of RoomStatusRoomData under one floor or area name.
 */
package com.nornetec.pms.model.data;

import java.util.ArrayList;

public class RoomStatusGroupsData {
    /** 层/区域*/
    public String name;
    /** 房间列表*/
    public ArrayList<RoomStatusRoomData> rooms;
}
