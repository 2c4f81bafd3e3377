/*
 * Holds the context set by init and opens the private "jplugin_prefs" file from it on each call;
 * getPrefs stays null until init, and ChargeTimeUtil and AuthTipsHelper read through it.
 */
package com.renlatro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's saved settings: the time the last charge activity closed, and whether the auth
 * tips were shown. Reads before init give the defaults.
 */
public final class PrefsUtil {
	static final String PREFS_NAME = "jplugin_prefs";
	static final String KEY_CHARGE_TIME = "charge_time";
	private static Context context;

	private PrefsUtil() {
	}

	public static void init(Context ctx) {
		if (ctx != null) {
			// Keeping the application context means this static field does not hold an Activity
			// alive.
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		}
	}

	static SharedPreferences getPrefs() {
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveTime(long time) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			// commit writes synchronously, so the time is on disk before saveTime returns.
			prefs.edit().putLong(KEY_CHARGE_TIME, time).commit();
		}
	}
}
