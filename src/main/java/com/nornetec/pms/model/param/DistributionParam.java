/*
 * Request type with no fields beyond those it inherits from RequestParam.
 */
package com.nornetec.pms.model.param;

import com.Nornetec.netcenter.RequestParam;

public class DistributionParam extends RequestParam {
}
