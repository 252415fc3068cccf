/*
 * Base for request arguments, which Gson serializes field by field.
 */
package com.Nornetec.netcenter;

import com.google.gson.Gson;

public class RequestParam {
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
