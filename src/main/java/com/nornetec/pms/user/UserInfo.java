/*
 * Keeps the logged-in user's LoginResult in one static field and reloads it from DataStore under
 * the key "loginInfo" whenever that field is null. login writes the result to both the store and
 * the field, and logout writes null to both. Every reader method tries that reload first, so the
 * data comes back after the process restarts as long as the store still holds it. Readers then
 * copy the user fields, return the hotel list, or search the hotels by number for their module
 * permission strings.
 */
package com.nornetec.pms.user;

import android.content.Context;

import com.Nornetec.dataStore.DataStore;
import com.nornetec.pms.model.data.HotelPermissionData;
import com.nornetec.pms.model.result.LoginResult;

import java.util.ArrayList;

/**
 * 登录用户信息
 */
public class UserInfo {
    /**
     * Shared by all methods; null means not loaded yet or logged out, and each getter retries the
     * store for as long as it stays null.
     */
    private static LoginResult result = null;

    public static boolean hasLogin(Context context) {
        if (result == null) {
            result = (LoginResult) DataStore.getInstance(context).getObjectData("loginInfo", LoginResult.class);
        }

        return result != null;
    }

    public static void login(Context context, LoginResult result) {
        DataStore.getInstance(context).saveObject("loginInfo", result);
        UserInfo.result = result;
    }

    public static void logout(Context context) {
        // Clears the stored entry as well as the field; clearing only the field would let the next
        // getter reload the old login.
        DataStore.getInstance(context).saveObject("loginInfo", null);
        result = null;
    }

    public static String getToken(Context context) {
        String accessTicket = null;
        if (result == null) {
            result = (LoginResult) DataStore.getInstance(context).getObjectData("loginInfo", LoginResult.class);
        }

        if (result != null) {
            accessTicket = result.token;
        }

        return accessTicket;
    }

    public static LoginResult getLoginInfo(Context context) {
        if (result == null) {
            result = (LoginResult) DataStore.getInstance(context).getObjectData("loginInfo", LoginResult.class);
        }
        return result;
    }

    public static User getUserInfo(Context context) {
        if (result == null) {
            result = (LoginResult) DataStore.getInstance(context).getObjectData("loginInfo", LoginResult.class);
        }

        if (result == null) {
            return null;
        }

        // Builds a new User from the cached fields; password is not copied and stays null.
        User info = new User();
        info.token = result.token;
        info.userId = result.userId;
        info.userName = result.userName;
        info.account = result.account;
        info.icon = result.icon;
        info.state = result.state;
        return info;
    }

    public static ArrayList<HotelPermissionData> getHotelList(Context context) {
        if (result == null) {
            result = (LoginResult) DataStore.getInstance(context).getObjectData("loginInfo", LoginResult.class);
        }

        if (result == null) {
            // Only the no-login case gives an empty list; a logged-in result passes its hotels
            // field through unchanged.
            return new ArrayList<>();
        } else {
            return result.hotels;
        }
    }

    /**
     * 获取当前酒店的权限列表
     *
     * @param context  上下文
     * @param hotelNo 当前酒店编号
     * @return 当前酒店的权限列表
     */
    public static ArrayList<String> getHotelPermission(Context context, String hotelNo) {
        if (result == null) {
            result = (LoginResult) DataStore.getInstance(context).getObjectData("loginInfo", LoginResult.class);
        }

        if (result == null) {
            return null;
        }

        if (result.hotels != null){
            for (HotelPermissionData data : result.hotels) {
                // The first hotel whose no equals hotelNo wins; null is returned when not logged
                // in, when hotels is null, or when nothing matches.
                if (data.no.equals(hotelNo)) {
                    return data.modules;
                }
            }
        }

        return null;
    }

    /**
     * 查看是否有该权限
     *
     * @param context    上下文
     * @param no  当前酒店的编号
     * @return 是否有该权限
     */
    public static boolean hasPermission(Context context, String no, String permission) {
        if (result == null) {
            result = (LoginResult) DataStore.getInstance(context).getObjectData("loginInfo", LoginResult.class);
        }

        if (result == null || result.hotels == null) {
            return false;
        }

        // Example: hotels [{no "A", modules ["room"]}] with no "A" and permission "room" gives
        // true; any other number or module gives false.
        for (HotelPermissionData data : result.hotels) {
            if (data.no.equals(no)) {
                for (String mPermission : data.modules) {
                    if (mPermission.equals(permission)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
