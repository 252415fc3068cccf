/*
 * Shows an app update dialog and tracks the resulting download through a listener.
 * showUpdateDialog passes the version result and a new AppDownloadListener to DialogUtils, forced
 * for updateType 1 and optional for 4; any other type shows nothing. The listener turns download
 * callbacks into Messages on a Handler, which updates a progress notification, clears it, or on
 * failure shows a toast, resets state and deletes pms.apk from the download directory. Three
 * static flags, shared across all instances, record whether a download is running, whether it
 * completed, and whether the user cancelled.
 */
package com.nornetec.pms.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.Nornetec.netcenter.download.DownLoadProgressListener;
import com.nornetec.pms.model.result.VersionResult;

import java.io.File;

public class UpdateHelper {

    private Context context;
    /**
     * Set true by begin and back to false on failure; done leaves it true.
     */
    public static boolean hasAppLoading = false;
    /**
     * Set true only after the install screen launches without error; begin and the failure path
     * reset it to false.
     */
    public static boolean hasAppDone = false;
    /**
     * Set by cancel; this class never reads it.
     */
    public static boolean ignoreUpdate = false;


    public UpdateHelper(Context context) {
        this.context = context;
    }


    /**
     * Each call creates a fresh listener bound to this helper's context.
     */
    public void showUpdateDialog(VersionResult result) {
        switch (result.updateType) {
            case 1:
                // 强制
                DialogUtils.showAppForceUpdateDialog(result, context, new AppDownloadListener(context), true);
                break;
            case 4:
                // 非强制
                DialogUtils.showAppForceUpdateDialog(result, context, new AppDownloadListener(context), false);
                break;
        }
    }

    /**
     * Inner, non-static class, so it needs an enclosing UpdateHelper; its own context field hides
     * the outer one.
     */
    public class AppDownloadListener implements DownLoadProgressListener {

        private Context context;

        /**
         * Created when the listener is constructed, so it binds to that thread's Looper and
         * callbacks from a download thread are handled back on it. what 0 carries progress in
         * arg1, 1 clears the notification, and 2 handles failure.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        NoticeCenter.showProgressNotice(context, msg.arg1);
                        break;
                    case 1:
                        NoticeCenter.clearProgressNotice(context);
                        break;
                    case 2:
                        Toast.makeText(context, "下载失败，点击重新下载", Toast.LENGTH_SHORT).show();
                        hasAppDone = false;
                        hasAppLoading = false;
                        try {
                            // Deletion errors are ignored.
                            File file = new File(DownloadAppHelper.getStorePath(context) + "/pms.apk");
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {

                        }
                        break;
                    default:

                        break;
                }
            }
        };

        /**
         * Leaves context null; showUpdateDialog uses only the context constructor.
         */
        public AppDownloadListener() {
        }

        public AppDownloadListener(Context context) {
            this.context = context;
        }

        @Override
        public void begin() {
            // Marks a download in progress and shows the notification with progress 0.
            hasAppDone = false;
            hasAppLoading = true;
            NoticeCenter.showProgressNotice(context, 0);
        }

        @Override
        public void done(String name) {
            // Clears the notification after one second, then opens the package installer on
            // pms.apk from a new task, which Android requires when the context is not an Activity.
            // If launching throws, error runs and hasAppDone stays false.
            Message message = new Message();
            message.what = 1;
            handler.sendMessageDelayed(message, 1000);
            try {
                Intent installIntent = new Intent();
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(new File(DownloadAppHelper.getStorePath(context) + "/pms.apk")),
                        "application/vnd.android.package-archive");
                context.startActivity(installIntent);
            } catch (Exception e) {
                error();
                return;
            }
            hasAppDone = true;
        }

        @Override
        public void error() {
            // Queues the clear for one second later and the failure message at once, so the toast
            // and flag reset happen before the notification disappears.
            Message message = new Message();
            message.what = 1;
            handler.sendMessageDelayed(message, 1000);
            Message errorMessage = new Message();
            errorMessage.what = 2;
            handler.sendMessage(errorMessage);
        }

        @Override
        public void progress(int progress) {
            // Hands progress to the handler in arg1 so the notification updates on the handler's
            // thread.
            Message message = new Message();
            message.arg1 = progress;
            message.what = 0;
            handler.sendMessage(message);
        }

        @Override
        public void cancel() {
            // Only records the choice; nothing here stops the download.
            UpdateHelper.ignoreUpdate = true;
        }
    }


}
