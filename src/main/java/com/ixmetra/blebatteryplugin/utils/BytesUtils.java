/*
 * Parses hex with the first two byte pairs swapped, so "3412" becomes 0x1234 = 4660.
 */
package com.ixmetra.blebatteryplugin.utils;

public class BytesUtils {
	public static int hexConversion(String data) {

		if (data.length() > 3) {
			data = data.substring(2, 4) + data.substring(0, 2);
		}
		return Integer.parseInt(data, 16);
	}

}
