/*
 * Request parameters carrying a hotel number and a stay number, both as strings.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class CustomerDetailParam extends RequestParam {
    public String hotelNo;
    public String stayNo;
}
