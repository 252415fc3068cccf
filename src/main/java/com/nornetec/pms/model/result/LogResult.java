/*
 * Result describing one entry: create time, action, user, order, room, module and shift names, and
 * detail text, all as strings.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;

public class LogResult extends RequestResult {

    public String createTime;
    public String actionName;
    public String userName;
    public String orderNo;
    public String roomNo;
    public String logDetail;
    public String moduleName;
    public String shiftsName;
}
