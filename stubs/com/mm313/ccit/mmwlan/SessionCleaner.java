// Stand-in for the carrier's sign-in SDK (WLAN client): no sign-in service can be had here.
package com.mm313.ccit.mmwlan;

/**
 * Drops the session that ClientSdk.init opened.
 */
public final class SessionCleaner {

	public static void clear() {
		ClientSdk.sessionKey = null;
	}
}
