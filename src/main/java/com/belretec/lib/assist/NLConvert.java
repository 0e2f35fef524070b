/*
 * Packs and unpacks unsigned big-endian integers for the gateway packets, masking each byte with
 * 0xff so the sign bit never spreads into the result.
 */
package com.belretec.lib.assist;

/**
 * Byte conversions of the gateway packets, big-endian.
 */
public class NLConvert {

	public static byte intToByte1(int i) {
		return (byte) (i & 0xff);
	}

	/** 无符号 */
	public static int byte1ToInt(byte b) {
		return b & 0xff;
	}

	public static int byte2ToInt(byte[] b) {
		// E.g. {0x01, 0xFF} gives (1 << 8) | 255 = 511.
		return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
	}

	public static int byte4ToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}
}
