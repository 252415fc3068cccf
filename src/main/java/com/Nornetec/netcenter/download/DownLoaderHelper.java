/*
 * Downloads one URL into a file with OkHttp on a new thread for each downLoad call, and reports
 * begin, progress, done or error to a listener through a main-looper Handler. The Builder collects
 * the url, path and listener. downLoad posts begin, then the worker thread streams the body to
 * disk in 4 KB chunks and posts the outcome. All instances share one lazily created default
 * client. When no listener is set, no callbacks are posted but the download still runs.
 */
package com.Nornetec.netcenter.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Nornetec.netcenter.HttpsUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads one url to a file on a background thread; the listener hears about it on the main
 * thread.
 */
public class DownLoaderHelper {

    /**
     * Shared by every download and created on the first downLoad call.
     */
    private static OkHttpClient client;

    private final String url;
    private final String path;
    private final DownLoadProgressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownLoaderHelper(Builder builder) {
        url = builder.url;
        path = builder.path;
        listener = builder.listener;
    }

    public void downLoad() {
        if (client == null) {
            client = HttpsUtils.getDefaultClient();
        }
        // Posted before the thread starts, so begin is queued ahead of any progress, done or error
        // message from the worker.
        post(new Runnable() {
            @Override
            public void run() {
                listener.begin();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
                    // A non-2xx status is turned into an exception, so it ends in the same error
                    // callback as network or file failures.
                    if (!response.isSuccessful()) {
                        throw new Exception("http " + response.code());
                    }
                    // contentLength is -1 when the server sends no length; in that case no
                    // progress is reported, only done or error.
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    File file = new File(path);
                    // A path without a directory part has no parent, so mkdirs is skipped for it.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // sum is a long, so sum * 100 cannot overflow on large files. For
                            // example, with total 10000 the percent is 40 after 4096 bytes, 81
                            // after 8192 and 100 at 10000. Only changed values are posted, so
                            // there are at most 101 progress calls.
                            final int percent = (int) (sum * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.progress(percent);
                                    }
                                });
                            }
                        }
                    }
                    // Closed before done is posted so the listener sees the whole file; the close
                    // in the finally block then has nothing left to do.
                    fos.close();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.done(path);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.error();
                        }
                    });
                } finally {
                    Util.closeQuietly(is);
                    Util.closeQuietly(fos);
                }
            }
        }).start();
    }

    /**
     * Drops callbacks when no listener was set.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }

    public static class Builder {
        private String url;
        private String path;
        private DownLoadProgressListener listener;

        public Builder(Context context) {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setProgressListener(DownLoadProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public DownLoaderHelper create() {
            return new DownLoaderHelper(this);
        }
    }
}
