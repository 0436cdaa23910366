/*
 * Supplies the rows for a list of ad download tasks. Each row is inflated once from a layout
 * looked up by name, and its child views are cached in a holder stored as the view's tag. bindView
 * then fills those views from the AdTaskInfo at that position. The backing list is replaced
 * through setItems, which also triggers a redraw; a null list becomes an empty one, so getCount
 * and getItem always work on a real list. Reward text appends the unit name that QdiActivity holds
 * as a static field.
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
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.model.AdTaskInfo;
import com.dalrozo.vj.net.ImageLoader;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;

public class DownloadTaskAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so the caller and the adapter share one list object; it is
	 * never null after the constructor or setItems.
	 */
	private ArrayList<AdTaskInfo> items;

	public DownloadTaskAdapter(Context context, ArrayList<AdTaskInfo> items) {
		this.context = context;
		if (items == null) {
			this.items = new ArrayList<AdTaskInfo>();
		} else {
			this.items = items;
		}
	}

	/**
	 * Swaps the backing list (null becomes empty) and calls notifyDataSetChanged so the attached
	 * list view asks again for getCount and getView.
	 */
	public void setItems(ArrayList<AdTaskInfo> items) {
		if (items == null) {
			this.items = new ArrayList<AdTaskInfo>();
		} else {
			this.items = items;
		}
		notifyDataSetChanged();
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
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return index;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	static class DownloadTaskViewHolder {

		public ImageView headImage;

		public TextView titleView;

		public TextView fileSizeView;

		public TextView info1View;

		public TextView info2View;

		public TextView rewardView;

		public TextView installView;

		public TextView downloadedNumView;

		public TextView overTaskNumView;

		public TextView loadView;

		public LinearLayout itemBackground;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		DownloadTaskViewHolder holder;

		// A null convertView means there is no row to reuse: inflate the layout found by name
		// through ResourceUtil and look up each child once. Otherwise the holder saved in the tag
		// is taken back.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "vj_item_downloadtask"), null);
			holder = new DownloadTaskViewHolder();

			holder.headImage = (ImageView) convertView
					.findViewById(ResourceUtil.getViewId(context,
							"taska_headimg"));
			holder.titleView = (TextView) convertView.findViewById(ResourceUtil
					.getViewId(context, "taska_tv_title"));
			holder.fileSizeView = (TextView) convertView
					.findViewById(ResourceUtil.getViewId(context, "taska_tv_filesize"));
			holder.info1View = (TextView) convertView.findViewById(ResourceUtil
					.getViewId(context, "taska_tv_info1"));
			holder.info2View = (TextView) convertView.findViewById(ResourceUtil
					.getViewId(context, "taska_tv_info2"));
			holder.rewardView = (TextView) convertView.findViewById(ResourceUtil
					.getViewId(context, "taska_reward"));
			holder.installView = (TextView) convertView
					.findViewById(ResourceUtil.getViewId(context, "taska_anzhuang"));
			holder.downloadedNumView = (TextView) convertView
					.findViewById(ResourceUtil.getViewId(context,
							"taska_downloadednu"));
			holder.overTaskNumView = (TextView) convertView
					.findViewById(ResourceUtil.getViewId(context,
							"taska_overtasknu"));
			holder.loadView = (TextView) convertView.findViewById(ResourceUtil
					.getViewId(context, "taska_load"));

			holder.itemBackground = (LinearLayout) convertView
					.findViewById(ResourceUtil
							.getViewId(context, "taska_itembg"));

			// Storing the holder as the tag is what lets the else branch recover it when this row
			// is recycled.
			convertView.setTag(holder);
		} else {
			holder = (DownloadTaskViewHolder) convertView.getTag();
		}

		// Runs for new and recycled rows alike, so every view must be set here or it would keep
		// values from the previous item.
		bindView(position, holder);

		return convertView;
	}

	public boolean enabled = true;

	private void bindView(int index, DownloadTaskViewHolder holder) {
		AdTaskInfo info = items.get(index);
		ImageLoader.display(holder.headImage, info.getIcon(), context);
		holder.titleView.setText(info.getTitle());
		holder.fileSizeView.setText(info.getAppSize());
		try{
			// Splits the ad profile on a literal pipe: "A|B|C" shows A and B, while "A" shows A
			// and clears the second line. Any exception, such as from a null profile, is printed
			// and leaves both lines as they were.
			String[] adProfiles = info.getAdProfile().split("\\|");
			if(adProfiles.length == 1){
				holder.info1View.setText(adProfiles[0]);
				holder.info2View.setText("");
			} else {
				holder.info1View.setText(adProfiles[0]);
				holder.info2View.setText(adProfiles[1]);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		holder.installView.setText(info.getClickBtnName());
		// Builds a plus sign, then the reward, then the unit name; for example, a reward of 5 with
		// unit name U gives "+5U".
		holder.rewardView.setText("+" + info.getReward() + QdiActivity.unitName);
		holder.downloadedNumView.setText(info.getDownloadedNum());
		holder.overTaskNumView.setText(info.getOverTaskNum());
		// isBdSdk为"1"时隐藏底层item
		if (info.getIsBdSdk().equals("1")) {
			holder.itemBackground.setVisibility(View.GONE);
		} else {
			// The else branch is needed because a recycled row may still be hidden from an earlier
			// item.
			holder.itemBackground.setVisibility(View.VISIBLE);
		}

	}


}
