package com.raldaro.nitro.keyman;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.CommonFileUtil;
import com.raldaro.common.util.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the server's secrets in a key store of the config directory
 * (<code>server.keystore</code>, type JCEKS). The key store is locked with the master key, which
 * is read from <code>mstkey.properties</code> (property <code>foglight.masterkey</code>) beside
 * it; a random master key is made when neither file exists yet.
 * <p>
 * The store holds two kinds of entries:
 * <ul>
 * <li>cipher keys (AES, locked with the master key) that encrypt passwords; the default key
 * encrypts the passwords of the config files. A key that does not exist yet is made on first
 * use for encryption. An encrypted password is "q" followed by the hex digits of IV and cipher
 * text, so it always has an odd length.</li>
 * <li>application keys: a text (such as an LDAP bind password) kept under a name and locked with
 * a token. The token is derived from the key name and the key password that was given when the
 * key was added, so only who knows the password (or holds the token) can read the text back.
 * The key manager tool deletes any of them with its fixed delete token.</li>
 * </ul>
 */
public final class NitroKeyManager {

    private static final LogCategory CAT = LogCategory.getInstance(NitroKeyManager.class);

    public static final String DEF_KEYSTORE_NAME = "server";

    public static final String DEF_KEYSTORE_TYPE = "JCEKS";

    public static final String DEF_KEYSTORE_EXT = ".keystore";

    public static final String DEF_PWDFILE_NAME = "mstkey.properties";

    public static final String DEF_MASTERKEY_NAME = "foglight.masterkey";

    /** Prefix of the names of database password keys. */
    public static final String SEC_DB_PWD_PREFIX = "dbpwd.";

    /** Name of the cipher key used by the ...WithDefaultKey methods. */
    public static final String DEFAULT_KEY_NAME = "nitro.defaultkey";

    /** Prefix of every encrypted password. */
    public static final String ENCRYPTED_PREFIX = "q";

    private static final String APP_KEY_PREFIX = "appkey.";

    /** The token that the key manager tool deletes application keys with. */
    private static final String DELETE_TOKEN = "__9c17a17248cd017a54627262261703374e67b96a__";

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private static final String UTF8 = "UTF-8";

    private static final Map sInstances = new HashMap();

    private final File mDir;

    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Returns the key manager of a key store directory (one instance a directory).
     */
    public static synchronized NitroKeyManager getInstance(String keyStoreDir) {
        File dir = new File(keyStoreDir).getAbsoluteFile();
        NitroKeyManager km = (NitroKeyManager)sInstances.get(dir);
        if (km == null) {
            km = new NitroKeyManager(dir);
            sInstances.put(dir, km);
        }
        return km;
    }

    private NitroKeyManager(File dir) {
        mDir = dir;
    }

    //-------------------------------------------------------------------------------------------
    // Static helpers
    //-------------------------------------------------------------------------------------------

    /**
     * @return true if the text has the form of an encrypted password: "q" and an even number of
     *         hex digits.
     */
    public static boolean isEncryptedPwd(String text) {
        if (text == null || !text.startsWith(ENCRYPTED_PREFIX) || text.length() % 2 != 1
            || text.length() < 1 + 2 * (IV_LENGTH + 1)) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the name of the key that holds the database password of a user.
     */
    public static String getDbKeyNameFromUser(String user) {
        return SEC_DB_PWD_PREFIX + user;
    }

    /**
     * @return the MD5 digest of the UTF-8 bytes of the text in lower-case hex, or null for a
     *         null or empty text.
     */
    public static String md5hex(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return Hex.hexify(md.digest(text.getBytes(UTF8)));
        } catch (NoSuchAlgorithmException e) {
            CAT.errorUnexpected("MD5 is not available", e);
        } catch (UnsupportedEncodingException e) {
            CAT.errorUnexpected("UTF-8 is not available", e);
        }
        return null;
    }

    //-------------------------------------------------------------------------------------------
    // Password encryption
    //-------------------------------------------------------------------------------------------

    public String encryptPwdWithDefaultKey(String password)
        throws GeneralSecurityException, IOException {
        return encryptPwdWithKey(password, DEFAULT_KEY_NAME);
    }

    /**
     * @throws GeneralSecurityException if the text is no encrypted password of the default key.
     */
    public String decryptPwdWithDefaultKey(String encrypted)
        throws GeneralSecurityException, IOException {
        return decryptPwdWithKey(encrypted, DEFAULT_KEY_NAME);
    }

