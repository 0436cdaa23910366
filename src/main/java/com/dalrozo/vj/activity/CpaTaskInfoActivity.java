/*
 * Shows the detail screen for one advertised app-install task and drives the single action button
 * that moves the task from download through install to opening the app. The task arrives as a
 * serialized AdTaskInfo in the launching intent. bindTaskData fills the header, gallery and step
 * list. onResume then rebuilds the button state from the download records in DownloadDao and
 * registers a broadcast receiver. Clicks route through onStateClick, which first requests the
 * task's click URL and, only when the server returns result "1", downloads, installs or launches
 * the app. Download events, broadcasts and count-down results come back through the shared Handler
 * and the DownloadNotifier callbacks, which update taskState, busy and the button text.
 */
package com.dalrozo.vj.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.appoffers.data.NativeDownloadListener;
import com.baidu.mobads.appoffers.data.NativeResponse;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.AdTaskInfo;
import com.dalrozo.vj.model.DownloadTask;
import com.dalrozo.vj.model.MessageUtil;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.net.ImageLoader;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.AppChangeBrocastreceiver;
import com.dalrozo.vj.utils.AppDownloader;
import com.dalrozo.vj.utils.AppUtils;
import com.dalrozo.vj.utils.ApkHelper;
import com.dalrozo.vj.utils.DownloadNotifier;
import com.dalrozo.vj.utils.DownloadService;
import com.dalrozo.vj.utils.IdentityStringHelper;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.PrefUtils;
import com.dalrozo.vj.utils.ResourceUtil;
import com.dalrozo.vj.utils.XlmobiDonwloadDataProviderReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registers itself as the DownloadNotifier listener in onResume. The onStart, onProgress and
 * onFinish callbacks below only react to events whose URL matches this task's downloadUrl, so
 * events for other downloads are ignored.
 */
public class CpaTaskInfoActivity extends BaseActivity implements DownloadNotifier.DownloadListener {

    private RelativeLayout backLayout;
    private TextView headerTitle;
    private TextView unitText;

    private ImageView iconImage;
    private LinearLayout tagLayout;
    private TextView titleText;
    private TextView fileSizeText;
    private TextView info1Text;
    private TextView info2Text;

    private LinearLayout taskFlowLayout;
    private TextView rewardText;
    private TextView tab1Text;
    private TextView tab2Text;

    private HorizontalScrollView galleryScroll;
    private LinearLayout galleryLayout;

    private LinearLayout taskButtonLayout;
    private TextView stateText;

    private TextView detailText;

    private ProgressBar progressBar;

    /**
     * Download record store, queried and cleaned up by package name; the task's schema URL is used
     * as that package name throughout.
     */
    DownloadDao dbHelper;

    /**
     * Record for this task's package, reloaded on every onResume and read again by startInstall
     * and by the failure message in the handler.
     */
    DownloadTask downloadData;

    /**
     * Receiver for this task's download, install and count-down broadcasts; it is replaced on each
     * onResume so at most one instance stays registered.
     */
    public XlmobiDonwloadDataProviderReceiver downloadReceiver;

    private AdTaskInfo taskData;
    /**
     * True whenever getIsBdSdk is anything other than "0"; such tasks download through the cached
     * native ad response instead of AppDownloader.
     */
    private boolean isNormalTask = false;

    // 状态定义
    private final int STATE_IDLE = 0; // 立即下载
    private final int STATE_DOWNLOADING = 1; // 下载中
    private final int STATE_INSTALL = 2; // 立即安装
    private final int STATE_OPEN = 3; // 打开
    private final int STATE_CONTINUE_OPEN = 4; // 继续体验
    private final int STATE_IN_PROGRESS = 5; // 任务进行中

    /**
     * Current button state, one of the STATE_ constants above; onStateClick dispatches on it and
     * updateButtonState renders it.
     */
    private int taskState = STATE_IDLE;
    /**
     * Set while a click-URL request is in flight; the idle, install, open and continue branches of
     * onStateClick do nothing while it is true, so repeated taps cannot start duplicate requests.
     */
    private boolean busy = false;
    /**
     * Holds the last long toast so that leaving the screen can cancel it instead of letting it
     * outlive the activity.
     */
    private Toast toast;

    @Override
    public int getLayoutId() {

        return ResourceUtil.getLayoutId(this, "vj_activity_cpa_taskinfo");
    }

    @Override
    public void initViews() {
        bindViews();
    }

