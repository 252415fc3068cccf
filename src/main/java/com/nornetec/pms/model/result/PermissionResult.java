/*
 * Result holding a list of PermissionResultData entries.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;

import java.util.ArrayList;

public class PermissionResult extends RequestResult {
    public ArrayList<PermissionResultData> tags;
}
