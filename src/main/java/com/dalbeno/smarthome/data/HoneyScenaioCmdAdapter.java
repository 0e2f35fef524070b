/*
 * Lists a scene's commands by ha_cmdname in spinner rows, using NameAdapter for counting and row
 * reuse.
 */
package com.dalbeno.smarthome.data;

import android.content.Context;

import com.dalbeno.smarthome.adapter.NameAdapter;

import java.util.List;

/**
 * The commands of a custom scene.
 */
public class HoneyScenaioCmdAdapter extends NameAdapter<HoneyScenaioCmd> {

	public HoneyScenaioCmdAdapter(Context context, List<HoneyScenaioCmd> items) {
		super(context, items);
	}

	@Override
	protected String getName(HoneyScenaioCmd item) {
		return item.ha_cmdname;
	}
}
