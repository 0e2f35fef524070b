/*
 * Holds one track's fields. The static musiclist indexes tracks by name, and putBsMusic replaces
 * any earlier track with the same name.
 */
package com.dalbeno.smarthome.data.backadio;

import java.util.HashMap;

public class BsMusic {
	public String name;
	public int fmt;
	public int playmin;
	public int playsec;
	
	public int min;
	public int sec;
	public int line;
		
	public byte khz;
	public byte bps;

	public static HashMap<String, BsMusic> musiclist=new HashMap<String,BsMusic>();
	public static void putBsMusic(BsMusic music) {
		musiclist.put(music.name,music);
	}

}
