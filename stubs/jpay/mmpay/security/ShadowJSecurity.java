// Stand-in for the native security library (libjsecurity) behind JSecurity's natives: no such
// library can be had here. A Robolectric shadow (listed in robolectric.properties) that does the
// work with the JDK's crypto.
package jpay.mmpay.security;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The natives that the SDK calls. Failures answer null (or false, or a non-zero code) and set the
 * code that getLastError reports: 0 after a call that worked, -1 after one that failed.
 */
@Implements(className = "jpay.mmpay.security.JSecurity")
public class ShadowJSecurity {

	// Key of the storage cipher (encryptPapaya/decryptPapaya), fixed like a library's own key.
	private static final byte[] STORAGE_KEY = Arrays.copyOf(digest("SHA-256",
			"jsecurity storage".getBytes(StandardCharsets.UTF_8)), 16);
	private static final SecureRandom RANDOM = new SecureRandom();
	private static int lastError = 0;

	@Implementation
	protected static int getLastError() {
		return lastError;
	}

	/** Upper-case hex MD5 of the bytes. */
	@Implementation
	protected static String md5(byte[] data) {
		return hex(digest("MD5", data));
	}

	@Implementation
	protected static String base64encode(byte[] data) {
		return data == null ? null : Base64.getEncoder().encodeToString(data);
	}

	@Implementation
	protected static byte[] base64decode(String text) {
		try {
			byte[] bytes = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
			lastError = 0;
			return bytes;
		} catch (RuntimeException e) {
			lastError = -1;
			return null;
		}
	}

	/** DES (ECB, PKCS5) of the text under the first 8 bytes of key, as Base64. */
	@Implementation
	protected static String desencrypt(byte[] key, String data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
			lastError = 0;
			return base64encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			lastError = -1;
			return null;
		}
	}

	/** Storage cipher: AES of the text, as Base64 so that it can be written as ASCII bytes. */
	@Implementation
	protected static String encryptPapaya(String text) {
		try {
			lastError = 0;
			return base64encode(storageCipher(Cipher.ENCRYPT_MODE)
					.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			lastError = -1;
			return null;
		}
	}

	/** Reverses encryptPapaya; null for text that it did not write. */
	@Implementation
	protected static String decryptPapaya(String text) {
		try {
			byte[] plain = storageCipher(Cipher.DECRYPT_MODE)
					.doFinal(Base64.getDecoder().decode(text.trim()));
			lastError = 0;
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			lastError = -1;
			return null;
		}
	}

	/** HMAC-SHA1 of secret and sequence under the token, as Base64. */
	@Implementation
	protected static String IdTokenService(byte[] token, String secret, String sequence) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(token, "HmacSHA1"));
			lastError = 0;
			return base64encode(mac.doFinal((secret + "&" + sequence).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			lastError = -1;
			return null;
		}
	}

	/** A new 20-character upper-case id for each call, drawn from its inputs, time and chance. */
	@Implementation
	protected static String generateTransactionID(String header, String market, String display,
			String phone) {
		String seed = header + "|" + market + "|" + display + "|" + phone + "|" + System.nanoTime()
				+ "|" + RANDOM.nextLong();
		return md5(seed.getBytes(StandardCharsets.UTF_8)).substring(0, 20);
	}

	/** Reads the installed app's signature; false (last error -1) when it has none. */
	@Implementation
	protected static boolean gatherAppSignature(String appId, String appKey, String sessionId) {
		boolean found = getAppSignature() != null;
		lastError = found ? 0 : -1;
		return found;
	}

	/**
	 * Upper-case hex MD5 of the installed app's first signing certificate, or null when it can't
	 * be read.
	 */
	@Implementation
	@SuppressWarnings("deprecation")
	protected static String getAppSignature() {
		Application app = ActivityThread.currentApplication();
		if (app == null) {
			return null;
		}
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			return md5(signatures[0].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 0 when the text is the installed app's signature, -1 otherwise (also when none is read). */
	@Implementation
	protected static int checkSignature(String signature) {
		String installed = getAppSignature();
		lastError = installed != null && installed.equals(signature) ? 0 : -1;
		return lastError;
	}

	private static Cipher storageCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(STORAGE_KEY, "AES"));
		return cipher;
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
