package com.raldaro.nitro.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Encrypts values such as stored passwords so that they are not kept in clear text, and decrypts
 * them again. The text form is Base64 of a random IV followed by the AES/CBC cipher text.
 */
public final class EncryptionUtil
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "com.raldaro.nitro.util.EncryptionUtil";
    private static final int IV_LENGTH = 16;
    private static final String CHARSET = "UTF-8";

    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptionUtil()
    {
    }

    /**
     * Returns the encrypted form of <code>clearText</code>; encrypting the same text twice gives
     * different results.
     */
    public static String encrypt(String clearText) throws GeneralSecurityException
    {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(bytes(clearText));
        byte[] all = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, all, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
        return new String(Base64.encodeBase64(all));
    }

    /**
     * Returns the clear text of a value made by {@link #encrypt(String)}.
     *
     * @throws GeneralSecurityException if the value is not such an encrypted value
     */
    public static String decrypt(String encryptedText) throws GeneralSecurityException
    {
        byte[] all = Base64.decodeBase64(bytes(encryptedText));
        if (all.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Not an encrypted value");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, IV_LENGTH));
        byte[] clear = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        try {
            return new String(clear, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e.toString());
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes(KEY_SEED));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, key.length);
        return new SecretKeySpec(key, "AES");
    }

    private static byte[] bytes(String text) throws GeneralSecurityException
    {
        try {
            return text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e.toString());
        }
    }
}
