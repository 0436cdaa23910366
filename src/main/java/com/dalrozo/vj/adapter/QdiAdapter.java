/*
 * Combines two lists into one scrolling list. Ad download tasks (qdiList) take the first positions
 * and ordinary tasks (taskList) follow, so position p maps to qdiList[p] while p is below the
 * qdiList size, and to taskList[p minus that size] after. Every row inflates one layout that holds
 * both an ad block and a task block; getView shows one block, hides the other, and calls bindQdi
 * or bindTask to fill it. The adapter is bound to QdiActivity: the context is cast to it, the row
 * text uses its static unit name, and the "more" control on the last ad row drives its firstPage
 * and cpaPage fields. The setters do not call notifyDataSetChanged.
 */
package com.dalrozo.vj.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.model.AdTaskInfo;
import com.dalrozo.vj.model.DispatchTimeAd;
import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.net.ImageLoader;
import com.dalrozo.vj.utils.IdentityStringHelper;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;

public class QdiAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The same object as context, cast once so the click handler can reach its public paging
	 * fields and reload methods.
	 */
	private QdiActivity activity;

	private ArrayList<TaskInfo> taskList;

	/**
	 * Stays null until setQdiList is called; getCount, getItem and getView treat null as having no
	 * ads.
	 */
	private ArrayList<AdTaskInfo> qdiList;

	/**
	 * Both getters return the live lists rather than copies; getQdiList returns null before
	 * setQdiList has been called.
	 */
	public ArrayList<TaskInfo> getTaskList() {
		return this.taskList;
	}

	public ArrayList<AdTaskInfo> getQdiList() {
		return this.qdiList;
	}

	/**
	 * The context must be a QdiActivity, because it is cast to that type; any other context throws
	 * ClassCastException here.
	 */
	public QdiAdapter(Context context, ArrayList<TaskInfo> taskList) {
		this.context = context;
		activity = (QdiActivity) context;

		if (taskList == null) {
			this.taskList = new ArrayList<TaskInfo>();
		} else {
			this.taskList = taskList;
		}
	}

	/**
	 * Replaces the task list (null becomes empty) without notifying the list view, so the caller
	 * must trigger the redraw.
	 */
	public void setTaskList(ArrayList<TaskInfo> taskList) {
		if (taskList == null) {
			this.taskList = new ArrayList<TaskInfo>();
		} else {
			this.taskList = taskList;
		}
	}

	public void setQdiList(ArrayList<AdTaskInfo> qdiList) {
		if (qdiList == null) {
			this.qdiList = new ArrayList<AdTaskInfo>();
		} else {
			this.qdiList = qdiList;
		}
	}

	/**
	 * Adds the two list sizes and counts a null list as zero; for example, 3 ads and 10 tasks give
	 * 13 rows.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(taskList != null){
			count += taskList.size();
		}
		if(qdiList != null){
			count += qdiList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		// The nested if/else works like this: when qdiList exists, an index below its size returns
		// an ad, and any other index returns the task at index minus that size. When qdiList is
		// null, it returns the task at the index, or null if both lists are null. With 3 ads,
		// index 3 gives taskList item 0.
		if(qdiList != null)
		if(index<qdiList.size()) return qdiList.get(index);
		else return taskList.get(index - qdiList.size());
		else if(taskList != null)
			return taskList.get(index);
		else return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Holds the views of both blocks (taska_* for ads, taski_* for tasks), because one layout
	 * serves both kinds and a recycled row can switch kind.
	 */
	static class QdiViewHolder {

		public RelativeLayout taskaRoot;

		public RelativeLayout taskiRoot;

		public LinearLayout taskaTop;

		public LinearLayout taskaMore;

		public ImageView taskaHeadImage;

		public TextView taskaTitle;

		public TextView taskaFileSize;

		public TextView taskaInfo1;

		public TextView taskaInfo2;

		public TextView taskaReward;

		public TextView taskaInstall;

		public TextView taskaDownloadedNum;

		public TextView taskaOverTaskNum;

		public TextView taskaLoad;

		public ProgressBar taskaProgressBar;

		public LinearLayout taskaItemBackground;

		public LinearLayout taskiTop;

		public LinearLayout taskiNoText;

		public ImageView taskiHeadImage;

		public TextView taskiTitle;

		public TextView taskiRevenue;

		public TextView taskiReward;

		public TextView taskiBrowserTimes;

		public TextView taskiLeftTimes;

		public TextView taskiIncrement;

		public ImageView taskiStateImage;

		public ImageView taskiYqwImage;

		public TextView taskiUnit;

		public TextView taskiUnitRevenue;

		public LinearLayout taskiTimeLayout;
		
		public LinearLayout taskiRevenueLayout;

		public TextView taskiTimeAward;

		public TextView taskiTimeAdHighestReward;

		public TextView taskiTimeAdHighestRewardUnit;

		public TextView taskiTimeAwardUnit;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		QdiViewHolder holder;

		// A new row looks up every view of both blocks once, even though only one block is visible
		// at a time.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "vj_item_qdi"), null);
			holder = new QdiViewHolder();

			holder.taskaRoot = (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(context, "taska"));
			holder.taskiRoot = (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(context, "taski"));

			holder.taskaHeadImage = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_headimg"));
			holder.taskaTitle = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_tv_title"));
			holder.taskaTop = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "taska_top"));
			holder.taskaMore = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "taska_more"));
			holder.taskaFileSize = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_tv_filesize"));
			holder.taskaInfo1 = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_tv_info1"));
			holder.taskaInfo2 = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_tv_info2"));
			holder.taskaReward = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_reward"));
			holder.taskaInstall = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_anzhuang"));
			holder.taskaDownloadedNum = (TextView) convertView.findViewById(ResourceUtil.getViewId(context,
					"taska_downloadednu"));
			holder.taskaOverTaskNum = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_overtasknu"));
			holder.taskaProgressBar = (ProgressBar) convertView.findViewById(ResourceUtil.getViewId(context,
					"taska_progressbar"));
			holder.taskaLoad = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taska_load"));
			holder.taskaItemBackground = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context,
					"taska_itembg"));

			holder.taskiTop = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "taski_top"));
			holder.taskiTitle = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_title"));
			holder.taskiHeadImage = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_headimg"));
			holder.taskiReward = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_reward"));
			holder.taskiRevenue = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_reveune"));
			holder.taskiUnit = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_unit"));
			holder.taskiUnitRevenue = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_unit_reveune"));

			holder.taskiStateImage = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_stateimg"));
			holder.taskiTimeLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context,
					"taski_linear_time"));
			holder.taskiRevenueLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "taski_linear_reveune"));
			holder.taskiTimeAward = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_time_award"));
			holder.taskiTimeAdHighestReward = (TextView) convertView.findViewById(ResourceUtil.getViewId(context,
					"taski_time_AdhightastReword"));
			holder.taskiYqwImage = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_yqw"));
			holder.taskiLeftTimes = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_left_times"));
			holder.taskiBrowserTimes = (TextView) convertView.findViewById(ResourceUtil.getViewId(context,
					"taski_browser_times"));
			holder.taskiIncrement = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "taski_increment"));

			holder.taskiNoText = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "taski_notext"));
			holder.taskiTimeAdHighestRewardUnit = (TextView) convertView.findViewById(ResourceUtil.getViewId(context,
					"taski_time_AdhightastReword_unit"));
			holder.taskiTimeAwardUnit = (TextView) convertView
					.findViewById(ResourceUtil.getViewId(context, "taski_time_award_unit"));

			convertView.setTag(holder);
		} else {
			holder = (QdiViewHolder) convertView.getTag();
		}

		// Chooses the row kind from the position. With 3 ads, positions 0 to 2 show the ad block
		// through bindQdi(position), and position 5 shows the task block through bindTask(2). With
		// no ads, every position is used directly as a task index.
		if (qdiList != null && qdiList.size() > 0) {
			if (qdiList.size() > position) {
				holder.taskaRoot.setVisibility(View.VISIBLE);
				holder.taskiRoot.setVisibility(View.GONE);
				// The more control appears only on the last ad row and only while showMore is
				// true. Every other ad row hides it explicitly, because rows are recycled.
				if (showMore) {
					if (qdiList.size() - 1 == position) {
						holder.taskaMore.setVisibility(View.VISIBLE);
					} else {
						holder.taskaMore.setVisibility(View.GONE);
					}
				} else {
					holder.taskaMore.setVisibility(View.GONE);
				}
				// Resets the loading state on each bind, so a recycled row does not keep showing
				// the progress bar after an earlier load-more click.
				holder.taskaProgressBar.setVisibility(View.GONE);
				holder.taskaLoad.setVisibility(View.VISIBLE);
				bindQdi(position, holder);
			} else {
				holder.taskaRoot.setVisibility(View.GONE);
				holder.taskiRoot.setVisibility(View.VISIBLE);
				bindTask(position - qdiList.size(), holder);
			}
		} else {
			holder.taskaRoot.setVisibility(View.GONE);
			holder.taskiRoot.setVisibility(View.VISIBLE);
			bindTask(position, holder);
		}

		return convertView;
	}

	/**
	 * Read on each getView; setting it to false hides the more control on all ad rows from the
	 * next redraw on.
	 */
	public boolean showMore = true;

	private void bindQdi(int index, final QdiViewHolder holder) {
		AdTaskInfo info = qdiList.get(index);

		// The ad section header appears only above the first ad row.
		if (index == 0) {
			holder.taskaTop.setVisibility(View.VISIBLE);
		} else {
			holder.taskaTop.setVisibility(View.GONE);
		}

		ImageLoader.display(holder.taskaHeadImage, info.getIcon(), context);
		holder.taskaTitle.setText(info.getTitle());
		holder.taskaFileSize.setText(info.getAppSize());
		try{
		// Splits on a literal pipe and shows the first two parts, or one part and an empty line.
		// An exception is printed and leaves both lines unchanged.
		String[] adProfiles = info.getAdProfile().split("\\|");
		if(adProfiles.length == 1){
			holder.taskaInfo1.setText(adProfiles[0]);
			holder.taskaInfo2.setText("");
		} else {
			holder.taskaInfo1.setText(adProfiles[0]);
			holder.taskaInfo2.setText(adProfiles[1]);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		holder.taskaInstall.setText(info.getClickBtnName());
		holder.taskaReward.setText("+" + info.getReward() + QdiActivity.unitName);
		// Sets the unit label in the task block even though that block is hidden on ad rows.
		holder.taskiUnitRevenue.setText(QdiActivity.unitName);// 单位
		holder.taskaDownloadedNum.setText(info.getDownloadedNum());
		holder.taskaOverTaskNum.setText(info.getOverTaskNum());
		// isBdSdk为"1"时隐藏底层item
		if (info.getIsBdSdk().equals("1")) {
			holder.taskaItemBackground.setVisibility(View.GONE);
		} else {
			holder.taskaItemBackground.setVisibility(View.VISIBLE);
		}

		// A new listener is set on every bind, replacing the one from the row's previous item, so
		// the holder it captures always belongs to this row.
		holder.taskaMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debug("devuser", "taskSquareFragment.isFirstPage:" + activity.firstPage);

				// The first click refreshes everything through the activity. Later clicks swap the
				// load label for the progress bar, add one to cpaPage and ask the activity to load
				// again. firstPage is cleared in both cases, so only the first click takes the
				// refresh path.
				if (activity.firstPage) {
					activity.refreshAll();
				} else {
					holder.taskaLoad.setVisibility(View.GONE);
					holder.taskaProgressBar.setVisibility(View.VISIBLE);
					activity.cpaPage++;
					activity.loadNativeAdsOrRefresh(context);
				}

				activity.firstPage = false;
			}
		});
	}

	private void bindTask(int index, QdiViewHolder holder) {
		TaskInfo info = taskList.get(index);

		// The task section header appears above the first task only when an ad section comes
		// before it; with no ads it stays hidden.
		if (index == 0) {
			holder.taskiTop.setVisibility(View.VISIBLE);
			if (qdiList == null || qdiList.size() <= 0) {
				holder.taskiTop.setVisibility(View.GONE);
			}
		} else {
			holder.taskiTop.setVisibility(View.GONE);
		}

		holder.taskiTitle.setText(info.getTitle());
		holder.taskiReward.setText(IdentityStringHelper.passThrough(info.getBrowserReward()));
		holder.taskiRevenue.setText(IdentityStringHelper.passThrough(info.getShareRevenue()));
		String taskStatus = info.getTaskStatus();
		// An adStatus of "0" shows the yqw image and hides the state image and the increment text.
		// Otherwise, a taskStatus of "0" shows the vj_item_task_qiang image, plus the increment
		// text when expLvPercent is present and not "0". A taskStatus of "1" shows
		// vj_item_task_jin and hides the text. Any other taskStatus, or a null expLvPercent,
		// leaves these views as the previous item set them.
		if (info.getAdStatus().equals("0")) {
			holder.taskiYqwImage.setVisibility(View.VISIBLE);
			holder.taskiStateImage.setVisibility(View.INVISIBLE);
			holder.taskiNoText.setVisibility(View.GONE);

		} else {
			if (taskStatus.equals("0")) {
				holder.taskiYqwImage.setVisibility(View.GONE);
				holder.taskiStateImage.setVisibility(View.VISIBLE);
				holder.taskiStateImage.setImageDrawable(context.getResources().getDrawable(
						ResourceUtil.getDrawableId(context, "vj_item_task_qiang")));
				if (info.getExpLvPercent() != null) {
					if (info.getExpLvPercent().equals("0")) {
						holder.taskiNoText.setVisibility(View.GONE);
					} else {
						holder.taskiNoText.setVisibility(View.VISIBLE);
						holder.taskiIncrement.setText(info.getExpLvPercent());
					}
				}
			} else if (taskStatus.equals("1")) {
				holder.taskiYqwImage.setVisibility(View.GONE);
				holder.taskiStateImage.setVisibility(View.VISIBLE);
				holder.taskiStateImage.setImageDrawable(context.getResources().getDrawable(
						ResourceUtil.getDrawableId(context, "vj_item_task_jin")));
				holder.taskiNoText.setVisibility(View.GONE);
			}

		}
		// The dispatch-time option picks the reward layout: "1" shows the time layout with its
		// reward and highest reward, and any other value shows the revenue layout. getDtOption and
		// its flag must be non-null here.
		DispatchTimeAd dtAd = info.getDtOption();
		if(dtAd.getIsDispatchTimeAd().equals("1")){
			showTimeLayout(holder);
			holder.taskiTimeAward.setText(dtAd.getDispatchTimeAdReward());
			holder.taskiTimeAdHighestReward.setText(IdentityStringHelper.passThrough(dtAd.getDispatchTimeAdHighestReward()));
			
		} else {
			showRevenueLayout(holder);
			
		}

		// The unit labels for both layouts are set on every bind, so switching layouts on a
		// recycled row needs no further text changes; "/次" marks a per-time unit.
		holder.taskiUnit.setText(QdiActivity.unitName + "/次");// 单位
		holder.taskiUnitRevenue.setText(QdiActivity.unitName);// 单位
		holder.taskiTimeAdHighestRewardUnit.setText(QdiActivity.unitName); // 单位
		holder.taskiTimeAwardUnit.setText(QdiActivity.unitName + "/次"); // 单位
		ImageLoader.display(holder.taskiHeadImage, info.getIcon(), context);
		holder.taskiLeftTimes.setText(info.getLeftTimes());
		holder.taskiBrowserTimes.setText(info.getAdSharedTimes());
	}

	/**
	 * showTimeLayout and showRevenueLayout set opposite visibilities, so exactly one of the two
	 * layouts is visible after either call.
	 */
	private void showTimeLayout(QdiViewHolder holder) {
		holder.taskiRevenueLayout.setVisibility(View.GONE);
		holder.taskiTimeLayout.setVisibility(View.VISIBLE);
	}

	private void showRevenueLayout(QdiViewHolder holder) {
		holder.taskiRevenueLayout.setVisibility(View.VISIBLE);
		holder.taskiTimeLayout.setVisibility(View.GONE);
	}

}
