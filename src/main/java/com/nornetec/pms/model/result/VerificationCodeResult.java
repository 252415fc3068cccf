/*
 * Result carrying only an action id string.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;

public class VerificationCodeResult extends RequestResult {
    public String actionId;//动作id
}
