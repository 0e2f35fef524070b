/*
 * Derives a device-specific id and a serial key from it, checks a stored authorization string
 * against that key, and reads and writes a boolean flag, all through the "config" preferences file
 * via DataStorageUtils.
 */
package com.dalbeno.smarthome.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalbeno.smarthome.data.HoneyHost;

import java.util.UUID;

public class SmartHomeUtils {

	public static String getUUID(Context mContext){
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice,tmSerial,androidId;
		// Each value is prefixed with "" so a null becomes the string "null" instead of throwing;
		// androidId's hash fills the high 64 bits, and the device id hash shifted left 32 combined
		// with the SIM serial hash fills the low 64 bits.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uuiqueId = deviceUuid.toString();
		return uuiqueId;
	}
	
	public static String formSerialKey(Context mContext){
		String uuiqueId = getUUID(mContext);
		// A fixed suffix is appended to the id and the result passed through HoneyHost.md5Encode
		// twice, so the key is the same on each call for a given device.
		String sn = uuiqueId + "linmeili";
		String serialKey = HoneyHost.md5Encode(HoneyHost.md5Encode(sn));
		return serialKey;
	}
	public static boolean checkAccredit(Context mContext){
		String accredit = DataStorageUtils.getString(mContext, "config", "accredit", "");
		String serialKey = formSerialKey(mContext);
		// True only when the stored "accredit" value is non-empty and ends with the current serial
		// key; an absent value reads as "" and fails, and any text before the key is ignored.
		return !accredit.equals("") && accredit.endsWith(serialKey) ? true : false;
	}
	public static boolean checkHasBM(Context mContext){
		// The "bmhas" flag reads as false until saveHasBm has stored a value.
		return DataStorageUtils.getBoolean(mContext, "config", "bmhas", false);
	}
	public static void saveHasBm(Context mContext,boolean hasbm){
		DataStorageUtils.saveBoolean(mContext, "config", "bmhas", hasbm);
	}
}
