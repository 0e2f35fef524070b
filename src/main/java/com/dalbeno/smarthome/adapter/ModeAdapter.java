/*
 * Shows each HoneyWidget's mode name, not its name, in NameAdapter's default spinner row.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;

import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.ArrayList;

/**
 * Spinner of a device's mode names.
 */
public class ModeAdapter extends NameAdapter<HoneyWidget> {

	public ModeAdapter(Context context, ArrayList<HoneyWidget> items) {
		super(context, items);
	}

	@Override
	protected String getName(HoneyWidget item) {
		return item.getMode_name();
	}
}
