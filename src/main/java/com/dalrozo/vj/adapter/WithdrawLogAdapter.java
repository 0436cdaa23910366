/*
 * Renders withdrawal history rows, each showing a type label, the amount, the time and a status
 * label. A row's child views are cached in a holder kept as its tag, so recycled rows skip the
 * lookups. setItems replaces the shared list, turning null into empty, and triggers a redraw
 * through notifyDataSetChanged.
 */
package com.dalrozo.vj.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.WithdrawRecord;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;

public class WithdrawLogAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and never null after the constructor or setItems.
	 */
	private ArrayList<WithdrawRecord> items;
	
	public WithdrawLogAdapter(Context context,
			ArrayList<WithdrawRecord> items) {
		this.context = context;
		if (items == null) {
			this.items = new ArrayList<WithdrawRecord>();
		} else {
			this.items = items;
		}
	}
	
	
	public void setItems(ArrayList<WithdrawRecord> items) {
		if (items == null) {
			this.items = new ArrayList<WithdrawRecord>();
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
		// The position is used as the id.
		return index;
	}
	
	/**
	 * Caches the four text views of a row between recycles.
	 */
	static class WithdrawLogViewHolder {

		public TextView typeView;

		public TextView moneyView;

		public TextView timeView;

		public TextView statusView;
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		WithdrawLogViewHolder holder;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "vj_item_cuserwitlog"), null);
			holder = new WithdrawLogViewHolder();

			holder.typeView = (TextView) convertView.findViewById(ResourceUtil
					.getViewId(context, "wit_type"));
			holder.moneyView = (TextView) convertView
					.findViewById(ResourceUtil.getViewId(context, "wit_money"));
			holder.timeView = (TextView) convertView.findViewById(ResourceUtil
					.getViewId(context, "time"));
			holder.statusView = (TextView) convertView
					.findViewById(ResourceUtil.getViewId(context, "status"));
			convertView.setTag(holder);
		} else {
			holder = (WithdrawLogViewHolder) convertView.getTag();
		}

		WithdrawRecord info = items.get(position);
		
		String witType = info.getWitType();
		
		// Type codes "1" and "2" get their own fixed labels; any other code, including unknown
		// ones, falls through to the third label. A null type code throws NullPointerException
		// here.
		if(witType.equals("1")){
			holder.typeView.setText("Q币");
		} else if(witType.equals("2")){
			holder.typeView.setText("支付宝");
		} else {
			holder.typeView.setText("话费");
		}
		
		// The amount and the time are shown exactly as stored, with no formatting.
		holder.moneyView.setText(info.getWitMoney());
		
		holder.timeView.setText(info.getTime());
		
		String status = info.getStatus();
		
		// "-1" and "0" get cancelled and in-progress labels; every other status value, not only
		// one specific code, is shown as completed. A null status throws here.
		if(status.equals("-1")){
			holder.statusView.setText("撤销");
		} else if(status.equals("0")){
			holder.statusView.setText("进行中");
		} else{
			holder.statusView.setText("完成");
		}
		
		return convertView;
	}
	

}
