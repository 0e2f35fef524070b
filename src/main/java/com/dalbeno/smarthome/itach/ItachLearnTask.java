/*
 * A timer task that sends the get_IRL command through the given Itachlib each time it runs, first
 * posting message 1, which the handler only logs.
 */
package com.dalbeno.smarthome.itach;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.TimerTask;

public class ItachLearnTask extends TimerTask {
	Itachlib itachlib;
	public ItachLearnTask(Itachlib itachlib) {
		this.itachlib=itachlib;
	}
	public void run() {
		mHandler.sendEmptyMessage(1);
		itachlib.GC_SendToItach("get_IRL\r");
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.v("##################","#############");
				break;
			default:
				break;
			}
		}
	};
}
