// Stand-in for the carrier's sign-in SDK (mobile CA client): no sign-in service can be had here.
package com.mm313.ccit.mmwlan.config;

import com.mm313.ccit.mmwlan.mobile.MobileClientSdk;

/**
 * Clears the session that MobileClientSdk.init opened.
 */
public final class SessionStore {

	public static void clear() {
		MobileClientSdk.clear();
	}
}
