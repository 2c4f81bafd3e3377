package com.mm313.purchasesdk.core.config;

import android.content.Context;

import com.mm313.ccit.mmwlan.config.SessionStore;
import com.mm313.ccit.mmwlan.vo.ProgressInfo;

import java.util.UUID;

/**
 * The sid signature that requests carry: made locally from an id and the app key, or asked for
 * an app over the sign-in session.
 */
public final class SidSigner {

	/** Upper-case hex MD5 of the id and the app key. */
	public static String sign(Context context, String id, String appKey) {
		return ResultChecker.md5(id + "&" + appKey);
	}

	/**
	 * A fresh sid for the app, signed. The count is 0 when the sid was made, -1 without an app id.
	 */
	public static ProgressInfo requestSid(String appId, String extra) {
		ProgressInfo info = new ProgressInfo();
		if (appId == null) {
			info.setCount(-1);
			return info;
		}
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		info.setTitle(sid);
		info.setSignature(ResultChecker.md5(sid + "&" + appId));
		return info;
	}

	/** Ends the sign-in session. */
	public static void close() {
		SessionStore.clear();
	}
}
