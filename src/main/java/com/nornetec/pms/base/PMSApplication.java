package com.nornetec.pms.base;

import android.app.Application;
import android.content.Context;

import com.Nornetec.dataStore.DataStore;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.netcenter.utils.NetTools;
import com.Nornetec.netcenter.utils.SystemSupport;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nornetec.pms.R;
import com.nornetec.pms.utils.ExtraUserInfoParams;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.Calendar;

/**
 * Application: sets up storage, networking, images and leak watching; keeps the server clock.
 */
public class PMSApplication extends Application {

    // 24-byte 3DES key of DataStore and encrypted requests.
    private static final String DATA_KEY = "nornetec.pms.data.key.24";

    private static Context context;

    // Server time minus device time, in ms.
    private static volatile long serverTimeOffset = 0;

    private static RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DataStore.init(DATA_KEY);
        RequestServer.init(this);
        // server_url, unless DataStore "serverUrl" is set (read at request time).
        NetTools.init(this, getString(R.string.server_url));
        SystemSupport.setBaseGenerateParam(new ExtraUserInfoParams());
        Fresco.initialize(this);
        // LeakCanary allows one install per process.
        refWatcher = LeakCanary.installedRefWatcher();
        if (refWatcher == RefWatcher.DISABLED) {
            refWatcher = LeakCanary.install(this);
        }
    }

    public static Context getContext() {
        return context;
    }

    /** Stores the offset of the server clock (ms since epoch) from the device clock. */
    public static void setServerTime(long serverTime) {
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    /** A new Calendar set to the server-corrected now. */
    public static Calendar getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + serverTimeOffset);
        return calendar;
    }

    public static RefWatcher getRefWatcher(Context context) {
        return refWatcher != null ? refWatcher : RefWatcher.DISABLED;
    }
}
