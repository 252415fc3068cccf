/*
 * Request parameters carrying an account and a password as strings.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class LoginParam extends RequestParam {
    public String account;
    public String password;
}
