/*
 * Gathers device and app facts from Build, Settings and the PackageManager: OS release, model,
 * Android ID, app versionName, screen density and pixel size, and manifest meta-data. It also
 * holds one BaseGenerateParam registered by the app. setExtraBaseParams passes a caller's
 * parameter map to that object so it can add its own entries; until setBaseGenerateParam runs, it
 * does nothing.
 */
package com.Nornetec.netcenter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.Nornetec.netcenter.BaseGenerateParam;

import java.util.HashMap;

/**
 * Device and app facts sent with every request as general params.
 */
public class SystemSupport {

    /**
     * Read once, when the class loads.
     */
    public static String osVersion = Build.VERSION.RELEASE;

    private static BaseGenerateParam extraParam;

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** versionName of the manifest. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the version is empty rather than an
            // exception.
            return "";
        }
    }

    public static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /** Screen size in pixels, "width*height". */
    public static String getSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, "1080*1920" for a 1080 by 1920 pixel display in its current orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** Value of a manifest application meta-data as a string, or null. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            // toString turns numeric or boolean meta-data into text, so an integer value 3 comes
            // back as "3".
            return info.metaData.get(name).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Registers the app's extra general params (e.g. the logged-in user). */
    public static void setBaseGenerateParam(BaseGenerateParam param) {
        extraParam = param;
    }

    /**
     * Fills generalParam in place through the registered object; with none registered, the map is
     * left as it is.
     */
    public static void setExtraBaseParams(HashMap<String, String> generalParam) {
        if (extraParam != null) {
            extraParam.setGeneralParam(generalParam);
        }
    }
}
