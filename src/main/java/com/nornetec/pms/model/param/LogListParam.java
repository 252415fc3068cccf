/*
 * Request parameters for a paged list filtered by date and action type code. Paging is held as
 * strings defaulting to "15" per page and page "1".
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class LogListParam extends RequestParam {
    public String hotelNo;
    public String pageSize = "15";
    public String pageNum = "1";
    public String date;
    public String actionTypeCode;
}