    /**
     * Encrypts a password with the named cipher key, making the key if it does not exist.
     */
    public synchronized String encryptPwdWithKey(String password, String keyName)
        throws GeneralSecurityException, IOException {
        KeyStore ks = loadKeyStore(true);
        char[] master = readMasterKey(true);
        SecretKey key;
        if (ks.containsAlias(keyName)) {
            key = (SecretKey)ks.getKey(keyName, master);
        } else {
            KeyGenerator gen = KeyGenerator.getInstance("AES");
            gen.init(128, mRandom);
            key = gen.generateKey();
            ks.setEntry(keyName, new KeyStore.SecretKeyEntry(key),
                        new KeyStore.PasswordProtection(master));
            storeKeyStore(ks, master);
            CAT.debug("Created cipher key " + keyName);
        }
        byte[] iv = new byte[IV_LENGTH];
        mRandom.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(password.getBytes(UTF8));
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        return ENCRYPTED_PREFIX + Hex.hexify(all);
    }

    public synchronized String decryptPwdWithKey(String encrypted, String keyName)
        throws GeneralSecurityException, IOException {
        if (!isEncryptedPwd(encrypted)) {
            throw new GeneralSecurityException("Not an encrypted password");
        }
        KeyStore ks = loadKeyStore(false);
        Key key = ks.getKey(keyName, readMasterKey(false));
        if (key == null) {
            throw new KeyStoreException("No key " + keyName + " in " + getKeyStoreFile());
        }
        byte[] all = Hex.dehexify(encrypted.substring(ENCRYPTED_PREFIX.length()));
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        return new String(plain, UTF8);
    }

    //-------------------------------------------------------------------------------------------
    // Application keys
    //-------------------------------------------------------------------------------------------

    /**
     * @return true if an application key of that name exists.
     */
    public synchronized boolean keyExists(String keyName)
        throws GeneralSecurityException, IOException {
        if (!getKeyStoreFile().exists()) {
            return false;
        }
        return loadKeyStore(false).containsAlias(APP_KEY_PREFIX + keyName);
    }

    /**
     * Stores a text under a name, replacing an earlier one of that name.
     * 
     * @return the token that reads the text back (see {@link #getAppToken}).
     */
    public synchronized String addAppKey(String keyName, String keyText, String keyPwd)
        throws GeneralSecurityException, IOException {
        String token = getAppToken(keyName, keyPwd);
        KeyStore ks = loadKeyStore(true);
        SecretKey text = new SecretKeySpec(keyText.getBytes(UTF8), "RAW");
        ks.setEntry(APP_KEY_PREFIX + keyName, new KeyStore.SecretKeyEntry(text),
                    new KeyStore.PasswordProtection(token.toCharArray()));
        storeKeyStore(ks, readMasterKey(true));
        return token;
    }

