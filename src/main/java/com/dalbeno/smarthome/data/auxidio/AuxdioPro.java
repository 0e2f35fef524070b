/*
 * Parses a room status reply into an AuxdioPro: getDM836RoomStatus reads a two-byte length at
 * indices 2 and 3, then seven single bytes at indices 4 to 10, so dst must hold at least 11 bytes.
 * Fields it does not read keep their default values.
 */
package com.dalbeno.smarthome.data.auxidio;

import android.util.Log;

public class AuxdioPro {
	private static String LOG_TAG = "AuxdioPro";
	public byte terminalID;	
	public byte propertyID;	 
	public byte roomNum;
	public byte roomStatus[];
	public byte offon;
	
	public byte errorReturn;
	public byte controlSourceID;
	public byte volume;	 
	public byte sound;	 
	public byte switchStatus;
	public byte band;
	public byte programName[];		
	public byte programSource;
	//播放模式，1：单曲，2：单曲循环，3：顺序播放，4：循环播放，5：随机播放
	public byte playMode;
	 //均衡，0：正常，1：流行音乐，2：柔和，3：古典音乐，4：爵士乐，5：硬摇滚
	public byte eq;				
	public byte muteStatus; 
	public byte playStatus;
	public byte palaytime[];
	public byte roomName[];
	
	public static AuxdioPro getDM836RoomStatus(byte[] dst) {
		AuxdioPro controlSource = new AuxdioPro();
		Log.i(LOG_TAG," Command"+dst[0]);
		Log.i(LOG_TAG," s1 "+dst[2]);
		Log.i(LOG_TAG," s2 "+dst[3]);
		int i = 2;

		int size;

		// 长度：低字节在前
		byte size1 = dst[i++];
		byte size2 = dst[i++];
		// Low byte first: bytes 0x0A then 0x01 give 1 * 256 + 10 = 266; the result is only logged.
		size = size2 * 256 + size1;
		Log.i(LOG_TAG," host.size"+size);
		// The read order here (terminal, property, error, room, source, sound, switch) is the wire
		// order and differs from the field declarations.
		controlSource.terminalID = dst[i++];
		controlSource.propertyID = dst[i++];
		controlSource.errorReturn = dst[i++];
		controlSource.roomNum = dst[i++];
		controlSource.controlSourceID = dst[i++];
		controlSource.sound = dst[i++];
		controlSource.offon = dst[i++];

		Log.i(LOG_TAG," host.errorReturn"+controlSource.errorReturn);
		Log.i(LOG_TAG," host.terminalID"+controlSource.terminalID);
		Log.i(LOG_TAG," host.propertyID"+controlSource.propertyID);
		Log.i(LOG_TAG," host.roomNum"+controlSource.roomNum);
		Log.i(LOG_TAG," host.controlSourceID"+controlSource.controlSourceID);
		Log.i(LOG_TAG," host.sound"+controlSource.sound);
		Log.i(LOG_TAG," offon"+controlSource.offon);

		return controlSource;
		
	}
	
}
