/*
 * Base for the name lists: it holds one list, counts a null list as empty, and fills one TextView
 * per row with the text from the subclass's getName. The two-argument constructor uses the
 * spinner_item row layout.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbeno.smarthome.R;

import java.util.List;

/**
 * Shows one text row per item; the subclasses give the text. The item ID is the position.
 */
public abstract class NameAdapter<T> extends BaseAdapter {

	/**
	 * The reference is stored and not copied, so changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<T> items; // 数据
	private LayoutInflater mInflater;
	private int mLayout;

	protected NameAdapter(Context context, List<T> items, int layout) {
		this.items = items;
		this.mInflater = LayoutInflater.from(context);
		this.mLayout = layout;
	}

	protected NameAdapter(Context context, List<T> items) {
		this(context, items, R.layout.spinner_item);
	}

	/** 行上显示的名称 */
	protected abstract String getName(T item);

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// There is no bounds check, so a position outside the list throws
		// IndexOutOfBoundsException.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of the row layout must be a TextView. A recycled convertView is reused as it
		// is, and only its text is reset.
		TextView tv = (TextView) (convertView != null ? convertView : mInflater.inflate(mLayout, parent, false));
		tv.setText(getName(items.get(position)));
		return tv;
	}
}
