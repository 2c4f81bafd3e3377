/*
 * Generates and keeps one RSA key pair for the process and gives out its two halves as Base64
 * text. It encrypts or decrypts byte arrays block by block with keys passed back in that same text
 * form. generateKeyPair must run before getPublicKey or loadPrivateKey, because both read the
 * shared static pair. Each new generation replaces the pair those two return.
 */
package com.mm313.purchasesdk.core.config;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the auth exchange: the request carries a fresh public key, and the server's reply
 * encrypted with it is opened with the private key. Keys travel as Base64 text.
 */
public final class Encryptor {

	private static final String RSA = "RSA/ECB/PKCS1Padding";
	private static final int KEY_BITS = 1024;
	/**
	 * Shared by the synchronized methods and null until generateKeyPair first runs.
	 */
	private static KeyPair keyPair;

	public static synchronized void generateKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(KEY_BITS);
		keyPair = generator.generateKeyPair();
	}

	/** The last generated public key (X.509), as Base64. */
	public static synchronized String getPublicKey() {
		// Needs an earlier generateKeyPair call, because the pair is null before that.
		return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** The last generated private key (PKCS#8), as Base64. */
	public static synchronized String loadPrivateKey() {
		return Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
	}

	public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		Key key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
		// A 1024-bit key gives 128-byte cipher blocks, so the ciphertext is cut into 128-byte
		// chunks; 256 bytes decrypt as two blocks.
		return run(Cipher.DECRYPT_MODE, key, data, KEY_BITS / 8);
	}

	/** Encrypts with a Base64 public key (X.509), block by block. */
	public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
		Key key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
		// PKCS#1 v1.5 padding takes 11 bytes, so each plaintext block holds at most 117. For
		// example, 300 bytes become blocks of 117, 117 and 66, which give 384 bytes of ciphertext.
		return run(Cipher.ENCRYPT_MODE, key, data, KEY_BITS / 8 - 11);
	}

	private static byte[] run(int mode, Key key, byte[] data, int block) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each chunk goes through doFinal on its own and the outputs are joined; the last chunk is
		// whatever remains. Empty data runs no loop and returns an empty array.
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}
}
