/*
 * Shows one task and lets the user share it. initData reads a serialized TaskInfo and a rid from
 * the launching intent. bindData then sets the reward labels and share-button caption from the ad
 * and task status strings, loads the task's share link into an in-app WebView, and wires the share
 * header and back button. The unit label comes from the static QdiActivity.unitName, so it shows
 * whatever that field holds when binding runs. A configuration change inflates the layout again
 * and repeats bindViews then bindData. Result codes 2000, 4000 and 5000 from a child screen all
 * become result 1000 for this screen's caller.
 */
package com.dalrozo.vj.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.listener.ShareListener;
import com.dalrozo.vj.utils.ResourceUtil;
import com.dalrozo.vj.utils.ShareTipHelper;

public class TaskInfoActivity extends BaseActivity implements ShareListener {
    private Intent intent;
    private TaskInfo taskInfo;
    private String rid;
    private WebView webView;
    private TextView shareRevenue;
    private TextView browserReward;
    private TextView shareButton;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView shareUnitView;
    private TextView unitView;
    private TextView incrementView;
    private LinearLayout incrementLayout;
    private LinearLayout headShareLayout;
    /**
     * Built anew on every bindData call, so after a configuration change the header's click
     * listener uses the new instance.
     */
    private ShareTipHelper shareHelper;
    private boolean isFirstLabel;

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout(this, "vj_activity_taskinfo");
    }

    @Override
    public void initViews() {
        bindViews();
    }

    /**
     * Finds each view by its resource name at runtime. It must run again after any setContentView,
     * or the fields would still point at the views that were replaced.
     */
    private void bindViews() {
        webView = (WebView)findViewById(ResourceUtil.getId(this, "webview"));
        shareRevenue = (TextView)findViewById(ResourceUtil.getId(this, "share_reveune"));
        browserReward = (TextView)findViewById(ResourceUtil.getId(this, "browser_reward"));
        shareButton = (TextView)findViewById(ResourceUtil.getId(this, "share"));
        backLayout = (RelativeLayout)findViewById(ResourceUtil.getId(this, "back"));
        titleView = (TextView)findViewById(ResourceUtil.getId(this, "title"));
        shareUnitView = (TextView)findViewById(ResourceUtil.getId(this, "shareunit"));
        unitView = (TextView)findViewById(ResourceUtil.getId(this, "unit"));
        incrementView = (TextView)findViewById(ResourceUtil.getId(this, "increment"));
        incrementLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "increment_l"));
        headShareLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "head_share"));
    }

    private void bindData() {
        // While the static unit name is null, the layout's own unit text stays. Otherwise both
        // unit labels get it, the second with a per-time suffix.
        if(QdiActivity.unitName != null) {
            shareUnitView.setText(QdiActivity.unitName);
            unitView.setText(QdiActivity.unitName+"/次");
        }
        titleView.setText("任务页面");
        if(taskInfo != null) {
            String adStatus = taskInfo.getAdStatus();
            String taskStatus = taskInfo.getTaskStatus();
            // adStatus "0" takes precedence over any task status: the rewards are blanked and the
            // increment row hidden. Only for another adStatus does taskStatus choose between "0"
            // (rewards plus optional increment) and "1" (rewards, no increment). Any other task
            // status leaves the labels as the layout set them.
            if(adStatus.equals("0")) {
                shareRevenue.setText("");
                browserReward.setText("");
                shareButton.setText("友情转发");
                incrementLayout.setVisibility(View.GONE);
            } else if(taskStatus.equals("0")) {
                shareRevenue.setText(taskInfo.getShareRevenue());
                browserReward.setText(taskInfo.getBrowserReward());
                shareButton.setText("立即转发");
                // A null percentage leaves the increment row at its layout visibility. "0" hides
                // the row, and any other value, e.g. "15", shows the row with that text.
                if(taskInfo.getExpLvPercent() != null) {
                    if(taskInfo.getExpLvPercent().equals("0")) {
                        incrementLayout.setVisibility(View.GONE);
                    } else {
                        incrementLayout.setVisibility(View.VISIBLE);
                        incrementView.setText(taskInfo.getExpLvPercent());
                    }
                }
            } else if(taskStatus.equals("1")) {
                shareRevenue.setText(taskInfo.getShareRevenue());
                browserReward.setText(taskInfo.getBrowserReward());
                shareButton.setText("再分享");
                incrementLayout.setVisibility(View.GONE);
            }
            // Wide viewport plus overview mode fits the page to the view width, and SINGLE_COLUMN
            // reflows content into one column. Zoom is allowed with the built-in controls.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webView.requestFocusFromTouch();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.loadUrl(taskInfo.getShareLinkUrl().trim());
            webView.setWebViewClient(new WebViewClient() {
                // Loading the URL into the same view and returning true keeps every followed link
                // inside this WebView rather than passing it to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
                public void onPageFinished(WebView view, String url) {
                    // Switches automatic image loading back on once a page finishes, if it was
                    // off.
                    if(!webView.getSettings().getLoadsImagesAutomatically()){
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
            });
        }
        // Runs even when taskInfo is null, in which case the helper and the share click both
        // receive null.
        shareHelper = new ShareTipHelper();
        shareHelper.setupViews(this, taskInfo, rid, "vj_taskinfo_weibo");

        headShareLayout.setVisibility(View.VISIBLE);
        headShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHelper.showShareOptions(TaskInfoActivity.this, taskInfo);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        isFirstLabel = true;
        intent = getIntent();
        // When the extra is absent, taskInfo stays null and bindData skips the status, reward and
        // WebView setup.
        taskInfo = (TaskInfo)intent.getSerializableExtra("qdidata");
        rid = intent.getStringExtra("rid");
        bindData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity handles the change itself. bindViews must precede bindData so the data is
        // written into the new views. The WebView is new too, so the share link is loaded again
        // from the start.
        super.onConfigurationChanged(newConfig);
        isFirstLabel = true;
        setContentView(ResourceUtil.getLayout(this, "vj_activity_taskinfo"));
        bindViews();
        bindData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of 2000, 4000 or 5000 makes this screen report 1000 and close; any other code leaves
        // it open.
        if(resultCode == 2000) {
            setResult(1000);
            finish();
        } else if(resultCode == 4000) {
            setResult(1000);
            finish();
        } else if(resultCode == 5000) {
            setResult(1000);
            finish();
        }
    }
}