    @Override
    public void initData() {

        // The rest of initData and bindTaskData dereference taskData without further checks, so
        // the intent must carry this extra.
        taskData = (AdTaskInfo) getIntent().getSerializableExtra("qdiAliad");

        headerTitle.setText("任务详情");
        unitText.setText(QdiActivity.unitName);

        // Mirrors the back-key handling in onKeyDown: cancel any pending toast, report result 1000
        // if a count-down result arrived earlier, then close.
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null != toast)
                    toast.cancel();
                if (resultSet)
                    setResult(1000);
                finish();
            }
        });

        // bindTaskData also sets downloadUrl, packageName and apkFileName, which the click
        // handlers and download callbacks depend on.
        dbHelper = DownloadDao.getInstance(this);
        bindTaskData();

        ArrayList<String> result = (ArrayList<String>) AppUtils.getAppPackage(CpaTaskInfoActivity.this);
        // remove returns true only when the schema URL is in the returned package list. The task
        // is then marked in progress if there is also no download record, the level is "0" and the
        // callback type is not "1". onResume keeps that state and skips receiver registration.
        if (result.remove(taskData.getSchemaUrl())) {
            if (dbHelper.getByPackageName(taskData.getSchemaUrl()) == null) {
                if (taskData.getCurTaskLevel().equals("0")
                && !taskData.getCallbackType().equals("1")){
                    taskState = STATE_IN_PROGRESS;
                }
            }
        }

        if (taskData.getIsBdSdk().equals("0")) {
            isNormalTask = false;
        } else {
            isNormalTask = true;
        }

        // The two tabs swap colours: the first lists the plain text steps, and the second lists
        // reward steps with level 0, which draws every row grey.
        tab1Text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab1Text.setTextColor(getResources().getColor(ResourceUtil.getColorId(CpaTaskInfoActivity.this, "vj_white")));
                tab1Text.setBackgroundColor(getResources().getColor(ResourceUtil.getColorId(CpaTaskInfoActivity.this, "vj_blue")));
                tab2Text.setTextColor(getResources().getColor(ResourceUtil.getColorId(CpaTaskInfoActivity.this, "vj_textgray")));
                tab2Text.setBackgroundColor(getResources().getColor(ResourceUtil.getColorId(CpaTaskInfoActivity.this, "vj_content_bg")));
                showTextSteps();
            }
        });
        tab2Text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab1Text.setTextColor(getResources().getColor(ResourceUtil.getColorId(CpaTaskInfoActivity.this, "vj_textgray")));
                tab1Text.setBackgroundColor(getResources().getColor(ResourceUtil.getColorId(CpaTaskInfoActivity.this, "vj_content_bg")));
                tab2Text.setTextColor(getResources().getColor(ResourceUtil.getColorId(CpaTaskInfoActivity.this, "vj_white")));
                tab2Text.setBackgroundColor(getResources().getColor(ResourceUtil.getColorId(CpaTaskInfoActivity.this, "vj_blue")));
                showRewardSteps(0);
            }
        });

        // The label shown depends on taskState, so the click reads taskState at tap time rather
        // than when the listener is created.
        stateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onStateClick(taskState);
            }
        });
    }
    
    
    /**
     * Each view is looked up by resource name through ResourceUtil rather than by a generated id
     * constant. initData writes into these fields, so they must be bound before it runs.
     */
    private void bindViews(){
        backLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "back"));
        headerTitle = (TextView) findViewById(ResourceUtil.getViewId(this, "title"));
        
        iconImage = (ImageView) findViewById(ResourceUtil.getViewId(this, "iv"));
        tagLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "tag"));
        titleText = (TextView) findViewById(ResourceUtil.getViewId(this, "tv_title"));
        fileSizeText = (TextView) findViewById(ResourceUtil.getViewId(this, "tv_filesize"));
        info1Text = (TextView) findViewById(ResourceUtil.getViewId(this, "tv_info1"));
        info2Text = (TextView) findViewById(ResourceUtil.getViewId(this, "tv_info2"));
        
        taskFlowLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "taskflow"));
        rewardText = (TextView) findViewById(ResourceUtil.getViewId(this, "reward"));
        
        tab1Text = (TextView) findViewById(ResourceUtil.getViewId(this, "task11"));
        tab2Text = (TextView) findViewById(ResourceUtil.getViewId(this, "task12"));
        
        galleryScroll = (HorizontalScrollView) findViewById(ResourceUtil.getViewId(this,"scrollview"));
        galleryLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,"gallery"));
        
        taskButtonLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,"taskbtn"));
        stateText = (TextView) findViewById(ResourceUtil.getViewId(this,"downloadstate"));
        
        detailText = (TextView) findViewById(ResourceUtil.getViewId(this,"detailprofile"));
        unitText = (TextView) findViewById(ResourceUtil.getViewId(this,"cpaunit"));
        
        progressBar = (ProgressBar) findViewById(ResourceUtil.getViewId(this, "progressbar"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag key joins schema URL and title with an underscore, for example
        // "com.example.game_Game Title". The onInstalled callback in startDownload sets it to
        // true; onProgress and onFailed set it to false.
        if (isNormalTask
        && PrefUtils.getFlag(taskData.getSchemaUrl() + "_" + taskData.getTitle())) {
            taskState = STATE_IN_PROGRESS;
        }
        // Tasks already in progress get no listeners, no receiver and no recomputed state; they
        // only show the in-progress button.
        if (taskState != STATE_IN_PROGRESS) {
            AppChangeBrocastreceiver.setHandler(handler);
            DownloadNotifier.setListener(this);
            downloadData = dbHelper.getByPackageName(taskData.getSchemaUrl());
            // Unregistering the previous receiver first keeps onPause/onResume cycles from
            // stacking several registered receivers on the same handler.
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
            downloadReceiver = new XlmobiDonwloadDataProviderReceiver(handler,
            taskData.getAd(), taskData.getSchemaUrl());
            // The first three actions are built from the task's ad parameters. The two count-down
            // actions append the schema URL, so broadcasts for other tasks do not reach this
            // receiver.
            IntentFilter itFilter = new IntentFilter();
            itFilter.addAction(MessageUtil.buildDownloadSuccessAction(this,
            taskData.getAd()));
            itFilter.addAction(MessageUtil.buildDownloadFailedAction(this,
            taskData.getAd()));
            itFilter.addAction(MessageUtil.buildReportInstallAction(this,
            taskData.getAd()));
            itFilter.addAction("com.message_count_down_faile"
            + taskData.getSchemaUrl());
            itFilter.addAction("com.message_count_down_succee"
            + taskData.getSchemaUrl());
            // Registration failures are caught and only logged; the screen still works, but
            // without these broadcasts.
            try {
                registerReceiver(downloadReceiver, itFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug(
            "devlog",
            "MessageUtil.getDownloadSuccessAction:"
            + MessageUtil.buildDownloadSuccessAction(this, taskData.getAd()));
            Logger.debug("devlog",
            "MessageUtil.getDownloadFaileAction:"
            + MessageUtil.buildDownloadFailedAction(this, taskData.getAd()));
            Logger.debug("devlog", "MessageUtil.getResportInstallAction(this,SpfUtils.getDownloadTaskStatus().getTaskId())");
            Logger.debug("devlog", "downloadData:" + downloadData);
            // Logs how many records are stored under each of the status values 1 to 5.
            Logger.debug("devlog", "getAllDownloadDatas:"
            + dbHelper.queryByStatus(1).size()
            + ":"
            + dbHelper.queryByStatus(2).size()
            + ":"
            + dbHelper.queryByStatus(3).size()
            + ":"
            + dbHelper.queryByStatus(4).size()
            + ":"
            + dbHelper.queryByStatus(5).size());

            // Tasks with oper type 2 start from the open state when no record exists. The other
            // path below starts from the download state.
            if (2 == taskData.getOperType()) {
                if (downloadData != null) {
                    Logger.debug("devlog", "downloadData getDownloadStatu:"
                    + downloadData.getStatus());
                    int downloadState = downloadData.getStatus();
                    // A record found for another package would reset the task to idle. Stored
                    // status 3 maps to install and status 5 to continue. Any other status leaves
                    // taskState as it was before this resume.
                    if (taskData.getSchemaUrl().equals(
                    downloadData.getPackageName())) {
                        switch (downloadState) {
                            case 3:
                                taskState = STATE_INSTALL;
                                break;
                            case 5:
                                taskState = STATE_CONTINUE_OPEN;
                                break;
                            default:
                                break;
                        }
                    } else
                    {
                        taskState = STATE_IDLE;
                    }
                } else {
                    // With no download record, an oper-type-2 task starts at open, whose click
                    // launches the app or requests the download if the launch fails.
                    taskState = STATE_OPEN;
                }
            } else {
                if (downloadData != null) {
                    Logger.debug("devlog", "downloadData getDownloadStatu:"
                    + downloadData.getStatus());
                    int downloadState = downloadData.getStatus();
                    if (taskData.getSchemaUrl().equals(
                    downloadData.getPackageName())) {
                        switch (downloadState) {
                            // For status 1, the stale record is deleted when no task is marked
                            // current in PrefUtils. The button shows downloading either way.
                            case 1:
                                if (!PrefUtils.isCurrentTask()) {
                                    dbHelper.deleteByPackageName(taskData
                                    .getSchemaUrl());
                                }
                                taskState = STATE_DOWNLOADING;
                                break;
                            case 3:
                                taskState = STATE_INSTALL;
                                break;
                            // Status 4 returns the task to idle and drops the record so the next
                            // click starts a fresh download; a failing delete is ignored.
                            case 4:
                                taskState = STATE_IDLE;
                                try {
                                    dbHelper.deleteByPackageName(taskData
                                    .getSchemaUrl());
                                } catch (Exception e) {
                                }
                                break;
                            case 5:
                                taskState = STATE_CONTINUE_OPEN;
                                break;
                            default:
                                break;
                        }
                    } else {
                        taskState = STATE_IDLE;
                    }
                } else {
                    // No record means nothing has been downloaded yet, so a normal task starts at
                    // idle.
                    taskState = STATE_IDLE;
                }
            }
        }
        // Runs for every path, including the in-progress one, so the label always matches
        // taskState after resuming.
        updateButtonState(taskState);
    }

    /**
     * Only changes the label, plus the background for the in-progress state; other states keep
     * whatever background was set before.
     */
    private void updateButtonState(int state) {
        switch (state) {
            case STATE_IDLE:
                stateText.setText("立即下载");
                break;
            case STATE_OPEN:
                stateText.setText("打开");
                break;
            case STATE_DOWNLOADING:
                stateText.setText("下载中");
                break;
            case STATE_INSTALL:
                stateText.setText("立即安装");
                break;
            case STATE_CONTINUE_OPEN:
                // Continue and in-progress also show a long toast and keep it in the toast field
                // so back navigation can cancel it.
                toast = Toast.makeText(this, "体验时间还不够哦，请点击继续体验3分钟后即获得奖励", Toast.LENGTH_LONG);
                toast.show();
                stateText.setText("继续体验");
                break;
            // The in-progress state reuses the download label but with the red background, and its
            // click only repeats this toast.
            case STATE_IN_PROGRESS:
                toast = Toast.makeText(this, "任务进行中，返回列表刷新", Toast.LENGTH_LONG);
                toast.show();
                stateText.setText("立即下载");
                stateText.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_task_red_bg"));
                break;
        }
    }

    // 请求点击地址成功后安装已下载的APK
    private void startInstall() {
        // The click URL must first return result "1". Only then is the stored record reloaded and
        // its APK installed; on any other outcome the state falls back to install so the user can
        // tap again.
        stateText.setText("正在安装");
        busy = true;
        ApiClient client = new ApiClient();
        client.getByUrlAgain(this, taskData.getClickUrl(),
        new ApiClient.ApiCallback<JSONObject>() {

            @Override
            public void onError(String code, String message) {
                taskState = STATE_INSTALL;
                busy = false;
            }

            @Override
            public void onSuccess(JSONObject response, boolean cache) {
                // The record is fetched again by downloadData's package name. A record deleted
                // meanwhile leads installFromData into a fresh download request.
                if ("1".equals(response.optString("result"))) {
                    installFromData(dbHelper.getByPackageName(downloadData
                    .getPackageName()));
                } else
                    taskState = STATE_INSTALL;

                busy = false;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stateText.setText("立即安装");
                Toast.makeText(CpaTaskInfoActivity.this, "网络连接不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
                taskState = STATE_INSTALL;
                busy = false;
            }
        });
    }

    /**
     * Requires QdiActivity.adCache to hold a native response under this task's title. Recording
     * the impression and the click both use the state button as the ad view.
     */
    private void startDownload() {
        final NativeResponse response = QdiActivity.adCache.get(taskData.getTitle());
        // 该view是用来展示广告内容的view
        response.recordImpression(stateText);
        // 该view是用来点击广告时执行应用下载的view
        response.handleClick(stateText, new NativeDownloadListener() {

            @Override
            public void onProgress(int progress) {
                // Every progress tick clears the flag keyed by schema URL and title. Only
                // onInstalled sets it, which onResume reads to switch to the in-progress state.
                PrefUtils.setFlag(taskData.getSchemaUrl() + "_"
                + taskData.getTitle(), false);
                stateText.setText("下载中" + progress + "%");
                Logger.info("devlog", String.format("download %s: %d%% ", response.getAppName(), progress));

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }

            @Override
            public void onInstalled() {
                PrefUtils.setFlag(taskData.getSchemaUrl() + "_"
                + taskData.getTitle(), true);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed(String reason) {
                PrefUtils.setFlag(taskData.getSchemaUrl() + "_"
                + taskData.getTitle(), false);
                // A failed SDK download releases busy and relabels the button, but leaves
                // taskState unchanged. The next tap therefore takes the same branch as before.
                busy = false;
                stateText.setText("重新下载");
                Logger.info("devlog", String.format("download %s failed",
                response.getAppName()));
            }
        });
    }

    /**
     * Used only for normal tasks. It reports the click and, after result "1", hands the download
     * to the native ad response.
     */
    private void connectAndDownload() {
        stateText.setText("正在连接");
        busy = true;
        ApiClient client = new ApiClient();
        client.getByUrlAgain(this, taskData.getClickUrl(),
        new ApiClient.ApiCallback<JSONObject>() {

            @Override
            public void onError(String code, String message) {
                busy = false;
                taskState = STATE_IDLE;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stateText.setText("立即下载");
                Toast.makeText(CpaTaskInfoActivity.this, "网络连接不稳定，请稍后再试", Toast.LENGTH_SHORT).show();

                taskState = STATE_IDLE;
                busy = false;
            }

            @Override
            public void onSuccess(JSONObject response, boolean cache) {
                // Any result other than "1" just releases busy and keeps the idle state, so the
                // user can retry.
                if ("1".equals(response.optString("result"))) {
                    startDownload();
                } else {
                    busy = false;
                }

            }

        });
    }

    /**
     * Path for non-SDK tasks: after the click URL succeeds, the APK is fetched through
     * AppDownloader. Error and failure paths both reset to idle and release busy.
     */
    private void requestDownloadTask() {

        stateText.setText("正在连接");
        busy = true;
        ApiClient client = new ApiClient();
        client.getByUrlAgain(this, taskData.getClickUrl(),
        new ApiClient.ApiCallback<JSONObject>() {

            @Override
            public void onError(String code, String message) {
                taskState = STATE_IDLE;
                busy = false;
            }

            @Override
            public void onSuccess(JSONObject response, boolean cache) {
                // busy stays true on success. It is cleared by handler messages 100013, 100008 or
                // 100022, or by an error or failure callback.
                if ("1".equals(response.optString("result"))) {
                    startDownloadService();
                } else {
                    busy = false;
                    taskState = STATE_IDLE;
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stateText.setText("立即下载");
                Toast.makeText(CpaTaskInfoActivity.this, "网络连接不稳定，请稍后再试", Toast.LENGTH_SHORT).show();

                taskState = STATE_IDLE;
                busy = false;
            }
        });

    }

    /**
     * After result "1", an open record is inserted if none exists and the count-down is started.
     * Other outcomes keep the open state.
     */
    private void openApp() {
        stateText.setText("正在打开");
        busy = true;
        ApiClient client = new ApiClient();
        client.getByUrlAgain(this, taskData.getClickUrl(),
        new ApiClient.ApiCallback<JSONObject>() {

            @Override
            public void onError(String code, String message) {
                busy = false;
                taskState = STATE_OPEN;
            }

            @Override
            public void onSuccess(JSONObject response, boolean cache) {
                // Insert the record before starting the count-down, because the non-callback
                // branch of startCountDownService deletes that same record right away.
                if ("1".equals(response.optString("result"))) {
                    insertOpenAppData();
                    startCountDownService();
                    busy = false;
                } else {
                    busy = false;
                    taskState = STATE_OPEN;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(CpaTaskInfoActivity.this, "网络连接不稳定，请稍后再试", Toast.LENGTH_SHORT).show();

                stateText.setText("打开");
                busy = false;
                taskState = STATE_OPEN;
            }
        });
    }

    /**
     * Each action branch checks busy before starting a request. The downloading state only logs,
     * and the in-progress state repeats its toast.
     */
    private void onStateClick(int state) {
        switch (state) {
            case STATE_IDLE:
                if (!busy) {
                    Logger.debug("devlog", "2");
                    if (isNormalTask) {
                        connectAndDownload();
                    } else {
                        // A download for another task is blocked only when PrefUtils reports a
                        // current task; otherwise the request goes ahead.
                        if (dbHelper.queryByStatus(1) != null) {
                            Logger.debug("devlog", "3:"
                            + dbHelper.queryByStatus(1).size());
                            if (PrefUtils.isCurrentTask()) {
                                toast = Toast.makeText(
                                CpaTaskInfoActivity.this, "您正在进行别的任务",
                                Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                requestDownloadTask();
                            }
                        } else {
                            Logger.debug("devlog", "4");
                            requestDownloadTask();
                        }
                    }
                }
                break;
            case STATE_INSTALL:
                if (!busy) {
                    startInstall();
                }
                break;
            // Continue and open behave the same. If the app can be launched, the click is reported
            // through openApp; if the launch fails, the APK is requested again.
            case STATE_CONTINUE_OPEN:
                if (!busy) {
                    Logger.debug("devlog", "clickStateBtn:state_continue_open:"
                    + packageName);
                    // openDownloadedApk always switches taskState to continue, even when it
                    // returns false.
                    if(!openDownloadedApk(packageName)){
                        requestDownloadTask();
                    }else{
                        openApp();
                    }
                }
                break;
            case STATE_OPEN:
                if (!busy) {
                    Logger.debug("devlog", "clickStateBtn:state_open:"
                    + packageName);
                    if(!openDownloadedApk(packageName)){
                        requestDownloadTask();
                    }else{
                        openApp();
                    }          
                }
                break;
            // Taps during a download are ignored apart from this log line.
            case STATE_DOWNLOADING:
                Logger.debug("devlog", "clickStateBtn:state_downloading");
                break;
            case STATE_IN_PROGRESS:
                toast = Toast.makeText(CpaTaskInfoActivity.this, "任务进行中，返回列表刷新", Toast.LENGTH_LONG);
                toast.show();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the record that startCountDownService later uses or deletes. It stores the ad
     * parameters and the pb key, and uses the schema URL as the package name.
     */
    private void insertOpenAppData() {
        Logger.debug("devlog", "openAppInsertData:" + dbHelper.getByPackageName(packageName));
        if (dbHelper.getByPackageName(packageName) == null) // 打开App的时候插入到数据库中
        {
            DownloadTask downloadTask = new DownloadTask();
            // The lookups compare against the packageName field, which bindTaskData set to the
            // same schema URL stored here.
            downloadTask.setRequestParams(taskData.getAd());
            Logger.debug("devlog", "openAppInsertData:getSchemaURL:" + taskData.getSchemaUrl());
            downloadTask.setPackageName(taskData.getSchemaUrl());
            Logger.debug("devlog", "openAppInsertData:" + taskData.getPbKey());
            downloadTask.setExtraData(taskData.getPbKey());
            dbHelper.insert(downloadTask);
            Logger.debug("devlog", "openAppInsertData:dao" + dbHelper.getByPackageName(packageName));
        }

    }

    // 开始下载,并标记当前有任务进行
    private void startDownloadService() {
        // Marks a task as current before the download starts, which the idle branch of
        // onStateClick checks to block a second task.
        PrefUtils.setCurrentTask(true);
        AppDownloader downloader = new AppDownloader();
        // Only callback type "1" passes the task's pb key to the downloader; every other type
        // passes "0".
        if(taskData.getCallbackType().equals("1")){
            downloader.startDownload(downloadUrl, packageName, apkFileName, taskData.getPbKey(),
            this, handler,taskData.getAd());
        }else{
            downloader.startDownload(downloadUrl, packageName, apkFileName,"0",
            this, handler,taskData.getAd());
        }
        // The button label is not updated here; it changes through the DownloadNotifier callbacks
        // once the download reports start or progress.
        taskState = STATE_DOWNLOADING;
    }

    /**
     * Callback type "1" hands the count-down for this package to DownloadService. Other types end
     * the task at once by dropping its record and clearing the current-task flag.
     */
    private void startCountDownService() {
        if (taskData.getCallbackType().equals("1")) {
            Intent intent = new Intent();
            intent.setClass(CpaTaskInfoActivity.this, DownloadService.class);
            intent.putExtra("packageName", taskData.getSchemaUrl());
            intent.putExtra("countDown", true);
            startService(intent);
        } else {
            dbHelper.deleteByPackageName(taskData.getSchemaUrl());
            PrefUtils.setCurrentTask(false);
        }

    }

    /**
     * The catch covers the in-progress case, where onResume never registered a receiver and
     * unregistering would throw.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 绑定任务信息 */
    private void bindTaskData() {
        // A null task leaves every view at its layout default and leaves downloadUrl, packageName
        // and apkFileName empty.
        if (taskData != null) {
            ImageLoader.display(iconImage, taskData.getIcon(), this);
            titleText.setText(taskData.getTitle());
            fileSizeText.setText(taskData.getAppSize());
            try {
                // The ad profile holds up to two lines split on "|". For "A|B|C", "A" goes to the
                // first line and "B" to the second, and "C" is not shown. Exceptions such as a
                // null profile are only logged.
                String[] s = taskData.getAdProfile().split("\\|");
                if (s.length == 1) {
                    info1Text.setText(s[0]);
                } else {
                    info1Text.setText(s[0]);
                    info2Text.setText(s[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            rewardText.setText(taskData.getReward());
            // Each "|"-separated image URL becomes one gallery cell. An empty profile hides the
            // whole scroll view.
            if (!taskData.getAppImgProfile().equals("")) {
                String[] gallerys = taskData.getAppImgProfile().split("\\|");
                if (gallerys != null) {
                    for (int i = 0; i < gallerys.length; i++) {
                        galleryLayout.addView(createGalleryImage(gallerys[i]));
                    }
                } else {
                    galleryScroll.setVisibility(View.GONE);
                }
            } else {
                galleryScroll.setVisibility(View.GONE);
            }
            String adType = taskData.getAdType();
            // parseInt throws NumberFormatException when the level is not numeric, so the server
            // must send a number here.
            int taskLevel = Integer.parseInt(taskData.getCurTaskLevel());
            // Type "1" shows text steps without the button. Type "2" at level 0 shows text steps
            // with the button, and at a higher level shows reward steps without it. Type "3" shows
            // progress steps without the button.
            if ("1".equals(adType)) {// 显示简单任务（指导）
                showTextSteps();
                taskButtonLayout.setVisibility(View.GONE);
            } else if ("2".equals(adType)) {
                if (taskLevel == 0) {// 显示未完成的简单任务（指导）
                    taskButtonLayout.setVisibility(View.VISIBLE);
                    showTextSteps();
                } else {// 显示单下拉任务
                    taskButtonLayout.setVisibility(View.GONE);
                    showRewardSteps(taskLevel);

                }
            } else if ("3".equals(adType)) {// 显示阶段性任务
                taskButtonLayout.setVisibility(View.GONE);
                showProgressSteps(taskLevel);
            }
            detailText.setText(taskData.getDetailProfile());

            downloadUrl = taskData.getTargetUrl();
            packageName = taskData.getSchemaUrl();
            // The APK file name is the package name plus ".apk", for example "com.example.game"
            // gives "com.example.game.apk".
            apkFileName = packageName + ".apk";
            stateText.setText("立即下载");
        }
    }

    /**
     * Filled by bindTaskData. The download callbacks compare incoming URLs against downloadUrl,
     * and openApp and insertOpenAppData look records up by packageName.
     */
    private String downloadUrl = "";
    private String packageName = "";
    private String apkFileName = "";

    /**
     * 安装数据库记录中已下载的APK,记录或文件不存在时重新请求下载
     */
    private void installFromData(DownloadTask downloadData) {
        // A missing record is cleared by package name and a new download is requested. An
        // exception during that step also triggers a request and is logged.
        try {
            if (downloadData == null) {
                dbHelper = DownloadDao.getInstance(this);
                dbHelper.deleteByPackageName(packageName);
                requestDownloadTask();
                return;
            }
        } catch (Exception e) {
            requestDownloadTask();
            Logger.error("devlog", e.getMessage());
        }
        // The APK path is the record's save directory joined with its file name, for example
        // "/sdcard/dl" and "game.apk" give "/sdcard/dl/game.apk".
        String appName = downloadData.getSavePath() + "/" + downloadData.getFileName();
        Logger.debug("devlog", "package app  name:" + appName);
        if (appName == null || "".equals(appName.trim())) {

            return;

        }

        File f = new File(appName);
        Logger.debug("devlog", "f.exists():" + f.exists());
        // The record can outlive its file, so a missing file drops the record and fetches the APK
        // again instead of failing the install.
        if (!f.exists()) {
            dbHelper.deleteByPackageName(downloadData.getPackageName());

            requestDownloadTask();
            return;
        }

        // Waits half a second on the calling thread before handing the file to the system
        // installer.
        try {
            Thread.sleep(500);
            ApkHelper.installApk(f, this);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    /**
     * Set when a count-down result arrives without finishing the screen; the back paths then
     * report result 1000 to the caller.
     */
    private boolean resultSet = false;
    /**
     * This handler is shared with AppChangeBrocastreceiver, the download receiver and
     * AppDownloader. It runs on the thread that created the activity, so the view updates below
     * are made on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 100013 clears the current-task flag, returns to idle with the label
                // refreshed, and drops this task's record. The catch covers a null downloadData.
                case 100013:
                    Logger.debug("devlog", "CpaTaskinfo:MESSAGE_REQUEST_FAILE");
                    PrefUtils.setCurrentTask(false);
                    taskState = STATE_IDLE;
                    updateButtonState(taskState);
                    busy = false;
                    try {
                        dbHelper.deleteByPackageName(downloadData.getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(CpaTaskInfoActivity.this, "当前下载的任务失败了", Toast.LENGTH_SHORT).show();
                    break;
                // Message 100008 only releases busy; it does not change taskState or the label.
                case 100008:
                    busy = false;
                    Logger.debug("devlog", "CpaTaskinfo:MESSAGE_REQUEST_SUCCESS");
                    break;

                // Message 100022 moves to the continue state without relabeling the button; the
                // label follows on the next onResume or click.
                case 100022:
                    Logger.debug("devlog", "Handler:MESSAGE_SOFTINSTALL");
                    taskState = STATE_CONTINUE_OPEN;
                    busy = false;
                    break;
                case 100050:
                    Logger.debug("devlog", "Handler:MESSAGE_SEND_ACTION");
                    break;
                // Message 100051 reads the boolean "curtask" from the message bundle. When it is
                // true, the screen finishes with result 1000; otherwise the result waits in
                // resultSet until the user goes back. The current-task flag is cleared in both
                // cases.
                case 100051:
                    boolean curTask = msg.getData().getBoolean("curtask");
                    if (curTask) {
                        setResult(
                        1000);
                        finish();
                    } else {
                        resultSet = true;
                    }
                    Logger.debug("devlog", "cpa  MESSAGE_COUNT_DOWN_INT:"
                    + curTask);
                    PrefUtils.setCurrentTask(false);

                    break;
                case 100052:
                    taskState = STATE_IDLE;
                    break;
                // Message 100053 sets the in-progress look directly, since updateButtonState would
                // also show the toast, and it marks a result for the caller.
                case 100053:
                    taskState = STATE_IN_PROGRESS;
                    stateText.setText("立即下载");
                    stateText.setBackgroundResource(ResourceUtil.getDrawableId(CpaTaskInfoActivity.this,
                    "vj_task_red_bg"));
                    resultSet = true;
                    break;
            }
        }
    };

    /**
     * Returns whether ApkHelper could launch the package. The state is set to continue in both
     * cases, so callers decide on the return value alone.
     */
    private boolean openDownloadedApk(String packageName){
        Logger.debug("devlog", "openDownloadApk:" + packageName);
        boolean launched = ApkHelper.launchApp(CpaTaskInfoActivity.this, packageName);
        taskState = STATE_CONTINUE_OPEN;
        return launched;
    }
    
    /**
     * Strips all whitespace, for example "step 1\tdo" becomes "step1do". A null input gives an
     * empty string, which then splits into a single empty step.
     */
    public static String removeWhitespace(String s) {

        String dest = "";
        if (s != null) {
            // The alternatives after \s* never add a match, because \s already covers tab,
            // carriage return and newline.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(s);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private void showTextSteps() {
        // Rebuilds the step list from scratch on each call, numbering rows from 1, so switching
        // tabs does not duplicate rows.
        String[] steps = removeWhitespace(taskData.getTaskProfile()).split("\\|");
        if (steps != null) {
            taskFlowLayout.removeAllViews();

            for (int i = 0; i < steps.length; i++) {

                View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "vj_layout_cpa_task_process"), null);
                TextView leftText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_left"));
                TextView centerText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_center"));
                TextView rightText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_right"));

                leftText.setText(String.valueOf(i + 1));
                centerText.setText(steps[i]);
                rightText.setVisibility(View.GONE);
                taskFlowLayout.addView(view);

                // Rows that begin with the character 注 lose their number and turn red, which sets
                // them apart from the numbered steps.
                if (steps[i].startsWith("注")) {// 调整注释文字
                    leftText.setVisibility(View.GONE);
                    centerText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textred")));
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showRewardSteps(int taskLevel) {
        // The reward list needs at least as many entries as there are steps, because each row
        // reads reward i and get throws past the end.
        String[] steps = removeWhitespace(taskData.getCpiTaskLevelProfile()).split("\\|");
        if (steps != null) {
            taskFlowLayout.removeAllViews();
            for (int i = 0; i < steps.length; i++) {
                View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "vj_layout_cpa_task_process"), null);
                TextView leftText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_left"));
                TextView centerText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_center"));
                TextView rightText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_right"));

                leftText.setText(String.valueOf(i + 1));
                centerText.setText(steps[i]);
                if (taskLevel == 0) {// 完成步骤为0时，样式为全灰
                    centerText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textgray")));

                    rightText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textgray")));
                    rightText.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_task_red_bg"));
                } else if (i != taskLevel - 1) {
                    centerText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textgray")));

                    rightText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textgray")));
                    rightText.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_task_red_bg"));
                } else {
                    centerText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textblack")));

                    rightText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_white")));
                    rightText.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_task_blue_bg"));
                }

                // Each badge shows the reward for its step prefixed with "+", for example a reward
                // "50" appears as "+50".
                rightText.setText("+" + IdentityStringHelper.passThrough(taskData.getTaskRewardLevelInfo().get(i)));

                taskFlowLayout.addView(view);
            }
        }
    }

    /**
     * Unlike showRewardSteps, this highlights the row at index taskLevel. Level 2 highlights the
     * third row, and level 0 highlights the first row, so the next stage to do is the one marked.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showProgressSteps(int taskLevel) {
        String[] steps = removeWhitespace(taskData.getCpiTaskLevelProfile()).split("\\|");
        if (steps != null) {
            taskFlowLayout.removeAllViews();
            for (int i = 0; i < steps.length; i++) {
                View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "vj_layout_cpa_task_process"), null);
                TextView leftText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_left"));
                TextView centerText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_center"));
                TextView rightText = (TextView) view.findViewById(ResourceUtil.getViewId(this, "info_right"));
                leftText.setText(String.valueOf(i + 1));
                centerText.setText(steps[i]);
                if (taskLevel == 0 && i == 0) {
                    centerText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textblack")));
                    rightText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_white")));
                    rightText.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_task_blue_bg"));
                } else if (i != taskLevel) {
                    centerText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textgray")));
                    rightText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textgray")));
                    rightText.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_task_red_bg"));
                } else {
                    centerText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_textblack")));
                    rightText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "vj_white")));
                    rightText.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_task_blue_bg"));
                }

                rightText.setText("+" + IdentityStringHelper.passThrough(taskData.getTaskRewardLevelInfo().get(i)));

                taskFlowLayout.addView(view);
            }
        }
    }

    /**
     * Scales by display density and rounds to nearest, for example 10 at density 2.0 gives 10 ×
     * 2.0 + 0.5 = 20.5, truncated to 20.
     */
    public static int dpToPx(Context context, float dpi) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpi * scale + 0.5f);
    }

    private View createGalleryImage(String imageUrl) {
        LinearLayout layout = new LinearLayout(this);
        // Each gallery cell is a centered container filling the strip's height, with one
        // fixed-size image. Its width and the image's size come from dimension resources passed
        // through dpToPx.
        layout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(this, getResources().getDimension(ResourceUtil.getDimenId(this, "vj_taskinfo_imgs_linear_w"))), LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        ImageView img = new ImageView(this);
        ImageLoader.display(img, imageUrl, this);
        // The grey background with 2-pixel padding draws a thin frame around each screenshot.
        img.setBackgroundColor(Color.rgb(95, 95, 95));
        img.setPadding(2, 2, 2, 2);
        img.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(this, getResources().getDimension(ResourceUtil.getDimenId(this, "vj_taskinfo_imgs_iv_w"))), dpToPx(this, getResources().getDimension(ResourceUtil.getDimenId(this, "vj_taskinfo_imgs_iv_h")))));
        layout.addView(img);
        return layout;
    }

    /**
     * The callback may arrive off the UI thread, so the view update is posted with runOnUiThread.
     */
    @Override
    public void onStart(final String downloadUrl2) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (downloadUrl.equals(downloadUrl2)) {
                    stateText.setText("下载中");
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onProgress(final float current, final float total, final String downloadUrl2) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (downloadUrl.equals(downloadUrl2)) {
                    // Progress is the percentage of bytes received, truncated, for example 512 of
                    // 2048 gives 25. A total of 0 gives an infinite or NaN float, which the int
                    // cast turns into a large value or 0.
                    int progress = (int) (current / total * 100);
                    stateText.setText("下载中 " + progress + "%");
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }

            }
        });
    }

    @Override
    public void onFinish(final String downloadUrl2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadUrl.equals(downloadUrl2)) {
                    stateText.setText("下载完成");
                    // A finished download sets the state back to idle with the completed label.
                    // The install state is restored from the stored record on the next onResume.
                    taskState = STATE_IDLE;
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The back key follows the same steps as the header's back button and consumes the event; all
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != toast)
                toast.cancel();
            if (resultSet)
                setResult(1000);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
