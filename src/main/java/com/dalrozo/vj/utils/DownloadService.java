/*
 * Runs downloads and server requests from start intents and reports their progress by broadcast.
 * Intents flagged countDown only start a CountDownTask, once per package; request types 1 and 2 go
 * straight to a worker thread, while type 0 downloads wait in the static downloadQueue, whose head
 * is curDownloadData, the one download in flight. Each worker thread drives a DownloadNotifier
 * that answers through handler, where a success installs the APK and a failure marks status 4,
 * both then starting the next queued task, and failed requests are retried after 15 seconds up to
 * maxRequestNum times. State broadcasts carry 1 started, 2 queued, 3 finished or 4 failed, and
 * DownloadDao records 3 and 4.
 */
package com.dalrozo.vj.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.DownloadTask;
import com.dalrozo.vj.model.MessageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 下载服务
 */
@SuppressLint("NewApi")
public final class DownloadService extends Service
{
    /** 下载队列 */
    private static Vector<DownloadTask> downloadQueue = new Vector<DownloadTask>();

    /** 当前下载的对象 */
    private static DownloadTask curDownloadData = null;

    /** 应用程序的上下文对象 */
    private static Context appContext = null;

    /** 发送通知的对象 */
    private NotificationManager notificationManager = null;

    /** 用来创建Notification */
    private Notification.Builder notificationBuilder = null;

    /** pendingIntent通知用到的 */
    private PendingIntent pendingIntent = null;

    /** log过滤用的tag */
    private static String logTag = "DownloadService";

    /** 当前在下载的广告的ID */
    private String adUnitId = null;

    /** 存放下载过的任务 */
    private static List<DownloadTask> downloadHistory = new ArrayList<DownloadTask>();

    /** 一个app总共能进行请求的最大次数，默认为3次 */
    private final int maxRequestNum = 3;

    /**
     * Created while the service is constructed, so results posted by worker threads are handled
     * one at a time on that thread. A message without requestType in its data reads as 0 and is
     * treated as a download.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int requestType = msg.getData().getInt("requestType");

            Logger.d(logTag, "handler () -- the what is:" + msg.what + "; requestType:" + requestType);
            // Every code other than 100008, 100021 and 100028 ends in handleDownloadResult; the
            // listed codes and the default branch behave the same.
            switch (msg.what)
            {
                case -1:
                case 403:
                case 404:
                case 408:
                case 500:
                case 504:
                case 100000:
                case 100001:
                case 100002:
                case 100003:
                case 100005:
                case 100006:
                case 100009:
                case 100010:
                case 100015:
                case 100030:
                    handleDownloadResult(requestType, msg);
                    break;
                case 100008:
                    Logger.d(logTag, "handleMessage() -- download success, requestType:" + requestType + ";the adid is:" + adUnitId);
                    // Only download successes are acted on; a success for request type 1 or 2 is
                    // logged and dropped.
                    if (requestType == 0)
                    {
                        Logger.d(logTag, "handleMessage() -- download success -- curDownloadData.getPackagename():" + curDownloadData.getPackageName());
                        DownloadDao db = DownloadDao.getInstance(DownloadService.appContext);
                        db.updateStatus(curDownloadData.getPackageName(), 3);
                        // installApk and the status write and broadcast all read curDownloadData,
                        // so they must run before startNextDownload replaces it.
                        installApk();
                        sendStateBroadcast(MessageUtil.buildDownloadSuccessAction(DownloadService.this, curDownloadData.getRequestParams()),
                            curDownloadData.getPackageName(), 3);
                        startNextDownload();

                    }
                    break;
                case 100021:
                    Logger.w(logTag, "handleMessage() -- request turnoff is success");
                    // adUnitId is cleared only after the broadcast, because the turn-off action
                    // name is built from it.
                    sendActionBroadcast(MessageUtil.buildTurnOffAction(DownloadService.this, adUnitId));
                    adUnitId = null;
                    break;
                case 100028:
                    DownloadTask downloadTask = (DownloadTask) msg.obj;
                    if (null != downloadTask)
                    {
                        // The 15-second wait was already spent in handleDownloadResult, so the
                        // retry starts at once. Example: a failure reporting requestNum 2 is
                        // retried with 3, and a failure reporting 3 is not retried.
                        if (downloadTask.getRequestNum() < maxRequestNum)
                        {
                            Logger.d(logTag, "handleMessage() -- request error,the request num is:" + downloadTask.getRequestNum());
                            downloadTask.setRequestNum(downloadTask.getRequestNum() + 1);
                            startRequest(downloadTask, 0L, adUnitId);
                            return;
                        }
                    }
                    // 不再重试时，广播请求失败的内容
                    Intent intent = new Intent();
                    // Reached after the last retry or when no task came with the message; the
                    // failure action for the current adUnitId goes out with the server error text
                    // as responseContent.
                    intent.setAction(MessageUtil.buildFrameworkFailedAction(DownloadService.this, adUnitId));
                    String content = msg.getData().getString("error");
                    Logger.w(logTag, "handleMessage() -- request error,the request num is:" + downloadTask.getRequestNum() + ";  the error is:" + content);
                    intent.putExtra("responseContent", content);
                    DownloadService.this.sendBroadcast(intent);
                    adUnitId = null;
                    break;
                default:
                    handleDownloadResult(requestType, msg);
                    break;
            }

        }
    };

    /**
     * A failed download (type 0) is reported and skipped so the queue moves on, while a failed
     * request (type 1 or 2) is rebuilt from the message data and sent back to handler as 100028
     * after 15 seconds. Other request types are ignored.
     */
    private void handleDownloadResult(int requestType, Message msg)
    {
        if (requestType == 0)
        {
            MessageUtil.showErrorInfo(DownloadService.this, msg, true);
            String packageName = curDownloadData.getPackageName();
            Logger.w(logTag, "handleMessage() -- the download apk is faile,and the packageName is:" + packageName);
            // The broadcast and the status 4 write come before startNextDownload, which clears
            // curDownloadData.
            sendStateBroadcast(MessageUtil.buildDownloadFailedAction(this, curDownloadData.getRequestParams()), packageName, 4);
            DownloadDao db = DownloadDao.getInstance(DownloadService.appContext);
            db.updateStatus(curDownloadData.getPackageName(), 4);
            startNextDownload();
        }
        else if (requestType == 1 || requestType == 2)
        {
            // The rebuilt task carries requestNum from the message, which the 100028 branch
            // compares with maxRequestNum.
            DownloadTask downloadTask = buildDataFromMessage(msg);
            Message message = new Message();
            message.what = 100028;
            message.getData().putString("error", msg.getData().getString("error"));
            message.obj = downloadTask;
            // 15秒后重新请求
            handler.sendMessageDelayed(message, 1000 * 15);
        }
    }

