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
            String hn = MainActivity.get_Hn(context);
            if (!TextUtils.isEmpty(hn)) {
                // setShortUrl changes the map itself, so without this check every later request
                // would append another "?_hn=" segment.
                if(!iServiceMap.getShortUrl().contains("?_hn=")) {
                    ((ServiceMap) iServiceMap).setShortUrl(iServiceMap.getShortUrl() + "?_hn=" + hn);
                }
            }
        }
        RequestServer.request(param, iServiceMap, context, requestHandler);
    }
}
