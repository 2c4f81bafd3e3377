package com.renlatro.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renlatro.core.charge.SessionManager;
import com.renlatro.util.LogUtil;
import com.renlatro.util.ObjectParser;

/**
 * The device log: what init collects of the device, and where a server reply asks to send it
 * (its WeakLog). RequestScheduler sends it once both are there.
 */
public final class DeviceLog {

	private static final DeviceLog instance = new DeviceLog();

	String model;
	String brand;
	String release;
	String packageName;
	String deviceId;
	transient WeakLog config;

	private DeviceLog() {
	}

	public static DeviceLog getInstance() {
		return instance;
	}

	public static void collect(Context context) {
		instance.model = Build.MODEL;
		instance.brand = Build.BRAND;
		instance.release = Build.VERSION.RELEASE;
		instance.deviceId = SessionManager.getInstance().getParams().getDeviceId();
		if (context != null) {
			instance.packageName = context.getPackageName();
		}
	}

	/**
	 * Takes the WeakLog of a reply, as JSON; text that is no WeakLog leaves the last one.
	 */
	public static void loadConfig(String json) {
		try {
			WeakLog config = ObjectParser.fromJson(json, WeakLog.class);
			if (config != null) {
				instance.config = config;
			}
		} catch (RuntimeException e) {
			LogUtil.log("DeviceLog", "bad config: " + e);
		}
	}

	/**
	 * True when the device was collected and a reply said where to send it.
	 */
	public static boolean isComplete(DeviceLog info) {
		return info != null && info.model != null && info.config != null && !TextUtils.isEmpty(info.config.getPath());
	}

	WeakLog getConfig() {
		return config;
	}
}
