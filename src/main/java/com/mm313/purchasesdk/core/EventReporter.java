/*
 * Logs the event at debug level, then passes it with the context and target URL to
 * ActionSender.sendEvent.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.analytics.ActionSender;
import com.mm313.purchasesdk.core.config.Logger;

public final class EventReporter {

	public static void reportEvent(Context context, String targetUrl, String event) {
		Logger.debug("onEventRT", event);
		ActionSender.sendEvent(context, targetUrl, event);
	}

}
