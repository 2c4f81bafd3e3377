package jpay.mmpay.crypto.util;

import java.security.MessageDigest;

/**
 * Signs a piece of text: the upper-case hex MD5 of its bytes, as the SDK's other signatures.
 */
public final class CryptoHelper {

	private final String text;

	private CryptoHelper(String text) {
		this.text = text;
	}

	public static CryptoHelper create(String text) {
		return new CryptoHelper(text);
	}

	public String sign() {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
