/*
 * Shows IR command names in spinner rows.
 */
package com.dalbeno.smarthome.itach;

import android.content.Context;

import com.dalbeno.smarthome.adapter.NameAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Command names in the map's key order.
 */
public class ItachCommandAdapter extends NameAdapter<ItachCommand> {

	public ItachCommandAdapter(Context context, Map<String, ItachCommand> commands) {
		// Copies the map's values into a list once, so later changes to the map do not show. The
		// order is the map's iteration order, e.g. insertion order for a LinkedHashMap.
		super(context, new ArrayList<ItachCommand>(commands.values()));
	}

	@Override
	protected String getName(ItachCommand item) {
		return item.name;
	}
}
