/*
 * Answers NetworkState from the system ConnectivityManager: init builds a process-wide instance,
 * getInstance hands it out, and each query reads the active network afresh, so answers follow
 * network changes without any listener.
 */
package com.renlatro.util.networkstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the ConnectivityManager each time it is asked.
 */
public final class NetworkStatus implements NetworkState {
	private static NetworkStatus instance;
	private final ConnectivityManager connectivity;

	private NetworkStatus(Context context) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Each call with a context takes the place of the former instance.
	 */
	public static void init(Context context) {
		if (context != null) {
			// The application context keeps the static instance from holding an Activity alive.
			instance = new NetworkStatus(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
	}

	/**
	 * Null until init.
	 */
	public static NetworkStatus getInstance() {
		return instance;
	}

	private NetworkInfo activeInfo() {
		// A missing connectivity service yields null here, which both queries treat as not
		// connected.
		return connectivity == null ? null : connectivity.getActiveNetworkInfo();
	}

	@Override
	public boolean isConnected() {
		NetworkInfo info = activeInfo();
		return info != null && info.isConnected();
	}

	@Override
	public NetworkType getType() {
		NetworkInfo info = activeInfo();
		if (info == null || !info.isConnected()) {
			return NetworkType.none;
		}
		// Wi-Fi is checked first so that only mobile networks reach the APN name tests.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.wifi;
		}
		// The APN name is matched by lower-cased prefix, so "CMWAP" and "cmwap" both give cmwap;
		// any other or missing name gives mobile.
		String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
		if (apn.startsWith("cmwap")) {
			return NetworkType.cmwap;
		}
		if (apn.startsWith("uniwap")) {
			return NetworkType.uniwap;
		}
		if (apn.startsWith("3gwap")) {
			return NetworkType._3gwap;
		}
		return NetworkType.mobile;
	}
}
