/*
 * Request parameters carrying a hotel number and a key, both as strings.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class HotelRevenueSevenDaysParam extends RequestParam {
    public String hotelNo;
    public String key;
}
