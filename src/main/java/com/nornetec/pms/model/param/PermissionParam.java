/*
 * Request parameters carrying a user id, a tags string and a hotel number.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class PermissionParam extends RequestParam {
    public String userId;
    public String tags;
    public String hotelNo;
}
