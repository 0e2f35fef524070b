/*
 * Lists custom scenes by ha_name in spinner rows and shows the caller's list directly.
 */
package com.dalbeno.smarthome.data;

import android.content.Context;

import com.dalbeno.smarthome.adapter.NameAdapter;

import java.util.List;

/**
 * Spinner of custom scene names.
 */
public class HoneyScenaioAdapter extends NameAdapter<HoneyScenaio> {

	public HoneyScenaioAdapter(Context context, List<HoneyScenaio> items) {
		super(context, items);
	}

	@Override
	protected String getName(HoneyScenaio item) {
		return item.ha_name;
	}
}
