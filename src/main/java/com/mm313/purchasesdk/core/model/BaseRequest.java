/*
 * Base for request XML builders: a subclass produces the body, and this class stores the sid sign
 * info. getSidInfo and getSid return the same stored object.
 */
package com.mm313.purchasesdk.core.model;

import android.content.Context;

import com.mm313.ccit.mmwlan.vo.ProgressInfo;

/**
 * A request XML builder. The HTTP client sets the sid sign info, then builds one body per attempt.
 */
public abstract class BaseRequest {
	/**
	 * Null until setSignInfo runs; it stays for later attempts unless replaced.
	 */
	private ProgressInfo signInfo;

	/**
	 * Builds the request body for the order; retry is the attempt's index as text. Returns null
	 * when the body cannot be built.
	 */
	public abstract String buildRequestXml(Context context, OrderInfo orderInfo, String retry);

	public void setSignInfo(ProgressInfo signInfo) {
		this.signInfo = signInfo;
	}

	/** The sid sign info set for this attempt, or null when none was requested. */
	public ProgressInfo getSidInfo() {
		return signInfo;
	}

	public ProgressInfo getSid() {
		return signInfo;
	}
}
