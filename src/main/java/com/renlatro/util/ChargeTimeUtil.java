/*
 * Gives the charge flow the last charge time that PrefsUtil.saveTime stored and the fixed spacing
 * between charges, for callers to compare.
 */
package com.renlatro.util;

import android.content.SharedPreferences;

/**
 * The least time between two charges, counted from the time PrefsUtil.saveTime saved.
 */
public final class ChargeTimeUtil {
	/** Milliseconds. */
	private static final long CHARGE_INTERVAL = 3000L;

	private ChargeTimeUtil() {
	}

	public static long getLastChargeTime() {
		SharedPreferences prefs = PrefsUtil.getPrefs();
		// Zero both before PrefsUtil.init and when no time was ever saved.
		return prefs == null ? 0L : prefs.getLong(PrefsUtil.KEY_CHARGE_TIME, 0L);
	}

	public static long getChargeInterval() {
		return CHARGE_INTERVAL;
	}
}
