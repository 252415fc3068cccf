/*
 * Turns request lifecycle events into Android Messages and dispatches them to abstract callbacks
 * on the thread whose Looper this Handler serves. Worker code calls one of the send methods with a
 * ResponseVo, and each send method tags it with its own what code. handleMessage maps that code
 * back to the matching callback and unpacks the fields that callback needs. Subclasses only
 * implement the callbacks.
 */
package com.Nornetec.netcenter;

import android.os.Handler;
import android.os.Message;

import com.Nornetec.netcenter.vo.ResponseVo;

public abstract class RequestHandler extends Handler {
    /**
     * The what codes 0 to 9 are all distinct; handleMessage ignores any other value.
     */
    protected static final int NETWORK_INVALID_MESSAGE = 8;
    protected static final int REQUEST_FAIL_MESSAGE = 1;
    protected static final int DATE_BACK_MESSAGE = 9;
    protected static final int RESPONSE_FAIL_MESSAGE = 2;
    protected static final int ERROR_MESSAGE = 3;
    protected static final int START_MESSAGE = 4;
    protected static final int FINISH_MESSAGE = 5;
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int PROGRESS_MESSAGE = 6;
    protected static final int CANCEL_MESSAGE = 7;

    protected abstract void onSuccess(IServiceMap serviceMap, RequestParam param,
                                      RequestResult result);

    protected abstract void onError(IServiceMap serviceMap, RequestParam param, RequestResult result);

    protected abstract void onNetworkInvalid(IServiceMap serviceMap, RequestParam param);

    protected abstract void onResponseFailure(IServiceMap serviceMap, RequestParam param,
                                              String code, String message);

    protected abstract void onRequestFailure(IServiceMap serviceMap, RequestParam param);

    protected abstract void onStart(IServiceMap serviceMap, RequestParam param);

    /**
     * onCancel receives only the param, since the cancel case passes no service map.
     */
    protected abstract void onCancel(RequestParam param);

    protected abstract void onFinish(IServiceMap serviceMap, RequestParam param);

    protected abstract void onDateBack(long time);

    protected abstract void onProgress(IServiceMap serviceMap, RequestParam param,
                                       int bytesWritten, long totalSize);

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // Every message must carry a ResponseVo, even for callbacks that use few of its
            // fields; a null obj, or an obj of another type, ends in a RuntimeException.
            ResponseVo response = (ResponseVo) msg.obj;
            if (response == null) {
                throw new RuntimeException("参数传递异常");
            }
            // Each case reads only its own fields of the ResponseVo: a progress message uses
            // bytesWritten and totalSize, and a date-back message uses only currentTime.
            switch (msg.what) {
                case SUCCESS_MESSAGE:
                    onSuccess(response.serviceMap, response.param, response.result);
                    break;
                case REQUEST_FAIL_MESSAGE:
                    onRequestFailure(response.serviceMap, response.param);
                    break;
                case RESPONSE_FAIL_MESSAGE:
                    onResponseFailure(response.serviceMap, response.param,
                            response.code, response.message);
                    break;
                case ERROR_MESSAGE:
                    onError(response.serviceMap, response.param, response.result);
                    break;
                case START_MESSAGE:
                    onStart(response.serviceMap, response.param);
                    break;
                case CANCEL_MESSAGE:
                    onCancel(response.param);
                    break;
                case FINISH_MESSAGE:
                    onFinish(response.serviceMap, response.param);
                    break;
                case PROGRESS_MESSAGE:
                    onProgress(response.serviceMap, response.param, response.bytesWritten,
                            response.totalSize);
                    break;
                case NETWORK_INVALID_MESSAGE:
                    onNetworkInvalid(response.serviceMap, response.param);
                    break;
                case DATE_BACK_MESSAGE:
                    onDateBack(response.currentTime);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception, including one thrown by a subclass callback, is rethrown unchecked,
            // so it surfaces on the Looper thread instead of being swallowed.
            throw new RuntimeException(e);
        }
    }

    protected void sendResponseMessage(Message msg) {
        // Messages sent from an interrupted thread are dropped without notice, so no callback
        // fires for them.
        if (!Thread.currentThread().isInterrupted()) {
            sendMessage(msg);
        }
    }

    public final void sendNetworkInvalidMessage(ResponseVo response) {
        // obtainMessage reuses pooled Message objects and sets this Handler as the target, so the
        // send methods can be called from any thread.
        sendResponseMessage(obtainMessage(NETWORK_INVALID_MESSAGE, response));
    }

    public final void sendSuccessMessage(ResponseVo response) {
        sendResponseMessage(obtainMessage(SUCCESS_MESSAGE, response));
    }

    public final void sendResponseFailureMessage(ResponseVo response) {
        sendResponseMessage(obtainMessage(RESPONSE_FAIL_MESSAGE, response));
    }

    public final void sendErrorMessage(ResponseVo response) {
        sendResponseMessage(obtainMessage(ERROR_MESSAGE, response));
    }

    public final void sendRequestFailureMessage(ResponseVo response) {
        sendResponseMessage(obtainMessage(REQUEST_FAIL_MESSAGE, response));
    }

    public final void sendStartMessage(ResponseVo response) {
        // Messages are queued in send order, so start, result and finish callbacks fire in the
        // order these methods are called.
        sendResponseMessage(obtainMessage(START_MESSAGE, response));
    }

    public final void sendCancelMessage(ResponseVo response) {
        sendResponseMessage(obtainMessage(CANCEL_MESSAGE, response));
    }

    public final void sendFinishMessage(ResponseVo response) {
        sendResponseMessage(obtainMessage(FINISH_MESSAGE, response));
    }

    public final void sendProgressMessage(ResponseVo response) {
        sendResponseMessage(obtainMessage(PROGRESS_MESSAGE, response));
    }

    public final void sendDateBack(ResponseVo response) {
        sendResponseMessage(obtainMessage(DATE_BACK_MESSAGE, response));
    }
}
