/*
 * Sends a form-encoded POST for one service call on OkHttp's background queue and reports through
 * SyncCallBack. It calls onStart before the request leaves, then one of onRequestFailure,
 * onSuccess, onResponseFailure or onError, and onFinish last whenever a callback is given. The URL
 * comes from the service map's short path via NetTools and the body fields from RequestServer. The
 * reply is decoded into the service map's result class.
 */
package com.Nornetec.netcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.Nornetec.dataStore.AESEncryptUtil;
import com.Nornetec.netcenter.utils.NetTools;
import com.Nornetec.netcenter.utils.SystemSupport;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class AsyncRequestServer {
    private static OkHttpClient httpClient = new OkHttpClient();
    private static Gson gson = new Gson();

    public static void requestAsyncTask(final RequestParam requestParam, final IServiceMap
            serviceMap, final Context context, final SyncCallBack callBack) {
        RequestBody body = new FormEncodingBuilder()
                .add("param", RequestServer.generateParam(context, requestParam))
                .add("cparam", RequestServer.generateCParam(context))
                .add("cp", NetTools.isEncrypt() ? "1" : "0")
                .build();

        Request.Builder builder = new Request
                .Builder()
                .url(NetTools.getAbsoluteUrl(serviceMap.getShortUrl()))
                .post(body);
        if (!TextUtils.isEmpty(NetTools.getHost())) {
            builder.addHeader("host", NetTools.getHost());
        }
        Request request = builder.build();

        if ("true".equals(SystemSupport.getMetaData(context, "isLog"))) {
            Log.i("request result", gson.toJson(requestParam));
        }

        // onStart runs on the caller's thread before enqueueing; every later callback runs on an
        // OkHttp worker thread.
        if (callBack != null) {
            callBack.onStart(serviceMap, requestParam);
        }
        final Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    callBack.onRequestFailure(serviceMap, requestParam);
                    callBack.onFinish(serviceMap, requestParam);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (callBack != null) {
                    RequestResult requestResult = null;
                    try {
                        String result = response.body().string();
                        if ("true".equals(SystemSupport.getMetaData(context, "isDebug"))) {
                            Log.i("request result", result);
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        // With encryption on, the outer object only carries the encoded payload in
                        // data; its decoded text must itself be a full object with code, msg and
                        // data.
                        if (NetTools.isEncrypt()) {
                            result = jsonObject.getString("data");
                            result = AESEncryptUtil.decryptThreeDESECB(context, result);
                            jsonObject = new JSONObject(result);
                        }
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("msg");
                        // optString yields an empty string when data is absent, which Gson maps to
                        // a null result.
                        String data = jsonObject.optString("data");
                        // The payload is parsed before the code is checked, so a non-0000 reply
                        // whose data does not fit the result class lands in onError instead of
                        // onResponseFailure.
                        requestResult = gson.fromJson(data, serviceMap.getClazz());
                        // For example {"code":"0000","msg":"ok","data":{}} reaches onSuccess,
                        // while code "1001" reaches onResponseFailure with its msg.
                        if ("0000".equals(code)) {
                            callBack.onSuccess(serviceMap, requestParam, requestResult);
                        } else {
                            callBack.onResponseFailure(serviceMap, requestParam, code, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions thrown by the success or failure callbacks themselves are
                        // also caught here, in which case requestResult may already be filled.
                        callBack.onError(serviceMap, requestParam, requestResult);
                    }
                    callBack.onFinish(serviceMap, requestParam);
                } else {
                    // Without a callback nobody reads the body, so it is closed here to release
                    // the connection.
                    response.body().close();
                }
            }
        });
    }
}
