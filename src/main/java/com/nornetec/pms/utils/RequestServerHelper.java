package com.nornetec.pms.utils;

import android.content.Context;
import android.text.TextUtils;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestServer;
import com.nornetec.pms.activity.MainActivity;

public class RequestServerHelper {

    public static void request(RequestParam param, IServiceMap iServiceMap, Context context,
                               RequestHandler requestHandler) {
        // Only ServiceMap can be rewritten; other maps are sent unchanged.
        if (iServiceMap instanceof ServiceMap) {
            String hn = MainActivity.getStoredHotelNo(context);
            if (!TextUtils.isEmpty(hn)) {
                // setShortUrl changes the shared map itself, so a hotel number added by an earlier
                // request is cut off before the current one is added.
                String url = iServiceMap.getShortUrl();
                if (url.contains("?_hn=")) {
                    url = url.substring(0, url.indexOf("?_hn="));
                }
                ((ServiceMap) iServiceMap).setShortUrl(url + "?_hn=" + hn);
            }
        }
        RequestServer.request(param, iServiceMap, context, requestHandler);
    }
}
