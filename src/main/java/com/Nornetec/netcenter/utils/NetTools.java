package com.Nornetec.netcenter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.Nornetec.dataStore.DataStore;

/**
 * Network settings of the request center: server address, param mode, encryption.
 */
public class NetTools {

    /** DataStore key that overrides the default server address. */
    public static final String SERVER_URL_KEY = "serverUrl";

    private static Context context;
    private static String defaultServerUrl = "";
    private static final String host = "";
    private static final boolean doubleParam = true;
    private static final boolean encrypt = false;

    /**
     * Sets the default server address; DataStore "serverUrl", when set, wins at request time.
     */
    public static void init(Context appContext, String serverUrl) {
        context = appContext.getApplicationContext();
        defaultServerUrl = serverUrl;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDoubleParam() {
        return doubleParam;
    }

    public static boolean isEncrypt() {
        return encrypt;
    }

    public static String getHost() {
        return host;
    }

    /** JSON key of the server time in every answer. */
    public static String getCurrentTimeTitle() {
        return "serverTime";
    }

    public static String getServerUrl() {
        String url = DataStore.getInstance(context).getStringData(SERVER_URL_KEY);
        if (TextUtils.isEmpty(url)) {
            url = defaultServerUrl;
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String getAbsoluteUrl(String shortUrl) {
        return getServerUrl() + shortUrl;
    }
}
