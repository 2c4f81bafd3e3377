// Stand-in for an outside analytics service: it only logs the purchase SDK's user actions.
package com.mm313.analytics;

import android.content.Context;

import com.mm313.purchasesdk.core.config.Logger;

/**
 * Reports a user action of the purchase flow. No collection server is named, so the event is
 * logged.
 */
public final class ActionSender {

	private static final String TAG = "ActionSender";

	public static void send(Context context, String name, String data) {
		Logger.info(TAG, name + ": " + data);
	}

	public static void sendEvent(Context context, String url, String event) {
		Logger.info(TAG, url + ": " + event);
	}
}
