/*
 * Callback receiving reply bytes, or null when a request failed.
 */
package com.dalbeno.smarthome.data.backadio;

public interface BsHandler {
	
	void onBsReturnData(byte[] result);
}
