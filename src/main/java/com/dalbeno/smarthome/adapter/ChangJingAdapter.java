/*
 * Turns a list of widgets into buttons inflated from changjing_item. Each button's view id is set
 * to the widget id and its text to the widget name, and the shared click listener is attached, so
 * the listener can tell items apart by view id. The list is kept by reference, so later changes to
 * it show after notifyDataSetChanged.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.ArrayList;

public class ChangJingAdapter extends BaseAdapter {
    
    private ArrayList<HoneyWidget> items = null;  // 数据
    private LayoutInflater mInflater; // 布局填充
    private View.OnClickListener mOnClickListener; // 单击监听
    
    public ChangJingAdapter(Context context, ArrayList<HoneyWidget> datas, View.OnClickListener listener) {
        this.items = datas;
        this.mOnClickListener = listener;
        this.mInflater = LayoutInflater.from(context);
    }
    
    
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null only for a null or empty list; an out-of-range position still throws.
        return items != null && !items.isEmpty() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return items != null && !items.isEmpty() ? items.get(position).getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button temp = null;
        if (convertView == null) { // 按钮
            temp = (Button)mInflater.inflate(R.layout.changjing_item, null);
        } else {
            temp = (Button)convertView;
        }
        
        temp.setOnClickListener(mOnClickListener); // 单击监听
        HoneyWidget widget = items.get(position); 
        // The view id is overwritten on every bind, so a recycled button always carries the id of
        // the widget it now shows.
        temp.setId(widget.getId());
        temp.setText(widget.getName());
        return temp;
    }

}
