/*
 * Parses a host reply: getAuxdioHost moves one cursor from index 2 over single-byte fields, then
 * over the length-prefixed name and IP, and fieldLength keeps each of those reads inside the
 * array.
 */
package com.dalbeno.smarthome.data.auxidio;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class AuxdioHost {
	private static String LOG_TAG = "AuxdioHost";
	public byte terminalID;
	public byte hostBrand;
	public byte hostModel;
	public byte hostSupportRooms;
	public byte hostNameLength;
	public byte[] name;
	public String hostName;
	public byte hostIPLength;
	public byte[] iP;
	public String hostIp;

	public static AuxdioHost getAuxdioHost(byte[] dst) {
		AuxdioHost host = new AuxdioHost();
		int i = 2;
		// The size byte is only logged; bytes 3 to 7 are read unchecked, so dst needs at least 8
		// bytes.
		int size = dst[i++];
		Log.i(LOG_TAG," host.size"+size);
		host.terminalID = dst[i++];
		host.hostBrand = dst[i++];
		host.hostModel = dst[i++];
		host.hostSupportRooms = dst[i++];
		host.hostNameLength = dst[i++];
		host.name = new byte[fieldLength(host.hostNameLength, dst, i)];
		for (int j = 0; j < host.name.length; j++) {
			host.name[j] = dst[i++];
			Log.i(LOG_TAG,j+" host.name[i]"+host.name[j]);
		}
		try {
			host.hostName = new String(host.name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(LOG_TAG," host.hostName"+host.hostName);
		// If the reply ends right after the name, the IP length is 0 and hostIp is empty.
		host.hostIPLength = i < dst.length ? dst[i++] : 0;
		Log.i(LOG_TAG," host.hostIPLength"+host.hostIPLength);
		host.iP = new byte[fieldLength(host.hostIPLength, dst, i)];
		for (int j = 0; j < host.iP.length; j++) {
			host.iP[j] = dst[i++];
			Log.i(LOG_TAG,j+" host.iP[i]"+host.iP[j]);
		}
		host.hostIp = new String(host.iP);
		Log.i(LOG_TAG," host.hostIp"+host.hostIp);
		Log.i(LOG_TAG," in"+i);
		return host;
	}

	private static int fieldLength(byte length, byte[] dst, int offset) {
		// The length is read unsigned and clamped to what remains: 0xC8 means 200, but with 5
		// bytes left after offset only 5 are copied.
		int len = length & 0xFF;
		int available = Math.max(0, dst.length - offset);
		return Math.min(len, available);
	}
}
