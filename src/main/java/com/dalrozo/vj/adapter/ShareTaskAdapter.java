/*
 * Adapter for the list of share tasks. getView inflates a row once and caches its views in a
 * ShareTaskHolder kept in the view's tag; bindItem then fills the row from a TaskInfo: title and
 * reward texts, the status icons chosen by ad and task status, and either the time-dispatch reward
 * block or the revenue block. Unit labels are read from the static QdiActivity.unitName at bind
 * time, so a new unit name appears only when rows are redrawn.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.model.DispatchTimeAd;
import com.dalrozo.vj.model.TaskInfo;
import com.dalrozo.vj.net.ImageLoader;
import com.dalrozo.vj.utils.IdentityStringHelper;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * 分享广告列表适配器
 * 
 */
public class ShareTaskAdapter extends BaseAdapter {

    /**
     * Set by the constructor and setTasks, each of which replaces null with an empty list.
     */
    private Context context;
    private ArrayList<TaskInfo> tasks;

    /**
     * A null list becomes empty so getCount never throws; notifyDataSetChanged then redraws the
     * visible rows.
     */
    public void setTasks(ArrayList<TaskInfo> tasks) {
        if (tasks == null) {
            this.tasks = new ArrayList<TaskInfo>();
        } else {
            this.tasks = tasks;
        }
        this.notifyDataSetChanged();
    }

