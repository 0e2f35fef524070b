/*
 * Static helpers that read and write single values, or parallel arrays of strings, in a named
 * SharedPreferences file opened in private mode, looking the file up again on every call. Each
 * save goes through an Editor and commit, so it writes synchronously and returns commit's success
 * flag.
 */
package com.dalbeno.smarthome.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStorageUtils {

	/**
	 * Key names meant to be passed as FieldName to the methods below; the methods themselves do
	 * not refer to these constants and accept any key.
	 */
	public static final String FIELD_SHIPIN_IP = "ip";
	public static final String FIELD_SHIPIN_PORT = "port";
	public static final String FIELD_SHIPIN_USERNAME = "username";
	public static final String FIELD_SHIPIN_PASSWORD = "password";
	public static final String FIELD_SHEZHI_SHIPINJIANKONG = "hasMonitor";
	public static final String FIELD_BUFANG_PASSWORD = "bufangPwd";
	
	public DataStorageUtils() {

	}

	/**
	 * Stores one string under FieldName in the file named Filename and returns true only if commit
	 * wrote it out.
	 */
	public static boolean saveString(Context mContext, String Filename,
			String FieldName, String Value) {
		SharedPreferences config = mContext.getSharedPreferences(Filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putString(FieldName, Value);
		boolean result = editor.commit();
		return result;
	}

	public static boolean saveInt(Context mContext, String Filename,
			String FieldName, int Value) {
		SharedPreferences config = mContext.getSharedPreferences(Filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putInt(FieldName, Value);
		boolean result = editor.commit();
		return result;
	}

	/**
	 * Puts FieldNames[i] with Values[i] for each index into one editor and commits once, so the
	 * pairs are written together. Nothing is written and false is returned when either array is
	 * null or empty or their lengths differ, for example two names with three values.
	 */
	public static boolean saveStrings(Context mContext, String Filename,
			String[] FieldNames, String[] Values) {
		boolean result = false;
		int fsize = 0;
		int vsize = 0;
		if(FieldNames != null) {
			fsize = FieldNames.length;
		}
		if(Values != null) {
			vsize = Values.length;
		}
		if(fsize != 0 && vsize != 0 && fsize == vsize) {
			SharedPreferences config = mContext.getSharedPreferences(Filename,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = config.edit();
			for(int i = 0; i < vsize; i++) {
				editor.putString(FieldNames[i],Values[i]);
			}
			result = editor.commit();
		}
		return result;
	}
	
	public static boolean saveBoolean(Context mContext, String Filename,
			String FieldName, boolean Value) {
		SharedPreferences config = mContext.getSharedPreferences(Filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putBoolean(FieldName, Value);
		boolean result = editor.commit();
		return result;
	}

	/**
	 * Returns the stored boolean, or default_value when the key is absent; a value of another type
	 * stored under the same key makes SharedPreferences throw ClassCastException.
	 */
	public static boolean getBoolean(Context mContext, String Filename,
			String FieldName, boolean default_value) {
		SharedPreferences config = mContext.getSharedPreferences(Filename,
				Context.MODE_PRIVATE);
		boolean result = config.getBoolean(FieldName, default_value);
		return result;
	}

	/**
	 * Returns the stored string, or default_value when the key is absent.
	 */
	public static String getString(Context mContext, String Filename,
			String FieldName, String default_value) {
		SharedPreferences config = mContext.getSharedPreferences(Filename,
				Context.MODE_PRIVATE);
		String result = config.getString(FieldName, default_value);
		return result;
	}

	/**
	 * Looks up each name in order and returns an array of the same length, using the single
	 * default_value for every missing key. FieldNames must not be null, since its length is read
	 * directly.
	 */
	public static String[] getStrings(Context mContext, String Filename,
			String[] FieldNames, String default_value) {
		SharedPreferences config = mContext.getSharedPreferences(Filename,
				Context.MODE_PRIVATE);
		int size = FieldNames.length;
		String[] results = new String[size];
		for(int i = 0; i < size; i++) {
			results[i] = config.getString(FieldNames[i], default_value);
		}
		return results;
	}
}
