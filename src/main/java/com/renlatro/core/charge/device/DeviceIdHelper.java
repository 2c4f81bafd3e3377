/*
 * Returns ANDROID_ID when the system gives a non-empty one. Otherwise it returns an id from
 * private preferences, making and committing it the first time so later calls see the same value.
 */
package com.renlatro.core.charge.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id the plug-in sends for this device: the system's Android id, or else a random id made
 * once and saved.
 */
public final class DeviceIdHelper {

	private static final String PREFS_NAME = "jplugin_device";
	private static final String KEY_DEVICE_ID = "deviceid";

	private DeviceIdHelper() {
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		// The saved id is consulted only while ANDROID_ID is empty, so a later non-empty system id
		// takes its place in results.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			// A random UUID without its dashes: 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}
}
