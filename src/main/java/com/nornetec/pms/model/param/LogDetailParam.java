/*
 * Request parameters carrying a hotel number and an id, both as strings.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class LogDetailParam extends RequestParam {
    public String hotelNo;
    public String id;
}
