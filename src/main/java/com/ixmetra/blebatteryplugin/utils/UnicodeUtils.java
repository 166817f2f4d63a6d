/*
 * Turns a hex string of little-endian 16-bit code units into text. string4Unicode swaps the byte
 * pairs in each 4-digit group and writes the group as a backslash-u escape, and loadConvert
 * decodes those escapes into chars. getChineseCharacters chains the two. For null input or input
 * shorter than 4 characters, it instead returns a string resource read through the Activity that
 * the constructor stores in a static field, so an instance must be built before such input
 * arrives.
 */
package com.ixmetra.blebatteryplugin.utils;

import android.app.Activity;

import com.ixmetra.blebatteryplugin.R;

import java.io.UnsupportedEncodingException;

public class UnicodeUtils {
	private static Activity mContext = null;

	public static void main(String[] args) {
		String unicodeBytes1 = "f16d";
		String unicodeBytes2 = "f16d3357";
		String unicodeBytes3 = "f16d3357025e";
		String unicodeBytes4 = "f16d3357025eea8f";
		String unicodeBytes5 = "f16d3357025eea8fd46bd1793575505bd1798062096750966c51f853";
		System.out.println(getChineseCharacters(unicodeBytes1));
		System.out.println(getChineseCharacters(unicodeBytes2));
		System.out.println(getChineseCharacters(unicodeBytes3));
		System.out.println(getChineseCharacters(unicodeBytes4));
		System.out.println(getChineseCharacters(unicodeBytes5));
	}

	public UnicodeUtils(Activity context) {
		mContext = context;
	}

	public static String getChineseCharacters(String string) {
		String str_chinese;
		if (string != null && string.length() > 3) {
			String str_utf = string4Unicode(string);
			str_chinese = loadConvert(str_utf.toCharArray(), 0, str_utf.length());
		} else {
			str_chinese = mContext.getResources().getString(R.string.nei_rong_zhuan_huan_cuo_wu);
		}
		return str_chinese;
	}

	public static String string4Unicode(String string) {
		if (string.length() > 3) {
			StringBuffer unicode = new StringBuffer();
			// The number of whole 4-character groups. For example, length 10 gives 2 groups, and
			// the last 2 characters are dropped.
			int bit = string.length() / 4;
			for (int i = 0; i < bit; i++) {
				String data = string.substring(0, 4);
				if (string.length() > 4) {
					string = string.substring(4, string.length());
				} else {
					string = string.substring(0, string.length());
				}
				// For the group "3412" this appends a backslash followed by u1234.
				unicode.append("\\u" + data.substring(2, 4) + data.substring(0, 2));
			}
			try {
				string = new String(unicode.toString().getBytes(), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return string;
	}

	public static String loadConvert(char[] in, int off, int len) {
		// The output never outgrows the input, since each input char yields at most one output
		// char. The buffer is 2 chars, or len * 2 when len is larger, with an int overflow clamped
		// to Integer.MAX_VALUE.
		char[] convtBuf = new char[2];
		if (convtBuf.length < len) {
			int newLen = len * 2;
			if (newLen < 0) {
				newLen = Integer.MAX_VALUE;
			}
			convtBuf = new char[newLen];
		}
		char aChar;
		char[] out = convtBuf;
		int outLen = 0;
		int end = off + len;
		while (off < end) {
			aChar = in[off++];
			if (aChar == '\\') {
				aChar = in[off++];
				if (aChar == 'u') {
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = in[off++];
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							// Each hex digit shifts value left 4 bits. For the escape digits 004A
							// the value goes 0, 0, 4, then (4 << 4) + 10 = 74.
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
					}
					out[outLen++] = (char) value;
				} else {
					// For a backslash before another letter, t, r, n and f become control
					// characters and any other character is kept as is, with the backslash
					// dropped. Input that ends inside an escape reads past the end and throws
					// ArrayIndexOutOfBoundsException.
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					out[outLen++] = aChar;
				}
			} else {
				out[outLen++] = aChar;
			}
		}
		return new String(out, 0, outLen);
	}

}
