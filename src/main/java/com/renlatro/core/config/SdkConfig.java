/*
 * Eager singleton that names the native-library folder. The name is read from Build.SUPPORTED_ABIS
 * on every call, and the first entry there is the ABI the system prefers.
 */
package com.renlatro.core.config;

import android.os.Build;

/**
 * The plug-in's own settings: the folder under files/libs that holds the native libraries
 * unpacked for this device's ABI.
 */
public final class SdkConfig {

	private static final SdkConfig instance = new SdkConfig();

	private SdkConfig() {
	}

	public static SdkConfig getInstance() {
		return instance;
	}

	/**
	 * The device's first ABI, e.g. "armeabi-v7a"; "armeabi" when the system names none.
	 */
	public String getLibFolder() {
		String[] abis = Build.SUPPORTED_ABIS;
		// Covers both an empty list and a null first entry.
		return abis != null && abis.length > 0 && abis[0] != null ? abis[0] : "armeabi";
	}
}
