/*
 * Request parameters carrying a hotel number and a room number.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class UpdateRoomStatusParam extends RequestParam {
    public String hotelNo;
    public String roomNo;
}
