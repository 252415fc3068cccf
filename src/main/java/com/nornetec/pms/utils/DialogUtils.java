package com.nornetec.pms.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Nornetec.netcenter.download.DownLoadProgressListener;
import com.Nornetec.netcenter.utils.NetTools;
import com.nornetec.pms.R;
import com.nornetec.pms.model.result.VersionResult;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Builds AlertDialogs styled with QAlertDialogStyle for messages, confirmations, two- or
 * three-button actions, item pickers and custom views, plus a progress dialog and two toasts that
 * show an error icon above their text. The server-error toast is built once and kept in
 * serverToast. Its isShowing flag is set when the toast is shown and cleared 2000 ms later by the
 * static handler, so repeated calls inside that window show nothing. showAppForceUpdateDialog
 * builds an HTML message from VersionResult, starts the download or the install through
 * UpdateHelper's flags and DownloadAppHelper, and keeps a forced-update dialog open after its
 * button is tapped.
 */
public class DialogUtils {

    /**
     * Created when the class loads, so it binds to the Looper of the thread that loads it; for any
     * message it only clears serverToast.isShowing.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (serverToast != null) {
                serverToast.isShowing = false;
            }
        }
    };

    /**
     * Gives a dialog whose single button dismisses it; -1 as btnName selects the default label.
     */
    public static AlertDialog createMessageDialog(final Context context, int title, int message) {
        return createMessageDialog(context, title, message, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static AlertDialog createMessageDialog(final Context context, int title, int message, int btnName, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle);
        // A title resource ID of 0 or below means no title.
        if (title > 0) builder.setTitle(title);
        builder.setMessage(message);
        // Any negative btnName uses the fixed "确定" label; 0 is passed on as a resource ID.
        if (btnName < 0) {
            builder.setPositiveButton("确定", listener);
        } else {
            builder.setPositiveButton(btnName, listener);
        }

        return builder.create();
    }

    public static AlertDialog createMessageDialog(final Context context, String title, String message) {
        return createMessageDialog(context, title, message, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static AlertDialog createMessageDialog(final Context context, String title, String message, String btnName, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle);
        // A null or empty title leaves the dialog untitled, and a null or empty button name falls
        // back to "确定".
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(message);
        if (TextUtils.isEmpty(btnName)) {
            builder.setPositiveButton("确定", listener);
        } else {
            builder.setPositiveButton(btnName, listener);
        }

        return builder.create();
    }

    public static AlertDialog createConfirmDialog(final Context context, String title, String message,
                                                  String positiveBtnName, String negativeBtnName, final DialogInterface.OnClickListener positiveBtnListener,
                                                  final DialogInterface.OnClickListener negativeBtnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(message);
        // Null or empty button names fall back to "确定" and "取消"; each listener is handed to the
        // builder as given.
        if (TextUtils.isEmpty(positiveBtnName)) {
            builder.setPositiveButton("确定", positiveBtnListener);
        } else {
            builder.setPositiveButton(positiveBtnName, positiveBtnListener);
        }
        if (TextUtils.isEmpty(negativeBtnName)) {
            builder.setNegativeButton("取消", negativeBtnListener);
        } else {
            builder.setNegativeButton(negativeBtnName, negativeBtnListener);
        }

        return builder.create();
    }

    /**
     * Receives the tapped button as 0 for positive, 1 for negative and 2 for neutral, together
     * with the object passed to createActionDialog.
     */
    public interface ActionClickListener {
        void onClick(int type, Object obj);
    }

    /**
     * names must hold at least two entries, because names[0] and names[1] are always read; a third
     * entry adds a neutral button, and any further entries are ignored.
     */
    public static AlertDialog createActionDialog(final Context context, String title, String message, final String[] names,
                                                 final ActionClickListener click, final Object object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(names[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (click != null) {
                    click.onClick(0, object);
                }
            }
        });
        builder.setNegativeButton(names[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (click != null) {
                    click.onClick(1, object);
                }
            }
        });
        if (names.length >= 3) {
            builder.setNeutralButton(names[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (click != null) {
                        click.onClick(2, object);
                    }
                }
            });
        }

