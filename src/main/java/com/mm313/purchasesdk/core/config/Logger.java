/*
 * Thin static wrappers over android.util.Log that pass every message through String.valueOf, so a
 * null message logs as the text "null". init needs no call before use.
 */
package com.mm313.purchasesdk.core.config;

import android.util.Log;

/**
 * The SDK's log, written to Android's Log.
 */
public final class Logger {

	/** Nothing to set up: Android's Log is always there. */
	public static void init() {
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg, Throwable t) {
		Log.d(tag, String.valueOf(msg), t);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	/** Level 0 is debug; other values are Android's Log priorities. */
	public static void log(int level, String tag, String msg) {
		// Levels outside Log.VERBOSE to Log.ASSERT, such as 0, fall back to Log.DEBUG; level 6
		// logs as an error.
		Log.println(level < Log.VERBOSE || level > Log.ASSERT ? Log.DEBUG : level, tag,
				String.valueOf(msg));
	}

	/**
	 * Logs at error level with the exception's stack trace, as error with a throwable does.
	 */
	public static void logException(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