    /**
     * Used only as a started service: binding returns no interface.
     */
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * 服务创建时保存上下文对象
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.d(logTag, "onCreate");
        // Kept in a static field so queue handling and the CountDownTask started in onStart can
        // use the service as a context.
        appContext = this;
    }

    /**
     * Service 执行完成后销毁时调用的方法
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.d(logTag, "onDestroy");
    }

    /**
     * Packages with a running CountDownTask, so repeated countDown intents for one package start
     * only one task.
     */
    public ArrayList<String> countDownPackages = new ArrayList<String>();

    private boolean isCountingDown(String packageName)
    {
        for (int i = 0; i < countDownPackages.size(); i++)
        {
            if (countDownPackages.get(i).equals(packageName))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        if (intent == null)
        {
            return;
        }
        if (intent.getBooleanExtra("countDown", false))
        {
            
            if(! isCountingDown(intent.getStringExtra("packageName"))){
                // The task is started with the context saved in onCreate, and the package is
                // recorded right after.
                new CountDownTask(appContext,intent.getStringExtra("packageName")).start();
                countDownPackages.add(intent.getStringExtra("packageName"));
            }
            return;
        }
        Locale.getDefault().getLanguage();
        DownloadTask downloadTask = buildDataFromIntent(intent);
        Logger.d(logTag,
            "onStart -- the data type is:" + downloadTask.getRequestType() + ";adid is:" + downloadTask.getRequestParams() + ";datas.size():"
                + downloadQueue.size());
        if (downloadTask.getRequestType() != 0)
        {
            // 请求类任务(1、2)不进下载队列，直接发出，否则排在它后面的下载永远不会开始
            adUnitId = downloadTask.getRequestParams();
            // adUnitId is set before the request because retries and the turn-off and failure
            // broadcasts read it from this field.
            startRequest(downloadTask, 0L, adUnitId);
            return;
        }
        // With an empty queue the new download starts at once as curDownloadData; it is still
        // added to the queue below and stays there until startNextDownload removes it.
        if (downloadQueue.size() == 0 && downloadTask.getRequestType() == 0)
        {
            curDownloadData = downloadTask;
            startRequest(downloadTask, 0L, downloadTask.getRequestParams());
            Logger.d(logTag, "onStart() -- the curDownloadData packageName is:" + curDownloadData.getPackageName());
        }
        // -2 (empty queue) and -1 (not found) both count as new; a task whose package is already
        // queued is ignored, so a duplicate neither queues nor broadcasts.
        int index = indexOfDownload(downloadTask);
        if (index < 0)
        {
            // 任务不在下载队列中，队列不为空时先发个消息表明任务在等待下载
            if (downloadQueue.size() > 0)
            {
                Logger.d(logTag, "onStart() -- the adunitId is:" + adUnitId);
                // Status 2 means waiting behind curDownloadData; the broadcast's requestAction
                // extra comes from curDownloadData, not from this task.
                sendStateBroadcast(MessageUtil.buildDownloadSuccessAction(appContext, downloadTask.getRequestParams()), downloadTask.getPackageName(),
                    2);
            }
            downloadQueue.add(downloadTask);
            if (downloadTask.getRequestType() == 0)
            {
                // 只记录requestType为0的下载任务
                DownloadDao db = DownloadDao.getInstance(this);
                try
                {
                    // Keeps one DownloadDao record per package name: an existing record is left as
                    // it is, and a failed insert is only logged.
                    if (db.getByPackageName(downloadTask.getPackageName()) == null)
                    {
                        db.insert(downloadTask);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据intent创建下载任务
     */
    private DownloadTask buildDataFromIntent(Intent intent)
    {
        // requestType defaults to 0, a download, when the extra is absent; reportUrl is kept as
        // extraData and adunitid as requestParams, the ad unit that names the broadcast actions.
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setFileName(intent.getStringExtra("fileName"));
        downloadTask.setSavePath(intent.getStringExtra("savePath"));
        Logger.v(logTag, "onStart() savePath=" + intent.getStringExtra("savePath"));
        downloadTask.setRequestMethodName(intent.getStringExtra("requestMethodName"));
        Logger.v(logTag, "onStart() -- requestname :" + downloadTask.getRequestMethodName());
        downloadTask.setWriteContent(intent.getStringExtra("content"));
        downloadTask.setRequestType(intent.getIntExtra("requestType", 0));
        downloadTask.setUrl(intent.getStringExtra("url"));
        downloadTask.setRequestAction(intent.getStringExtra("requestAction"));
        downloadTask.setPackageName(intent.getStringExtra("packageName"));
        downloadTask.setAppName(intent.getStringExtra("displayname"));
        downloadTask.setExtraData(intent.getStringExtra("reportUrl"));
        downloadTask.setRequestParams(intent.getStringExtra("adunitid"));
        Logger.d(logTag, "initProperty() -- the resporturl is:" + downloadTask.getExtraData());
        return downloadTask;
    }

    /**
     * Runs one request or download on a new thread, after delayMillis when it is non-zero; the
     * DownloadNotifier posts its results to handler, which decides what comes next.
     */
    private void startRequest(DownloadTask downloadTask, long delayMillis, String adunitId)
    {
        Logger.d(logTag, "startAccessServer");
        new Thread()
        {
            DownloadTask task = downloadTask;

            @Override
            public void run()
            {
                // An interrupted sleep is logged and the request still goes ahead.
                if (delayMillis != 0L)
                {
                    try
                    {
                        Thread.sleep(delayMillis);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                DownloadNotifier notifier =
                    new DownloadNotifier(handler, this.task.getUrl(), this.task.getRequestType(), this.task.getAppName(),
                        this.task.getRequestAction(), this.task.getRequestNum(), DownloadService.this, adunitId);
                // Only downloads show progress and announce status 1, sent under the
                // download-success action with the state extra telling the stages apart.
                if (task.getRequestType() == 0)
                {
                    notifier.enableProgress();
                    sendStateBroadcast(MessageUtil.buildDownloadSuccessAction(appContext, adunitId), this.task.getPackageName(),
                        1);
                }
                // 如果已经设置了文件名和保存路径就采用
                if (this.task.getSavePath() != null && this.task.getFileName() != null && !"".equals(this.task.getSavePath().trim())
                    && !"".equals(this.task.getFileName().trim()))
                {
                    // Both values are passed on only when both are non-blank; otherwise neither is
                    // set on the notifier.
                    notifier.setSavePath(this.task.getSavePath());
                    notifier.setFileName(this.task.getFileName());
                }

                // A blank request method name is rejected with a RuntimeException on this worker
                // thread before anything is sent.
                if (this.task.getRequestMethodName() == null || "".equals(this.task.getRequestMethodName().trim()))
                {
                    throw new RuntimeException("the request server method is null~~");
                }
                Logger.d(logTag, "startAccessServer() -- the requestMethodname is:" + this.task.getRequestMethodName());
                notifier.setRequestMethod(this.task.getRequestMethodName());
                if (this.task.getWriteContent() != null && !"".equals(this.task.getWriteContent().trim()))
                {
                    notifier.setParams(this.task.getWriteContent());
                }
                // Runs the notifier on this worker thread, so the request blocks here rather than
                // on the handler's thread.
                notifier.run();
            }
        }.start();
    }

    private void sendActionBroadcast(String broadcastAction)
    {
        Logger.d(logTag, "sendBroadCast() -- the action is:" + broadcastAction);
        final Intent actionintent = new Intent();
        // A blank action throws instead of sending an intent with no action.
        if (broadcastAction != null && !"".equals(broadcastAction.trim()))
        {
            actionintent.setAction(broadcastAction);
            sendBroadcast(actionintent);
        }
        else
        {
            throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
        }
    }

    /**
     * Broadcasts packageName and state under the given action; requestAction is read from
     * curDownloadData, which must be non-null when this is called, and a blank action throws.
     */
    private void sendStateBroadcast(String broadcastAction, String packageName, int status)
    {
        Logger.d(logTag, "sendBroadCast() -- action is:" + broadcastAction);
        final Intent statusIntent = new Intent();
        if (broadcastAction != null && !"".equals(broadcastAction.trim()))
        {
            statusIntent.setAction(broadcastAction);
            statusIntent.putExtra("packageName", packageName);
            statusIntent.putExtra("state", status);
            statusIntent.putExtra("requestAction", curDownloadData.getRequestAction());
            sendBroadcast(statusIntent);
            return;
        }
        else
        {
            throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
        }
    }

    /**
     * Finds the queue position of the task with the same package name, returning -2 for an empty
     * queue and -1 when nothing matches. Null or empty package names never match, so such tasks
     * never count as already queued.
     */
    private int indexOfDownload(DownloadTask downloadTask)
    {
        if (downloadTask == null)
        {
            throw new RuntimeException("can't insert null object to list");
        }
        if (downloadQueue == null || downloadQueue.size() <= 0)
        {
            return -2;
        }
        for (int i = 0; i < downloadQueue.size(); i++)
        {
            DownloadTask task = downloadQueue.get(i);
            if ((task.getPackageName() == null || downloadTask.getPackageName() == null) || "".equals(task.getPackageName())
                || "".equals(downloadTask.getPackageName()) || !task.getPackageName().equals(downloadTask.getPackageName()))
            {
                continue;
            }
            else
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the finished curDownloadData from the queue by package name and starts the first
     * remaining task. Example: with queue [A, B] and A current, A's result removes index 0,
     * leaving [B], and B becomes curDownloadData and starts; with nothing left curDownloadData
     * stays null.
     */
    private void startNextDownload()
    {
        int i = indexOfDownload(curDownloadData);
        if (i >= 0)
        {
            downloadQueue.remove(i);
        }
        curDownloadData = null;
        for (int j = 0; j < downloadQueue.size(); j++)
        {
            DownloadTask next = downloadQueue.get(j);
            if (next != null)
            {
                curDownloadData = next;
                startRequest(this.curDownloadData, 0L, this.curDownloadData.getRequestParams());
                break;
            }
        }
    }

    /**
     * Rebuilds a retry task from the keys a failed request put in the message data; missing ints
     * read as 0, and a null message yields an empty task.
     */
    private DownloadTask buildDataFromMessage(Message msg)
    {
        DownloadTask downloadTask = new DownloadTask();
        if (msg != null)
        {
            downloadTask.setAppName(msg.getData().getString("appName"));
            downloadTask.setFileName(msg.getData().getString("fileName"));
            downloadTask.setPackageName(msg.getData().getString("packageName"));
            downloadTask.setRequestMethodName(msg.getData().getString("requestMethodName"));
            downloadTask.setSavePath(msg.getData().getString("savePath"));
            downloadTask.setUrl(msg.getData().getString("url"));
            downloadTask.setRequestType(msg.getData().getInt("requestType"));
            downloadTask.setRequestNum(msg.getData().getInt("requestNum"));
            downloadTask.setWriteContent(msg.getData().getString("writecontent"));
        }
        return downloadTask;
    }

    /**
     * install app file
     */
    private void installApk()
    {
        // The APK path joins savePath and fileName of the current download with a slash.
        String file = curDownloadData.getSavePath() + "/" + curDownloadData.getFileName();
        Logger.d(logTag, "installSoft() -- str is:" + file);
        if (file == null || "".equals(file.trim()))
        {
            return;
        }
        File apk = new File(file);
        try
        {
            // Waits half a second on the handler's thread before handing the file to
            // ApkHelper.installApk; a missing file or an interruption is only logged.
            Thread.sleep(500);
            ApkHelper.installApk(apk, DownloadService.this);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
