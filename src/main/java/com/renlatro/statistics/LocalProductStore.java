package com.renlatro.statistics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The products the host charged with, saved on the device for the statistics.
 */
public final class LocalProductStore {

	private static final String PREFS_NAME = "jplugin_products";
	private static SharedPreferences prefs;

	private LocalProductStore() {
	}

	public static void init(Context context) {
		if (context != null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}
}
