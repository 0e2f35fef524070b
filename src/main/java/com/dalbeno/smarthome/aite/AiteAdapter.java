/*
 * Lists the gateway devices by deviceNameStr in popupwindow_item rows, using NameAdapter for
 * counting and row reuse.
 */
package com.dalbeno.smarthome.aite;

import android.content.Context;

import com.belretec.lib.bean.NLDevice;
import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.NameAdapter;

import java.util.ArrayList;

/**
 * The device names of the Aite gateway's devices.
 */
public class AiteAdapter extends NameAdapter<NLDevice> {

	public AiteAdapter(Context context, ArrayList<NLDevice> items) {
		super(context, items, R.layout.popupwindow_item);
	}

	@Override
	protected String getName(NLDevice item) {
		return item.deviceNameStr;
	}
}
