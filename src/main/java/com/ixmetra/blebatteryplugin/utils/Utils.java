/*
 * Lazily creates one shared instance, and formats the current date and time as text.
 */
package com.ixmetra.blebatteryplugin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	private volatile static Utils instance;

	private Utils() {
	}

	public static Utils getInstance() {
		if (instance == null) {
			synchronized (Utils.class) {
				// Checked again under the lock, so threads that race past the first check still
				// build only one instance.
				if (instance == null) {
					instance = new Utils();
				}
			}
		}
		return instance;
	}

	/** 当前日期和时间，例如 2015-06-01 08:30:00 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
