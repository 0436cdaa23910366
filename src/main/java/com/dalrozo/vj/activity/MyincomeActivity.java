/*
 * Shows the user's income totals, level and experience data, and a list of income records, in one
 * of two layouts chosen by whether the stored token equals "2". Each onResume starts a fresh load
 * through ListPresenter and then runs initContent, which wires listeners and creates the list
 * adapter from the current records. When the presenter delivers a UserTaskResponse, showData
 * stores it, hands its record list to that adapter and fills the header views for the active
 * layout. A configuration change re-inflates the layout, so fields are re-bound and initContent
 * runs again against the new views. The isBlurShowing flag is shared by the back, close and
 * level-explain listeners.
 */
package com.dalrozo.vj.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrozo.vj.model.IncomeRecord;
import com.dalrozo.vj.model.UserTaskResponse;
import com.dalrozo.vj.adapter2.IncomeRecordAdapter;
import com.dalrozo.vj.contract.LoadContract;
import com.dalrozo.vj.presenter.ListPresenter;
import com.dalrozo.vj.utils.PrefUtils;
import com.dalrozo.vj.utils.ResourceUtil;
import com.dalrozo.vj.view.ListViewForScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyincomeActivity extends BaseActivity implements LoadContract.LoadView<UserTaskResponse> {

	private TextView tvWithdrawal, tvTitle, tvTotalRev;
	private TextView tvLevelExplain, tvLevel, tvExpRewardPercent, tvExp, tvNextLevelExp, tvUserId;
	private TextView tvTotalNormalRev, tvRev;
	private LinearLayout topLayout;
	private LoadContract.LoadCallback presenter;
	/**
	 * Last response from showData; both show methods do nothing while it is null.
	 */
	UserTaskResponse incomeInfo; // 我的收益
	private String userId; // id
	private ListViewForScrollView listView;
	private RelativeLayout backLayout;// 返回按钮
	IncomeRecordAdapter adapter;
	private ArrayList<IncomeRecord> records; // 收益记录列表
	private ScrollView scrollView;
	private RelativeLayout closeLayout, blurBgLayout;
	/**
	 * While true, the back and level-explain clicks are ignored; only the close button clears it.
	 */
	private boolean isBlurShowing = false; // 蒙版是否显示

	private void bindViews() {
		tvUserId = (TextView) findViewById(ResourceUtil.getId(this, "userid"));
		tvWithdrawal = (TextView) findViewById(ResourceUtil.getId(this, "withdrawal"));
		tvTotalNormalRev = (TextView) findViewById(ResourceUtil.getId(this, "total_normal_rev"));
		tvTotalRev = (TextView) findViewById(ResourceUtil.getId(this, "total_rev"));
		tvRev = (TextView) findViewById(ResourceUtil.getId(this, "rev"));
		listView = (ListViewForScrollView) findViewById(ResourceUtil.getId(this, "listview"));
		tvTitle = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		topLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "top"));
		backLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "back"));
		tvLevelExplain = (TextView) findViewById(ResourceUtil.getId(this, "level_explain"));
		tvLevel = (TextView) findViewById(ResourceUtil.getId(this, "lv"));
		tvExpRewardPercent = (TextView) findViewById(ResourceUtil.getId(this, "exp_reward_percent"));
		tvExp = (TextView) findViewById(ResourceUtil.getId(this, "exp"));
		tvNextLevelExp = (TextView) findViewById(ResourceUtil.getId(this, "next_lv_exp"));
		scrollView = (ScrollView) findViewById(ResourceUtil.getId(this, "scrollView"));
		closeLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "close"));
		blurBgLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "blurbg"));
	}

	@Override
	public int getLayoutId() {
		// The same token test picks the layout here, in onConfigurationChanged, initContent and
		// showData, so all four must stay in step.
		if (PrefUtils.getToken().equals("2")) {// 半轮播
			return ResourceUtil.getLayout(this, "vj_activity_half_myincome");
		}
		return ResourceUtil.getLayout(this, "vj_activity_myincome");
	}

	@Override
	public void initViews() {
		bindViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestIncome();
		// initContent runs after the request starts; showData relies on the adapter it creates
		// here.
		initContent();
	}

	@Override
	public void initData() {
		showLoading();

	}

	/**
	 * Parses the amount and keeps two decimals, for example "5.5" becomes "5.50". Any parse
	 * failure, such as a non-numeric string, is logged and "0" is returned.
	 */
	public String formatMoney(String money) {
		String fomatMoney = "0";
		try {
			DecimalFormat df = new DecimalFormat("0.00");
			fomatMoney = df.format(Double.parseDouble(money));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fomatMoney;
	}

	/** 非半轮播模式显示的收益及等级信息 **/

	private void showIncomeInfo() {
		if (incomeInfo != null) {
			tvTotalNormalRev.setText(incomeInfo.getRevData().getNormalRev());
			// Both parts are parsed here directly, outside formatMoney's catch, then summed; for
			// example "2" and "3.5" give 5.5, shown as "5.50".
			Double adRev = Double.parseDouble(incomeInfo.getRevData().getAdRev());
			Double normalRev = Double.parseDouble(incomeInfo.getRevData().getNormalRev());

			tvTotalRev.setText(formatMoney(String.valueOf((adRev + normalRev))));

			tvUserId.setText("用户ID：" + userId);
			tvLevel.setText("Lv" + incomeInfo.getExpData().getLevel());
			tvExpRewardPercent.setText("增加" + incomeInfo.getExpData().getExpRewardPercent() + "收益奖励");
			tvExp.setText(incomeInfo.getExpData().getExp());
			// Level is compared as a string; at "10" the next-level hint is hidden instead of
			// filled in.
			if (incomeInfo.getExpData().getLevel().equals("10")) {
				tvNextLevelExp.setVisibility(View.GONE);
			} else {
				tvNextLevelExp.setText("再获得" + incomeInfo.getExpData().getNextLevelExp() + "经验可升级");
			}

			// Runs after the reward text is set, so for level "0" it replaces that text.
			if (incomeInfo.getExpData().getLevel().equals("0")) {// 如果等级为0需特殊处理
				tvExpRewardPercent.setText("升级后有额外奖励");
			}
		}
	}

	/** 半轮播模式显示的等级信息 **/

	private void showLevelInfo() {
		if (incomeInfo != null) {
			tvUserId.setText("用户ID：" + userId);
			tvLevel.setText("Lv" + incomeInfo.getExpData().getLevel());
			tvExpRewardPercent.setText("增加" + incomeInfo.getExpData().getExpRewardPercent() + "收益奖励");
			tvExp.setText(incomeInfo.getExpData().getExp());
			if (incomeInfo.getExpData().getLevel().equals("10")) {
				tvNextLevelExp.setVisibility(View.GONE);
			} else {
				tvNextLevelExp.setText("再获得" + incomeInfo.getExpData().getNextLevelExp() + "经验可升级");
			}
			if (incomeInfo.getExpData().getLevel().equals("0")) {
				tvExpRewardPercent.setText("升级后有额外奖励");
			}
		}
	}

	private void initContent() {
		// Returns the scroll position to the top on each resume or re-layout.
		scrollView.smoothScrollTo(0, 0);
		tvTitle.setText("任务记录");

		if (PrefUtils.getToken().equals("2")) {// 半轮播
			showLevelInfo();
		} else {
			showIncomeInfo();

			// The withdrawal entry is wired only outside mode "2".
			tvWithdrawal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyincomeActivity.this, WithDrawalActivity.class);
					startActivity(intent);
				}
			});

		}

		// A new adapter is built on every call, seeded with whatever records the last showData
		// stored, so a re-layout keeps the loaded list.
		adapter = new IncomeRecordAdapter(this, records);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setAdapter(adapter);

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isBlurShowing) {
					finish();
				}
			}
		});
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				blurBgLayout.setVisibility(View.GONE);
				isBlurShowing = false;
			}
		});
		tvLevelExplain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isBlurShowing) {
					Intent intent = new Intent(MyincomeActivity.this, LevelExplainActivity.class);
					startActivity(intent);
				}
			}
		});
		// Restores the overlay after re-inflation if it was showing before.
		if (isBlurShowing) {
			blurBgLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (PrefUtils.getToken().equals("2")) {// 半轮播
			// setContentView replaces every view, so bindViews must run before initContent touches
			// the fields.
			setContentView(ResourceUtil.getLayout(this, "vj_activity_half_myincome"));
		} else {
			setContentView(ResourceUtil.getLayout(this, "vj_activity_myincome"));
		}
		bindViews();
		initContent();

	}

	private void requestIncome() {
		refresh();
		// A new presenter is made on each request, with this activity passed as its view; the
		// argument 1 selects the income request.
		presenter = new ListPresenter(this);
		presenter.load(activity, 1);// 1请求收益
	}

	public void onResult(LoadContract.LoadCallback presenter) {

	}

	public void refresh() {
		showLoading();
	}

	@Override
	public void onLoadFinished() {
		hideLoading();
	}

	@Override
	public void showData(UserTaskResponse incomeInfo) {
		this.incomeInfo = incomeInfo;
		// The cast assumes getTaskRevList returns an ArrayList; a different List type would throw
		// ClassCastException here.
		records = (ArrayList<IncomeRecord>) incomeInfo.getTaskRevList();
		adapter.setItems(records);
		userId = incomeInfo.getUserId();
		if (PrefUtils.getToken().equals("2")) {// 半轮播
			showLevelInfo();
		} else {
			showIncomeInfo();
		}
	}

}
