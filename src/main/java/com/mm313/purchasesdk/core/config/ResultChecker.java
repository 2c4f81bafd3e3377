/*
 * Checks a server reply by rebuilding its MD5 value from the randNum element and the verify key,
 * then comparing it with RespMd5. element is a plain substring lookup, and md5 gives the hex
 * digest that SidSigner also uses.
 */
package com.mm313.purchasesdk.core.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Checks a server reply's RespMd5: the upper-case hex MD5 of the reply's randNum followed by the
 * order's verify key (none: empty).
 */
public final class ResultChecker {

	public static boolean verify(String response, String verifyKey) {
		String randNum = element(response, "randNum");
		String given = element(response, "RespMd5");
		// A reply missing either element fails the check instead of throwing.
		if (randNum == null || given == null) {
			return false;
		}
		// The comparison ignores case, so lower-case hex also matches. For example, randNum "12"
		// with key "k" hashes the text "12k".
		return given.equalsIgnoreCase(md5(randNum + (verifyKey == null ? "" : verifyKey)));
	}

	/** The text of the first element named tag, trimmed; null when there is none. */
	public static String element(String xml, String tag) {
		if (xml == null) {
			return null;
		}
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		// Only the first opening and closing tags are used. The +2 skips the two angle brackets,
		// so "<a>x</a>" with tag "a" yields "x". A closing tag before the opening one gives null.
		return start < 0 || end < start ? null : xml.substring(start + tag.length() + 2, end).trim();
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0..255 and written as two upper-case hex digits, so the
				// result is always 32 characters.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any digest failure comes out unchecked, so callers declare no exception.
			throw new IllegalStateException(e);
		}
	}
}
