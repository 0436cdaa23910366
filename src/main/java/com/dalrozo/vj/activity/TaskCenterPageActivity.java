/*
 * Shows the detail page for one task passed in the launching intent as "qdidata", along with a
 * "rid" string. The task's option flag chooses between a timed-forward reward layout and a browse
 * reward layout, each filled with amounts, units and a hint sentence whose key parts are colored
 * red. Read opens TaskInfoActivity with the same intent, and share is handed to a ShareTipHelper.
 * When a child screen returns result code 5000, this page returns 1000 to its caller and closes.
 * On a configuration change the layout is re-inflated, re-bound and filled again.
 */
package com.dalrozo.vj.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.model.DispatchTimeAd;
import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.net.ImageLoader;
import com.dalrozo.vj.utils.IdentityStringHelper;
import com.dalrozo.vj.utils.ResourceUtil;
import com.dalrozo.vj.utils.ShareTipHelper;

public class TaskCenterPageActivity extends BaseActivity {

	private TextView tvTitle, tvTaskTitle, tvTimeAward, tvRevenue, tvReward,
			tvAward1, tvAward2, tvBrowse1, tvRevenueUnit, tvRewardUnit,
			tvTimeAwardUnit, tvTimeRevenueUnit;
	private TextView tvTimeRevenue, tvTimeRevenueLabel;

	private ImageView ivHeadImg;
	private LinearLayout bottomLayout, timeRewardLayout, browseLayout,
			taskInfoTimeAwardLayout, taskInfoBrowseLayout;
	private LinearLayout linearRead, linearShare, linearTimeRevenue;
	/**
	 * Kept so the read action can reuse it, extras included.
	 */
	private Intent intent;
	private TaskInfo taskData;
	private DispatchTimeAd taskDetail;
	ShareTipHelper taskShareHelper;
	private String logTag = "TaskCenterPageActivity";
	private RelativeLayout backLayout;
	private String rid;
	@Override
	public int getLayoutId() {

		return ResourceUtil.getLayout(this, "vj_activity_taskcenter_page");
	}

