/*
 * Sends plug-in messages to the Android debug log, under a fixed tag or under a tag the caller
 * gives.
 */
package com.renlatro.util;

import android.util.Log;

/**
 * The plug-in's one logger: every message goes to the Android log under a tag.
 */
public final class LogUtil {
	private static final String TAG = "JPlugin";

	private LogUtil() {
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" rather than passing null to the
		// log.
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * Logs the message with the method that called trace.
	 */
	public static void trace(String msg) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// Element 0 of the fresh stack is trace itself, so element 1 is its caller.
		String where = stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() : "";
		log(TAG, where + " " + msg);
	}
}
