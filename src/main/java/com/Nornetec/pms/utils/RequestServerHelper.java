package com.nornetec.pms.utils;

import android.content.Context;
import android.text.TextUtils;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.nornetec.pms.activity.MainActivity;

public class RequestServerHelper {

    public static void request(RequestParam param, IServiceMap iServiceMap, Context context,
                               RequestHandler requestHandler) {
        // Only ServiceMap can be rewritten; other maps are sent unchanged.
        if (iServiceMap instanceof ServiceMap) {
            String hn = MainActivity.get_Hn(context);
            if (!TextUtils.isEmpty(hn)) {
                // The shared enum keeps its own URL: only this request carries the hotel number.
                final String shortUrl = iServiceMap.getShortUrl() + "?_hn=" + hn;
                final Class<? extends RequestResult> clazz = iServiceMap.getClazz();
                iServiceMap = new IServiceMap() {
                    @Override
                    public String getShortUrl() {
                        return shortUrl;
                    }

                    @Override
                    public Class<? extends RequestResult> getClazz() {
                        return clazz;
                    }
                };
            }
        }
        RequestServer.request(param, iServiceMap, context, requestHandler);
    }
}
