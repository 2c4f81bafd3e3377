/*
 * Keeps one lazily made, process-wide session. Every getInstance call copies AppInfo.appKey into
 * its config, so the key follows the latest AppConfig.setAppInfo.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.common.util.AppInfo;
import com.mm313.purchasesdk.core.model.OrderInfo;

/**
 * The app's session in the SDK: its key and the copyright values, one per process.
 */
public final class AppSession {
	private static AppSession instance;

	public final Config config = new Config();
	public final CopyrightInfo copyrightInfo = new CopyrightInfo();

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		instance.config.appKey = AppInfo.appKey;
		return instance;
	}

	/**
	 * The order's state from the licences stored on this device: 104 while one is valid for its
	 * pay code, 241 without one.
	 */
	public static int queryState(Context context, OrderInfo orderInfo) {
		// A licence counts when LocalDataStore.buildSign returns non-null for the order; a null
		// result yields 241.
		return new LocalDataStore(context).buildSign(null, orderInfo) != null ? 104 : 241;
	}

	public static final class Config {
		public String appKey;
	}

	public static final class CopyrightInfo {
		public String programId;
		public String cert;
	}
}
