package com.raldaro.nitro.service.security.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.keyman.NitroKeyManager;
import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.security.core.SecurityConfigException;
import com.raldaro.nitro.service.security.core.SecurityIntegrationAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.security.auth.Subject;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.plugins.JaasSecurityManager;

public class SecUtils {
	private static I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");
	private static final LogCategory CAT = LogCategory.getInstance(SecUtils.class);

	static private NitroSecurityServiceMBean secSvcMBean;

	static private SecurityIntegrationAdapter defSecMgrSvcMBean;

	static private JaasSecurityManager defSecMgr;

	static private AuditingServiceMBean auditSvcMBean;

	static private AtomicReference<SecUser> svcUser = new AtomicReference<SecUser>();

	/**
	 * Salts for generateEncodedPassword come from here.
	 */
	private static final Random SECURE_RANDOM = new SecureRandom();

	public static final class PasswordParameters {
		/**
		 * Stored 8-byte MD5 hashes are recognised by this length alone. Changing it would make
		 * every such stored password fail to match.
		 */
		private static final int FOGLIGHT4_HASH_LENGTH = 8; // DO NOT CHANGE THIS VALUE!

		private final String plainTextPassword;
		private final String algorithm;
		private final byte[] salt;
		private final byte[] hash;

		private PasswordParameters(String plainTextPassword) {
			this.plainTextPassword = plainTextPassword;
			algorithm = null;
			salt = null;
			hash = null;
		}

		private PasswordParameters(String algorithm, byte[] hash) {
			this.plainTextPassword = null;
			this.algorithm = algorithm;
			salt = null;
			this.hash = hash;
		}

		private PasswordParameters(String algorithm, byte[] hash, byte[] salt) {
			this.plainTextPassword = null;
			this.algorithm = algorithm;
			this.hash = hash;
			this.salt = salt;
		}

		public String getPlainTextPassword() {
			return plainTextPassword;
		}

		public String getAlgorithm() {
			return algorithm;
		}

		private byte[] getSalt() {
			return salt;
		}

		private byte[] getHash() {
			return hash;
		}

		public boolean isPlainTextPassword() {
			return plainTextPassword != null;
		}

		public boolean isFoglight4Format() {
			return "MD5".equals(getAlgorithm()) &&
				getHash() != null && getHash().length == FOGLIGHT4_HASH_LENGTH;
		}
	}

	public static SecUser getServiceAccount() {
		// The first successful lookup is cached for the life of the class. A missing account
		// throws every time and is never cached.
		if (svcUser.get() == null) {
			NitroSecurityService secSvc = (NitroSecurityService) getSecSvcMBean();
			SecUser user = secSvc.findServiceAccountByName("__service__");
			if (user == null) {
				throw new SecurityConfigException("Found no internal service account");
			}
			// When threads race, more than one may do the lookup, but only the first value is
			// kept, and all callers return that one.
			svcUser.compareAndSet(null, user);
		}
		return svcUser.get();
	}

	private SecUtils() {
	}

	private static final ObjectName JBOSS_REGISTRY_SERVICE = ObjectNameFactory.create("JMImplementation:type=MBeanRegistry");

	public static ObjectName createObjectName(String name) throws MalformedObjectNameException {
		return new ObjectName(name);
	}

	/**
	 * Returns null when the registry call fails with MBeanException. Any other failure, or a
	 * server without the JBoss registry, ends in IllegalStateException.
	 */
	public static Object getMBeanImpl(MBeanServer srv, ObjectName objectName) {
		try {
			// look the object up directly through the JBoss MBean registry
			if (JBOSS_REGISTRY_SERVICE != null && srv.isRegistered(JBOSS_REGISTRY_SERVICE)) {
				MBeanEntry entry = (MBeanEntry) srv.invoke(JBOSS_REGISTRY_SERVICE, "get", new Object[] { objectName }, new String[] { objectName.getClass().getName() });
				return entry.getResourceInstance();
			}
		} catch (MBeanException ex) {
			CAT.debug("getMBeanImpl: " + ex, ex);
			return null;
		} catch (Exception ex) {
			CAT.log("getMBeanImpl", ex);
		}
		throw new IllegalStateException(String.format(Locale.getDefault(), i18n.getString("NitroSecurityService.MBeanNotLocal"), objectName));
	}

	public static void setSecurityService(NitroSecurityServiceMBean ss) {
		// The first non-null service is kept and later calls are ignored. Passing null leaves it
		// unset so a later call can still set it.
		if (secSvcMBean == null)
			secSvcMBean = ss;
	}

	public static NitroSecurityServiceMBean getSecSvcMBean() {
		return secSvcMBean;
	}

	public static AuditingServiceMBean getAuditingSvcMBean() {
		return auditSvcMBean;
	}

	/**
	 * @param auditSservice the auditing service MBean
	 */
	public static void setAuditingService(AuditingServiceMBean auditSservice) {
		// Unlike the other setters, this always replaces the current service.
		auditSvcMBean = auditSservice;
	}

