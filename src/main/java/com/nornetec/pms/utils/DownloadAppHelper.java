/*
 * Downloads the app's APK to a fixed pms.apk path in the app's external files directory, deleting
 * any older copy first. It also supplies that directory to other code, such as the update dialog,
 * that needs the same path.
 */
package com.nornetec.pms.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.Nornetec.netcenter.download.DownLoadProgressListener;
import com.Nornetec.netcenter.download.DownLoaderHelper;

import java.io.File;

/**
 * 下载相关工具类(主要用于app相关的下载任务)
 */
public class DownloadAppHelper {

    /**
     * 下载app安装包
     *
     * @param context  上下文
     * @param url      安装包地址
     * @param listener 回调(供需处理下载中的状态)
     */
    public static void downloadApp(Context context, String url, DownLoadProgressListener listener) {
        if (listener != null) {
            // begin fires before the old file is deleted and the download is built.
            listener.begin();
        }

        File file = new File(getStorePath(context) + "/pms" + ".apk");
        if (file.exists()) {
            //删除安装包
            file.delete();
        }

        // A null or empty url falls back to a built-in default address.
        DownLoaderHelper.Builder builder = new DownLoaderHelper.Builder(context)
                .setPath(getStorePath(context) + "/pms" + ".apk")
                .setProgressListener(listener)
                .setUrl(TextUtils.isEmpty(url) ? "https://apk.example/pms/hotel_pms.apk" : url);
        builder.create().downLoad();
    }

    /**
     * 获取下载存放路径
     *
     * @param context 上下文
     * @return 存放路径
     */
    public static String getStorePath(Context context) {
        String storePath;

        File file = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the path built by
        // hand here is not created.
        if (file == null) {
            //未获取到保存路径
            storePath = Environment.getExternalStorageDirectory()
                    + "/Android/data/com.nornetec.pms/files/";
        } else {
            if (!file.exists()) {
                file.mkdirs();
            }

            // Both branches end with "/", so callers that append "/pms.apk" get a double slash,
            // which file paths accept.
            storePath = file.toString() + "/";
        }

        return storePath;
    }

}
