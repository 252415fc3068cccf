/*
 * Adds the stored login's account, token, user ID, name and state to the request parameter map
 * that BaseGenerateParam passes in. It reads them through UserInfo with the application context.
 */
package com.nornetec.pms.utils;

import android.text.TextUtils;

import com.Nornetec.netcenter.BaseGenerateParam;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.user.User;
import com.nornetec.pms.user.UserInfo;

import java.util.HashMap;

/**
 * 在基类参数中添加上账号信息
 */
public class ExtraUserInfoParams extends BaseGenerateParam {

    @Override
    public void setGeneralParam(HashMap<String, String> generalParam) {
        // Any exception is swallowed, and the keys already put stay in the map.
        try {
            User user = UserInfo.getUserInfo(PMSApplication.getContext());
            // With no login nothing is added; each field is put only when it is non-empty, so
            // existing keys are never overwritten with blanks.
            if (user != null) {
                if (!TextUtils.isEmpty(user.account)) {
                    generalParam.put("account", user.account);
                }

                if (!TextUtils.isEmpty(user.token)) {
                    // The same token goes under two keys, accessTicket and _t.
                    generalParam.put("accessTicket", user.token);
                    generalParam.put("_t", user.token);
                }

                if (!TextUtils.isEmpty(user.userId)) {
                    generalParam.put("userId", user.userId);
                }

                if (!TextUtils.isEmpty(user.userName)) {
                    generalParam.put("userName", user.userName);
                }

                if (!TextUtils.isEmpty(user.state)) {
                    generalParam.put("state", user.state);
                }
            }
        } catch (Exception e) {

        }
    }
}