	/**
	 * @param auditSvc the auditing service MBean
	 * @param username the username
	 * @param successful true if the login/logout was successful.
	 * @param loggingIn true if logging in.  False if logging out.
	 */
	public static void addAuditEntry(AuditingServiceMBean auditSvc, String username, boolean successful, boolean loggingIn) {
		if (auditSvc == null) {
			return;
		}

		// Names wrapped in "__" on both ends, such as "__service__", are internal accounts. "__"
		// alone also matches.
		if (username != null && username.startsWith("__")
			&& username.endsWith("__")) {
			return; // Skip recording internal admin users
		}

		AuditingRecord ar = new AuditingRecord();
		ar.setUserName(username);
		ar.setMethodName("authenticate");
		ar.setServiceName("SecurityService");
		ar.setTimeStamp(new Timestamp(System.currentTimeMillis()));

		String msg = "User " + username;
		if (loggingIn) {
			if (successful) {
				msg += " successfully logged in";
				ar.setName("Login OK");
			} else {
				msg += " failed to log in";
				ar.setName("Login failed");
			}
		} else {
			msg += " logged out";
			ar.setName("Logged out");
		}
		ar.setData(msg);
		auditSvc.audit(ar);
	}

	/**
	 * @param auditSvc the auditing service MBean
	 * @param username the username
	 * @param successful true if the login/logout was successful.
	 * @param loggingIn true if logging in.  False if logging out.
	 */
	public static void addInternalAuditEntry(AuditingServiceMBean auditSvc, String username, boolean successful, boolean loggingIn) {
		if (auditSvc == null) {
			return;
		}

		if (username != null && username.startsWith("__")
			&& username.endsWith("__")) {
			return; // Skip recording internal admin users
		}

		AuditingRecord ar = new AuditingRecord();
		ar.setUserName(username);
		ar.setMethodName("authenticate");
		ar.setServiceName("SecurityService");
		ar.setTimeStamp(new Timestamp(System.currentTimeMillis()));

		String msg = "User " + username;
		if (loggingIn) {
			if (successful) {
				msg += " entered the system";
				ar.setName("session started");
			} else {
				msg += " denied system access ";
				ar.setName("Access denied");
			}
		} else {
			msg += " exited the system";
			ar.setName("session ended");
		}
		ar.setData(msg);
		auditSvc.audit(ar);
	}

	static public JaasSecurityManager getDefSecurityManager() {
		// A failed lookup leaves the cached manager null, so the next call tries the lookup again.
		synchronized (SecUtils.class) {
			if (defSecMgr == null) {
				JaasSecurityManager secMgr = null;
				try {
					InitialContext iniCtx = new InitialContext();
					secMgr = (JaasSecurityManager) iniCtx.lookup("java:/jaas/" + getSecSvcMBean().getDefaultDomainName());
				} catch (NamingException e) {
					CAT.log("SecDomainNotFound", e);
				}
				CAT.debug("Resolving Def Jaas Security Manager ...");
				defSecMgr = secMgr;
				CAT.debug("JaasSecMgr: " + defSecMgr);
			}
			return defSecMgr;
		}
	} 

	public static boolean isValidPrincipal(Principal p, Object o, Subject s) {
		return SecUtils.getSecurityIntegrationAdapter().isValid(p, o, s);
	}

	static public void setSecurityIntegrationAdapter(SecurityIntegrationAdapter adapter) {
		// As with the security service, the first non-null adapter wins.
		if (defSecMgrSvcMBean == null) {
			defSecMgrSvcMBean = adapter;
		}
	}

	static public SecurityIntegrationAdapter getSecurityIntegrationAdapter() {
		return defSecMgrSvcMBean;
	}

	/**
	 * Mask bits are execute 0x01, write 0x02, read 0x04, delete 0x08, insert 0x10, control 0x20
	 * and bind 0x40. Higher bits are ignored by every check.
	 */
	static public boolean canRead(int accessMask) {
		if ((accessMask & 0x04) != 0)
			return true;
		return false;
	}

	static public boolean canWrite(int accessMask) {
		if ((accessMask & 0x02) != 0)
			return true;
		return false;
	}

	static public boolean canExecute(int accessMask) {
		if ((accessMask & 0x01) != 0)
			return true;
		return false;
	}

	static public boolean canControl(int accessMask) {
		if ((accessMask & 0x20) != 0)
			return true;
		return false;
	}

	static public boolean canInsert(int accessMask) {
		if ((accessMask & 0x10) != 0)
			return true;
		return false;
	}

	static public boolean canDelete(int accessMask) {
		if ((accessMask & 0x08) != 0)
			return true;
		return false;
	}

