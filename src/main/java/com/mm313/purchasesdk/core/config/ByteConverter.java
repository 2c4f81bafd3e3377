/*
 * Converts between bytes and Base64 text with NO_WRAP, so encoded text has no line breaks; bad
 * Base64 input makes decode throw IllegalArgumentException.
 */
package com.mm313.purchasesdk.core.config;

import android.util.Base64;

/**
 * Text form of the encrypted bytes that the server and the report exchange: Base64.
 */
public final class ByteConverter {

	public static byte[] toBytes(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
