package com.dalbeno.smarthome.data.backadio;

/**
 * Declares no fields or methods, so nothing reads or changes it.
 */
public class BsChannlProtocol {
	
	
	/**
	 * 该类没用了 不要管	请见BScache	
	 * */
}
