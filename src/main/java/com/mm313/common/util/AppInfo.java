/*
 * Holds the SDK's constants and the host identity values that other classes read and write as
 * plain static fields, with no locking.
 */
package com.mm313.common.util;

/**
 * The host app's identity and the SDK's fixed values, shared by the whole SDK.
 */
public final class AppInfo {

	public static final String SDK_VERSION = "3.1.3";
	/** The channel reported when the order names none. */
	public static final String DEFAULT_CHANNEL = "0000000000";
	/** SHA-1 of the SDK's code, reported with the security data; empty when unknown. */
	public static final String DEX_SHA1 = "";
	/** The APK signature reported when the order carries none; empty when unknown. */
	public static final String DEFAULT_SIGNATURE = "";

	/**
	 * Written by AppConfig.setAppInfo and read by AppSession.getInstance and by CarrierUtil's key
	 * getters; null until set.
	 */
	public static String appKey;
	/** The installed app's signature, stored with each copyright licence. */
	public static String signature;
	/** The copyright declaration and the IAP configuration that the host ships. */
	public static String copyrightDeclaration;
	public static String iapConfig;
}
