/*
 * Carries one request's service, params, result, code, message, transfer counts and time to a
 * handler. clone copies every field shallowly, so the copy shares the same serviceMap, param and
 * result objects.
 */
package com.Nornetec.netcenter.vo;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;

/**
 * What RequestServer hands to a RequestHandler for one message.
 */
public class ResponseVo implements Cloneable {
    public IServiceMap serviceMap;
    public RequestParam param;
    public RequestResult result;
    public String code;
    public String message;
    public int bytesWritten;
    public long totalSize;
    public long currentTime;

    @Override
    public ResponseVo clone() {
        try {
            return (ResponseVo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
