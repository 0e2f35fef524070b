/*
 * Adapts a SkinBean list to a grid of ImageViews, each showing its thumbID. One shared click
 * listener serves every cell, so it tells the cells apart by their Integer position tag.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.beans.SkinBean;

import java.util.ArrayList;

/**
 * The skin grid: each item shows the skin's thumbnail and carries its position as an Integer tag.
 */
public class SkinAdapter extends BaseAdapter {
	private ArrayList<SkinBean> skins;
	private LayoutInflater mInflater;
	private View.OnClickListener mListener;

	public SkinAdapter(Context context, ArrayList<SkinBean> skins, View.OnClickListener listener) {
		this.skins = skins;
		this.mInflater = LayoutInflater.from(context);
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return skins != null ? skins.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return skins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of skin_item must be an ImageView. A recycled view is reused and gets a new
		// image, tag and listener.
		ImageView img = (ImageView) (convertView != null ? convertView
				: mInflater.inflate(R.layout.skin_item, parent, false));
		img.setImageResource(skins.get(position).thumbID);
		// Set on every bind, so a recycled view never keeps the tag of the position it showed
		// last.
		img.setTag(Integer.valueOf(position));
		img.setOnClickListener(mListener);
		return img;
	}
}
