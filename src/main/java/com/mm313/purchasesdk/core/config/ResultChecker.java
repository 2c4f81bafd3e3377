package com.mm313.purchasesdk.core.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Checks a server reply's RespMd5: the upper-case hex MD5 of the reply without its RespMd5
 * element, followed by the order's verify key.
 */
public final class ResultChecker {

	private static final String OPEN = "<RespMd5>";
	private static final String CLOSE = "</RespMd5>";

	public static boolean verify(String response, String verifyKey) {
		if (response == null) {
			return false;
		}
		int start = response.indexOf(OPEN);
		int end = response.indexOf(CLOSE, start + 1);
		if (start < 0 || end < 0) {
			return false;
		}
		String given = response.substring(start + OPEN.length(), end).trim();
		String rest = response.substring(0, start) + response.substring(end + CLOSE.length());
		return given.equalsIgnoreCase(md5(rest + (verifyKey == null ? "" : verifyKey)));
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
