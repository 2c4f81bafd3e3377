/*
 * Makes the local sid signature as the MD5 of "id&appKey" through ResultChecker.md5. Sid requests
 * and the end of the session pass straight through to SessionStore.
 */
package com.mm313.purchasesdk.core.config;

import android.content.Context;

import com.mm313.ccit.mmwlan.config.SessionStore;
import com.mm313.ccit.mmwlan.vo.ProgressInfo;

/**
 * The sid signature that requests carry: made locally from an id and the app key, or asked for
 * an app over the sign-in session.
 */
public final class SidSigner {

	/** Upper-case hex MD5 of the id and the app key. */
	public static String sign(Context context, String id, String appKey) {
		// For example, id "7" and key "k" hash the text "7&k" into 32 upper-case hex digits.
		return ResultChecker.md5(id + "&" + appKey);
	}

	/** A fresh sid for the app from the sign-in session; its count is non-zero on failure. */
	public static ProgressInfo requestSid(String appId, String extra) {
		return SessionStore.requestSid(appId, extra);
	}

	/** Ends the sign-in session. */
	public static void close() {
		SessionStore.clear();
	}
}
