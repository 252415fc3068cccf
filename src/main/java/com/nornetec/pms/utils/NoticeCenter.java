/*
 * Shows one ongoing download-progress notification under ID 889 and cancels it again. The manager
 * and the builder are created on first use and then reused, so later calls only update the
 * progress.
 */
package com.nornetec.pms.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.nornetec.pms.R;

public class NoticeCenter {

    private static NotificationManager manager;
    private static NotificationCompat.Builder builder;

    public static void showProgressNotice(Context context, int progress) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (builder == null) {
            builder = new NotificationCompat.Builder(context);
            builder.setLargeIcon(((BitmapDrawable) (context.getResources().getDrawable(R.mipmap.ic_launcher))).getBitmap())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("开始下载")
                    .setContentInfo("众荟酒店管家")
                    .setOngoing(true)
                    .setContentTitle("众荟酒店管家")
                    .setContentText("下载中");
        }

        // A max of 100 makes progress a percentage, so 45 fills 45% of the bar; false asks for a
        // determinate bar.
        builder.setProgress(100, progress, false);
        manager.notify(889, builder.build());
    }

    public static void clearProgressNotice(Context context){
        if(manager == null){
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Uses the same ID 889 as showProgressNotice, so this removes that notification.
        manager.cancel(889);
    }

}
