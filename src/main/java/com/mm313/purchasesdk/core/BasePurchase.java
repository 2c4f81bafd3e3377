package com.mm313.purchasesdk.core;

import android.util.SparseArray;

/**
 * The SDK's start and its process-wide result state: the code of the last step, which every
 * setter below writes and getStatusCode reads, and whether that code was one the server did not
 * list.
 */
public class BasePurchase {

	private static int statusCode = 0;
	private static boolean unknownError = false;
	private static Object callback;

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
		MESSAGES.put(273, "pay code info missing");
	}

	public static int getStatusCode() {
		return statusCode;
	}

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
		String message = MESSAGES.get(code);
		if (message != null) {
			return message;
		}
		return unknownError && code == statusCode ? "unknown server code" : "error";
	}

	/** The host's listener of the results; cleared before a new task runs. */
	public static void setCallback(Object listener) {
		callback = listener;
	}
}
