// Stand-in for the carrier's SMS network: a phone network is not rebuilt here. Robolectric's
// ShadowSmsManager takes the SDK's data messages and the charge plug-in's text messages; none is
// reported sent or delivered until a test's own call says so, so by default an SMS order or an SMS
// charge runs into its timeout.
package com.mm313.purchasesdk.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

/** Reports the last message that the SDK or the plug-in sent, as the network would. */
public final class SmsNetwork {

	/**
	 * The test's own call: the last text message, else the last data message, was sent and
	 * delivered, so its sent and delivery intents fire with RESULT_OK. Returns false when no
	 * message was sent.
	 */
	public static boolean deliverLast(Context context) throws PendingIntent.CanceledException {
		ShadowSmsManager manager = Shadows.shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams text = manager.getLastSentTextMessageParams();
		ShadowSmsManager.DataMessageParams params = manager.getLastSentDataMessageParams();
		PendingIntent[] intents;
		if (text != null) {
			manager.clearLastSentTextMessageParams();
			intents = new PendingIntent[] { text.getSentIntent(), text.getDeliveryIntent() };
		} else if (params != null) {
			manager.clearLastSentDataMessageParams();
			intents = new PendingIntent[] { params.getSentIntent(), params.getDeliveryIntent() };
		} else {
			return false;
		}
		for (PendingIntent intent : intents) {
			if (intent != null) {
				intent.send(context, Activity.RESULT_OK, null);
			}
		}
		return true;
	}
}
