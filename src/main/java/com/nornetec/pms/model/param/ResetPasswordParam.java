/*
 * Request parameters carrying an account, an action id, a token and a password, all as strings.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class ResetPasswordParam extends RequestParam {
    public String account;
    public String actionId;
    public String token;
    public String password;
}
