/*
 * Callback for text received from a device connection, given with the sender's address.
 */
package com.dalbeno.smarthome.itach.core;

public interface GHandler {

	void onGReturnData(String hostip, String receiveStr);

}
