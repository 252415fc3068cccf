/*
 * Request parameters carrying only an account string.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class VerificationCodeParam extends RequestParam {
    public String account;
}
