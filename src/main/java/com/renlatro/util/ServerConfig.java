/*
 * Resolves the charge server's base URL, letting a system property override the static field.
 */
package com.renlatro.util;

/**
 * Where the plug-in's charge server is. The system property {@code renlatro.server} (a base URL
 * ending in "/") takes the place of baseUrl, whatever init sets it to.
 */
public final class ServerConfig {
	public static final String SERVER_PROPERTY = "renlatro.server";

	public static String baseUrl = "";

	private ServerConfig() {
	}

	public static String getBaseUrl() {
		// The field is read only when the property is absent.
		return System.getProperty(SERVER_PROPERTY, baseUrl);
	}
}
