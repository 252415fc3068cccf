/*
 * Request parameters that send text content for a cid on a given hotel and channel, along with the
 * hotel name.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class ReplyMessageParam extends RequestParam {
    public String hotelNo;
    public String cid;
    public String channelCode;
    public String content;
    public String hotelName;
}
