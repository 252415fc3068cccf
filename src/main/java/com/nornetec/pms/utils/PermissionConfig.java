/*
 * Holds one shared, reassignable string key for the dirty-room page result.
 */
package com.nornetec.pms.utils;

public class PermissionConfig {

    /**
     * 页面返回更新脏房标识
     */
    public static String APP_UPDATE_DIRTY = "appUpdateDirty";
}
