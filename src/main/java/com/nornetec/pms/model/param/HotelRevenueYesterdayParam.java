/*
 * Request parameters carrying a hotel number and a hotel date, both as strings.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class HotelRevenueYesterdayParam extends RequestParam {
    public String hotelNo;
    public String hotelDate;
}
