/*
 * Sends form and multipart POST requests and file downloads through one shared OkHttp client, and
 * turns each reply into lifecycle messages on a RequestHandler. Each request method checks
 * connectivity, then builds a body with the request parameters and a map of device and client
 * details, 3DES-encrypted when NetTools.isEncrypt() is set. It then sends a start message,
 * enqueues the call and records it in requestQueue under its RequestParam, so cancel and cancelAll
 * can find it. init must run first, because only init creates httpClient. Replies are read for
 * "code", "msg" and "data", and "0000" counts as success.
 */
package com.Nornetec.netcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.Nornetec.dataStore.AESEncryptUtil;
import com.Nornetec.netcenter.utils.NetTools;
import com.Nornetec.netcenter.utils.SystemSupport;
import com.Nornetec.netcenter.vo.ResponseVo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 
 * @ClassName: RequestServer
 * @Description: 网络请求中心
 * 
 */
public class RequestServer {

	/**
	 * Media type given to the uploaded file part in requestMultipart, whatever the file really
	 * contains.
	 */
	private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

	public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

	// 请求队列
	private static Map<RequestParam, Call> requestQueue = new ConcurrentHashMap<RequestParam, Call>();

	/**
	 * Set once by init and used by every request method without a null check, so init must be
	 * called before any request.
	 */
	private static OkHttpClient httpClient;

	/**
	 * Shared instance used to log parameters and, in requestMultipart, to decode "data"; request()
	 * makes its own local Gson for parsing.
	 */
	private static Gson gson = new Gson();

	/**
	 * Called by FileRequestBody while an upload is written; bytesWritten is an int while totalSize
	 * is a long.
	 */
	public interface ProgressListner {
		void onProgress(int bytesWritten, long totalSize);
	}

