/*
 * Callback for each multicast datagram, given the sender's address and its decoded text.
 */
package com.dalbeno.smarthome.itach.core;

public interface GMulticastHandler {
	public abstract void onGMulticastReturnData(String hostip, String receiveStr);
}
