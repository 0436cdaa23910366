/*
 * Shares a task's content to Sina Weibo, first running an OAuth authorization in a WebView when
 * the stored token has expired. initData reads the TaskInfo, request id and transaction name from
 * the launching Intent, then setupViews shows either the authorization page or the editable status
 * text. A redirect to AppConfig.redirectUrl yields an authorization code; fetchAccessToken
 * exchanges it, saves the token through PrefUtils and switches to the share view. Sending posts
 * the status and then reports the share, and only when that report succeeds does the screen move
 * on to QdiActivity or return result 5000.
 */
package com.dalrozo.vj.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.PrefUtils;
import com.dalrozo.vj.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * 微博分享
 * 
 */
public class WeiBoShareActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return ResourceUtil.getLayoutId(this, "vj_activity_weiboshare");
	}

	private RelativeLayout backLayout;
	private TextView titleView;
	private WebView webView;
	private LinearLayout sendLayout;
	private EditText statusEdit;

	/**
	 * Runs again after a configuration change, because setContentView replaces the views that
	 * these fields point to.
	 */
	private void bindViews() {
		backLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "back"));
		sendLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId(this, "send"));
		webView = (WebView) findViewById(ResourceUtil.getViewId(this, "webview"));
		statusEdit = (EditText) findViewById(ResourceUtil
				.getViewId(this, "status_et"));
		titleView = (TextView) findViewById(ResourceUtil.getViewId(this, "title"));
	}

	@Override
	public void initViews() {
		bindViews();
	}

	/**
	 * 显示授权界面
	 */
	private void showAuthView() {
		// The authorization mode shows only the WebView; showShareView below shows the opposite
		// set of views.
		webView.setVisibility(View.VISIBLE);
		statusEdit.setVisibility(View.GONE);
		titleView.setText("微博授权");
		sendLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示分享界面
	 */
	private void showShareView() {
		webView.setVisibility(View.GONE);
		statusEdit.setVisibility(View.VISIBLE);
		titleView.setText("分享到新浪微博");
		sendLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置各个界面项
	 */
	private void setupViews() {
		// setupViews must run before any authorization callback, because it creates the api field
		// that fetchAccessToken uses.
		statusEdit.setText(shareContent);
		api = new ApiClient();
		// With an expired token the login page is loaded; otherwise the user can edit and send at
		// once.
		if (PrefUtils.isWbExpired()) {
			showAuthView();
			setupWebView();
		} else {
			showShareView();
		}

		sendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share link is appended directly after the trimmed text, with no separator
				// between them.
				shareToWeibo(statusEdit.getText().toString().trim()+shareInfo.getShareLink());
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * All of these are filled from the launching Intent in initData; transaction later decides
	 * where the screen goes after a successful report.
	 */
	private TaskInfo shareInfo;
	private String requestId;
	private String transaction;
	private String shareContent;
	private Intent intent;

	@Override
	public void initData() {
		intent = getIntent();
		shareInfo = (TaskInfo) intent.getSerializableExtra("data");
		requestId = intent.getStringExtra("rid");
		transaction=intent.getStringExtra("transaction");

		// The TaskInfo content is the starting status text; onConfigurationChanged overwrites it
		// with the user's edited text.
		shareContent = shareInfo.getContent();
		setupViews();
	}

	private void shareToWeibo(String status) {
		// Loading stays visible through both the upload and the share report; it is hidden only
		// when either call ends in an error or failure, or when the report succeeds.
		showLoading();
		ApiClient api = new ApiClient();
		api.uploadWeiboStatus(this, status, shareInfo.getIcon(),
				new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject entity, boolean fromCache) {
						// The share is reported only after the Weibo post succeeds.
						reportShare();
					}

					@Override
					public void onError(String code, String msg) {
						hideLoading();
					}

					@Override
					public void onFailure(HttpException cause, String error) {
						hideLoading();
					}
				});
	}

	private void reportShare() {
		ApiClient api = new ApiClient();
		// The report sends the task's ad value, the request id from the Intent and the fixed value
		// "5".
		api.requestShare(this, shareInfo.getAd(), requestId, "5",
				new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject entity, boolean fromCache) {
						hideLoading();
						// For the "vj_taskinfo_weibo" transaction the screen opens QdiActivity
						// with FLAG_ACTIVITY_CLEAR_TOP and a "taskinfo" extra; any other
						// transaction returns result 5000 to the caller.
						if (transaction.equals("vj_taskinfo_weibo")) {
							Toast.makeText(WeiBoShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(WeiBoShareActivity.this,
									QdiActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("taskinfo", "taskinfo");
							startActivity(intent);
							finish();
						} else {
							// send result to the caller activity
							Toast.makeText(WeiBoShareActivity.this, "分享成功", 1000).show();
							setResult(5000);
							finish();
						}
					}

					@Override
					public void onError(String code, String msg) {
						hideLoading();
					}

					@Override
					public void onFailure(HttpException cause, String error) {
						hideLoading();
					}
				});
	}

	private ApiClient api;
	private String authCode;

	private void setupWebView() {

		WebSettings webSettings = webView.getSettings();
		// JavaScript and wide-viewport layout are enabled so that the mobile Weibo login page can
		// load and fit the screen.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocusFromTouch();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
		// Requests the code grant with forced login, which sends the browser back to
		// AppConfig.redirectUrl carrying a code parameter.
		String url = "https://api.weibo.com/oauth2/authorize?client_id="
				+ AppConfig.clientId + "&scope=all&redirect_uri="
				+ AppConfig.redirectUrl
				+ "&display=mobile&response_type=code&forcelogin=true";
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug("devlog", "shouldOverrideUrlLoading:" + url);
				// Loading the redirect URL is stopped by returning true; the code is taken as
				// everything after the first "=", so "...?code=abc" gives "abc".
				if (url.startsWith(AppConfig.redirectUrl)) {
					int index = url.indexOf("=");
					authCode = url.substring(index + 1, url.length());
					fetchAccessToken();
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// If automatic image loading is off, it is switched on once a page finishes
				// loading.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}

			}

		});
	}

	private void fetchAccessToken() {
		api.requestWeiboAccessToken(this, authCode,
				new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject entity, boolean fromCache) {
						Logger.debug("devlog", "entity received");
						// The new token and its expires_in value are stored through PrefUtils;
						// that stored state is what isWbExpired consults on the next launch.
						String accessToken = entity.optString("access_token");
						Long expriseIn = entity.optLong("expires_in");
						PrefUtils.setWbAccessToken(accessToken);
						PrefUtils.setWbExpiresIn(expriseIn);
						showShareView();
					}

					@Override
					public void onError(String code, String msg) {

					}

					@Override
					public void onFailure(HttpException cause, String error) {
						hideLoading();
					}
				});
	}

	/**
	 * Handle configuration changes
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The edited text is read before bindViews, while statusEdit still points to the old view,
		// so setupViews can put the user's text into the new layout.
		super.onConfigurationChanged(newConfig);
		setContentView(ResourceUtil.getLayoutId(this, "vj_activity_weiboshare"));
		shareContent = statusEdit.getText().toString().trim();
		bindViews();
		setupViews();
	}

}
