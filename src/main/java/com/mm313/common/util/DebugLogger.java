/*
 * Writes each message to the Android debug log under the tag DebugLogger; a null message is
 * printed as "null".
 */
package com.mm313.common.util;

import android.util.Log;

/**
 * Debug lines of the security report.
 */
public final class DebugLogger {

	public static void log(String msg) {
		Log.d("DebugLogger", String.valueOf(msg));
	}
}
