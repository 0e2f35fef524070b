package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.dalbeno.smarthome.R;

// TODO(issue 5): the camera settings
public class ShiPinActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipin);
	}
}
