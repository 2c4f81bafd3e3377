/*
 * Is the SDK's entry point. setAppInfo stores the app id and key; init, query and unsubscribe each
 * build an OrderInfo from them plus the package name, SDK version, default channel and a timestamp
 * in seconds, and hand it to a new ServiceSession with a job number (1, 4 or 5), while order
 * passes the order and a count. Every job first stores its listener as the process-wide callback.
 * The static status code is a last-writer-wins slot: all four setters write it, and getCodeMessage
 * compares against it to decide whether an unlisted code is the unknown server one.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.mm313.common.util.AppInfo;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.service.ServiceSession;
import jpay.mmpay.security.JSecurity;

/**
 * The SDK's start and its process-wide result state: the code of the last step, which every
 * setter below writes and getStatusCode reads, and whether that code was one the server did not
 * list.
 */
public class BasePurchase {

	private static int statusCode = 0;
	private static boolean unknownError = false;
	/**
	 * Replaced by each job before it starts, so only the latest job's listener is held.
	 */
	private static OnPurchaseListener callback;

	private static final SparseArray<String> MESSAGES = new SparseArray<String>();

	static {
		MESSAGES.put(100, "init ok");
		MESSAGES.put(101, "query ok");
		MESSAGES.put(102, "order ok");
		MESSAGES.put(104, "already ordered");
		MESSAGES.put(105, "check ok");
		MESSAGES.put(110, "no network client");
		MESSAGES.put(112, "app id or app key missing");
		MESSAGES.put(115, "network timeout");
		MESSAGES.put(117, "request not built");
		MESSAGES.put(118, "sid signature failed");
		MESSAGES.put(119, "reply refused");
		MESSAGES.put(121, "reply signature wrong");
		MESSAGES.put(241, "licence file missing");
		MESSAGES.put(244, "pay needed");
		MESSAGES.put(245, "wrong check code");
		MESSAGES.put(246, "not paid");
		MESSAGES.put(247, "unknown pay code");
		MESSAGES.put(265, "no pay needed");
		MESSAGES.put(273, "pay code info missing");
		MESSAGES.put(286, "pay code ordered by SMS");
		MESSAGES.put(701, "unknown pay code");
		MESSAGES.put(709, "pay code check failed");
		MESSAGES.put(1001, "SMS order sent");
		MESSAGES.put(1105, "SMS pay code not available");
		MESSAGES.put(1213, "SMS order not sent");
		MESSAGES.put(1214, "SMS order timed out");
	}

	public static int getStatusCode() {
		return statusCode;
	}

	/**
	 * setStatusCode, setLastCode, recordError and reportCode do the same single write; only their
	 * names differ.
	 */
	public static void setStatusCode(int code) {
		statusCode = code;
	}

	public static void setLastCode(int code) {
		statusCode = code;
	}

	public static void recordError(int code) {
		statusCode = code;
	}

	public static void reportCode(int code) {
		statusCode = code;
	}

	/** Raised when the last code is a server code that the SDK does not list. */
	public static void setUnknownError(boolean unknown) {
		unknownError = unknown;
	}

	/** A short text for a result code. */
	public static String getCodeMessage(int code) {
		// Lookup order: the table first, then the unknown-server case, then the ranges 244 to 286
		// and 701 to 708 for the refusal text, else "error"; for example 250 gives "refused by the
		// billing server", but 246 gives its own "not paid".
		String message = MESSAGES.get(code);
		if (message != null) {
			return message;
		}
		// Applies only while the flag is set and the code asked about is the one last recorded;
		// after statusCode 300 with the flag raised, 300 reads "unknown server code", while 301
		// falls through to "error".
		if (unknownError && code == statusCode) {
			return "unknown server code";
		}
		// the server's other answers to a check or an order, as the SDK maps them
		return code > 243 && code < 287 || code > 700 && code < 709 ? "refused by the billing server" : "error";
	}

	/** The host's listener of the results; cleared before a new task runs. */
	public static void setCallback(OnPurchaseListener listener) {
		callback = listener;
	}

	/** The host's listener: each job's result code, with the order where the job has one. */
	public interface OnPurchaseListener {
		void onInitFinish(int code);

		void onQueryFinish(int code, OrderInfo order);

		void onBillingFinish(int code, OrderInfo order);

		void onUnsubscribeFinish(int code);
	}

	private String appId;
	private String appKey;

	/** The app id and key that the carrier gave the host app. */
	public void setAppInfo(String appId, String appKey) {
		// Not checked here; null values go into every later order as they are.
		this.appId = appId;
		this.appKey = appKey;
	}

	/** Initialises the SDK for the app; the pay-code list is fetched and stored. */
	public void init(Context context, OnPurchaseListener listener) {
		send(context, listener, 1, null);
	}

	/** Whether the pay code is ordered. */
	public void query(Context context, String payCode, OnPurchaseListener listener) {
		send(context, listener, 4, payCode);
	}

	/** Cancels the pay code's order. */
	public void unsubscribe(Context context, String payCode, OnPurchaseListener listener) {
		send(context, listener, 5, payCode);
	}

	/**
	 * Orders the pay code count times; context is the host's Activity that shows the pay step.
	 * The order carries a new trade id and the static mark of its pay code and time.
	 */
	public String order(Context context, String payCode, int count, OnPurchaseListener listener) {
		// Keeps the callback like the other jobs, but calls ServiceSession.order directly and
		// returns its string, which the other jobs do not.
		setCallback(listener);
		OrderInfo order = newOrder(context, payCode);
		Bundle b = new Bundle();
		b.putString("TRADEID", GlobalConfig.generateTransactionId(appId, payCode));
		// The security object is set up lazily, on the first order that finds none.
		if (JSecurity.getSecurityObject() == null) {
			JSecurity.init();
		}
		// The value stored as STATICMARK is the one the security object returns for the pay code,
		// the app id and the order's timestamp in seconds as newOrder set it.
		b.putString("STATICMARK", JSecurity.getSecurityObject().a(payCode, appId, order.getTimestamp()));
		// fromBundle is applied a second time with only TRADEID and STATICMARK, on top of the
		// order that newOrder built.
		order.fromBundle(b);
		return new ServiceSession(context, listener).order(order, count);
	}

	/**
	 * what is the job number that ServiceSession.send receives; payCode is null for init.
	 */
	private void send(Context context, OnPurchaseListener listener, int what, String payCode) {
		setCallback(listener);
		new ServiceSession(context, listener).send(what, newOrder(context, payCode));
	}

	private OrderInfo newOrder(Context context, String payCode) {
		Bundle b = new Bundle();
		b.putString("APPID", appId);
		b.putString("APPKEY", appKey);
		b.putString("PAYCODE", payCode);
		b.putString("PACKAGENAME", context.getPackageName());
		b.putString("VERSION", AppInfo.SDK_VERSION);
		b.putString("CHANNELID", AppInfo.DEFAULT_CHANNEL);
		// PROGRAMID is always empty in the orders built here.
		b.putString("PROGRAMID", "");
		// Whole seconds as text, with the milliseconds truncated: 5999 ms becomes "5".
		b.putString("TIMESTAMP", String.valueOf(System.currentTimeMillis() / 1000));
		OrderInfo order = new OrderInfo();
		order.fromBundle(b);
		return order;
	}
}
