package com.nornetec.pms.data.remote;

import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestServer;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.model.param.ForwardsRoomStatusParam;
import com.nornetec.pms.utils.ServiceMap;

/**
 * Sends FORWARDS_ROOM_STATUS for a hotel from a begin date; the result goes to the handler.
 */
public class ForwardsRoomStatusDataSource {

    public ForwardsRoomStatusDataSource() {
    }

    public void getData(RequestHandler handler, String hotelNo, String date) {
        ForwardsRoomStatusParam param = new ForwardsRoomStatusParam();
        param.hotelNo = hotelNo;
        param.beginDate = date;
        RequestServer.request(param, ServiceMap.FORWARDS_ROOM_STATUS, PMSApplication.getContext(), handler);
    }
}
