// Stand-in for the carrier's sign-in SDK (mobile CA client): no sign-in service can be had here.
package com.mm313.ccit.mmwlan.config;

import com.mm313.ccit.mmwlan.mobile.MobileClientSdk;
import com.mm313.ccit.mmwlan.vo.ProgressInfo;

import java.util.UUID;

/**
 * The session that MobileClientSdk.init opened: hands out sids and clears it.
 */
public final class SessionStore {

	/**
	 * A fresh sid for the app (the title) with its signature, a name-based UUID of the sid and
	 * the app id. The count is 0 when the sid was made, -1 without an app id.
	 */
	public static ProgressInfo requestSid(String appId, String extra) {
		ProgressInfo info = new ProgressInfo();
		if (appId == null) {
			info.setCount(-1);
			return info;
		}
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		info.setTitle(sid);
		info.setSignature(UUID.nameUUIDFromBytes((sid + "&" + appId).getBytes()).toString()
				.replace("-", "").toUpperCase());
		return info;
	}

	public static void clear() {
		MobileClientSdk.clear();
	}
}
