/*
 * Request parameters selecting a shift code, a user guid and a date for one hotel, all as strings.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class HandOverDetailParam extends RequestParam {
    public String shiftsCode;
    public String userGuid;
    public String date;
    public String hotelNo;
}
