/*
 * Request parameters carrying only a hotel number string.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class HandOverParam extends RequestParam {
    public String hotelNo;
}
