/*
 * Adapter that shows ShareConfig labels as tabs, where each item's own enabled flag picks the blue
 * highlighted style with white text or the gray bar style with gray text. Rows are inflated once
 * and reused through a FlagTabHolder stored in the view's tag.
 */
package com.dalrozo.vj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.ShareConfig;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;

public class FlagTabAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ShareConfig> items;

    public FlagTabAdapter(Context context, ArrayList<ShareConfig> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<ShareConfig>();
        }
    }

    /**
     * Keeps the caller's list itself and redraws all rows.
     */
    public void setItems(ArrayList<ShareConfig> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<ShareConfig>();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ShareConfig; callers must read items from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlagTabHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "vj_item_xingxu"), null);
            holder = new FlagTabHolder();
            holder.label = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv"));
            convertView.setTag(holder);
        } else {
            holder = (FlagTabHolder) convertView.getTag();
        }
        ShareConfig item = items.get(position);
        holder.label.setText(item.getLabel());
        // Both branches set background and text color, since a recycled row still carries the
        // style of the item it showed before.
        if (item.isEnabled()) {
            holder.label.setBackgroundResource(ResourceUtil.getDrawableId(context, "vj_task_blue_bg"));
            holder.label.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "vj_white")));
        } else {
            holder.label.setBackgroundResource(ResourceUtil.getDrawableId(context, "vj_content_bar_bg"));
            holder.label.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "vj_textgrayno")));
        }
        return convertView;
    }

    /**
     * Caches the label view so reused rows skip findViewById.
     */
    static class FlagTabHolder {
        public TextView label;
    }
}