        return builder.create();
    }

    public static Dialog createProgressBar(Context context) {
        // Uses the dialog style and the dialog_progressbar layout; the caller shows and dismisses
        // it.
        Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null);
        dialog.setContentView(view);
        return dialog;
    }

    public static void showNetErrorToast(Context context) {
        try {
            final Toast toast = Toast.makeText(context, "网络连接异常，请检查网络", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Assumes the default toast view is a LinearLayout; if the cast or the child lookup
            // below fails, the catch shows a plain toast with the same text.
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.mipmap.ic_net_error);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = QTools.dip2px(context, 10);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Inserting the icon at index 0 puts it above the text and moves the text view to
            // index 1, which the next two lines style.
            linearLayout.addView(imageView, 0, params);
            ((TextView) (linearLayout.getChildAt(1))).setTextSize(13);
            ((TextView) (linearLayout.getChildAt(1))).setTextColor(Color.WHITE);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(context, "网络连接异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pairs the single server-error toast with a flag that says it was shown within the last 2000
     * ms.
     */
    private static class ServerToast {
        public Toast toast;
        public boolean isShowing;

        public ServerToast(Toast toast, boolean isShowing) {
            this.toast = toast;
            this.isShowing = isShowing;
        }

        public void show() {
            try {
                isShowing = true;
                if (toast != null) {
                    toast.show();
                    // Asks the handler to clear isShowing after 2000 ms.
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
            } catch (Exception e) {
            }

        }
    }

    private static ServerToast serverToast;

    public static void setServerErrorToast(Context context) {
        // The toast is built only on the first call, with the Context passed then; later calls
        // reuse it and ignore their own context.
        if (serverToast == null) {
            Toast toast = null;
            try {
                toast = Toast.makeText(context, "服务器开小差了，请稍后再试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                LinearLayout linearLayout = (LinearLayout) toast.getView();
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.mipmap.ic_server_error);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = QTools.dip2px(context, 10);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                linearLayout.addView(imageView, 0, params);
                ((TextView) (linearLayout.getChildAt(1))).setTextSize(13);
                ((TextView) (linearLayout.getChildAt(1))).setTextColor(Color.WHITE);
            } catch (Exception e) {
                // When customizing the view fails, a plain toast replaces the partly built one.
                toast = Toast.makeText(context, "服务器开小差了，请稍后再试", Toast.LENGTH_SHORT);
            }
            serverToast = new ServerToast(toast, false);
        }

        if (serverToast != null && serverToast.toast != null  ) {
             // Skips the show while an earlier show is inside its 2000 ms window; calls at 0 ms
             // and 500 ms show the toast once, and a call at 2100 ms shows it again.
             if(!serverToast.isShowing) serverToast.show();
        }

    }

    /**
     * 创建一个选择项提示框  （支持返回自己想关闭提示框的点击事件  ）
     */
    public static AlertDialog createSelectItemDialog(final String[] items, String title, DialogInterface.OnClickListener onItemClickListener, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle);
        builder.setTitle(title);
        // Item taps reach onItemClickListener with the item's index as which.
        builder.setItems(items, onItemClickListener);
        return builder.create();
    }

    /**
     * 创建一个自定义View提示框  （支持返回自己想关闭提示框的点击事件  ）
     */
    public static AlertDialog createSelfViewDialog(Context context, View view, String positiveBtnName, final DialogInterface.OnClickListener positiveBtnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle);
        // Only a positive button is added; the view and the listener go straight to the builder.
        builder.setPositiveButton(positiveBtnName, positiveBtnListener);
        builder.setView(view);
        return builder.create();
    }

    /**
     * 显示APP升级提示框
     *
     * @param data     返回的APP版本信息
     * @param context  上下文
     * @param listener 下载进度监听器
     * @param force    是否强制升级
     */
    public static void showAppForceUpdateDialog(final VersionResult data, final Context context, final DownLoadProgressListener listener, final boolean force) {
        // Default title, used when data.updateTitle is empty.
        String title = "众荟酒店管家全新升级！";
        if (!TextUtils.isEmpty(data.updateTitle)) {
            title = data.updateTitle;
        }

        String content = "";
        boolean isColorEnable = true;
        // updateSpecialColor is accepted only as exactly six hex digits: "1a2B3c" passes, while
        // "12345g" or a five-character value gets the default.
        if (!TextUtils.isEmpty(data.updateSpecialColor) && data.updateSpecialColor.length() == 6) {
            char[] datas = data.updateSpecialColor.toCharArray();
            for (char cc : datas) {
                // Each char is compared as a one-character string and is rejected only when it
                // lies outside all three ranges 0-9, a-f and A-F.
                if (("" + cc).compareTo("0") < 0 || ("" + cc).compareTo("9") > 0) {
                    if (("" + cc).compareTo("a") < 0 || ("" + cc).compareTo("f") > 0) {
                        if (("" + cc).compareTo("A") < 0 || ("" + cc).compareTo("F") > 0) {
                            isColorEnable = false;
                            break;
                        }
                    }
                }
            }
        } else {
            isColorEnable = false;
        }

        //如果传入的颜色有问题，使用默认的红色
        if (!isColorEnable) {
            // This writes back into the caller's VersionResult, so later reads of data see the
            // default color.
            data.updateSpecialColor = "ff3300";
        }

        // A non-empty updateSpecialTip is appended after two breaks inside a font tag in the
        // checked color; a null updateContent adds the text "null".
        content += data.updateContent + (TextUtils.isEmpty(data.updateSpecialTip) ? "" :
                "<font color=#" + data.updateSpecialColor + "><br><br>" + data.updateSpecialTip + "</font>");
        // Html.fromHtml treats plain newlines as whitespace, so each one becomes a <br> to keep
        // the line breaks.
        content = content.replaceAll("\n", "<br>");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QAlertDialogStyle)
                .setTitle(title)
                .setMessage(Html.fromHtml(content));
        // setCancelable(false) stops the back key and outside taps from closing the dialog.
        if (force) {
            //如果是强制升级，自动隐藏取消功能
            builder.setCancelable(false);
        }

        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!NetTools.isNetworkConnected(context)) {
                    Toast.makeText(context, context.getResources().getString(R.string.net_error_download), Toast.LENGTH_SHORT).show();
                } else {
                    // The UpdateHelper flags choose the action: not started starts the download,
                    // finished opens the installer, and started but unfinished does nothing.
                    if (!UpdateHelper.hasAppLoading) {
                        //未下载时，立即下载
                        DownloadAppHelper.downloadApp(context, data.url, listener);
                    } else if (UpdateHelper.hasAppDone) {
                        //下载完成跳转
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            // Opens the APK at the same path DownloadAppHelper writes to, as a
                            // package archive in a new task.
                            intent.setDataAndType(Uri.fromFile(new File(DownloadAppHelper.getStorePath(context) + "/pms" + ".apk")), "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            //跳转失败,则重置下载状态并删除安装包
                            UpdateHelper.hasAppDone = false;
                            // Resetting both flags and deleting the file lets the next tap start a
                            // fresh download.
                            UpdateHelper.hasAppLoading = false;

                            try {
                                File file = new File(DownloadAppHelper.getStorePath(context) + "/pms" + ".apk");
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception ex) {

                            }
                        }

                    }
                }
            }
        });

        // Only a non-forced update gets this button, which also calls listener.cancel().
        if (!force) {
            builder.setNeutralButton("暂不升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.cancel();
                    }
                }
            });
        }


        final AlertDialog dialog = builder.create();
        // show must run before the reflection below, which overrides the mShowing value that show
        // sets.
        dialog.show();

        //强制升级时用反射将mShowing置为false,使点击按钮后对话框不会关闭
        if (force) {
            try {
                // Climbs two superclasses from the dialog's runtime class to reach mShowing; if
                // the hierarchy differs, getDeclaredField throws and the catch only prints the
                // trace.
                Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(dialog, false);//dialog为所创建的AlertDialog对象
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
