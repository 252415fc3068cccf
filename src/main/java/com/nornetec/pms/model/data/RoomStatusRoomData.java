/*
 * Holds the status of a single room (room and door numbers, display color, status text, room type
 * name and code), all as strings.
 */
package com.nornetec.pms.model.data;

public class RoomStatusRoomData {
    /** 房间号*/
    public String roomNo;
    /** 门牌号*/
    public String doorNo;
    /** 列表颜色*/
    public String color;
    /** 房间状态*/
    public String roomStatus;
    /** 房间类型名称*/
    public String roomTypeName;
    /** 房间类型编码*/
    public String roomTypeNo;
}
