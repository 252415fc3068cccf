/*
 * Request parameters for a hotel's paged list. Page size and page number are strings defaulting to
 * "15" and "1", and both int status codes default to 0.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class CustomerParam extends RequestParam {
    public int orderStatusNo;
    public String hotelNo;
    public String pageSize = "15";
    public String pageNum = "1";
    public int settleStatusCode;
}
