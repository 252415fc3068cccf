/*
 * Request parameters with a hotel number, a room status code and a group type defaulting to "0",
 * which RoomStatusResult's note gives as room types.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class RoomStatusParam extends RequestParam {
    public String hotelNo;
    public String groupType = "0";
    public String roomStatusCode;
}
