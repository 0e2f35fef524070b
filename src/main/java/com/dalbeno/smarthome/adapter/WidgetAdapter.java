/*
 * Lists HoneyWidget names in spinner rows.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;

import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.ArrayList;

/**
 * Spinner of widget names (OtherActivity's device spinners, ItachActivity's IR device spinner).
 */
public class WidgetAdapter extends NameAdapter<HoneyWidget> {

	public WidgetAdapter(Context context, ArrayList<HoneyWidget> items) {
		super(context, items);
	}

	/**
	 * 列表为空时返回null：OtherActivity用getItemAtPosition(0)取第一个设备，没有设备时据此清空输入框。
	 */
	@Override
	public HoneyWidget getItem(int position) {
		// E.g. with 3 items, getItem(3) or getItem(-1) gives null instead of throwing.
		return position >= 0 && position < getCount() ? super.getItem(position) : null;
	}

	@Override
	protected String getName(HoneyWidget item) {
		return item.getName();
	}
}
