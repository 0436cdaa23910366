/*
 * Backs a list view with IncomeRecord rows, filling each row's title, date, time and revenue text.
 * The list is kept as passed to the constructor or setItems, with null replaced by an empty list,
 * and setItems asks the view to redraw. getView caches a row's text views in a ViewHolder stored
 * as the view tag, so recycled rows skip the id lookups.
 */
package com.dalrozo.vj.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.IncomeRecord;
import com.dalrozo.vj.utils.IdentityStringHelper;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class IncomeRecordAdapter extends BaseAdapter {

	/**
	 * Never null once the constructor or setItems has run; package-visible, so other classes in
	 * this package can reach it directly.
	 */
	List<IncomeRecord> items;
	private Context context;

	public IncomeRecordAdapter(Context context, ArrayList<IncomeRecord> items) {
		this.context = context;
		if (items == null) {
			this.items = new ArrayList<IncomeRecord>();
		} else
			this.items = items;
	}

	public void setItems(ArrayList<IncomeRecord> items) {
		if (items == null) {
			this.items = new ArrayList<IncomeRecord>();
		} else
			this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order and shift when setItems swaps
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			// Layout and view ids are resolved by name through ResourceUtil at runtime, and the
			// row is inflated without a parent.
			view =  LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "vj_item_income_record"), null);
			holder = new ViewHolder();
			holder.titleView = (TextView) view.findViewById(ResourceUtil.getViewId(context, "title"));
			holder.dateView = (TextView) view.findViewById(ResourceUtil.getViewId(context, "time1"));
			holder.timeView = (TextView) view.findViewById(ResourceUtil.getViewId(context, "time2"));
			holder.revView = (TextView) view.findViewById(ResourceUtil.getViewId(context, "rev"));
			view.setTag(holder);
		} else{
			holder = (ViewHolder) view.getTag();
		}
		
		final IncomeRecord item = items.get(position);
		// time needs at least 11 characters: for a value shaped like 'YYYY-MM-DD hh:mm:ss',
		// indexes 0 to 9 fill the date view, index 10 is skipped and everything from index 11
		// fills the time view.
		holder.dateView.setText(item.getTime().substring(0, 10));
		holder.timeView.setText(item.getTime().substring(11,item.getTime().length()));
		holder.revView.setText("+"+IdentityStringHelper.passThrough(item.getRev()+""));
		holder.titleView.setText(item.getTitle());
		return view;
	}

	static class ViewHolder {
		public TextView titleView;
		public TextView dateView;
		public TextView timeView;
		public TextView revView;
	}
}
