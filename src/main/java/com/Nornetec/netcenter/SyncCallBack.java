package com.Nornetec.netcenter;

/**
 * @ClassName: SyncCallBack
 * @Description: 同步请求返回结果
 */
public interface SyncCallBack {

	// 网络异常情况
	public void onNetworkInvalid(IServiceMap serviceMap, RequestParam param);

	// 开始请求
	public void onStart(IServiceMap serviceMap, RequestParam param);

	// 请求失败
	public void onRequestFailure(IServiceMap serviceMap, RequestParam param);

	// 请求数据异常
	public void onError(IServiceMap serviceMap, RequestParam param, RequestResult result);

	// 请求取消
	public void onCancel(RequestParam param);

	// 请求返回的业务失败
	public void onResponseFailure(IServiceMap serviceMap, RequestParam param, String code, String message);

	// 请求成功
	public void onSuccess(IServiceMap serviceMap, RequestParam param, RequestResult result);

	// 请求完成(请求失败|请求数据异常|请求返回业务失败|请求成功)
	public void onFinish(IServiceMap serviceMap, RequestParam param);

	// 上传|下载进度
	public void onProgress(IServiceMap serviceMap, RequestParam param, int bytesWritten, long totalSize);

}
