/*
 * Lists IR files by name in spinner rows and holds the caller's list as it is.
 */
package com.dalbeno.smarthome.itach;

import android.content.Context;

import com.dalbeno.smarthome.adapter.NameAdapter;

import java.util.List;

/**
 * Spinner of IR file names.
 */
public class ItachDeviceAdapter extends NameAdapter<ItachDevice> {

	public ItachDeviceAdapter(Context context, List<ItachDevice> items) {
		super(context, items);
	}

	@Override
	protected String getName(ItachDevice item) {
		return item.name;
	}
}
