/*
 * Turns widgets into buttons inflated from the layout id passed in, each with the shared click
 * listener attached. The button's id and text depend on the widget's kind, so the listener reads
 * whichever id fits that kind straight from the view.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
    
    private ArrayList<HoneyWidget> items = null;  // 数据
    private LayoutInflater mInflater; // 布局填充
    private View.OnClickListener mOnClickListener; // 单击监听
    private int mItemLayout;
    
    public GridViewAdapter(Context context, ArrayList<HoneyWidget> datas,
            View.OnClickListener listener, int itemLayoutId) {
        this.items = datas;
        this.mOnClickListener = listener;
        this.mInflater = LayoutInflater.from(context);
        this.mItemLayout = itemLayoutId;
    }
    
    
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && !items.isEmpty() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the widget id even for widgets whose button carries a scenario or mode id
        // instead.
        return items != null && !items.isEmpty() ? items.get(position).getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button temp = null;
        if (convertView == null) { // 按钮
            temp = (Button)mInflater.inflate(mItemLayout, null);
        } else {
            temp = (Button)convertView;
        }
        
        temp.setOnClickListener(mOnClickListener); // 单击监听
        HoneyWidget widget = items.get(position); 
        
        // Checked in order: scenario widgets use widget id and name, isFasescenario widgets use
        // scenario id and name, and all others use mode id and mode name; a widget for which both
        // flags are true takes the first branch.
        if(widget.isScenario()) {
        	temp.setId(widget.getId());
        	temp.setText(widget.getName());
        } else if (widget.isFasescenario()) {
        	temp.setId(widget.getScenario_id());
        	temp.setText(widget.getName());
        } else {
            temp.setId(widget.getMode_id());
            temp.setText(widget.getMode_name());
        }
        return temp;
    }

}