	static public boolean canBind(int accessMask) {
		if ((accessMask & 0x40) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the first attribute whatever its type. For example, "cn=John Smith,
	 * ou=x" gives "John Smith". The first '=' must come before the first ','.
	 */
	static public String getUserCNFromDN(String dn) {
		if (dn == null)
			return null;

		String cn = null;
		int pos1 = dn.indexOf('=');
		int pos2 = dn.indexOf(',');

		if (pos1 == -1)
			return null;
		if (pos2 == -1)
			pos2 = dn.length();

		cn = dn.substring(pos1 + 1, pos2).trim();
		return cn;
	}
	/**
	 * The key is the configured prefix plus the lowercased CN with spaces turned into underscores.
	 * With prefix "bind_", "cn=John Smith,ou=x" gives "bind_john_smith".
	 */
	static public String getBindKeyNameFromDN(String dn) {
		if (dn == null)
			return null;
		try {
			String username = getUserCNFromDN(dn);
			String bindPwdPrefix = (String) ((NitroSecurityService) getSecSvcMBean()).getDefaultLdapConfig()
					.appConfig.getOptions().get(
					"bindPwdPrefix");
			String keyName = bindPwdPrefix
					+ username.replace(' ', '_').toLowerCase(Locale.getDefault());
			return keyName;
		} catch (NullPointerException npe) {
			throw new IllegalArgumentException("Invalid BindDN: " + dn, npe);
		}
	}

	/**
	 * Names come out in alphabetical order, comma separated with no spaces. For example, 0x06
	 * gives "read,write" and 0 gives "".
	 */
	static public String maskToActions(int accessMask) {
		StringBuilder sb = new StringBuilder();
		if (canBind(accessMask)) {
			sb.append("bind").append(",");
		}
		if (canControl(accessMask)) {
			sb.append("control").append(",");
		}
		if (canDelete(accessMask)) {
			sb.append("delete").append(",");
		}
		if (canExecute(accessMask)) {
			sb.append("execute").append(",");
		}
		if (canInsert(accessMask)) {
			sb.append("insert").append(",");
		}
		if (canRead(accessMask)) {
			sb.append("read").append(",");
		}
		if (canWrite(accessMask)) {
			sb.append("write").append(",");
		}
		// Delete the added comma
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Matching is by substring, so order and separators don't matter and any text containing
	 * "read" sets 0x04. A null string throws. actionsToMask(maskToActions(m)) equals m & 0x7F.
	 */
	static public int actionsToMask(String actions) {
		int mask = 0;
		if (actions.indexOf("bind") != -1) {
			mask |= 0x40;
		}
		if (actions.indexOf("control") != -1) {
			mask |= 0x20;
		}
		if (actions.indexOf("delete") != -1) {
			mask |= 0x08;
		}
		if (actions.indexOf("execute") != -1) {
			mask |= 0x01;
		}
		if (actions.indexOf("insert") != -1) {
			mask |= 0x10;
		}
		if (actions.indexOf("read") != -1) {
			mask |= 0x04;
		}
		if (actions.indexOf("write") != -1) {
			mask |= 0x02;
		}
		return mask;
	}

	/**
	 * Each value is wrapped in single quotes and joined with ", ", so {"a","b"} gives "'a', 'b'".
	 * An empty array gives "".
	 */
	public static String sqlStrJoin(String[] strs) {
		StringBuilder sb = new StringBuilder();
		final String sepStr = ", ";
		final String quoteStr = "'";

		boolean quote = quoteStr != null && quoteStr.length() > 0;
		int last = strs.length - 1;
		int i = 0;
		for (String s : strs) {
			if (quote) {
				sb.append(quoteStr + s + quoteStr);
			} else
				sb.append(s);
			if (sepStr != null && i < last) {
				sb.append(sepStr);
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * A null or empty quoteStr disables quoting, and a null sepStr disables separators. For
	 * example, {"a","b"} with "|" and "\"" gives "\"a\"|\"b\"".
	 */
	public static String strJoin(String[] strs, String sepStr, String quoteStr) {
		StringBuilder sb = new StringBuilder();

		boolean quote = quoteStr != null && quoteStr.length() > 0;
		int last = strs.length - 1;
		int i = 0;
		for (String s : strs) {
			if (quote) {
				sb.append(quoteStr + s + quoteStr);
			} else
				sb.append(s);
			if (sepStr != null && i < last) {
				sb.append(sepStr);
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param str
	 * @return if the str is null or empty, then return true
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.equals("");
	}

	/**
	 * Convert an array of bytes into a string, such that each byte will be two hexadecimal characters (0-9 or a-f).
	 * 
	 * @param ba the byte array
	 * @return the string representation
	 */
	public static String byteArrayToHexString(byte[] ba) {
		if (ba == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(ba.length * 2);
		for (byte b : ba) {
			// 0-9 map to '0'-'9' (48-57), 10-15 map to 'a'-'f' (97-102)
			int b1 = (b & 0xF0) >>> 4;
			b1 = (b1 > 9) ? (b1 - 10 + 97) : (b1 + 48);
			int b2 = b & 0x0F;
			b2 = (b2 > 9) ? (b2 - 10 + 97) : (b2 + 48);
			sb.append((char) b1).append((char) b2);
		}
		return sb.toString();
	}

	/**
	 * '=' padding is kept and mapped to '*' rather than dropped, so urlBase64Decode can restore
	 * it.
	 */
	public static String urlBase64Encode(byte[] byteBuf) {
		String result = new String(new Base64().encode(byteBuf));
		result = result.replace('+', '-').replace('/', '_').replace('=', '*');
		return result;
	}

	public static String urlBase64Encode(String str) {
		String result = new String(new Base64().encode(strToByteArray(str)));
		result = result.replace('+', '-').replace('/', '_').replace('=', '*');
		return result;
	}

	/**
	 * The decoded bytes are returned as UTF-8 text, so only values made by the String overload
	 * round-trip, not binary digests.
	 */
	public static String urlBase64Decode(String str) {
		String str2 = str.replace('-', '+').replace('_', '/').replace('*', '=');
		try {
			byte[] byteBuf = new Base64().decode(strToByteArray(str2));
			String result = new String(byteBuf, "UTF-8");
			return result;
		} catch (IOException e) {
			// UTF-8 is always present on the platform, so this is reached only if that is not so.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null or empty input returns null, not the digest of an empty string, and so does a missing
	 * algorithm.
	 */
	public static String md5hex(String str) {
		if (isNullOrEmpty(str)) {
			return null;
		}
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			byte[] bytes = strToByteArray(str);
			md.update(bytes);
			byte[] digest = md.digest();
			result = SecUtils.byteArrayToHexString(digest);
		} catch (NoSuchAlgorithmException ex) {
			CAT.log("NoMD5Algorithm", ex);
			// in case of error, return a null string as result
		}
		return result;
	}

	public static byte[] strToByteArray(String str) {
		Charset cs8 = Charset.forName("UTF-8"); //$NON-NLS-1$
		ByteBuffer bf8 = cs8.encode(str);
		// limit() is used rather than the backing array, whose capacity can exceed the encoded
		// length. A null string throws.
		byte[] ba = new byte[bf8.limit()];
		bf8.get(ba);
		return ba;
	}

	public static String sha1base64(String str) {
		if (isNullOrEmpty(str)) {
			return null;
		}
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
			byte[] bytes = strToByteArray(str);
			md.update(bytes);
			byte[] digest = md.digest();

			// A 20-byte SHA-1 digest encodes to 28 characters ending in one '*'.
			result = SecUtils.urlBase64Encode(digest);
		} catch (NoSuchAlgorithmException ex) {
			CAT.log("NoSHA1Algorithm", ex);
			// in case of error, return a null string as result
		}
		return result;
	}

	public static String sha1hex(String str) {
		if (isNullOrEmpty(str)) {
			return null;
		}
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
			byte[] bytes = strToByteArray(str);
			md.update(bytes);
			byte[] digest = md.digest();
			result = SecUtils.byteArrayToHexString(digest);
		} catch (NoSuchAlgorithmException ex) {
			CAT.log("NoSHA1Algorithm", ex);
			// in case of error, return a null string as result
		}
		return result;
	}

	/**
	 * SHA256 hex
	 * 
	 * @param str the string to be hashed
	 * @return the hex string representation of the sha256 value of the input str
	 */
	public static String sha256hex(String str) {
		if (isNullOrEmpty(str)) {
			return null;
		}
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
			byte[] bytes = strToByteArray(str);
			md.update(bytes);
			byte[] digest = md.digest();
			result = SecUtils.byteArrayToHexString(digest);
		} catch (NoSuchAlgorithmException ex) {
			CAT.log("NoSHA256Algorithm", ex);
			// in case of error, return a null string as result
		}
		return result;
	}

	/**
	 * Returns true if and only if the passed string represents a hashed password.
	 * 
	 * @param encodedPassword
	 *            the encoded password (may be null or empty)
	 * 
	 * @return true if and only if the passed string represents a hashed password
	 */
	public static boolean isPwdHashed(String encodedPassword) {
		if (isNullOrEmpty(encodedPassword)) {
			return false;
		}
		// "<!SHDATA[" marks a salted hash with three fields and "<![HDATA[" an unsalted one with
		// two.
		return encodedPassword.startsWith("<!SHDATA[")
			|| encodedPassword.startsWith("<![HDATA[");
	}

	/**
	 * Returns true if and only if the passed string represents a hash algorithm that is supported by the implementation.
	 * 
	 * @param hashAlgorithm
	 *            the hash algorithm (may be null or empty)
	 * 
	 * @return true if and only if the passed string represents a hash algorithm that is supported by the implementation
	 */
	public static boolean isHashAlgSupported(String hashAlgorithm) {
		if (isNullOrEmpty(hashAlgorithm)) {
			return false;
		}
		return (hashAlgorithm.equals("MD5") ||
			hashAlgorithm.equals("SHA-1") ||
			hashAlgorithm.equals("SHA-256"));
	}

	/**
	 * If the passed string represents a plain text password, then returns a {@link PasswordParameters} object whose getPlainTextPassword() method will return that string.
	 * Otherwise, extracts the hash algorithm, salt and password hash from the passed string and returns a {@link PasswordParameters} object whose other methods will return them.
	 * 
	 * @param encodedPasswordParams
	 *            the encoded password or password parameters (may be null or empty)
	 * 
	 * @return see above
	 */
	public static PasswordParameters getPasswordParameters(String encodedPasswordParams) {
		// Anything without a hash prefix is treated as plain text, null included. A null input
		// gives an object with no plain text and no algorithm, so passwordMatches returns false
		// for it.
		try {
			if (!isPwdHashed(encodedPasswordParams)) {
				return new PasswordParameters(encodedPasswordParams);
			}

			// regex that is used to split string into 2 or 3 parts wherever a '$' character exists
			String separatorRegex = "\\$";

			if (encodedPasswordParams.startsWith("<!SHDATA[")) {
				// salted password hash
				// format: <!SHDATA[<hashAlg>$<hex-encoded-hash>$<hex-encoded-salt>
				String[] params = encodedPasswordParams.substring("<!SHDATA[".length()).split(separatorRegex);
				if (params.length != 3) {
					throw new IllegalArgumentException(i18n
						.getString("SecUtils.FoundCorruptPwd"));
				}
				// The algorithm name is not checked here; passwordMatches rejects unsupported
				// ones. Odd-length or non-hex text raises DecoderException, which is rethrown
				// below without its cause.
				return new PasswordParameters(params[0], hexStringToByteArray(params[1]), hexStringToByteArray(params[2]));
			} else if (encodedPasswordParams.startsWith("<![HDATA[")) {
				// unsalted password hash
				// format: <![HDATA[<hashAlg>$<hex-encoded-hash>
				String[] params = encodedPasswordParams.substring("<![HDATA[".length()).split(separatorRegex);
				if (params.length != 2) {
					throw new IllegalArgumentException(i18n
						.getString("SecUtils.FoundCorruptPwd"));
				}
				return new PasswordParameters(params[0], hexStringToByteArray(params[1]));
			} else {
				throw new IllegalArgumentException(i18n
					.getString("SecUtils.FoundCorruptPwd"));
			}
		} catch (DecoderException ex) {
			CAT.ignoreException("Exception being caught and rethrown", ex);
			throw new IllegalArgumentException(i18n
				.getString("SecUtils.FoundCorruptPwd"));
		}
	}

	/**
	 * Compute a hash of the passed password using the given hash algorithm and return an encoded string containing the hash algorithm, a salt, and the password hash.
	 * 
	 * @param hashAlgorithm
	 *            the hash algorithm (may be null or empty).  If the hash algorithm string is null or empty then no hashing will be performed and the password will be returned in plain text format.
	 * @param password
	 *            the password text (may be null or empty)
	 * 
	 * @return see above
	 */
	public static String generateEncodedPassword(String hashAlgorithm, String password) {
		if (isNullOrEmpty(password)) {
			return null;
		}
		// An empty algorithm stores the password as plain text, which getPasswordParameters later
		// reads back as such.
		if (isNullOrEmpty(hashAlgorithm)) {
			return password;
		}
		// A 24-byte salt becomes 48 hex characters. With SHA-256, the 32-byte hash adds 64 more,
		// so the whole string is 9+7+1+64+1+48 = 130 characters, within the 160 given as initial
		// capacity.
		byte[] salt = new byte[24];
		SECURE_RANDOM.nextBytes(salt);
		byte[] hash = generateHashedPassword(hashAlgorithm, password, salt);
		return new StringBuilder(160).
			append("<!SHDATA[").
			append(hashAlgorithm).
			append("$").
			append(byteArrayToHexString(hash)).
			append("$").
			append(byteArrayToHexString(salt)).toString();
	}

	/**
	 * Compute a hash of the passed password, followed by the salt if given, using the given hash algorithm and return the digest.
	 * 
	 * @param hashAlgorithm
	 *            the hash algorithm (must not be null or empty; must be an algorithm supported by this implementation)
	 * @param password
	 *            the password text (must not be null or empty)
	 * @param salt
	 *            the salt data (may be null)
	 * 
	 * @return the digest bytes
	 */
	private static byte[] generateHashedPassword(String hashAlgorithm, String password, byte[] salt) {
		assert !isNullOrEmpty(password);
		assert !isNullOrEmpty(hashAlgorithm);
		assert SecUtils.isHashAlgSupported(hashAlgorithm);

		MessageDigest md;
		try {
			md = MessageDigest.getInstance(hashAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			CAT.errorUnexpected("Could not get message digest algorithm: " + e, e);
			throw new RuntimeException(e);
		}
		// The digest covers the password bytes and then the salt. Verification recomputes it in
		// the same order, so swapping the two would stop every salted hash from matching.
		md.update(strToByteArray(password));
		if (salt != null) {
			md.update(salt);
		}
		return md.digest();
	}

	/**
	 * If the passed password parameters represent plain text, tests whether they match the specified password.
	 * Otherwise, compares a hash of the specified password (based on the hashing parameters in the password parameters) with the expected hash, returning true if and only if they match.
	 * 
	 * @param passwordParameters
	 *            the encoded password or password parameters (may be null or empty)
	 * @param password
	 *            the password text
	 * 
	 * @return see above
	 */
	public static boolean passwordMatches(String passwordParameters, String password) {
		return passwordMatches(getPasswordParameters(passwordParameters), password);
	}

	/**
	 * If the passed password parameters represent plain text, tests whether they match the specified password.
	 * Otherwise, compares a hash of the specified password (based on the hashing parameters in the password parameters) with the expected hash, returning true if and only if they match.
	 * 
	 * @param passwordParameters
	 *            the password parameters
	 * @param password
	 *            the password text
	 * 
	 * @return see above
	 */
	public static boolean passwordMatches(PasswordParameters passwordParameters, String password) {
		// Plain-text values are compared with String.equals, so a null password never matches.
		if (passwordParameters.isPlainTextPassword()) {
			return passwordParameters.getPlainTextPassword().equals(password);
		}
		// Algorithm names are matched case-sensitively, so a stored "md5" fails here rather than
		// throwing in generateHashedPassword.
		if (!SecUtils.isHashAlgSupported(passwordParameters.getAlgorithm())) {
			return false;
		}
		byte[] currentHash = generateHashedPassword(passwordParameters.getAlgorithm(), password, passwordParameters.getSalt());
		// A stored MD5 hash of exactly 8 bytes is a truncated digest, so only the first 8 bytes of
		// the fresh digest are compared. Every other algorithm and length is compared in full.
		if (passwordParameters.isFoglight4Format()) {
			currentHash = Arrays.copyOf(currentHash, PasswordParameters.FOGLIGHT4_HASH_LENGTH);
		}
		return buffersEqual(currentHash, passwordParameters.getHash());
	}

	private static boolean buffersEqual(byte[] a, byte[] b) {
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; ++i) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decode a string containing a properly formatted hex string to a byte array.
	 * 
	 * @param hs the string
	 * @return the decoded byte array
	 */
	private static byte[] hexStringToByteArray(String hs) throws DecoderException {
		return Hex.decodeHex(hs.toCharArray());
	}

	public static Subject getActiveSubject() {
		Subject subj = getSecurityIntegrationAdapter().getActiveSubject();
		return subj;
	}

	public static boolean subjectExists() {
		return getActiveSubject() != null;
	}

	public static void pushServiceSecurityContext() {
		SecUser user = getServiceAccount();
		Subject subject = new Subject();
		boolean userValid = getSecurityIntegrationAdapter().isValidService(new SimplePrincipal("__service__"),
				user.getPassword(), subject);
		if (!userValid) {
			throw new SecurityConfigException("Internal service account not valid!");
		}
		getSecurityIntegrationAdapter().pushSubjectContext(
				subject, user, user.getPassword());
		// The empty name is pushed so that releaseSecurityContext, which pops for service users,
		// stays balanced.
		pushSudoName("");
	}

	/**
	 * Each thread has its own stack. A push and its pop must happen on the same thread, paired
	 * through pushServiceSecurityContext or acquireServiceSecCtx and releaseSecurityContext.
	 */
	private static final ThreadLocal<Deque<String>> sSudoNameStack
			= new ThreadLocal<Deque<String>>() {

		@Override protected LinkedList<String> initialValue() {
			return new LinkedList<String>();
		}
	};

	private static void pushSudoName(String sudoName) {
		sSudoNameStack.get().push(sudoName);
	}

	private static String popSudoName() {
		return sSudoNameStack.get().pop();
	}

	/**
	 * Returns the sudo name most recently pushed on this thread, i.e. the name of
	 * the user the "__service__" account is acting on behalf of, or null if none
	 * was pushed. An empty string means the service is not acting on behalf of a user.
	 */
	public static String peekSudoName() {
		// Returns null when nothing was pushed on this thread, since LinkedList.peek does not
		// throw.
		return sSudoNameStack.get().peek();
	}

	/**
	 * Log into the system as a service using the __service__ user account
	 * and remember a sudo name of the "on behalf of" user. Be sure to call
	 * releaseSecurityContext to release the security context and pop the sudo name
	 * at the end when the service has finished on behalf of the user. 
	 * 
	 * @param sudoName    a non-null string. If it's equal to "", the service
	 * is not acting on behalf of a user, same as pushServiceSecurityContext().
	 */
	public static void pushServiceSecurityContext(String sudoName) {
		SecUser user = getServiceAccount();
		Subject subject = new Subject();
		boolean userValid = getSecurityIntegrationAdapter().isValidService(new SimplePrincipal("__service__"),
				user.getPassword(), subject);
		if (!userValid) {
			throw new SecurityConfigException("Internal service account not valid!");
		}
		getSecurityIntegrationAdapter().pushSubjectContext(
				subject, user, user.getPassword());
		pushSudoName(sudoName);
	}

	/**
	 * The given username is checked against the service account's password, and the service
	 * account is pushed as the context user. The empty sudo name keeps the later pop balanced.
	 */
	public static Subject acquireServiceSecCtx(String username, String password) {

		if (isNullOrEmpty(username)) {
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		}

		Subject subj = new Subject();

		// the service account's password is used, not the passed one
		SecUser u = SecUtils.getServiceAccount();
		String pwd = u.getPassword();

		boolean userValid = getSecurityIntegrationAdapter().isValidService(new SimplePrincipal(username),
				pwd, subj);
		if (!userValid) {
			throw new SecurityException(
					String.format(Locale.getDefault(), i18n.getString("SecUtils.BadUserNameOrPwd"), username));
		}
		getSecurityIntegrationAdapter().pushSubjectContext(
				subj, u, pwd);
		pushSudoName("");
		return subj;
	}

	public static Subject acquireSecurityContext(String username, String password) {
		if (isNullOrEmpty(username)) {
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		}
		if (isNullOrEmpty(password)) {
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPwd"));
		}
		Subject subj = new Subject();

		// A failed login is audited before the exception, and a successful one only after the
		// context is pushed.
		boolean userValid = getSecurityIntegrationAdapter().isValid(new SimplePrincipal(username),
				password, subj);
		if (!userValid) {
			SecUtils.addInternalAuditEntry(SecUtils.getAuditingSvcMBean(), username, false, true);
			throw new SecurityException(
					String.format(Locale.getDefault(), i18n.getString("SecUtils.BadUserNameOrPwd"), username));
		}

		SecUser u = getSecSvcMBean().findUserByNameIgnoreCase(
				username);
		getSecurityIntegrationAdapter().pushSubjectContext(
				subj, u, password);
		SecUtils.addInternalAuditEntry(SecUtils.getAuditingSvcMBean(), username, true, true);
		return subj;
	}

	/**
	 * The logout audit runs before the subject context is popped, because getCurrentUsername reads
	 * the principal that is still current. For the service account, the sudo name pushed by the
	 * push/acquire calls is popped instead.
	 */
	public static void releaseSecurityContext() {
		SecUser user = getSecSvcMBean().getCurrentPrincipal();
		if (user != null) {
			if (!user.isService()) {
				SecUtils.addInternalAuditEntry(SecUtils.getAuditingSvcMBean(), SecUtils.getCurrentUsername(), true, false);
			} else {
				// LinkedList.pop throws NoSuchElementException on an empty stack. Every service
				// release therefore needs an earlier push on the same thread.
				SecUtils.popSudoName();
			}
		}
		getSecurityIntegrationAdapter().popSubjectContext();
	}

	/**
	 * An unknown role name gives false, whereas isUserInRole throws for an unknown id.
	 */
	public static boolean isUserInNamedRole(String roleName) {
		if (isNullOrEmpty(roleName)) {
			throw new IllegalArgumentException(i18n
					.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		}

		SecRole r = getSecSvcMBean().findRoleByName(roleName);
		boolean inRole = false;
		if (r != null) {
			inRole = getSecurityIntegrationAdapter().doesUserHaveRole(r);
		}
		return inRole;
	}

	public static boolean isUserInRole(String roleId) {
		if (isNullOrEmpty(roleId)) {
			throw new IllegalArgumentException(i18n
					.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		}

		SecRole r = getSecSvcMBean().findRoleById(roleId);
		if (r == null) {
			throw new IllegalArgumentException(i18n
					.getString("NitroSecurityService.NoSuchRole"));
		}
		boolean inRole = false;
		inRole = getSecurityIntegrationAdapter().doesUserHaveRole(r);
		return inRole;
	}

	/**
	 * Throws NullPointerException when no principal is current. For the service account, a null or
	 * empty sudo name falls back to the service account's own name.
	 */
	public static String getCurrentUsername() {
		SecUser user = getSecSvcMBean().getCurrentPrincipal();
		if (!user.isService()) {
			return getSecSvcMBean().getCurrentPrincipal().getUsername();
		} else {
			String sudoName = SecUtils.peekSudoName();
			if (sudoName == null) {
				return user.getUsername();
			}
			if (sudoName.length() == 0) {
				return user.getUsername();
			}
			return sudoName;
		}
	}

	/**
	 * Called by users to change their own password.
	 * 
	 * @param username
	 *            user name
	 * @param oldPwd
	 *            old password
	 * @param newPwd
	 *            the new password
	 */
	public static void changeOwnPassword(String username, String oldPwd,
			String newPwd) {
		NitroSecurityServiceMBean secSvc = SecUtils
				.getSecSvcMBean();
		secSvc.changeOwnPassword(username, oldPwd, newPwd);
	}

	public static void createSLObject(String objId, String name, String descr,
			String type) {
		NitroSecurityServiceMBean secSvc = SecUtils
				.getSecSvcMBean();
		secSvc.createObject(objId, name, descr, type);
	}

	public static void createSLObjectWithType(String objId, String objName,
			String objTypeName) {
		NitroSecurityServiceMBean secSvc = SecUtils
				.getSecSvcMBean();
		SecObjectType objType = secSvc.findObjectTypeByName(objTypeName);
		if (objType == null) {
			objType = secSvc.createObjectType(null, objTypeName);
		}
		secSvc.createObject(objId, objName, "Created by Service Layer",
				objType.getId());
	}

	/**
	 * Any failure, including an unknown id, is logged and swallowed, so deleting a missing object
	 * is a no-op.
	 */
	public static void deleteSLObject(String objId) {
		NitroSecurityServiceMBean secSvc = SecUtils
				.getSecSvcMBean();
		SecObject secObject = null;
		try {
			secObject = secSvc.findObjectById(objId);
			secSvc.deleteObject(secObject);
		} catch (Exception e) {
			CAT.ignoreException("Object with id:" + objId + " not found.", e);
		}
	}

	public static void createSLTypedObject(String objId, String objName,
			String objTypeName) {
		boolean pushed = false;
		// A service context is pushed only if none is active, and released in finally only if this
		// method pushed it. An existing caller's context is therefore left untouched.
		if (!subjectExists()) {
			SecUtils.pushServiceSecurityContext();
			pushed = true;
		}
		try {
			NitroSecurityServiceMBean secSvc = SecUtils
					.getSecSvcMBean();
			SecObject object = secSvc.findObjectById(objId);
			if (object == null) {
				SecUtils.createSLObjectWithType(objId, objName, objTypeName);
			}
		} finally {
			if (pushed) {
				SecUtils.releaseSecurityContext();
			}
		}
	}

	/**
	 * The cache is flushed under the resolved user name, the alias id and the name as passed, so
	 * entries keyed by any of them are cleared.
	 */
	public static void flushUserAuthCache(String username) {

		if (isNullOrEmpty(username)) {
			throw new IllegalArgumentException(i18n
					.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		}
		NitroSecurityServiceMBean secSvc = SecUtils
				.getSecSvcMBean();

		String alias = null;
		String origName = username;
		SecUserAlias ualias = (secSvc.findUserAlias(username));
		if (ualias != null) {
			alias = ualias.getId();
			username = ualias.getUserName();
		}

		SecurityIntegrationAdapter secMgrSvc = SecUtils
				.getSecurityIntegrationAdapter();
		secMgrSvc.flushAuthenticationCache(secSvc.getDefaultDomainName(),
				new SimplePrincipal(username));
		if (alias != null) {
			secMgrSvc.flushAuthenticationCache(secSvc.getDefaultDomainName(),
					new SimplePrincipal(alias));
		}
		secMgrSvc.flushAuthenticationCache(secSvc.getDefaultDomainName(),
				new SimplePrincipal(origName));
	}

	/**
	 * Tries to connect anonymously to a LDAP server with the specified LDAP server
	 * URL and returns true if a context could be created.
	 */
	public static boolean isLdapServiceAvailableAt(final String svrURL) throws Exception {
		// Any connection failure is logged and gives false. A context that was created is closed
		// before returning, so the result only reports that the connect succeeded.
		Properties env = new Properties();

		String factoryName = "com.sun.jndi.ldap.LdapCtxFactory";
		env.setProperty(Context.INITIAL_CONTEXT_FACTORY, factoryName);

		// set authentication type

		env.setProperty(Context.SECURITY_AUTHENTICATION, "none"); //$NON-NLS-1$
		env.setProperty(Context.PROVIDER_URL, svrURL);

		env.setProperty(Context.SECURITY_PRINCIPAL, "__anonymous__"); //$NON-NLS-1$
		env.put(Context.SECURITY_CREDENTIALS, "__anonymous__"); //$NON-NLS-1$

		InitialLdapContext ctx = null;

		try {
			CAT.debug("Logging into LDAP server, env=" + env);

			ctx = new InitialLdapContext(env, null);
			CAT.debug("Logged into LDAP server, " + ctx);
		} catch (Exception ex) {
			CAT.debug("Error connecting to LDAP server: ", ex);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					CAT.debug("Error closing LDAP context: ", ne);
				}
			}
		}
		return (ctx != null);
	}

	public static NitroKeyManager getKeyManager() {
		File configDir = QuestHome.getFile("config");
		return NitroKeyManager.getInstance(configDir.getAbsolutePath());
	}
}
