package com.ixmetra.blebatteryplugin.utils;

/**
 * Conversions of the pack's hex text: two hex digits per byte.
 */
public class ConversionRssiUtils {

	/** "f50102" gives {(byte)0xf5, 0x01, 0x02}. */
	public static byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	/** Each byte is one character code, so "4b3130" gives "K10". */
	public static String byteToString16(String src) {
		StringBuffer text = new StringBuffer();
		for (byte b : HexString2Bytes(src)) {
			text.append((char) (b & 0xFF));
		}
		return text.toString();
	}

	/** The 4-character RSSI field, low byte first: "4a00" gives 74, which callers negate to -74 dBm. */
	public static int getRssi(String rssi) {
		return BytesUtils.hexConversion(rssi);
	}
}
