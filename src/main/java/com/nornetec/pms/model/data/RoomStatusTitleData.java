/*
 * Holds one room status with its name, code, color and a count kept as a string.
 */
package com.nornetec.pms.model.data;

public class RoomStatusTitleData {
    /** 状态名称*/
    public String name;
    /** 状态编码*/
    public String code;
    /** 状态颜色*/
    public String color;
    /** 数量*/
    public String count;
}
