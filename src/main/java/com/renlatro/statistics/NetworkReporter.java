/*
 * Registers one receiver for CONNECTIVITY_ACTION on the application context, so it keeps working
 * after the calling activity ends. Each broadcast becomes an EventTracker event made of net:
 * followed by the NetworkStatus type.
 */
package com.renlatro.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renlatro.util.networkstatus.NetworkStatus;

/**
 * Records each change of the device's network as an event, so the events tell what network a
 * charge ran on. Registered once per process.
 */
public final class NetworkReporter {

	private static BroadcastReceiver receiver;

	private NetworkReporter() {
	}

	public static synchronized void init(Context context) {
		// The static receiver doubles as the registered-once flag. A null context registers
		// nothing, so a later call can still register.
		if (receiver != null || context == null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				NetworkStatus status = NetworkStatus.getInstance();
				// Not forced, so the event is dropped while tracking is off.
				EventTracker.getInstance().record("net:" + (status == null ? "" : status.getType()), false);
			}
		};
		context.getApplicationContext().registerReceiver(receiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
