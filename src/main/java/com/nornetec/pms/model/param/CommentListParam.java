package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class CommentListParam extends RequestParam {
    public String hotelNo;
    public int pageSize = 15;
    /**
     * Defaults to page 0, whereas CustomerParam and LogListParam default pageNum to "1".
     */
    public int pageNum = 0;
    public int typeBit = 0;//0:所有  1：未回复  2：已回复
    public int scoreType = 0;//0:所有  1：差评  2：中评  3：好评
    public String channelCode = "Qunar_EB";
}
