/*
 * Reports whether the active network is connected, using the running application's context from
 * ActivityThread. isAvailable and isSupported give the same answer.
 */
package com.mm313.purchasesdk.core.config;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network, from ConnectivityManager. Its callers hold no
 * context, so it asks the running application's.
 */
public final class NetworkChecker {

	public static boolean isNetworkAvailable() {
		Context context = ActivityThread.currentApplication();
		// With no application context yet, the device counts as offline.
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network also counts as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAvailable() {
		return isNetworkAvailable();
	}

	public static boolean isSupported() {
		return isNetworkAvailable();
	}
}
