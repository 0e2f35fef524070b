/*
 * Callback interface through which a boolean result is passed back.
 */
package com.dalbeno.smarthome.data;

public interface HoneyLoginHandler {
	public void onReturnData(boolean msg);
}
