/*
 * Callback taking a host address and the text returned from it.
 */
package com.dalbeno.smarthome.itach.core;

public interface GlobalHandler {

	void onGlobalReturnData(String hostip, String receiveStr);

}