    public ShareTaskAdapter(Context context, ArrayList<TaskInfo> tasks) {
        this.context = context;
        if (tasks == null) {
            this.tasks = new ArrayList<TaskInfo>();
        } else {
            this.tasks = tasks;
        }
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the tab adapters, returns the TaskInfo itself.
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the row layout only for a new view; a recycled view just yields its holder back
     * from the tag.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareTaskHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "vj_item_sharetask"), null);
            holder = new ShareTaskHolder();
            holder.taskLayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getId(context, "taski"));
            holder.title = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_title"));
            holder.headImg = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "taski_headimg"));
            holder.reward = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_reward"));
            holder.revenue = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_reveune"));
            holder.unit = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_unit"));
            holder.unitRevenue = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_unit_reveune"));
            holder.stateImg = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "taski_stateimg"));
            holder.linearTime = (LinearLayout) convertView.findViewById(ResourceUtil.getId(context, "taski_linear_time"));
            holder.linearRevenue = (LinearLayout) convertView.findViewById(ResourceUtil.getId(context, "taski_linear_reveune"));
            holder.timeAward = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_time_award"));
            holder.timeHighestReward = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_time_AdhightastReword"));
            holder.yqwImg = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "taski_yqw"));
            holder.leftTimes = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_left_times"));
            holder.browserTimes = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_browser_times"));
            holder.increment = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_increment"));
            holder.notextLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getId(context, "taski_notext"));
            holder.timeHighestRewardUnit = (TextView) convertView.findViewById(ResourceUtil
                    .getId(context, "taski_time_AdhightastReword_unit"));
            holder.timeAwardUnit = (TextView) convertView.findViewById(ResourceUtil.getId(context, "taski_time_award_unit"));
            convertView.setTag(holder);
        } else {
            holder = (ShareTaskHolder) convertView.getTag();
        }
        // Binding is kept apart from inflation so new and recycled rows get the same full update.
        bindItem(position, holder);
        return convertView;
    }

    private void bindItem(int position, ShareTaskHolder holder) {
        TaskInfo item = tasks.get(position);
        holder.title.setText(item.getTitle());
        holder.reward.setText(IdentityStringHelper.passThrough(item.getBrowserReward()));
        holder.revenue.setText(IdentityStringHelper.passThrough(item.getShareRevenue()));
        String taskStatus = item.getTaskStatus();
        // Ad status "0" takes precedence over task status: the yqw image shows, the state image is
        // made INVISIBLE so it keeps its space, and the percentage text is hidden.
        if (item.getAdStatus().equals("0")) {
            holder.yqwImg.setVisibility(View.VISIBLE);
            holder.stateImg.setVisibility(View.INVISIBLE);
            holder.notextLayout.setVisibility(View.GONE);
        } else {
            // Task status "0" shows the qiang icon; the percentage block appears only when
            // getExpLvPercent is non-null and not "0", and its text is that value as given.
            if (taskStatus.equals("0")) {
                holder.yqwImg.setVisibility(View.GONE);
                holder.stateImg.setVisibility(View.VISIBLE);
                holder.stateImg.setImageDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "vj_item_task_qiang")));
                if (item.getExpLvPercent() != null) {
                    if (item.getExpLvPercent().equals("0")) {
                        holder.notextLayout.setVisibility(View.GONE);
                    } else {
                        holder.notextLayout.setVisibility(View.VISIBLE);
                        holder.increment.setText(item.getExpLvPercent());
                    }
                }
            } else if (taskStatus.equals("1")) {
                holder.yqwImg.setVisibility(View.GONE);
                holder.stateImg.setVisibility(View.VISIBLE);
                holder.stateImg.setImageDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "vj_item_task_jin")));
                holder.notextLayout.setVisibility(View.GONE);
            }
        }
        // The dispatch option decides which reward block is shown; each helper sets both blocks,
        // so a recycled row does not keep the layout of the row it showed before.
        DispatchTimeAd dto = item.getDtOption();
        if (dto.getIsDispatchTimeAd().equals("1")) {
            showTimeLayout(holder);
            // The single time reward is shown as given, while the highest reward goes through
            // passThrough like the other reward texts.
            holder.timeAward.setText(dto.getDispatchTimeAdReward());
            holder.timeHighestReward.setText(IdentityStringHelper.passThrough(dto.getDispatchTimeAdHighestReward()));
        } else {
            showRevenueLayout(holder);
        }
        // Per-time rewards get the "/次" suffix after the unit name and totals get the bare unit;
        // with a unit name U the reward reads U/次 and the revenue U.
        holder.unit.setText(QdiActivity.unitName + "/次");
        holder.unitRevenue.setText(QdiActivity.unitName);
        holder.timeHighestRewardUnit.setText(QdiActivity.unitName);
        holder.timeAwardUnit.setText(QdiActivity.unitName + "/次");
        // Each bind asks ImageLoader for the task's icon again, recycled rows included.
        ImageLoader.display(holder.headImg, item.getIcon(), context);
        holder.leftTimes.setText(item.getLeftTimes());
        holder.browserTimes.setText(item.getAdSharedTimes());
    }

    /**
     * This and showRevenueLayout each set both blocks, leaving exactly one of them visible.
     */
    private void showTimeLayout(ShareTaskHolder holder) {
        holder.linearRevenue.setVisibility(View.GONE);
        holder.linearTime.setVisibility(View.VISIBLE);
    }

    private void showRevenueLayout(ShareTaskHolder holder) {
        holder.linearRevenue.setVisibility(View.VISIBLE);
        holder.linearTime.setVisibility(View.GONE);
    }

    /**
     * Per-row view cache stored in the row's tag; every field is looked up once, when the row is
     * inflated.
     */
    static class ShareTaskHolder {
        public RelativeLayout taskLayout;
        public TextView title;
        public ImageView headImg;
        public TextView reward;
        public TextView revenue;
        public TextView unit;
        public TextView unitRevenue;
        public ImageView stateImg;
        // 分时切换
        public LinearLayout linearTime;
        public LinearLayout linearRevenue;
        public TextView timeAward; // 时间广告单次奖励
        public TextView timeHighestReward; // 时间广告最高奖励
        public TextView timeHighestRewardUnit; // 时间广告最高奖励单位
        public TextView timeAwardUnit; // 时间广告单次奖励单位

        /**
         * Made visible when the ad status is "0".
         */
        public ImageView yqwImg;

        /**
         * Filled from getLeftTimes; browserTimes below shows getAdSharedTimes.
         */
        public TextView leftTimes;
        public TextView browserTimes;
        // 时推增长百分比
        public TextView increment;
        // 时推文字
        public LinearLayout notextLayout;
    }
}
