package com.nornetec.pms.utils;

import android.text.TextUtils;

public class CommonUtil {

    /**
     * Value of PermissionParam.tags: the tags joined with commas, e.g. "a,b".
     */
    public static String getPermissionTagParams(String... tags) {
        return TextUtils.join(",", tags);
    }
}
