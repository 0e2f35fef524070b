/*
 * Callback interface through which a string result is passed back.
 */
package com.dalbeno.smarthome.data;

public interface HoneyHostHandler {
	public void onReturnData(String msg);
}
