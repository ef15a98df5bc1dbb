package com.raldaro.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encrypt A String using the SHA algorithm.
 */
public class SHAEncrypt {

	/**
	 * Prevents instantiation; only the static method is used.
	 */
	private SHAEncrypt() {
		// Not Used
	}
	
	/**
	 * Encrypts a string using SHA.
	 * 
	 * @param salt the prefix to use
	 * @param text the string to be encrypted
	 * @return the encrypted string
	 * @throws NoSuchAlgorithmException
	 */
	public static String encrypt(String salt, String text)
			throws NoSuchAlgorithmException {
		// The digest covers the salt bytes followed by the text bytes. A null salt or text throws
		// NullPointerException.
		MessageDigest md = MessageDigest.getInstance("SHA");
		// String.getBytes() uses the platform default charset, so the digest of non-ASCII input
		// depends on that setting.
		md.update(salt.getBytes());
		byte[] digest = md.digest(text.getBytes());
		return Hex.hexify(digest);
	}

	
}
