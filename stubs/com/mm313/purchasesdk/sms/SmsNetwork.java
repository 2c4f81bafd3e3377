// Stand-in for the carrier's SMS network: a phone network is not rebuilt here. Robolectric's
// ShadowSmsManager takes the SDK's data messages; none is reported sent or delivered until a
// test's own call says so, so by default an SMS order runs into its timeout.
package com.mm313.purchasesdk.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

/** Reports the last data message that the SDK sent, as the network would. */
public final class SmsNetwork {

	/**
	 * The test's own call: the last data message was sent and delivered, so its sent and delivery
	 * intents fire with RESULT_OK. Returns false when no message was sent.
	 */
	public static boolean deliverLast(Context context) throws PendingIntent.CanceledException {
		ShadowSmsManager manager = Shadows.shadowOf(SmsManager.getDefault());
		ShadowSmsManager.DataMessageParams params = manager.getLastSentDataMessageParams();
		if (params == null) {
			return false;
		}
		manager.clearLastSentDataMessageParams();
		params.getSentIntent().send(context, Activity.RESULT_OK, null);
		params.getDeliveryIntent().send(context, Activity.RESULT_OK, null);
		return true;
	}
}