    /**
     * @return the token of an application key: derived from the key name and key password only.
     */
    public String getAppToken(String keyName, String keyPwd) throws GeneralSecurityException,
        IOException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(keyName.getBytes(UTF8));
        md.update((byte)0);
        md.update(keyPwd.getBytes(UTF8));
        return Hex.hexify(md.digest());
    }

    /**
     * @return the text of an application key.
     * @throws GeneralSecurityException if there is no such key or the token is wrong.
     */
    public synchronized String getAppKey(String keyName, String token)
        throws GeneralSecurityException, IOException {
        KeyStore ks = loadKeyStore(false);
        Key key = ks.getKey(APP_KEY_PREFIX + keyName, token.toCharArray());
        if (key == null) {
            throw new KeyStoreException("No application key " + keyName);
        }
        return new String(key.getEncoded(), UTF8);
    }

    /**
     * Removes an application key after checking the token against it.
     */
    public synchronized void removeAppKeyByToken(String keyName, String token)
        throws GeneralSecurityException, IOException {
        getAppKey(keyName, token);
        removeAppKey(keyName);
    }

    /**
     * Removes an application key without its password or token: the key manager tool, which
     * removes any key it added, passes its fixed delete token.
     * 
     * @throws GeneralSecurityException if the delete token is wrong or there is no such key.
     */
    public synchronized void deleteAppKey(String keyName, String deleteToken)
        throws GeneralSecurityException, IOException {
        if (!DELETE_TOKEN.equals(deleteToken)) {
            throw new GeneralSecurityException("Wrong delete token");
        }
        if (!keyExists(keyName)) {
            throw new KeyStoreException("No application key " + keyName);
        }
        removeAppKey(keyName);
    }

    private void removeAppKey(String keyName) throws GeneralSecurityException, IOException {
        KeyStore ks = loadKeyStore(false);
        ks.deleteEntry(APP_KEY_PREFIX + keyName);
        storeKeyStore(ks, readMasterKey(false));
    }

    //-------------------------------------------------------------------------------------------
    // Master key
    //-------------------------------------------------------------------------------------------

    /**
     * Locks the key store and its cipher keys with a new master key.
     * 
     * @param keyStoreFile the key store, null for the one of this manager's directory.
     * @param keyStoreType its type, null for JCEKS.
     * @param oldKey the current master key.
     * @param newKey the new master key.
     * @throws GeneralSecurityException if the old key is wrong.
     */
    public synchronized void changeMasterKey(String keyStoreFile, String keyStoreType,
                                             String oldKey, String newKey)
        throws GeneralSecurityException, IOException {
        File file = (keyStoreFile != null) ? new File(keyStoreFile) : getKeyStoreFile();
        String type = (keyStoreType != null) ? keyStoreType : DEF_KEYSTORE_TYPE;
        if (newKey == null || newKey.length() == 0) {
            throw new IllegalArgumentException("The new master key is empty");
        }
        char[] oldMaster = oldKey.toCharArray();
        char[] newMaster = newKey.toCharArray();
        KeyStore ks = KeyStore.getInstance(type);
        InputStream in = new FileInputStream(file);
        try {
            ks.load(in, oldMaster);
        } finally {
            CommonFileUtil.close(in);
        }
        List aliases = Collections.list(ks.aliases());
        for (Iterator it = aliases.iterator(); it.hasNext();) {
            String alias = (String)it.next();
            if (!alias.startsWith(APP_KEY_PREFIX)) {
                Key key = ks.getKey(alias, oldMaster);
                ks.setEntry(alias, new KeyStore.SecretKeyEntry((SecretKey)key),
                            new KeyStore.PasswordProtection(newMaster));
            }
        }
        OutputStream out = new FileOutputStream(file);
        try {
            ks.store(out, newMaster);
        } finally {
            CommonFileUtil.close(out);
        }
        if (file.getCanonicalFile().equals(getKeyStoreFile().getCanonicalFile())) {
            writeMasterKey(newKey);
        }
    }

    //-------------------------------------------------------------------------------------------
    // INTERNAL
    //-------------------------------------------------------------------------------------------

    private File getKeyStoreFile() {
        return new File(mDir, DEF_KEYSTORE_NAME + DEF_KEYSTORE_EXT);
    }

    private File getMasterKeyFile() {
        return new File(mDir, DEF_PWDFILE_NAME);
    }

    private char[] readMasterKey(boolean create) throws IOException {
        File file = getMasterKeyFile();
        if (!file.exists()) {
            if (!create || getKeyStoreFile().exists()) {
                throw new IOException("Master key file " + file + " not found");
            }
            byte[] random = new byte[16];
            mRandom.nextBytes(random);
            writeMasterKey(Hex.hexify(random));
        }
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            CommonFileUtil.close(in);
        }
        String master = props.getProperty(DEF_MASTERKEY_NAME);
        if (master == null || master.length() == 0) {
            throw new IOException("No " + DEF_MASTERKEY_NAME + " in " + file);
        }
        return master.toCharArray();
    }

    private void writeMasterKey(String master) throws IOException {
        Properties props = new Properties();
        props.setProperty(DEF_MASTERKEY_NAME, master);
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("Could not create " + mDir);
        }
        OutputStream out = new FileOutputStream(getMasterKeyFile());
        try {
            props.store(out, null);
        } finally {
            CommonFileUtil.close(out);
        }
    }

    private KeyStore loadKeyStore(boolean create) throws GeneralSecurityException, IOException {
        KeyStore ks = KeyStore.getInstance(DEF_KEYSTORE_TYPE);
        File file = getKeyStoreFile();
        if (!file.exists()) {
            if (!create) {
                throw new IOException("Key store " + file + " not found");
            }
            ks.load(null, null);
            return ks;
        }
        char[] master = readMasterKey(false);
        InputStream in = new FileInputStream(file);
        try {
            ks.load(in, master);
        } finally {
            CommonFileUtil.close(in);
        }
        return ks;
    }

    private void storeKeyStore(KeyStore ks, char[] master)
        throws GeneralSecurityException, IOException {
        File file = getKeyStoreFile();
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            ks.store(out, master);
        } finally {
            CommonFileUtil.close(out);
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not replace " + file);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Could not write " + file);
        }
    }
}
