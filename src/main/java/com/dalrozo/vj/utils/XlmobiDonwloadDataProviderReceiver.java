/*
 * Receives broadcasts about one download, named by actionName, and turns each into a message for
 * handler. The query and queried-download actions are built from "cn.xlmobi", the host app's
 * package name and actionName, while the download success and failure actions come from
 * MessageUtil. Install broadcasts and the countdown succeed and fail actions, suffixed with
 * packageName, complete the set. Each matching broadcast yields one message, coded 100011, 100012,
 * 100008, 100013, 100022, 100051 or 100052; any other action, a null one included, is dropped.
 */
package com.dalrozo.vj.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrozo.vj.model.DownloadTask;
import com.dalrozo.vj.model.MessageUtil;

public class XlmobiDonwloadDataProviderReceiver extends BroadcastReceiver
{
    private String tag = "XlmobiDonwloadDataProviderReceiver";
    private Handler handler;
    private String actionName = null;
    private String packageName = null;

    /**
     * handler receives every message; actionName selects the download whose actions match, and
     * packageName is both the suffix of the countdown actions and the package compared with their
     * callbackPackageName.
     */
    public XlmobiDonwloadDataProviderReceiver(Handler handler, String actionName, String packageName)
    {
        this.handler = handler;
        this.actionName = actionName;
        this.packageName = packageName;
        Logger.d(tag, "XlmobiDonwloadDataProviderReceiver  init");
    }

    /**
     * Both builders join the parts with no separator after "cn.xlmobi" and return null for a null
     * context.
     */
    public static String queryDownloadAction(Context context, String packageName)
    {
        if (context == null)
        {
            return null;
        }
        return "cn.xlmobi" + context.getApplicationInfo().packageName + ".query.download." + packageName;
    }

    public static String queriedDownloadAction(Context context, String packageName)
    {
        if (context == null)
        {
            return null;
        }
        return "cn.xlmobi" + context.getApplicationInfo().packageName + ".queryed.download." + packageName;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.d(tag, "onReceive() -- the action is:" + action);
        // The nested negations test the actions in a fixed order, query, queried, download
        // success, download failure, then install and countdown, and each match handles the intent
        // and returns.
        if (action == null || !queryDownloadAction(context, actionName).equals(action.trim()))
        {
            if (action == null || !queriedDownloadAction(context, actionName).equals(action.trim()))
            {
                if (action == null || !MessageUtil.buildDownloadSuccessAction(context, this.actionName).equals(action))
                {
                    if (action == null || !MessageUtil.buildDownloadFailedAction(context, this.actionName).equals(action))
                    {
                        // A null action fails every comparison in this branch and reaches the
                        // return below unhandled.
                        if (Intent.ACTION_PACKAGE_ADDED.equals(action))
                        {
                            DownloadTask downloadTask = new DownloadTask();
                            // getDataString has the form package:<name>, so dropping the first 8
                            // characters leaves the package name.
                            downloadTask.setPackageName(intent.getDataString().substring(8));
                            MessageUtil.sendMessage(100022, this.handler, null, downloadTask);
                        }
                        else if (action != null && action.equals("com.message_count_down_succee" + this.packageName))
                        {
                            String p = intent.getStringExtra("callbackPackageName");
                            Message msg = handler.obtainMessage(100051);
                            Bundle b = new Bundle();
                            Logger.d("tracer", "LMDonwloadDataProviderReceiver:" + this.packageName + ":" + p);
                            // curtask tells the handler whether the finished countdown belongs to
                            // this receiver's package.
                            if (this.packageName.equals(p))
                            {
                                b.putBoolean("curtask", true);
                                Logger.d("tracer", "LMDonwloadDataProviderReceiver curtask:true");
                            }
                            else
                            {
                                b.putBoolean("curtask", false);
                                Logger.d("tracer", "LMDonwloadDataProviderReceiver curtask:false");
                            }
                            msg.setData(b);
                            handler.sendMessage(msg);

                        }
                        else if (action != null && action.equals("com.message_count_down_faile" + this.packageName))
                        {
                            Message msg = handler.obtainMessage(100052);
                            handler.sendMessage(msg);
                        }
                        return;
                    }
                    Logger.d("LMDonwloadDataProviderReceiver", "getDownloadFaileAction");
                    DownloadTask resultData = new DownloadTask();
                    // The state extra travels in the task's requestType field, which carries no
                    // request type here.
                    resultData.setRequestType(intent.getIntExtra("state", 0));
                    resultData.setPackageName(intent.getStringExtra("packageName"));
                    Message message = handler.obtainMessage(100013);
                    message.obj = resultData;
                    handler.sendMessage(message);
                    return;
                }
                // DownloadService sends states 1, 2 and 3 under the success action, so the state
                // extra, again stored as requestType, tells the handler which stage arrived.
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.setPackageName(intent.getStringExtra("packageName"));
                downloadTask.setRequestType(intent.getIntExtra("state", 0));
                downloadTask.setRequestAction(intent.getStringExtra("requestAction"));
                downloadTask.setContent(intent.getStringExtra("content"));

                MessageUtil.sendMessage(100008, this.handler, null, downloadTask);
                return;
            }
            if (handler != null)
            {
                int adStatus = intent.getIntExtra("", 0);
                MessageUtil.sendMessage(100012, this.handler, Integer.valueOf(adStatus), null);
            }
            else
            {
                Logger.w(tag, "onReceive() -- the handler is null~~~");
            }
            return;
        }
        // Query broadcasts carry the APK package under the lowercase key packagename, passed on as
        // the message object with code 100011.
        String apkPackageName = intent.getStringExtra("packagename");
        if (handler != null)
        {
            MessageUtil.sendMessage(100011, this.handler, apkPackageName, null);
        }
        else
        {
            Logger.w(tag, "onReceive() -- the handler is null~~~");
        }
        return;

    }
}
