package com.mm313.purchasesdk.core.config;

import android.content.Context;

import com.mm313.ccit.mmwlan.config.SessionStore;
import com.mm313.ccit.mmwlan.vo.ProgressInfo;

import jpay.mmpay.security.JSecurity;

/**
 * The sid signature that requests carry: made locally from an id and the app key, or asked for
 * an app over the sign-in session.
 */
public final class SidSigner {

	/** Upper-case hex MD5 of the id and the app key. */
	public static String sign(Context context, String id, String appKey) {
		return JSecurity.md5((id + "&" + appKey).getBytes());
	}

	/**
	 * A fresh sid for the app, signed. The count is 0 when the sid was made, -1 otherwise.
	 */
	public static ProgressInfo requestSid(String appId, String extra) {
		ProgressInfo info = new ProgressInfo();
		String sid = JSecurity.generateTransactionID(appId, "", "", "");
		info.setTitle(sid);
		info.setCount(sid == null ? -1 : 0);
		if (sid != null) {
			info.setSignature(JSecurity.md5((sid + "&" + appId).getBytes()));
		}
		return info;
	}

	/** Ends the sign-in session. */
	public static void close() {
		SessionStore.clear();
	}
}
