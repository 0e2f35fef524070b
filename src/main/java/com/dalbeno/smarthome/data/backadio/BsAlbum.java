package com.dalbeno.smarthome.data.backadio;

import java.util.HashMap;

public class BsAlbum {
	public String name;
	public int line;

	public static HashMap<String, BsAlbum> albumlist = new HashMap<String, BsAlbum>();

	/**
	 * Keyed by name; a later album with the same name replaces the earlier one.
	 */
	public static void putAlbum(BsAlbum album) {
		albumlist.put(album.name, album);
	}
}
