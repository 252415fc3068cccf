/*
 * Request parameters for a cid on a hotel and channel, with the hotel name, paged 15 per page
 * starting at page 0.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class CommentReplyParam extends RequestParam {
    public String hotelName;
    public String hotelNo;
    public String cid;
    public String channelCode;
    public int pageSize = 15;
    public int pageNumber = 0;
}
