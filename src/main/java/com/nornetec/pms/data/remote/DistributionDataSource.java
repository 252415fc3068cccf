/*
 * Builds a DistributionParam with its default field values and sends it as the DISTRIBUTION_LIST
 * request; success or failure is reported only through the handler that is passed in.
 */
package com.nornetec.pms.data.remote;

import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestServer;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.model.param.DistributionParam;
import com.nornetec.pms.utils.ServiceMap;

/**
 * Sends DISTRIBUTION_LIST; the result goes to the handler.
 */
public class DistributionDataSource {

    public DistributionDataSource() {
    }

    public void getData(RequestHandler handler) {
        DistributionParam param = new DistributionParam();
        // The context comes from PMSApplication rather than from the caller, so callers pass only
        // a handler.
        RequestServer.request(param, ServiceMap.DISTRIBUTION_LIST, PMSApplication.getContext(), handler);
    }
}
