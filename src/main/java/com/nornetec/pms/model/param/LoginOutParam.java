/*
 * Request parameters carrying a single token string.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class LoginOutParam extends RequestParam {
    public String token;
}
