/*
 * Wraps one broadcast receiver for screen events. requestScreenStateUpdate stores the listener and
 * registers for screen on, screen off and user present, and stopScreenStateUpdate unregisters it.
 * The calls must pair up: a stop without an earlier request, or two stops in a row, makes
 * unregisterReceiver throw IllegalArgumentException.
 */
package com.dalbeno.smarthome.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener when the screen turns on (or is unlocked) and off.
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenBroadcastReceiver mReceiver;
	private ScreenStateListener mListener;

	public ScreenObserver(Context context) {
		mContext = context;
		mReceiver = new ScreenBroadcastReceiver();
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Unlocking also counts as on, so the listener can get onScreenOn twice, once when the
			// screen lights and again when the user unlocks.
			if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mListener.onScreenOff();
			}
		}
	}

	/** 开始监听屏幕状态 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// Set before registering, so the receiver never meets a null listener.
		mListener = listener;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mReceiver, filter);
	}

	/** 停止监听屏幕状态 */
	public void stopScreenStateUpdate() {
		mContext.unregisterReceiver(mReceiver);
	}
}
