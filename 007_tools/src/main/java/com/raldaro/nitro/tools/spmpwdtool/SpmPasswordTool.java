/*
 * Command-line tool that takes one Base64 text of RSA-encrypted bytes and decrypts it with the
 * private key stored under KEY_NAME in a JCEKS keystore loaded from the class path. It then prints
 * the bytes as UTF-8 text. main hands the arguments to parseCmdLine, which calls
 * decryptedPasswordWithPrivateKey. That method reports every failure on standard error and returns
 * an empty string, and parseCmdLine treats any empty result as failure and exits with status -1.
 */
package com.raldaro.nitro.tools.spmpwdtool;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class SpmPasswordTool {

	public static final String DEF_KEYSTORE_TYPE = "JCEKS";

	public static final String KEY_PWD = "<keystore-password>";
	public static final String KEY_NAME = "support";
	public static final String ALGO_RSA = "RSA";

	public static final String KEYSTORE_RES_NAME = "/support.keystore";

	public static void main(String[] args) {
		if (args.length == 0) {
			printUsage();
			// Exits before parseCmdLine, which reads args[0] without checking the array length.
			System.exit(0);
		}
		parseCmdLine(args);
	}

	private static byte[] b64StrToBytes(String str) throws IOException {
		return Base64.decodeBase64(str.getBytes("US-ASCII"));
	}

	private static String decryptedPasswordWithPrivateKey(String secret) {

		InputStream is = null;

		try {
			is = SpmPasswordTool.class.getResourceAsStream(KEYSTORE_RES_NAME);
			// getResourceAsStream returns null when the resource is absent; the empty string then
			// tells parseCmdLine that decryption failed.
			if (is == null) {
				System.err.println("No " + KEYSTORE_RES_NAME.substring(1)
						+ " on the class path: put the folder that holds it on the class path.");
				return "";
			}
			KeyStore keyStore = KeyStore.getInstance(DEF_KEYSTORE_TYPE);
			// The same password both opens the keystore and unlocks the key entry read next.
			keyStore.load(is, KEY_PWD.toCharArray());
			Key privateKey = keyStore.getKey(KEY_NAME,
					KEY_PWD.toCharArray());
			Cipher cipher = Cipher.getInstance(ALGO_RSA);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			byte[] output = b64StrToBytes(secret);

			byte[] bytes = cipher.doFinal(output);

			String result = new String(bytes, "UTF-8");

			return result;

		} catch (Exception e) {
			handleException(e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					handleException(e);
				}
		}

		return "";
	}

	private static void handleException(Exception e) {
		e.printStackTrace(System.err);
	}

	private static void parseCmdLine(String[] args) {
		int cmdArgIndex = 0;

		// Only the first argument is used; any further arguments are ignored.
		String secret = args[cmdArgIndex];
		String origPwd = decryptedPasswordWithPrivateKey(secret);

		if (origPwd.length() > 0)
			System.out.println("\nThe password is: " + origPwd + "\n");
		else {
			System.out.println("\nError: Unable to decrypted the password!\n");
			System.exit(-1);
		}
	}


	private static void printUsage() {

		String usage = "Acme password decrypting tool for SPM support account.\n\n" +
				"Usage: java -jar SpmPasswordTool.jar <encrypted password>\n\n";

		System.out.println(usage);
	}
}
