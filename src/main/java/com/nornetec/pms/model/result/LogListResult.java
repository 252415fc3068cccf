/*
 * Result with a list of LogInfo entries, a list of LogActionType entries and a count given as a
 * string. The logs field is declared as a List, not an ArrayList.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.LogActionType;
import com.nornetec.pms.model.data.LogInfo;

import java.util.ArrayList;
import java.util.List;

public class LogListResult extends RequestResult {
    public List<LogInfo> logs;
    public ArrayList<LogActionType> actionTypes;
    public String count;
}
