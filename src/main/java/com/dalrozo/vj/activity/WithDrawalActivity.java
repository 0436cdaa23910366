/*
 * Shows the user's current cash balance and the minimum amount for each withdrawal route (QQ,
 * Alipay, mobile), and opens the matching withdrawal screen or the record list. Each onResume asks
 * requestMoneyAble for fresh figures, which the callback saves into string fields. A Handler then
 * hides the loading indicator and, on success, writes the figures to the views. After a
 * configuration change the layout is rebuilt and filled again from those fields.
 */
package com.dalrozo.vj.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * 提现界面
 * 
 */
public class WithDrawalActivity extends BaseActivity {

	private RelativeLayout qqLayout;
	private RelativeLayout alipayLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout backLayout;
	private TextView qqMoneyView;
	private TextView alipayMoneyView;
	private TextView phoneMoneyView;
	private TextView titleView;
	private TextView curCashView;
	private TextView withdrawRecordView;

	private void bindViews() {
		titleView = (TextView) findViewById(ResourceUtil.getViewId(this, "title"));
		qqMoneyView = (TextView) findViewById(ResourceUtil.getViewId(this, "qqmoney"));
		alipayMoneyView = (TextView) findViewById(ResourceUtil
				.getViewId(this, "alipaymoney"));
		curCashView = (TextView) findViewById(ResourceUtil.getViewId(this, "curcash"));
		withdrawRecordView = (TextView) findViewById(ResourceUtil.getViewId(this,
				"rawalrecord"));
		phoneMoneyView = (TextView) findViewById(ResourceUtil
				.getViewId(this, "phonemoney"));
		qqLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "r_q"));
		alipayLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"r_alipay"));
		phoneLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"r_phone"));
		backLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "back"));
	}

	@Override
	public int getLayoutId() {
		return ResourceUtil.getLayoutId(this, "vj_activity_withdrawal");
	}

	@Override
	public void initViews() {
		bindViews();
	}

	/**
	 * Filled from the balance response; empty until the first successful load, so before that the
	 * labels show only the "元起" suffix.
	 */
	private String curCash = "";
	private String qqMoney = "";
	private String alipayMoney = "";
	private String phoneMoney = "";

	@Override
	public void initData() {
		// Loading is shown here, and loadBalance shows it again when onResume follows; the handler
		// hides it when a response comes back.
		showLoading();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the balance after the user comes back from a
		// withdrawal screen.
		loadBalance();
	}

	/**
	 * 展示各种状态的金额
	 */
	private void showMoney() {
		// Each route's minimum amount is shown with the "元起" suffix, so "10" appears as "10元起".
		curCashView.setText(curCash);
		qqMoneyView.setText(qqMoney + "元起");
		alipayMoneyView.setText(alipayMoney + "元起");
		phoneMoneyView.setText(phoneMoney + "元起");
	}

	private void bindListeners() {
		titleView.setText("兑换提现");
		curCashView.setText(curCash);
		qqLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WithDrawalActivity.this, TiXianQActivity.class);
				// Each withdrawal screen gets the current balance through the "curcash" extra, as
				// last loaded.
				intent.putExtra("curcash", curCash);
				startActivity(intent);
			}
		});

		alipayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WithDrawalActivity.this, TiXianAActivity.class);
				intent.putExtra("curcash", curCash);
				startActivity(intent);
			}
		});

		phoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WithDrawalActivity.this, TiXianPActivity.class);
				intent.putExtra("curcash", curCash);
				startActivity(intent);
			}
		});

		withdrawRecordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WithDrawalActivity.this,
						CuserwitLogActivity.class);
				startActivity(intent);
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private ApiClient api;

	/**
	 * A new ApiClient is created for each load and kept in the api field.
	 */
	private void loadBalance() {
		showLoading();
		api = new ApiClient();
		api.requestMoneyAble(activity, new ApiClient.ApiCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject entity, boolean fromCache) {
				String result = entity.optString("result");
				// Only result "1" counts as success; any other value, an error or a network
				// failure sends message 1, which only hides the loading indicator.
				if ("1".equals(result)) {
					handler.sendEmptyMessage(0);
					curCash = entity.optString("curcash");
					// If listqfb is missing, the three minimums keep their earlier values.
					JSONObject listQfb = entity.optJSONObject("listqfb");
					if (listQfb != null) {
						phoneMoney = listQfb.optString("mobile");
						qqMoney = listQfb.optString("qq");
						alipayMoney = listQfb.optString("zfb");
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onError(String code, String msg) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(HttpException cause, String error) {
				handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * The no-argument Handler is tied to the looper of the thread that built the activity, so the
	 * callbacks' messages run showMoney there; message 0 shows the figures, and every message
	 * hides the loading indicator.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 0:
				showMoney();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Handle configuration changes
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The views are rebound and the stored figures shown again without a new request, because
		// the fields still hold the last response.
		super.onConfigurationChanged(newConfig);
		setContentView(ResourceUtil.getLayoutId(this, "vj_activity_withdrawal"));
		bindViews();
		bindListeners();
		showMoney();
	}
}
