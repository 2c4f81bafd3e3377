/*
 * Gates the auth tips to once a day: canShow compares today's yyyyMMdd string with the day
 * markShown last stored, so callers check canShow, show the tips, then call markShown.
 */
package com.renlatro.util;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The auth tips show once a day.
 */
public final class AuthTipsHelper {
	private static final String KEY_SHOWN_DAY = "auth_tips_day";

	private AuthTipsHelper() {
	}

	private static String today() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
		// the day follows the device's default time zone.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static boolean canShow() {
		SharedPreferences prefs = PrefsUtil.getPrefs();
		// Before PrefsUtil.init there are no preferences, so the tips always count as showable.
		return prefs == null || !today().equals(prefs.getString(KEY_SHOWN_DAY, null));
	}

	public static void markShown() {
		SharedPreferences prefs = PrefsUtil.getPrefs();
		if (prefs != null) {
			prefs.edit().putString(KEY_SHOWN_DAY, today()).commit();
		}
	}
}
