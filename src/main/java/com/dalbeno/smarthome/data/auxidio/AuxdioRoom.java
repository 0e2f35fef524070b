/*
 * Parses a room reply into an AuxdioRoom: getAuxdioRoom reads a one-byte length at index 2, then
 * eight single bytes at indices 3 to 10, so dst must hold at least 11 bytes.
 */
package com.dalbeno.smarthome.data.auxidio;

import android.util.Log;

public class AuxdioRoom {
	private static String LOG_TAG = "AuxdioRoom";
	public byte terminalID;
	public byte roomID;	
	public byte propertyID;	
	public byte errorReturn;	
	public byte roomNum;	
	public byte controlSourceID;	
	public byte sound;	
	public byte offon;
	
	public static AuxdioRoom getAuxdioRoom(byte[] dst) {
		AuxdioRoom room = new AuxdioRoom();
		Log.i(LOG_TAG," Command"+dst[0]);
		Log.i(LOG_TAG," size"+dst[2]);
		int i = 2;
		// Unlike AuxdioPro, the length here is one byte and the record carries a roomID after the
		// terminal ID; size is only logged.
		int size = dst[i++];
		Log.i(LOG_TAG," host.size"+size);
		room.terminalID = dst[i++];
		room.roomID = dst[i++];
		room.propertyID = dst[i++];
		room.errorReturn = dst[i++];
		room.roomNum = dst[i++];
		room.controlSourceID = dst[i++];
		room.sound = dst[i++];
		room.offon = dst[i++];

		Log.i(LOG_TAG," host.errorReturn"+room.errorReturn);
		Log.i(LOG_TAG," host.terminalID"+room.terminalID);
		Log.i(LOG_TAG," host.roomID"+room.roomID);
		Log.i(LOG_TAG," host.roomNum"+room.roomNum);
		Log.i(LOG_TAG," host.controlSourceID"+room.controlSourceID);
		Log.i(LOG_TAG," host.sound"+room.sound);
		Log.i(LOG_TAG," offon"+room.offon);

		return room;
		
	}
	
}
