/*
 * Callback that receives a state code (1, 2 or 3) and a data string.
 */
package com.dalbeno.smarthome.itach;

public interface ItachHandler {
	public static int itachconnect=1;
	public static int itachsend=2;
	public static int itachcatch=3;
	public void onItachReturnData(int state,String data);
}
