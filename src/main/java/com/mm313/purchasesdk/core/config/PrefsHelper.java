/*
 * Reads and writes single booleans and ints in a private SharedPreferences file chosen by name.
 * Writes use commit, so they are stored when the call returns.
 */
package com.mm313.purchasesdk.core.config;

import android.content.Context;

/**
 * Small values kept across runs in SharedPreferences, by file name and key.
 */
public final class PrefsHelper {

	public static boolean getFlag(Context context, String name, String key, boolean defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void putFlag(Context context, String name, String key, Boolean value) {
		// The value is unboxed, so a null Boolean here, or a null Integer in save, throws
		// NullPointerException.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value.booleanValue()).commit();
	}

	public static void save(Context context, String name, String key, Integer value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putInt(key, value.intValue()).commit();
	}
}
