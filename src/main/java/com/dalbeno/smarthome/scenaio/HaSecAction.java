/*
 * Single-method contract that acts on a message string and receives a HaHandler to pass along.
 */
package com.dalbeno.smarthome.scenaio;

import com.dalbeno.smarthome.db.HaHandler;

public interface HaSecAction {

	public void action(String userMsg,HaHandler callback);
	
	
}
