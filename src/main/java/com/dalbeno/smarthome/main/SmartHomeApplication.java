/*
 * Application subclass holding a public networkState flag that starts as false.
 */
package com.dalbeno.smarthome.main;

import android.app.Application;

public class SmartHomeApplication extends Application {
	public boolean networkState=false;
	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	
	
}
