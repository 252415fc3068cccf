/*
 * Contract for subclasses to fill a map of general request parameters.
 */
package com.Nornetec.netcenter;

import java.util.HashMap;

public abstract class BaseGenerateParam {
    public abstract void setGeneralParam(HashMap<String, String> generalParam);
}
