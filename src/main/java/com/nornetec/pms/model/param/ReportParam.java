/*
 * Request parameters with type, note and images strings for a cid, together with the hotel number,
 * hotel name and channel code.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class ReportParam extends RequestParam {
    public String hotelNO;
    public String type;
    public String note;
    public String images;
    public String hotelName;
    public String channelCode;
    public String cid;
}
