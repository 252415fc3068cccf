/*
 * Result type that adds no fields to RequestResult.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;

public class ResetPasswordResult extends RequestResult {
}
