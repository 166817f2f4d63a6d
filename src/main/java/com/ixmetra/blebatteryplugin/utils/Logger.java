/*
 * Gates every android.util.Log call behind the static isPrint flag, which starts false, so nothing
 * is logged until setPrint(true).
 */
package com.ixmetra.blebatteryplugin.utils;

import android.util.Log;

public class Logger {
	public static boolean isPrint = false;

	public static boolean isPrint() {
		return isPrint;
	}

	public static void setPrint(boolean isPrint) {
		Logger.isPrint = isPrint;
	}

	/**
	 * o.toString() runs only when printing is on, so a null o throws only then.
	 */
	public static void d(String str, Object o) {
		if (isPrint)
			Log.d(str, o.toString());
	}

	public static void e(String str, Object o) {
		if (isPrint)
			Log.e(str, o.toString());
	}

	public static void w(String str, Object o) {
		if (isPrint)
			Log.w(str, o.toString());
	}

	public static void i(String str, Object o) {
		if (isPrint)
			Log.i(str, o.toString());
	}

	public static void v(String str, Object o) {
		if (isPrint)
			Log.v(str, o.toString());
	}

}