	private void bindViews() {
		backLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this,
				"back"));
		tvTitle = (TextView) findViewById(ResourceUtil.getId(this, "title"));

		bottomLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"bottomlinear"));
		ivHeadImg = (ImageView) findViewById(ResourceUtil.getId(this,
				"taski_headimg"));
		tvTaskTitle = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_title"));

		timeRewardLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"taski_linear_time"));

		tvTimeAward = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_time_award"));
		browseLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"taski_linear_browse"));
		taskInfoTimeAwardLayout = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "taskinfo_time_award"));
		taskInfoBrowseLayout = (LinearLayout) findViewById(ResourceUtil.getId(
				this, "taskinfo_browse"));

		tvRevenue = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_reveune"));

		tvTimeRevenue = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_time_reveune"));
		tvTimeRevenueLabel = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_time_reveune_tv"));
		tvReward = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_reward"));
		tvAward1 = (TextView) findViewById(ResourceUtil.getId(this,
				"tv_award1"));
		tvAward2 = (TextView) findViewById(ResourceUtil.getId(this,
				"tv_award2"));
		tvBrowse1 = (TextView) findViewById(ResourceUtil.getId(this,
				"tv_browse1"));
		linearRead = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"linear_read"));
		linearShare = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"linear_share"));
		linearTimeRevenue = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"linear_time_reveune"));

		tvTimeAwardUnit = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_time_award_unit"));
		tvTimeRevenueUnit = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_time_reveune_unit"));
		tvRevenueUnit = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_reveune_unit"));
		tvRewardUnit = (TextView) findViewById(ResourceUtil.getId(this,
				"taski_reward_unit"));
	}

	@Override
	public void initViews() {
		bindViews();
	}

	@Override
	public void initData() {
		intent = getIntent();
		// initContent reads this without a null check, so the extra must be present.
		taskData = (TaskInfo) intent.getSerializableExtra("qdidata");
		rid = intent.getStringExtra("rid");
		initContent();
	}

	private void initContent() {
		tvTitle.setText("任务详情");
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadCover();

		taskDetail = taskData.getDtOption();
		// Only "1" selects the timed mode; any other value falls to the browse mode.
		if (taskDetail.getIsDispatchTimeAd().equals("1")) {
			showTimeRewardMode();// 显示转发奖励
		} else {
			showBrowseRewardMode();// 显示浏览奖励
		}

		taskShareHelper = new ShareTipHelper();
		// A fresh helper is made on each initContent, including after a configuration change.
		taskShareHelper.setupViews(this, taskData, rid, "vj_centerpage_weibo");
		// Both rows route to this activity's onClick, which tells them apart by id.
		linearShare.setOnClickListener(this);
		linearRead.setOnClickListener(this);

	}

	private void loadCover() {
		ImageLoader.display(ivHeadImg, taskData.getIcon(), this);
		tvTaskTitle.setText(taskData.getTitle());
	}

	/** 转发奖励显示 **/

	private void showTimeRewardMode() {
		timeRewardLayout.setVisibility(View.VISIBLE);
		browseLayout.setVisibility(View.GONE);
		taskInfoTimeAwardLayout.setVisibility(View.VISIBLE);
		taskInfoBrowseLayout.setVisibility(View.GONE);
		tvTimeAward.setText(taskDetail.getDispatchTimeAdReward());
		tvAward1.setText(taskDetail.getDispatchTimeInfo());
		tvAward2.setText(this.buildTimeRewardHint(taskDetail.getEnableTimes()));
		String shareRevenue = taskData.getShareRevenue();// 转发收益

		// When the share revenue is "0", the label switches to the highest reward from the option
		// data instead of the task's own value.
		if (shareRevenue.equals("0")) {// ==0 显示最高收益
			tvTimeRevenueLabel.setText("最高收益:");
			tvTimeRevenue.setText(IdentityStringHelper.passThrough(taskDetail
					.getDispatchTimeAdHighestReward()));
		} else {
			tvTimeRevenueLabel.setText("转发奖励:");
			tvTimeRevenue.setText(IdentityStringHelper.passThrough(shareRevenue));
		}

		// Per-forward amounts get the "/次" suffix; totals get the bare unit.
		tvTimeAwardUnit.setText(QdiActivity.unitName + "/次");
		tvTimeRevenueUnit.setText(QdiActivity.unitName);
	}

	/** 浏览奖励显示 **/

	private void showBrowseRewardMode() {
		timeRewardLayout.setVisibility(View.GONE);
		browseLayout.setVisibility(View.VISIBLE);
		taskInfoTimeAwardLayout.setVisibility(View.GONE);
		taskInfoBrowseLayout.setVisibility(View.VISIBLE);
		tvRevenue.setText(IdentityStringHelper.passThrough(taskData
				.getShareRevenue()));
		tvReward.setText(IdentityStringHelper.passThrough(taskData
				.getBrowserReward()));
		tvBrowse1.setText(this.buildBrowseRewardHint(taskDetail.getEnableTimes()));
		tvRevenueUnit.setText(QdiActivity.unitName);
		tvRewardUnit.setText(QdiActivity.unitName + "/次");
	}

	/**
	 * Red-colors the click count and the do-not-delete phrase. The count is located with indexOf,
	 * so its first occurrence is used; the prefix holds no digits, so a count such as "3" is found
	 * at 13 and spans 13 to 14.
	 */
	private SpannableString buildTimeRewardHint(String timesValue) {
		String s = "此任务转发后规定好友点击满" + timesValue
				+ "次才能获得浏览奖励，转发后请勿删除，保留时间越长、点击越多则奖励越高";
		SpannableString ss = new SpannableString(s);
		// 找到指定的字符串
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						ResourceUtil.getColor(this, "vj_textred"))),
				s.indexOf(timesValue), s.indexOf(timesValue) + timesValue.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		String str1 = "转发后请勿删除";
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						ResourceUtil.getColor(this, "vj_textred"))),
				s.indexOf(str1),
				s.indexOf(str1) + str1.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * Works like buildTimeRewardHint. Here the prefix is 10 characters, so a count such as "5"
	 * spans 10 to 11, and the second red phrase is the delete-means-no-reward warning.
	 */
	private SpannableString buildBrowseRewardHint(String browseValue) {
		String s = "首次转发后好友点击满" + browseValue + "次获得转发奖励，每次点击有浏览奖励，转后即删无奖励，点击越多浏览奖励越高。";
		SpannableString ss = new SpannableString(s);
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						ResourceUtil.getColor(this, "vj_textred"))),
				s.indexOf(browseValue), s.indexOf(browseValue) + browseValue.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		String str1 = "转后即删无奖励";
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						ResourceUtil.getColor(this, "vj_textred"))),
				s.indexOf(str1),
				s.indexOf(str1) + str1.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	@Override
	public void onClick(View v) {
		// The ids are resolved by name at runtime rather than as constants, so an if chain is used
		// instead of a switch.
		int viewId = v.getId();
		if (viewId == ResourceUtil.getId(this, "linear_read")) { // 阅读
			// Re-targets the stored launch intent, so TaskInfoActivity receives the same "qdidata"
			// and "rid" extras.
			intent.setClass(this, TaskInfoActivity.class);
			startActivity(intent);
		} else if (viewId == ResourceUtil.getId(this, "linear_share")) { // 转发
			taskShareHelper.showShareOptions(this, taskData);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This branches on the result code only, so any child that returns 5000 closes this page
		// and passes 1000 back.
		switch (resultCode) {
		case 5000:
			setResult(1000);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new layout replaces every view, so bindViews must come before initContent.
		setContentView(ResourceUtil.getLayout(this, "vj_activity_taskcenter_page"));
		bindViews();
		initContent();
	}

}
