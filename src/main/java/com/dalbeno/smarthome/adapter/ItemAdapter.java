/*
 * Lists HoneyWidget names in popupwindow_item rows, and relies on NameAdapter for counting, IDs
 * and row reuse.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.ArrayList;

/**
 * The area or device names of the popup lists.
 */
public class ItemAdapter extends NameAdapter<HoneyWidget> {

	public ItemAdapter(Context context, ArrayList<HoneyWidget> items) {
		super(context, items, R.layout.popupwindow_item);
	}

	@Override
	protected String getName(HoneyWidget item) {
		return item.getName();
	}
}
