/*
 * Request parameters carrying a hotel number and a begin date, both held as strings.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class ForwardsRoomStatusParam extends RequestParam {
    public String hotelNo;
    public String beginDate;
}
