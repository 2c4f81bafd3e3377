/*
 * Wraps one string and signs it on demand through ResultChecker.md5.
 */
package jpay.mmpay.crypto.util;

import com.mm313.purchasesdk.core.config.ResultChecker;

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
		// A null text gives a null signature without calling md5.
		return text == null ? null : ResultChecker.md5(text);
	}
}
