package com.dalbeno.smarthome.adapter;

import android.content.Context;

import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.ArrayList;

/**
 * Spinner of widget names.
 */
public class WidgetAdapter extends NameAdapter<HoneyWidget> {

	public WidgetAdapter(Context context, ArrayList<HoneyWidget> items) {
		super(context, items);
	}

	@Override
	protected String getName(HoneyWidget item) {
		return item.getName();
	}
}
