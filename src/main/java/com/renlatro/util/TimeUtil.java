/*
 * Formats the current time for logs and reports.
 */
package com.renlatro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {
	private TimeUtil() {
	}

	/**
	 * The time now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String now() {
		// Uses the device's default time zone and a 24-hour clock.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
