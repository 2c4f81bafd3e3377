// Stand-in for the carrier's sign-in SDK (WLAN client): no sign-in service can be had here.
package com.mm313.ccit.mmwlan;

import android.content.Context;

/**
 * Opens a sign-in session for an app key. Returns 0 on success and 1 (bad argument) without a
 * context or key; PurchaseInternal maps 1 to 4 onto its init codes 210 to 213.
 */
public final class ClientSdk {

	static String sessionKey;

	public static int init(Context context, String key) {
		if (context == null || key == null || key.trim().length() == 0) {
			return 1;
		}
		sessionKey = key;
		return 0;
	}
}
