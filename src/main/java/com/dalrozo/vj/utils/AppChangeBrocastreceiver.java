/*
 * Handles package-install broadcasts for apps fetched by DownloadService. It looks the installed
 * package up in DownloadDao, marks the record with status 5, sends 100022 to the handler
 * registered through setHandler, and launches the app. The record's extraData then picks the
 * ending: the value "0" deletes the record, clears the current-task flag in PrefUtils and sends
 * 100053, while any other non-null value asks DownloadService to start a countdown for the
 * package. Nothing happens until setHandler has been called.
 */
package com.dalrozo.vj.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.DownloadTask;

/**
 * app安装的广播接收者
 */
public class AppChangeBrocastreceiver extends BroadcastReceiver
{
    private String tag = getClass().getSimpleName();
    /**
     * Static, so a handler registered once through setHandler is seen by every instance of this
     * receiver; while it is null, install broadcasts are only logged.
     */
    private static Handler handler = null;

    /**
     * 当有app安装时接受广播，打开该应用并处理对应的下载任务
     * 
     * @param context
     *            上下文
     * @param intent
     *            发出广播的intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null || context == null)
        {
            Log.e(tag, "receive the boradcast,but the context or intent is null...");
            return;
        }
        Logger.d(tag, "onReceive() -- the action is:" + intent.getAction());
        // Initialised before the branches below because the "0" ending writes the current-task
        // flag through PrefUtils.
        PrefUtils.init(context);
        if (handler != null && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            // 去掉dataString开头的"package:"
            String packageName = intent.getDataString().substring(8);
            DownloadDao db = DownloadDao.getInstance(context);
            DownloadTask downloadTask = db.getByPackageName(packageName);
            // Installs of packages with no stored record are ignored apart from the final log
            // line.
            if (downloadTask != null)
            {
                if (downloadTask.getPackageName() != null && !"".equals(downloadTask.getPackageName()))
                {
                    // Status 5 follows the 3 that DownloadService writes when the download
                    // finishes.
                    db.updateStatus(downloadTask.getPackageName(), 5);
                }

                Logger.v(tag, "data.getResportUrl()=" + downloadTask.getExtraData());
                Logger.v(tag, "the packageName is--" + packageName);
                Message msg = handler.obtainMessage(100022);
                handler.sendMessage(msg);
                openDownloadApk(context, packageName);
                // extraData holds the reportUrl extra DownloadService stored with the task; a null
                // value ends the handling here with no cleanup and no countdown.
                String reportUrl = downloadTask.getExtraData();
                if (reportUrl != null)
                {
                    if (reportUrl.equals("0"))
                    {
                        db.deleteByPackageName(packageName);
                        PrefUtils.setCurrentTask(false);
                        handler.sendEmptyMessage(100053);
                    }
                    else
                    {
                        // The countDown flag routes this intent in DownloadService.onStart to a
                        // CountDownTask for the package, started only if that package is not
                        // already counting down.
                        Intent intent1 = new Intent();
                        intent1.setClass(context, DownloadService.class);
                        intent1.putExtra("packageName", packageName);
                        intent1.putExtra("countDown", true);
                        context.startService(intent1);
                    }
                }
            }
        }
        Logger.d("tracer", "package:" + intent.getDataString());
    }

    public static void setHandler(Handler handler)
    {
        AppChangeBrocastreceiver.handler = handler;
    }

    /**
     * 打开安装成功的应用
     * 
     * @param context
     *            上下文
     * @param packageName
     *            应用的包名
     * @return 打开是否成功
     */
    private boolean openDownloadApk(Context context, String packageName)
    {
        Logger.d("tracer", "openDownloadApk:" + packageName);
        return ApkHelper.openApp(context, packageName);
    }
}
