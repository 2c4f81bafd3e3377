/*
 * Collects the device's build facts and screen size into an ordered map of strings for a report.
 */
package com.renlatro.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceUtil {
	private DeviceUtil() {
	}

	/**
	 * The device's make, model, system version and screen size, to be sent as JSON with a report.
	 */
	public static Map<String, String> getDeviceInfo(Activity activity) {
		// A LinkedHashMap keeps the put order, so anything iterating it sees brand, model,
		// release, sdk, then screen.
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("brand", Build.BRAND);
		info.put("model", Build.MODEL);
		info.put("release", Build.VERSION.RELEASE);
		info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		// With no activity there is no display to read, so the screen key is left out; otherwise
		// it reads like "1080x1920".
		if (activity != null) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
		}
		return info;
	}
}
