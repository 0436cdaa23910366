/*
 * Shows one row per experience level. Rows are inflated once and their three views are cached in a
 * holder kept as the view's tag. getView then picks a level icon from the numeric level and fills
 * in the upgrade condition and the reward bonus text. The list passed to the constructor is kept
 * by reference, with null turned into an empty list. There is no setter, so the adapter always
 * shows that one list object.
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
import android.widget.TextView;

import com.dalrozo.vj.model.ExpLevelInfo;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;

public class LevelAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller rather than copied; never null after construction.
	 */
	private ArrayList<ExpLevelInfo> items;
	
	public LevelAdapter(Context context,
			ArrayList<ExpLevelInfo> items) {
		this.context = context;
		if (items == null) {
			this.items = new ArrayList<ExpLevelInfo>();
		} else {
			this.items = items;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position serves as the id, so ids follow list order.
		return index;
	}
	
	/**
	 * Caches the icon and two text views so recycled rows skip the view lookups.
	 */
	static class LevelViewHolder {

		public ImageView headImage;

		public TextView expRewardPercentView;

		public TextView expView;
		
		
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		LevelViewHolder holder;

		// Only a new row inflates the layout and looks up its views; a recycled row gets its
		// holder back from the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "vj_item_level"), null);
			holder = new LevelViewHolder();

			holder.expRewardPercentView = (TextView) convertView.findViewById(ResourceUtil
					.getViewId(context, "exp_reward_percent"));
			holder.expView = (TextView) convertView
					.findViewById(ResourceUtil.getViewId(context, "exp"));
			holder.headImage = (ImageView) convertView
					.findViewById(ResourceUtil.getViewId(context, "head"));

			convertView.setTag(holder);
		} else {
			holder = (LevelViewHolder) convertView.getTag();
		}
		
		ExpLevelInfo info = items.get(position);

		// The level must be a decimal integer string; otherwise parseInt throws
		// NumberFormatException out of getView.
		int level = Integer.parseInt(info.getLevel());
		
		// Levels 1 through 10 map to drawables named vj_lv1 to vj_lv10, so level 3 loads vj_lv3.
		// Any other number hits default and sets no image, which means a recycled row keeps the
		// icon of its previous item.
		switch (level) {
		case 1:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv1")));
			break;
		case 2:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv2")));
			break;
		case 3:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv3")));
			break;
		case 4:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv4")));
			break;
		case 5:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv5")));
			break;
		case 6:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv6")));
			break;
		case 7:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv7")));
			break;
		case 8:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv8")));
			break;
		case 9:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv9")));
			break;
		case 10:
			holder.headImage.setImageDrawable(context.getResources().getDrawable(ResourceUtil
					.getDrawableId(context, "vj_lv10")));
			break;
		default:
			break;
		}
		
		// Both lines are a fixed prefix followed by the raw value as given (exp, then the reward
		// percent), with no formatting or units added.
		holder.expView.setText("升级条件：经验值满" + info.getExp());
		holder.expRewardPercentView.setText("特权：任务收益增加" + info.getExpRewardPercent());
		
		return convertView;
	}
	
	

}
