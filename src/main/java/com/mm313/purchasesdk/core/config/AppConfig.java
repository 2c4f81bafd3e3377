/*
 * Writes the key to AppInfo.appKey, where AppSession and CarrierUtil read it.
 */
package com.mm313.purchasesdk.core.config;

import com.mm313.common.util.AppInfo;

/**
 * Records the host app's key at init.
 */
public final class AppConfig {

	public static void setAppInfo(String packageName, String appId, String appKey) {
		AppInfo.appKey = appKey;
	}
}
