package com.dalbeno.smarthome.aite;

import android.content.Intent;

/**
 * Receives the Aite gateway's device updates on the UI thread.
 */
public interface AiteHandler {
	void onAiteReturnData(Intent intent);
}
