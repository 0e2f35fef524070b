/*
 * Turns scenario entries into buttons inflated from a layout chosen by the caller. Each button
 * gets view id ha_id, text ha_name and the shared click listener, so the listener can identify the
 * scenario by view id. The list is kept as passed, not copied.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalbeno.smarthome.data.HoneyScenaio;

import java.util.ArrayList;
import java.util.List;

public class SceGridViewAdapter extends BaseAdapter {
    
    private ArrayList<HoneyScenaio> items = null;  // 数据
    private LayoutInflater mInflater; // 布局填充
    private View.OnClickListener mOnClickListener; // 单击监听
    private int mItemLayout;
    
    public  SceGridViewAdapter(Context context, List<HoneyScenaio> datas,
            View.OnClickListener listener, int itemLayoutId) {
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.items = (ArrayList<HoneyScenaio>) datas;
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
        // ha_id serves as both the item id and the button's view id.
        return items != null && !items.isEmpty() ? items.get(position).ha_id : 0;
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
        HoneyScenaio sce = items.get(position); 
        
        // Id and text are reset on every bind, so recycled buttons never keep a previous
        // scenario's values.
        temp.setId(sce.ha_id);
        temp.setText(sce.ha_name);
        return temp;
    }

}
