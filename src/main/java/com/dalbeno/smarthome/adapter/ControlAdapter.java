/*
 * Shows control modules as rows with an icon, a name and a description taken from a ControlBean.
 * getView reuses rows through a ViewHolder kept in the view's tag. It styles each row by the
 * bean's checked flag: checked rows get the checked background and the selected name and
 * description colours read once in the constructor, and unchecked rows get the other background
 * and white text. The beans' checked state is read on each bind, so restyling after a change needs
 * notifyDataSetChanged.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.beans.ControlBean;

import java.util.ArrayList;

public class ControlAdapter extends BaseAdapter {
    
    private LayoutInflater mInflater;
    private ArrayList<ControlBean> controls; // 控制模块列表
    private int nameColor;
    private int descColor;
    
    public ControlAdapter(Context context, ArrayList<ControlBean> items) {
        this.controls = items;
        mInflater = LayoutInflater.from(context);
        
        Resources resources = context.getResources();
        // Resolved once here so getView does not look up the colours for every row.
        nameColor = resources.getColor(R.color.control_name_sel);
        descColor = resources.getColor(R.color.control_desc_sel);
        
    }
    
    @Override
    public int getCount() {
        return controls  != null && !controls.isEmpty() ? controls.size() : 0;
    }

    @Override
    public ControlBean getItem(int position) {
        return controls  != null && !controls.isEmpty() ? controls.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows take them
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item, null);
            holder.img = (ImageView)convertView.findViewById(R.id.img);
            holder.tvName = (TextView)convertView.findViewById(R.id.tv1);
            holder.tvDesc = (TextView)convertView.findViewById(R.id.tv2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ControlBean bean = controls.get(position);
        
        int rid = bean.getImg();
        holder.img.setImageResource(rid);
        String name = bean.getName();
        String desc = bean.getDesc();
        holder.tvName.setText(name);
        holder.tvDesc.setText(desc);
        
        boolean isChecked = bean.isChecked();
        // Both branches set the background and both text colours, so a recycled row never keeps
        // the previous item's styling.
        if (isChecked) {
            convertView.setBackgroundResource(R.drawable.left_control_checked);
            holder.tvName.setTextColor(nameColor);
            holder.tvDesc.setTextColor(descColor);
        } else {
            convertView.setBackgroundResource(R.drawable.left_control_unchecked);
            holder.tvName.setTextColor(Color.WHITE);
            holder.tvDesc.setTextColor(Color.WHITE);
        }
        
        return convertView;
    }

    
    
    /**
     * Caches the three child views of one row so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private ImageView img;
        private TextView tvName;
        private TextView tvDesc;
        
    }

}