	/**
	 * 初始化
	 */
	public static void init(Context context, InputStream... certificates) {
		// Makes init run once: after the client exists, later calls are ignored, even with
		// different certificates.
		if (httpClient == null) {
			try {
				if (certificates == null || certificates.length == 0) {
					httpClient = HttpsUtils.getDefaultClient();
				} else {
					httpClient = HttpsUtils.getCertificateClient(certificates);
				}
			} catch (Exception e) {
				// If building the certificate-pinned client throws, a default client is used
				// instead, so init never leaves httpClient null.
				httpClient = HttpsUtils.getDefaultClient();
			}
			httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
			httpClient.setWriteTimeout(30, TimeUnit.SECONDS);
			httpClient.setReadTimeout(30, TimeUnit.SECONDS);

			// Keeps 4 core threads and has no upper bound. The SynchronousQueue holds no tasks, so
			// each task goes to an idle thread or starts a new one. Extra idle threads exit after
			// 60 s.
			ThreadPoolExecutor executor = new ThreadPoolExecutor(4, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
			httpClient.setDispatcher(new Dispatcher(executor));
		}
	}

	/**
	 * 
	 * @param param
	 *            ：请求引用类
	 * @param serviceMap
	 *            ：请求类型
	 * @param context
	 *            ：调用上下文
	 * @param requestHandler
	 *            ：请求结果回调
	 */
	public static void request(final RequestParam param, final IServiceMap serviceMap, final Context context,
							   final RequestHandler requestHandler) {
		// Body building, reflection, encryption and the connectivity check run on a new plain
		// thread. Every handler message from this method therefore comes from a background thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Base object holding serviceMap and param. Later messages get clones of it, so
				// each message has its own object.
				final ResponseVo responseVo = new ResponseVo();
				responseVo.serviceMap = serviceMap;
				responseVo.param = param;

				// 网络是否连接
				if (!NetTools.isNetworkConnected(context)) {
					if (requestHandler != null) {
						requestHandler.sendNetworkInvalidMessage(responseVo);
					}
					return;
				}

				// With a null param, nothing is sent and the handler gets no message at all.
				if (param != null) {
					RequestBody body;
					// Double mode sends the request JSON and the device map as separate "param"
					// and "cparam" fields. Single mode merges both into one "param" through
					// getOnceParam. "cp" is "1" or "0" to mark encryption.
					if (NetTools.isDoubleParam()) {// 双参数请求
						body = new FormEncodingBuilder().add("param", generateParam(context, param))
								.add("cparam", generateCParam(context)).add("cp", NetTools.isEncrypt() ? "1" : "0")
								.build();
					} else {
						body = new FormEncodingBuilder().add("param", getOnceParam(context, param))
								.add("cp", NetTools.isEncrypt() ? "1" : "0").build();
					}

					Request.Builder builder = new Request.Builder().url(NetTools.getAbsoluteUrl(serviceMap.getShortUrl()))
							.post(body);
					// Overrides the Host header when NetTools supplies a non-empty host.
					if (!TextUtils.isEmpty(NetTools.getHost())) {
						builder.addHeader("host", NetTools.getHost());
					}
					Request request = builder.build();

					// Logging is on only when the manifest meta-data "isLog" is the exact string
					// "true".
					if ("true".equals(SystemSupport.getMetaData(context, "isLog"))) {
						Log.i("request param", "url:{" + serviceMap.getShortUrl() + "},param:" + gson.toJson(param));
					}
					// 通知开始
					if (requestHandler != null) {
						requestHandler.sendStartMessage(responseVo);
					}

					Call call = httpClient.newCall(request);
					// Stored before enqueue so cancel can find the call right away. A second
					// request with an equal RequestParam replaces the earlier entry.
					requestQueue.put(param, call);
					call.enqueue(new Callback() {

						@Override
						public void onResponse(Response response) throws IOException {
							RequestResult result = null;
							ResponseVo otherResponseVo = responseVo.clone();
							try {
								String responseStr = response.body().string();
								if ("true".equals(SystemSupport.getMetaData(context, "isLog"))) {
									Log.i("request result", "url:{" + serviceMap.getShortUrl() + "},result:"
											+ responseStr);
								}

								Gson gson = new Gson();
								// A body that is not a JSON object throws here, and the outer
								// catch turns that into an error message.
								JsonObject jsonObject = gson.fromJson(responseStr, JsonElement.class).getAsJsonObject();
								// When encryption is on, the whole reply envelope sits as a string
								// in "data". After decryption it provides "code", "msg" and the
								// inner "data".
								if (NetTools.isEncrypt()) {
									// 解密
									String data = jsonObject.get("data").getAsString();
									data = AESEncryptUtil.decryptThreeDESECB(context, data);
									jsonObject = gson.fromJson(data, JsonElement.class).getAsJsonObject();
								}
								// A missing "code" or "msg" makes get return null, and the call on
								// it throws, which leads to sendErrorMessage.
								String code = jsonObject.get("code").getAsString();
								String message = jsonObject.get("msg").getAsString();
								// The server time is optional: any exception here, such as a
								// missing field, is swallowed and does not change the outcome.
								// sendDateBack fires before the success or failure message.
								try {

									otherResponseVo.currentTime = jsonObject.get(NetTools.getCurrentTimeTitle())
											.getAsLong();
									requestHandler.sendDateBack(otherResponseVo);
								} catch (Exception e) {
								}
								if ("0000".equals(code)) {// 成功
									JsonElement dataJson = jsonObject.get("data");
									// A JSON null "data" prints as "null", so
									// {"code":"0000","msg":"ok","data":null} gives a success with
									// no result.
									if (dataJson != null && !"null".equals(dataJson.toString())
											&& !TextUtils.isEmpty(dataJson.toString())) {
										// Deserialized into the class the service map names for
										// this endpoint.
										result = gson.fromJson(dataJson, serviceMap.getClazz());
										otherResponseVo.result = result;
										requestHandler.sendSuccessMessage(otherResponseVo);
									} else {
										requestHandler.sendSuccessMessage(otherResponseVo);
									}
								} else {// 失败
									// Business failure: the server's code and msg are passed to
									// the handler, with no result.
									otherResponseVo.code = code;
									otherResponseVo.message = message;
									requestHandler.sendResponseFailureMessage(otherResponseVo);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (requestHandler != null) {
									// result holds whatever was deserialized before the exception,
									// or null if the failure came earlier.
									otherResponseVo.result = result;
									requestHandler.sendErrorMessage(otherResponseVo);
								}
							}

							if (requestHandler != null) {
								// Built from the base responseVo, not otherResponseVo, so the
								// finish message carries none of the code, message or result set
								// above.
								requestHandler.sendFinishMessage(responseVo.clone());
							}
							// Removed only after the finish message, so cancel can still reach the
							// call until then.
							requestQueue.remove(param);
						}

						@Override
						public void onFailure(Request request, IOException e) {
							if (requestHandler != null) {
								requestHandler.sendRequestFailureMessage(responseVo.clone());
								requestHandler.sendFinishMessage(responseVo.clone());
							}
							requestQueue.remove(param);
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * 多部分表单请求(可带文件上传)
	 */
	public static void requestMultipart(final RequestParam param, final String fileParamName, final File file,
										final IServiceMap serviceMap, final Context context, final RequestHandler requestHandler) {
		// Unlike request(), this method builds and enqueues on the caller's thread. It always
		// sends the two-field "param"/"cparam" form, whatever NetTools.isDoubleParam() returns.
		final ResponseVo responseVo = new ResponseVo();
		responseVo.serviceMap = serviceMap;
		responseVo.param = param;

		// 网络是否连接
		if (!NetTools.isNetworkConnected(context)) {
			if (requestHandler != null) {
				requestHandler.sendNetworkInvalidMessage(responseVo);
			}
			return;
		}

		if (param != null) {
			if ("true".equals(SystemSupport.getMetaData(context, "isLog"))) {
				Log.i("request param", "url:{" + serviceMap.getShortUrl() + "},param:" + gson.toJson(param));
			}

			MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM)
					.addFormDataPart("param", generateParam(context, param))
					.addFormDataPart("cparam", generateCParam(context))
					.addFormDataPart("cp", NetTools.isEncrypt() ? "1" : "0");
			// 添加上传文件
			if (file != null) {
				// The listener writes progress straight into the shared responseVo, so later
				// clones, such as the finish message, carry the last progress values.
				FileRequestBody fileBody = FileRequestBody.create(MEDIA_TYPE_PNG, file, new ProgressListner() {

					@Override
					public void onProgress(int bytesWritten, long totalSize) {
						responseVo.bytesWritten = bytesWritten;
						responseVo.totalSize = totalSize;
						if (requestHandler != null) {
							requestHandler.sendProgressMessage(responseVo);
						}
					}
				});
				// The file part uses fileParamName as the field name and the file's own name as
				// the filename.
				multipartBuilder.addFormDataPart(fileParamName, file.getName(), fileBody);
			}

			RequestBody requestBody = multipartBuilder.build();
			Request.Builder builder = new Request.Builder().url(NetTools.getAbsoluteUrl(serviceMap.getShortUrl()))
					.post(requestBody);
			if (!TextUtils.isEmpty(NetTools.getHost())) {
				builder.addHeader("host", NetTools.getHost());
			}
			Request request = builder.build();

			// 通知开始
			if (requestHandler != null) {
				requestHandler.sendStartMessage(responseVo);
			}

			Call call = httpClient.newCall(request);
			requestQueue.put(param, call);
			call.enqueue(new Callback() {

				@Override
				public void onResponse(Response response) throws IOException {
					RequestResult result = null;
					ResponseVo otherResponseVo = responseVo.clone();
					try {
						String responseStr = response.body().string();
						if ("true".equals(SystemSupport.getMetaData(context, "isLog"))) {
							Log.i("request result", "url:{" + serviceMap.getShortUrl() + "},result:" + responseStr);
						}

						// Parsed with org.json here: getString throws JSONException on a missing
						// key, which leads to the error path.
						JSONObject jsonObject = new JSONObject(responseStr);
						if (NetTools.isEncrypt()) {
							// 解密
							String data = jsonObject.getString("data");
							data = AESEncryptUtil.decryptThreeDESECB(context, data);
							jsonObject = new JSONObject(data);
						}
						String code = jsonObject.getString("code");
						String message = jsonObject.getString("msg");
						// optString gives "" when "data" is missing, and Gson returns null for
						// empty input. Deserialization runs before the code check, so bad data on
						// a failing code gives an error instead of a response failure.
						String data = jsonObject.optString("data");
						result = gson.fromJson(data, serviceMap.getClazz());
						if (requestHandler != null) {
							if ("0000".equals(code)) {// 成功
								otherResponseVo.result = result;
								requestHandler.sendSuccessMessage(otherResponseVo);
							} else {// 失败
								otherResponseVo.code = code;
								otherResponseVo.message = message;
								requestHandler.sendResponseFailureMessage(otherResponseVo);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (requestHandler != null) {
							otherResponseVo.result = result;
							requestHandler.sendErrorMessage(otherResponseVo);
						}
					}

					if (requestHandler != null) {
						requestHandler.sendFinishMessage(responseVo.clone());
					}
					requestQueue.remove(param);
				}

				@Override
				public void onFailure(Request request, IOException e) {
					if (requestHandler != null) {
						requestHandler.sendRequestFailureMessage(responseVo.clone());
						requestHandler.sendFinishMessage(responseVo.clone());
					}
					requestQueue.remove(param);
				}
			});
		}
	}

	/**
	 * @Title: download
	 * @Description: 文件下载
	 * 
	 */
	public static void download(RequestParam param, IServiceMap serviceMap, Context context,
								RequestHandler requestHandler) {
		// Saves to the app-private "fileCache" directory under the last path part of the short
		// URL. For example, "files/report.pdf" becomes fileCache/report.pdf, and any existing file
		// is overwritten.
		File directory = context.getDir("fileCache", Context.MODE_PRIVATE);
		download(param, new File(directory, new File(serviceMap.getShortUrl()).getName()), serviceMap, context, requestHandler);
	}

	/**
	 * @Title: download
	 * @Description: 文件下载
	 * 
	 */
	public static void download(final RequestParam param, final File file, final IServiceMap serviceMap,
								final Context context, final RequestHandler requestHandler) {
		// This method calls requestHandler without null checks, so callers must pass a non-null
		// handler.
		final ResponseVo responseVo = new ResponseVo();
		responseVo.serviceMap = serviceMap;
		responseVo.param = param;

		// 网络是否连接
		if (!NetTools.isNetworkConnected(context)) {
			requestHandler.sendNetworkInvalidMessage(responseVo);
			return;
		}

		if (param != null) {
			// Always uses the two-field form, like requestMultipart.
			RequestBody body = new FormEncodingBuilder().add("param", generateParam(context, param))
					.add("cparam", generateCParam(context)).add("cp", NetTools.isEncrypt() ? "1" : "0").build();
			
			Request.Builder builder = new Request.Builder().url(NetTools.getAbsoluteUrl(serviceMap.getShortUrl()))
					.post(body);
			if (!TextUtils.isEmpty(NetTools.getHost())) {
				builder.addHeader("host", NetTools.getHost());
			}
			Request request = builder.build();

			// 通知开始
			requestHandler.sendStartMessage(responseVo);

			Call call = httpClient.newCall(request);
			requestQueue.put(param, call);
			call.enqueue(new Callback() {

				@Override
				public void onResponse(Response response) throws IOException {
					InputStream is = null;
					byte[] buf = new byte[4096];
					int len = 0;
					FileOutputStream fos = null;
					try {
						// A non-2xx status is turned into an IOException, so it goes through
						// sendErrorMessage and then finish.
						if (!response.isSuccessful()) {
							throw new IOException("HTTP " + response.code());
						}
						is = response.body().byteStream();
						// 总下载量
						int sum = 0;
						// 下载网路文件
						fos = new FileOutputStream(file);

						// Reads up to 4096 bytes at a time and sends progress after each chunk.
						// For a 10000-byte body, sum can reach 4096, 8192, then 10000. totalSize
						// is -1 when the server gives no length.
						while ((len = is.read(buf, 0, buf.length)) != -1) {
							fos.write(buf, 0, len);
							sum += len;
							// 通知进度
							ResponseVo proResponseVo = responseVo.clone();
							proResponseVo.bytesWritten = sum;
							proResponseVo.totalSize = response.body().contentLength();
							requestHandler.sendProgressMessage(proResponseVo);
						}
						fos.flush();
					} catch (Exception e) {
						e.printStackTrace();
						requestHandler.sendErrorMessage(responseVo.clone());
					} finally {
						// Both streams are closed whether the copy worked or not. A partly written
						// file stays on disk.
						Util.closeQuietly(is);
						Util.closeQuietly(fos);
					}
					// Finish is sent after success and after error.
					requestHandler.sendFinishMessage(responseVo.clone());
					requestQueue.remove(param);
				}

				@Override
				public void onFailure(Request request, IOException e) {
					requestHandler.sendRequestFailureMessage(responseVo.clone());
					requestHandler.sendFinishMessage(responseVo.clone());
					requestQueue.remove(param);
				}
			});
		}
	}

	/**
	 * 取消某一个网络请求
	 */
	public static void cancel(RequestParam param, RequestHandler requestHandler) {
		// Acts only if a call is still recorded. A request that already finished or was never
		// queued gets no cancel message. requestHandler must be non-null when a call is found.
		if (param != null) {
			Call call = requestQueue.get(param);
			if (call != null) {
				call.cancel();
				requestQueue.remove(param);

				ResponseVo responseVo = new ResponseVo();
				responseVo.param = param;
				requestHandler.sendCancelMessage(responseVo);
			}
		}
	}

	/**
	 * 取消所有请求
	 */
	public static void cancelAll() {
		// Iterates the live key set of the ConcurrentHashMap, which does not throw while other
		// threads add or remove entries. No cancel messages are sent here.
		Set<RequestParam> paramSet = requestQueue.keySet();
		for (RequestParam param : paramSet) {
			Call call = requestQueue.get(param);
			if (call != null) {
				call.cancel();
			}
		}
		requestQueue.clear();
	}

	/**
	 * Builds the JSON device map. If encryption throws, the plain JSON is returned, and any other
	 * failure returns "".
	 */
	public static String generateCParam(Context context) {
		String cparam = "";

		HashMap<String, String> generateMap = new HashMap<String, String>();
		addGenerateMap(generateMap, context);

		try {
			cparam = new Gson().toJson(generateMap);
			if (NetTools.isEncrypt()) {
				try {
					cparam = AESEncryptUtil.encryptThreeDESECB(context, cparam);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cparam;
	}

	/**
	 * Fills and returns the same map. deviceId goes under both "deviceId" and "_m", and appVersion
	 * gets a "v" prefix, so "1.2" becomes "v1.2". The map is then passed to
	 * SystemSupport.setExtraBaseParams.
	 */
	private static HashMap<String, String> addGenerateMap(HashMap<String, String> generateMap, Context context) {
		generateMap.put("platform", "android");
		generateMap.put("osVersion", SystemSupport.osVersion);
		generateMap.put("model", SystemSupport.getModel());
		generateMap.put("deviceId", SystemSupport.getDeviceId(context));
		generateMap.put("_m", SystemSupport.getDeviceId(context));
		generateMap.put("appVersion", "v" + SystemSupport.getAppVersion(context));

		generateMap.put("dpi", SystemSupport.getDpi(context));
		generateMap.put("size", SystemSupport.getSize(context));

		SystemSupport.setExtraBaseParams(generateMap);
		return generateMap;
	}

	/**
	 * 生成请求参数(按需加密)
	 */
	public static String generateParam(Context context, RequestParam param) {
		// If encryption throws, paramstr keeps the plain JSON set just before, so the request
		// still goes out unencrypted.
		String paramstr = "";
		if (NetTools.isEncrypt()) {
			paramstr = param.toJson();
			try {
				paramstr = AESEncryptUtil.encryptThreeDESECB(context, param.toJson());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			paramstr = param.toJson();
		}
		return paramstr;
	}

	/**
	 * Flattens the request into one map by reflection. Only fields declared on the runtime class
	 * are read, not inherited ones; null values are skipped and others use toString, so page=2
	 * becomes "page":"2". An exception stops the loop but keeps the fields read so far.
	 */
	public static String getOnceParam(Context context, RequestParam requestParam) {

		Class clazz = requestParam.getClass();
		Field[] fields = clazz.getDeclaredFields();
		if (fields == null && fields.length <= 0) {
		}

		HashMap<String, String> requestMap = new HashMap<String, String>();
		try {
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				// Needed to read private fields of the RequestParam subclass.
				field.setAccessible(true);
				Object obj = field.get(requestParam);
				if (obj == null) {
				} else {
					requestMap.put(field.getName(), obj.toString());
				}
			}
		} catch (Exception e) {
		}
		// Device entries are added after the request fields, so they win on a name clash.
		addGenerateMap(requestMap, context);

		String cparam = "";
		try {
			cparam = new Gson().toJson(requestMap);
			if (NetTools.isEncrypt()) {
				try {
					// On encryption failure, the plain JSON is returned instead.
					cparam = AESEncryptUtil.encryptThreeDESECB(context, cparam);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cparam;
	}
}
