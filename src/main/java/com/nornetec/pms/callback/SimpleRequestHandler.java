/*
 * Adapts the network RequestHandler callbacks so subclasses implement only onSuccess and onError.
 * Network-invalid, response-failure and request-failure all call onError with a null result.
 * onStart, onCancel, onFinish and onProgress do nothing, and onDateBack stores the time the
 * request layer reports through PMSApplication.setServerTime.
 */
package com.nornetec.pms.callback;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.base.PMSApplication;

/**
 * RequestHandler with two hooks: onSuccess, and onError for every failure (error, response
 * failure, request failure, network invalid; result is null for the last three).
 */
public abstract class SimpleRequestHandler extends RequestHandler {

    public SimpleRequestHandler() {
    }

    /**
     * Re-declared abstract so every subclass must supply it; it runs only for a successful result.
     */
    @Override
    protected abstract void onSuccess(IServiceMap serviceMap, RequestParam param, RequestResult result);

    /**
     * Also reached from the three failure hooks below with a null result, so implementations must
     * not dereference result unchecked.
     */
    @Override
    protected abstract void onError(IServiceMap serviceMap, RequestParam param, RequestResult result);

    @Override
    protected void onNetworkInvalid(IServiceMap serviceMap, RequestParam param) {
        // No result exists when the network is unavailable, hence the null.
        onError(serviceMap, param, null);
    }

    @Override
    protected void onResponseFailure(IServiceMap serviceMap, RequestParam param, String code, String message) {
        // The server's code and message are dropped here, so onError cannot tell this failure
        // apart from the other two.
        onError(serviceMap, param, null);
    }

    @Override
    protected void onRequestFailure(IServiceMap serviceMap, RequestParam param) {
        onError(serviceMap, param, null);
    }

    @Override
    protected void onStart(IServiceMap serviceMap, RequestParam param) {
    }

    @Override
    protected void onCancel(RequestParam param) {
    }

    @Override
    protected void onFinish(IServiceMap serviceMap, RequestParam param) {
    }

    @Override
    protected void onDateBack(long time) {
        // Any request handled by a subclass updates the shared server time kept by PMSApplication.
        PMSApplication.setServerTime(time);
    }

    @Override
    protected void onProgress(IServiceMap serviceMap, RequestParam param, int bytesWritten, long totalSize) {
    }
}
