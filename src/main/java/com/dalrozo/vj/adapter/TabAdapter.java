/*
 * Adapter that shows ProductInfo titles as tabs with a single selected position: the selected row
 * gets the blue style with white text and every other row the gray style. Unlike FlagTabAdapter,
 * the highlight comes from the adapter's own selected field rather than from the items.
 */
package com.dalrozo.vj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.ProductInfo;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;

public class TabAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts at 0, so the first tab is highlighted until setSelected is called; a value outside
     * the list highlights no row.
     */
    private int selected;
    private ArrayList<ProductInfo> items;
    
    /**
     * A null list is replaced by an empty one so getCount returns 0.
     */
    public TabAdapter(Context context, ArrayList<ProductInfo> items) {
        this.context = context;
        if (items != null) {
            this.items= items;
        } else {
            this.items = new ArrayList<ProductInfo>();
        }
    }
    
    /**
     * Redraws every row so the previously selected tab loses its highlight.
     */
    public void setSelected(int position) {
        this.selected = position;    
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ProductInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "vj_item_xingxu"), null);
            holder = new TabHolder();
            holder.label = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv"));
            convertView.setTag(holder);
        } else {
            holder = (TabHolder) convertView.getTag();  
        }
        holder.label.setText(items.get(position).getTitle());
        // Both branches restyle the label, since recycled rows keep the previous row's style.
        if (selected == position) {
            holder.label.setBackgroundResource(ResourceUtil.getDrawableId(context, "vj_task_blue_bg"));
            holder.label.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "vj_white")));
        } else {
            holder.label.setBackgroundResource(ResourceUtil.getDrawableId(context, "vj_content_bar_bg"));
            holder.label.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "vj_textgrayno")));
        }
        return convertView;
    }
    
    static class TabHolder {
        public TextView label;
    }
}
