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
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Properties;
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

import org.apache.commons.codec.binary.Base64;
import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.plugins.JaasSecurityManager;

/**
 * Static helpers shared by the security service: service-account lookup, auditing, access-mask
 * conversion, hashing and encoding, and pushing or popping subject contexts. The service
 * references are set through the setters and stay null until then, so most helpers fail with a
 * NullPointerException if called first.
 */
public class SecUtils {

	private static I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");

    private static final LogCategory CAT = LogCategory.getInstance(SecUtils.class);
    
	private static NitroSecurityServiceMBean secSvcMBean;
	private static SecurityIntegrationAdapter defSecMgrSvcMBean;
	
	private static JaasSecurityManager defSecMgr;
	private static JaasSecurityManager svcSecMgr;

    private static AuditingServiceMBean auditSvcMBean;

    /**
     * Holds the service account once it has been found. The instance itself is the lock for the
     * lazy load in getServiceAccount.
     */
    private static AtomicReference<SecUser> svcUser = new AtomicReference<SecUser>();
    
    /**
     * Get the internal service account
     * @return
     */
    public static SecUser getServiceAccount(){
		// double-checked lazy initialization
    	if(svcUser.get() == null) {
    		// Re-checked under the lock so that concurrent first callers run only one lookup.
    		synchronized (svcUser) {
        		if(svcUser.get() == null) {

        	        NitroSecurityService secSvc = (NitroSecurityService) SecUtils.getSecSvcMBean();

        	        // first make sure it exists, if not throw exception
        	        final SecUser user = secSvc.findServiceAccountByName("__service__");

        			// A failed lookup is not cached, so every later call repeats the lookup and
        			// throws again until the account exists.
        			if(user == null) {
        				throw new SecurityConfigException("Found no internal service account");
        			}

        			svcUser.set(user);

        		}
    		}
    	}
    	
    	return svcUser.get();

    }

    
    private SecUtils() {
    }


	// ***************************************************************************
	// Common "helpers"
	// ***************************************************************************

    private static final javax.management.ObjectName JBOSS_REGISTRY_SERVICE = ObjectNameFactory.create("JMImplementation:type=MBeanRegistry");
    
    public static javax.management.ObjectName createObjectName(String name) throws MalformedObjectNameException {
        return new ObjectName(name);
    }

    /**
     * Returns the resource object behind a registered MBean. It returns null when the registry's
     * "get" raises an MBeanException. Any other error, or a server without the registry MBean,
     * ends in an IllegalStateException.
     */
    public static Object getMBeanImpl(MBeanServer srv, ObjectName objectName) {
    	try {
	        if (JBOSS_REGISTRY_SERVICE != null && srv.isRegistered(JBOSS_REGISTRY_SERVICE)) {
	            MBeanEntry entry = (MBeanEntry) srv.invoke(JBOSS_REGISTRY_SERVICE, "get",
	                                                       new Object[]{objectName},
	                                                       new String[]{objectName.getClass().getName()});
	            return entry.getResourceInstance();
	        }
    	}
    	catch(MBeanException mbEx){
    		CAT.debug("getMBeanImpl: " + String.valueOf(mbEx), mbEx);
    		return null;
    	}
    	catch(Exception ex){
    		CAT.log("getMBeanImpl", ex);
    	}

    	// Also reached after a non-MBean exception has been logged above.
    	throw new IllegalStateException(String.format(Locale.getDefault(), SecUtils.i18n.getString("NitroSecurityService.MBeanNotLocal"), objectName));
    }
    

    public static void setSecurityService(NitroSecurityServiceMBean ss) {
    	secSvcMBean = ss;
    }

        
    public static NitroSecurityServiceMBean getSecSvcMBean(){
        return secSvcMBean;
    } // end method getSecSvcMBean
    
    
    // ***************************************************************************
    // Service bridging
	// ***************************************************************************
    public static AuditingServiceMBean getAuditingSvcMBean(){
        return auditSvcMBean;
    } // end method getAuditingSvcMBean

    
    public static void setAuditingService(AuditingServiceMBean auditSservice) {
        auditSvcMBean = auditSservice;
    }

    
	/**
	 * Records a login, failed login or logout as an "authenticate" audit record. It does nothing
	 * without an auditing service. Names wrapped in double underscores, such as "__service__", are
	 * never audited. A null username is audited as "User null".
	 */
	public static void addAuditEntry(AuditingServiceMBean auditSvc, String username,
    		boolean successful, boolean loggingIn) {
    		
    	if(auditSvc == null){
    		// nothing to do
    		return;
    	}
    	else if(username != null && username.startsWith("__") && username.endsWith("__")){
    		// internal service name - filter out for audit purpose
    		return;
    	}
    	
        AuditingRecord ar = new com.raldaro.nitro.service.auditing.AuditingRecord();
        ar.setUserName(username);
        ar.setMethodName("authenticate");
        ar.setServiceName("SecurityService");
        ar.setTimeStamp(new Timestamp(System.currentTimeMillis()));

        String msg = "User " + username;

        if(loggingIn){
        	if(successful){
        		msg += " successfully logged in";
        		ar.setName("Login OK");
        	}
        	else{
        		msg += " failed to log in";
        		ar.setName("Login failed");
        	}
        }
        else{
        	msg += " logged out";
    		ar.setName("Logged out");
        }
        
        ar.setData(msg);
        auditSvc.audit(ar);
    }


	/**
	 * Same rules as addAuditEntry, but the wording speaks of sessions: "session started", "Access
	 * denied" and "session ended".
	 */
	public static void addInternalAuditEntry(AuditingServiceMBean auditSvc, String username,
    		boolean successful, boolean loggingIn) {
    		
    	if(auditSvc == null){
    		// nothing to do
    		return;
    	}
    	else if(username != null && username.startsWith("__") && username.endsWith("__")){
    		// internal service name - filter out for audit purpose
    		return;
    	}
    	
        AuditingRecord ar = new com.raldaro.nitro.service.auditing.AuditingRecord();
        ar.setUserName(username);
        ar.setMethodName("authenticate");
        ar.setServiceName("SecurityService");
        ar.setTimeStamp(new Timestamp(System.currentTimeMillis()));

        String msg = "User " + username;

        if(loggingIn){
        	if(successful){
        		msg += " entered the system";
        		ar.setName("session started");
        	}
        	else{
        		msg += " denied system access ";
        		ar.setName("Access denied");
        	}
        }
        else{
        	msg += " exited the system";
    		ar.setName("session ended");
        }
        
        ar.setData(msg);
        auditSvc.audit(ar);
    }
    
    
    public static JaasSecurityManager getDefSecurityManager() {
    	
    	// A failed JNDI lookup leaves defSecMgr null, so the next call tries the lookup again.
    	if(defSecMgr == null) {
    		
    		// double-checked lazy initialization
        	synchronized (SecUtils.class) {
        		if(defSecMgr == null) {
        	        JaasSecurityManager secMgr = null;
        	        
        			try {
        		        InitialContext iniCtx = new InitialContext();
        		        // The JNDI name is "java:/jaas/" followed by the security service's
        		        // default domain name.
        		        secMgr = (JaasSecurityManager) iniCtx.lookup("java:/jaas/" + SecUtils.getSecSvcMBean().getDefaultDomainName());
        			}
        			catch (NamingException e) {
        				CAT.log("SecDomainNotFound", e);
        			}
        			
        			CAT.debug("Resolving Def Jaas Security Manager ...");
        			defSecMgr = secMgr;
        			CAT.debug("JaasSecMgr: " + defSecMgr);
        		}
        	
        	}

    	}
    	
    	return defSecMgr;
    }
    
    
	public static boolean isValidPrincipal(Principal p, Object credential, Subject activeSubject) {
		return getSecurityIntegrationAdapter().isValid(p, credential, activeSubject);
	}

	public static void setSecurityIntegrationAdapter(SecurityIntegrationAdapter dsmSvc) {
		defSecMgrSvcMBean = dsmSvc;
	}
    
    public static SecurityIntegrationAdapter getSecurityIntegrationAdapter() {
        return defSecMgrSvcMBean;
    }
    

	// ***************************************************************************
	// Security/access mask helpers
	// ***************************************************************************
	public static boolean canRead(int accessMask){
		// Mask bits: execute 1, write 2, read 4, delete 8, insert 0x10, control 0x20, bind 0x40.
		// actionsToMask and maskToActions use the same values.
		if((accessMask & 4) != 0){
			return true;
		}
		else{
			return false;
		}
	}


	public static boolean canWrite(int accessMask){
		if((accessMask & 2) != 0){
			return true;
		}
		else{
			return false;
		}
	}


	public static boolean canExecute(int accessMask){
		if((accessMask & 1) != 0){
			return true;
		}
		else{
			return false;
		}
	}


	public static boolean canControl(int accessMask){
		if((accessMask & 0x20) != 0){
			return true;
		}
		else{
			return false;
		}
	}


	public static boolean canInsert(int accessMask){
		if((accessMask & 0x10) != 0){
			return true;
		}
		else{
			return false;
		}
	}


	public static boolean canDelete(int accessMask){
		if((accessMask & 8) != 0){
			return true;
		}
		else{
			return false;
		}
	}


	public static boolean canBind(int accessMask){
		if((accessMask & 0x40) != 0){
			return true;
		}
		else{
			return false;
		}
	}


	/** 
	 * Get Common Name value from LDAP distinguished name (DN)
	 * @param dn
	 * @return
	 */
    public static String getUserCNFromDN(String dn) {
    	// Returns the value between the first '=' and the first ','. For example, "cn=John
    	// Smith,ou=People" gives "John Smith". The attribute type is not checked, and a DN with no
    	// comma runs to the end. The first comma must come after the first '=', or substring
    	// throws.
    	if(dn == null){
    		return null;
    	}

		String cn = null;
		
		int pos1 = dn.indexOf('=');
		int pos2 = dn.indexOf(',');
		
		if(pos1 == -1){
			return null;
		}
		
		if(pos2 == -1){
			pos2 = dn.length();
		}

		cn = dn.substring(pos1 + 1, pos2).trim();
		
		return cn;
	}


	/**
	 * Provided a manager DN for Admin bind purpose, return the generated name for the keystore entry
	 * which holds our admin bind password
	 * @param dn
	 * @return
	 */
	public static String getBindKeyNameFromDN(String dn) {
		// The key name is the "bindPwdPrefix" option of the default LDAP config followed by the
		// CN, lowercased, with spaces turned into underscores. For example, "cn=Admin User,o=x"
		// gives prefix + "admin_user".
		if(dn == null){
			return null;
		}

		try{
	    	String username = getUserCNFromDN(dn);

	    	NitroSecurityService secSvc = (NitroSecurityService) getSecSvcMBean();
	    	String bindPwdPrefix = (String) secSvc.getDefaultLdapConfig().appConfig.getOptions().get("bindPwdPrefix");
	    	
	    	String keyName = bindPwdPrefix + username.replace(' ', '_').toLowerCase(Locale.getDefault());

	    	return keyName;
		}
		catch(NullPointerException npe){
			// Covers a DN without '=' (CN is null) and a missing service or config alike.
			throw new IllegalArgumentException("Invalid BindDN: " + dn, npe);
		}
		
	}

	/** return an action string that corresponds to the access mask */
	public static String maskToActions(int accessMask){
		// Actions come out in alphabetical order, comma separated, with no trailing comma. For
		// example, mask 0x26 gives "control,read,write" and mask 0 gives "".
		StringBuilder sb = new StringBuilder();
		
		if(SecUtils.canBind(accessMask)){
			sb.append("bind").append(",");
		}

		if(SecUtils.canControl(accessMask)){
			sb.append("control").append(",");
		}

		if(SecUtils.canDelete(accessMask)){
			sb.append("delete").append(",");
		}

		if(SecUtils.canExecute(accessMask)){
			sb.append("execute").append(",");
		}

		if(SecUtils.canInsert(accessMask)){
			sb.append("insert").append(",");
		}

		if(SecUtils.canRead(accessMask)){
			sb.append("read").append(",");
		}

		if(SecUtils.canWrite(accessMask)){
			sb.append("write").append(",");
		}

		// remove the ending comma
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length()-1);
		}

		return sb.toString();
	}

	
	/**
	 * Returns the access bit mask based on the specified action string
	 * @param actions
	 * @return
	 */
	public static int actionsToMask(String actions) {

		// Matching is by substring, so "read,write" gives 6 and any text containing "read" sets
		// the read bit. Unknown words are ignored. A null string throws.
		int mask = 0;
		
		if(actions.indexOf("bind") != -1){
			mask = 	mask | 0x40;
		}
		if(actions.indexOf("control") != -1){
			mask = 	mask | 0x20;
		}
		if(actions.indexOf("delete") != -1){
			mask = 	mask | 8;
		}
		if(actions.indexOf("execute") != -1){
			mask = 	mask | 1;
		}
		if(actions.indexOf("insert") != -1){
			mask = 	mask | 0x10;
		}
		if(actions.indexOf("read") != -1){
			mask = 	mask | 4;
		}
		if(actions.indexOf("write") != -1){
			mask = 	mask | 2;
		}
		
		return mask;
	}

	
	//****************************************************************************************************
	//Misc utils
	//****************************************************************************************************

    public static String sqlStrJoin(String[] strs ) {
        // Always quotes with ' and joins with ", ". For example, {"a", "O'Neil"} gives "'a',
        // 'O''Neil'". A null element becomes 'null'. An empty array gives "".
        StringBuilder sb = new StringBuilder();
        String sepStr = ", ";
        String quoteStr = "'";
        
        boolean quote = quoteStr != null && quoteStr.length()>0;
        
        final int last = strs.length - 1;
        int i = 0;
        
        for(String s : strs) {
            if(quote) {
                // double embedded quotes so each element stays a single SQL literal
                sb.append(quoteStr+String.valueOf(s).replace("'", "''")+quoteStr);
            }
            else {
                sb.append(s);
            }
            
            if (sepStr != null && i < last) {
                sb.append(sepStr);
            }
            
            i++;
            
        }
        
        return sb.toString();
    }

	/** 
	 * join string array into a single string
	 * @param strs
	 * @param sepStr - optional parameter specifying the string to be inserted between the elements in the resulting string
	 * @param quoteStr - optional parameter specifying the string used to quote each element before appending it into the resulting string
	 */
	public static String strJoin(String[] strs, String sepStr, String quoteStr ) {
	
		// A null sepStr means no separator. A null or empty quoteStr means no quoting. Embedded
		// quote characters are kept as they are. For example, ({"a","b"}, ",", "\"") gives
		// "\"a\",\"b\"".
		StringBuilder sb = new StringBuilder();
		
		boolean quote = quoteStr != null && quoteStr.length()>0;
		
		final int last = strs.length - 1;
		int i = 0;
		
		for(String s : strs) {
			if(quote) {
				sb.append(quoteStr+s+quoteStr);
			}
			else {
				sb.append(s);
			}
			
			if (sepStr != null && i < last) {
				sb.append(sepStr);
			}
			
			i++;
			
		}
		
		return sb.toString();
	
	}	
	
	/** 
	 * Checks if a string is null or empty 
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.equals("");
	}


	public static String byteArrayToHexString(byte[] ba) {
		if(ba == null) {
			return null;
		}
		
        // Produces two lowercase hex digits per byte. For example, {0x0f, (byte)0xa0} gives
        // "0fa0".
        StringBuilder sb = new StringBuilder(ba.length * 2);

        int b1 = 0, b2 = 0;
        for (byte b : ba) {
            // The mask drops the sign extension of negative bytes before the shift.
            b1 = (b & 0xf0) >>> 4;
            b1 = (b1 > 9) ? (b1 - 10 + 'a') : (b1 + '0');
            
            b2 = b & 0xf;
            b2 = (b2 > 9) ? (b2 - 10 + 'a') : (b2 + '0');
            
            sb.append((char) b1);
            sb.append((char) b2);
        }
		
		return sb.toString();
	}
	
	
	/**
	 * translates & replaces a base64 encoded string into a web safe url encoded string
	 * - substitute '+' with '-', '/' with '_' and '=' with '*'
	 * @param byteBuf
	 * @return
	 */
	public static String urlBase64Encode(byte[] byteBuf) {

		// Base64 output is ASCII, so the default-charset String constructor reads it unchanged.
		String result = new String(new Base64().encode(byteBuf));
		
		// Example: bytes {0xfb, 0xff} encode to "+/8=", which becomes "-_8*".
		result = result.replace('+', '-');
		result = result.replace('/', '_');
		result = result.replace('=', '*');
		
		return result;
	}


	/**
	 * encodes and translates a utf-8 string into base 64 encoded string and web url safe string
	 * @param str
	 * @return
	 */
	public static String urlBase64Encode(String str) {

		String result = new String(new Base64().encode(SecUtils.strToByteArray(str)));
		
		result = result.replace('+', '-');
		result = result.replace('/', '_');
		result = result.replace('=', '*');
		
		return result;
	}


	/**
	 * decodes a web url safe base64 encoded string into a utf-8 string
	 * @param str
	 * @return
	 */
	public static String urlBase64Decode(String str) {

		// Reverses the substitution in urlBase64Encode. The decoded bytes must be UTF-8 text. A
		// null argument throws.
		String normalized = str.replace('-', '+');
		normalized = normalized.replace('_', '/');
		normalized = normalized.replace('*', '=');

		try{
			
			byte[] byteBuf = new Base64().decode(SecUtils.strToByteArray(normalized));
			// The only IOException possible here is UnsupportedEncodingException, and every Java
			// platform supports UTF-8.
			return new String(byteBuf, "UTF-8");
		
		}
		catch(IOException ex){
			// this shouldn't happen as it is bogus exception
			throw new RuntimeException(ex);
		}

	}
	
	
	/**
	 * Computes an MD5 digest for the given string argument, using UTF-8 as the 
	 * character encoding scheme.
	 * 
     * @param str
     * @return The digested and hexified content, or null upon error
     */
    public static String md5hex(String str) {
		
		// Null or empty input gives null. The result is 32 lowercase hex characters.
		if (isNullOrEmpty(str)) {
			return null;
		}
		
		String result = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Always use a charset 
			byte[] bytes = SecUtils.strToByteArray(str);
			
			md.update(bytes);
			
			byte[] digest = md.digest();
			result = SecUtils.byteArrayToHexString(digest);
         
		} catch (NoSuchAlgorithmException ex) {
			// The error is only logged, so the caller receives null.
			CAT.log("NoMD5Algorithm", ex);
		}
		
		return result;
	}


    /**
     * Convert a string to byte array using UTF-8 encoding
     * @param str
     * @return
     */
    public static byte[] strToByteArray(String str){
    
        Charset cs8 = Charset.forName("UTF-8");
        ByteBuffer bf8 = cs8.encode(str);
        // Copies exactly limit() bytes, because the buffer's backing array can be longer than the
        // encoded text.
        byte[] ba = new byte[bf8.limit()];
        bf8.get(ba);
        return ba;
    }


	public static String sha1base64(String str) {
		
		// The 20-byte SHA-1 digest becomes 28 URL-safe Base64 characters, ending in one '*' pad.
		if (isNullOrEmpty(str)) {
			return null;
		}
		
		String result = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");

			// Always use a charset 
			byte[] bytes = SecUtils.strToByteArray(str);
			
			md.update(bytes);
			
			byte[] digest = md.digest();
			result = SecUtils.urlBase64Encode(digest);
         
		} catch (NoSuchAlgorithmException ex) {
			CAT.log("NoSHA1Algorithm", ex);
		}
		
		return result;

	}	
	
	
	public static String sha1hex(String str) {
		
		// Null or empty input gives null. The result is 40 lowercase hex characters.
		if (isNullOrEmpty(str)) {
			return null;
		}
		
		String result = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");

			// Always use a charset 
			byte[] bytes = SecUtils.strToByteArray(str);
			
			md.update(bytes);
			
			byte[] digest = md.digest();
			result = SecUtils.byteArrayToHexString(digest);
         
		} catch (NoSuchAlgorithmException ex) {
			CAT.log("NoSHA1Algorithm", ex);
		}
		
		return result;

	}
	

	public static String sha256hex(String str) {
		
		// Null or empty input gives null. The result is 64 lowercase hex characters.
		if (isNullOrEmpty(str)) {
			return null;
		}
		
		String result = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");

			// Always use a charset 
			byte[] bytes = SecUtils.strToByteArray(str);
			
			md.update(bytes);
			
			byte[] digest = md.digest();
			result = SecUtils.byteArrayToHexString(digest);
         
		} catch (NoSuchAlgorithmException ex) {
			CAT.log("NoSHA256Algorithm", ex);
		}
		
		return result;

	}
	
	
	/**
	 * Returns true if the passed in password is marked as hashed
	 * @param pwd
	 * @return
	 */
	public static boolean isPwdHashed(String pwd) {
		if (isNullOrEmpty(pwd)) {
			return false;
		}
		
		boolean hashed = false;
		
		// The stored format, built by genAlgAndHashedPwd, is "<![HDATA[" + algorithm + "$" + hex
		// digest. No closing marker is expected.
		hashed = pwd.startsWith("<![HDATA[");
		
		return hashed;
	}


	/** 
	 * Check if the hashing algorithm specified is supported
	 * @return
	 */
	public static boolean isHashAlgSupported(String alg) {
		if (isNullOrEmpty(alg)) {
			return false;
		}
		
		boolean supported = false;
		
		// Case sensitive, and the same three names that genAlgAndHashedPwd accepts.
		supported = (alg.equals("MD5") || alg.equals("SHA-1") || alg.equals("SHA-256"));

		return supported;
	}

	
	/**
	 * Returns an array with 2 items -- the first item is the hashing algorithm; the second
	 * item is the actual pwd data in hashed format.
	 * @param pwd
	 * @return
	 */
	public static String[] getPwdHashAlgAndData(String pwd) {
		if (!isPwdHashed(pwd)) {
			return null;
		}

		String[] result = new String[2];		
		// The split is at the first '$' after the marker. For example, "<![HDATA[SHA-1$ab12" gives
		// {"SHA-1", "ab12"}. Everything after that '$' belongs to the data.
		int idxSep = pwd.indexOf("$", "<![HDATA[".length());
		
		if (idxSep == -1) {
			throw new IllegalArgumentException(SecUtils.i18n.getString("SecUtils.FoundCorruptPwd"));
		}
		
		int idxAlg = "<![HDATA[".length();

		result[0] = pwd.substring(idxAlg, idxSep);
		result[1] = pwd.substring(idxSep+1);
		
		return result;
	}


	public static String genAlgAndHashedPwd(String alg, String rawPwd) {
		if(isNullOrEmpty(rawPwd) || isNullOrEmpty(alg)) {
			return null;
		}
		
		// The longest result, 9 marker characters + "SHA-256" + '$' + 64 hex digits, is 81
		// characters, so it fits the initial capacity.
		final StringBuilder sb = new StringBuilder(160);
		String hashedPwd = "";

		// Null or empty inputs returned null above. An unknown algorithm throws below.
		if(alg.equals("MD5")) {
			hashedPwd = SecUtils.md5hex(rawPwd);			
		}
		else if (alg.equals("SHA-1")) {
			hashedPwd = SecUtils.sha1hex(rawPwd);			
		}
		else if(alg.equals("SHA-256")) {
			hashedPwd = SecUtils.sha256hex(rawPwd);
		}
		else {
			throw new IllegalArgumentException(String.format(Locale.getDefault(), SecUtils.i18n.getString("SecUtils.NotSupportedHashAlg"), alg) );
		}
		
		sb.append("<![HDATA[")
			.append(alg).append("$").append(hashedPwd);
		
		return sb.toString();
	}
	
	
	public static Subject getActiveSubject() {
		Subject subj = getSecurityIntegrationAdapter().getActiveSubject();
		
		return subj;
	}


	public static boolean subjectExists() {
		return SecUtils.getActiveSubject() != null;
	}
	
	
	public static void pushServiceSecurityContext() {
		final SecUser user = getServiceAccount();
		final Subject subject = new Subject();

		// The service account authenticates into a fresh Subject before anything is pushed. If
		// validation fails, the context stack is left unchanged.
		boolean userValid = getSecurityIntegrationAdapter().isValidService(new SimplePrincipal("__service__"), user.getPassword(), subject);
		
		if(!userValid){
			throw new SecurityConfigException("Internal service account not valid!");
		}
		
		// push onto the stack
		getSecurityIntegrationAdapter().pushSubjectContext(subject, user, user.getPassword());
	}
	

	/**
     * Authenticates the given name as a service principal using the internal service
     * account's credentials; the password argument is not used.
     * @param username
     * @return the authenticated Subject with the given username
     */
	public static Subject acquireServiceSecCtx(String username, String password) {

		if(isNullOrEmpty(username)){
			throw new IllegalArgumentException(SecUtils.i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		}

    	final Subject subj = new Subject();
    	
    	// credentials are taken from the internal service account
    	final SecUser u = getServiceAccount();
    	final String pwd = u.getPassword();

		// The given name is checked with the service account's password. If this fails, nothing is
		// pushed.
		boolean userValid = getSecurityIntegrationAdapter().isValidService(new SimplePrincipal(username), pwd, subj);
		
		if(!userValid){
			throw new SecurityException(String.format(Locale.getDefault(), SecUtils.i18n.getString("SecUtils.BadUserNameOrPwd"), username));
		}
		
		// push onto the stack
		getSecurityIntegrationAdapter().pushSubjectContext(subj, u, pwd);
    	return subj;
		
	}


    /**
     * Authenticates the given user and pushes its subject context.
     * 
     * Internal service accounts are authenticated using a different method -- {@link #acquireServiceSecCtx(String, String)}
     * @param username
     * @return the authenticated Subject with the given username
     */
	public static Subject acquireSecurityContext(String username, String password) {
		// Both checks run before authentication, so empty input is never audited.
		if(isNullOrEmpty(username)){
			throw new IllegalArgumentException(SecUtils.i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		}

		if(isNullOrEmpty(password)){
			throw new IllegalArgumentException(SecUtils.i18n.getString("NitroSecurityService.NoNullOrEmptyPwd"));
		}
		
		final Subject subj = new Subject();

		boolean userValid = getSecurityIntegrationAdapter().isValid(new SimplePrincipal(username), password, subj);
		
		if(!userValid){
			// The failure is audited before the exception. The name is not looked up.
			addInternalAuditEntry(getAuditingSvcMBean(), username, false, true);
			throw new SecurityException(String.format(Locale.getDefault(), SecUtils.i18n.getString("SecUtils.BadUserNameOrPwd"), username));
		}

		
		// The pushed user is the one found by name after authentication succeeded. The success
		// audit is written only after the push.
		SecUser u = getSecSvcMBean().findUserByName(username);
		// push onto the stack
		getSecurityIntegrationAdapter().pushSubjectContext(subj, u, password);
		
		addInternalAuditEntry(getAuditingSvcMBean(), username, true, true);

		return subj;
	}

	
	/**
     * This signals the official "logout" from the application.
	 */
	public static void releaseSecurityContext() {
		// The name is read before the pop, because afterwards the current principal is no longer
		// this user.
		String uname = SecUtils.getCurrentUsername();
		
		if(uname != null && !uname.equals("__service__")) {
			addInternalAuditEntry(SecUtils.getAuditingSvcMBean(), SecUtils.getCurrentUsername(), true, false);
		}

		// remove the user's subject context from the stack
		getSecurityIntegrationAdapter().popSubjectContext();
		
	}

	
	/**
	 * returns true if the current Subject is a member of the named role (name)...
	 * @param roleName - role name
	 * @return
	 */
	public static boolean isUserInNamedRole(String roleName){
		// An unknown role name gives false here. isUserInRole instead throws for an unknown role
		// id.
		if(isNullOrEmpty(roleName)){
			throw new IllegalArgumentException(SecUtils.i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		}
		
		SecRole r = getSecSvcMBean().findRoleByName(roleName);
		
		boolean inRole = false;

		if (r != null) {
			inRole = getSecurityIntegrationAdapter().doesUserHaveRole(r);
		}
		
		return inRole;
	}
	

	/**
	 * returns true if the current Subject is a member of the provided role...
	 * @param roleId - role id
	 * @return
	 */
	public static boolean isUserInRole(String roleId){
		if(isNullOrEmpty(roleId)){
			throw new IllegalArgumentException(SecUtils.i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		}
		
		SecRole r = getSecSvcMBean().findRoleById(roleId);
		
		if(r == null){
			throw new IllegalArgumentException(SecUtils.i18n.getString("NitroSecurityService.NoSuchRole"));
		}
		
		boolean inRole = false;

		inRole = getSecurityIntegrationAdapter().doesUserHaveRole(r);
		
		return inRole;
	}


	/**
	 * Returns the username associated with the thread's Subject
	 * @return
	 */
	public static String getCurrentUsername(){
        return getSecSvcMBean().getCurrentPrincipal().getUsername();
	}
	
	/**
	 * Changes own account's password requiring the username and password for reauth purpose...
	 * @param username
	 * @param oldPwd
	 * @param newPwd
	 */
	public static void changeOwnPassword(String username, String oldPwd, String newPwd) {
		final NitroSecurityServiceMBean secSvc = getSecSvcMBean();
		secSvc.changeOwnPassword(username, oldPwd, newPwd);
	}
	

	/**
	 * Creates a SecObject in the context of the Service Layer
	 * @param xId
	 * @param objectName
	 * @param objectDescription
	 * @param objectTypeId
	 */
	public static void createSLObject(String xId, String objectName, String objectDescription, String objectTypeId) {
		final NitroSecurityServiceMBean secSvc = getSecSvcMBean();
		secSvc.createObject(xId, objectName, objectDescription, objectTypeId);
	}
	
	
	/**
	 * Creates a typed  SecObject in the context of the Service Layer
	 * @param xId
	 * @param objectName
	 * @param objectTypeName
	 */
	public static void createSLObjectWithType(String xId, String objectName, String objectTypeName) {
		final NitroSecurityServiceMBean secSvc = getSecSvcMBean();
		
		SecObjectType objType = secSvc.findObjectTypeByName(objectTypeName);
		
		// if object type missing - auto create it
		if (objType == null) {
			// A missing type is created with a null id under the given name.
			objType = secSvc.createObjectType(null, objectTypeName);
		}
		
		secSvc.createObject(xId, objectName, "Created by Service Layer", objType.getId());
	}

	/**
	 * Deletes a specific SecObject by id.
	 * @param id
	 */
	public static void deleteSLObject(String id) {
		final NitroSecurityServiceMBean secSvc = getSecSvcMBean();
		SecObject secObject = null;
		// Any failure in the lookup or the delete is logged and swallowed.
		try{
			 secObject = secSvc.findObjectById(id);
			 secSvc.deleteObject(secObject);
		}
		catch(Exception e){
			CAT.ignoreException("Object with id:"+id+" not found.", e);
		}
	}
	
	/**
	 * Creates a typed  SecObject in the context of the Service Layer... with internal service account
	 * @param xId
	 * @param objectName
	 * @param objectTypeName
	 */
	public static void createSLTypedObject(String xId, String objectName, String objectTypeName) {
		boolean pushed = false;

		// The service context is pushed only when no subject is active. The finally block pops
		// only what was pushed here, so a caller's context stays on the stack.
		if (!subjectExists()) {
			pushServiceSecurityContext();
			pushed = true;
		}

        try {
            NitroSecurityServiceMBean secSvc = getSecSvcMBean();
            // The object is created only when no object has that id. An existing object keeps its
            // name and type.
            if (secSvc.findObjectById(xId) == null) {
                createSLObjectWithType(xId, objectName, objectTypeName);
            }
        }
        finally{
            if (pushed) {
                releaseSecurityContext();
            }
        }
	}

	
	/**
	 * Creates a SecObject in the context of the Service Layer and auto creates the object type if not existing...with internal service account
	 * @param xId
	 * @param name
	 * @param xTypeName
	 */
	public static void createSLObjectIfDoesNotExist(String xId, String name, String xTypeName) {
		boolean pushed = false;

		// Once this push has run, the nested createSLTypedObject sees an active subject and does
		// not push again.
		if (!subjectExists()) {
			pushServiceSecurityContext();
			pushed = true;
		}
		
        try{
            // create the object if it doesn't exist yet
            final NitroSecurityServiceMBean secSvc = getSecSvcMBean();

            if (secSvc.findObjectById(xId) == null) {
                SecUtils.createSLTypedObject(xId, name, xTypeName);
            }
        }
        finally{
            if (pushed) {
                releaseSecurityContext();
            }
        }
	}
    
    
	public static void flushUserAuthCache(String username) {
		
		if(isNullOrEmpty(username)){
			throw new IllegalArgumentException(SecUtils.i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		}

		final NitroSecurityServiceMBean secSvc = getSecSvcMBean();

		// check if there is an alias to flush
		String alias = null;
		String origName = username;

		// An alias resolves to its user name. The real user, the alias id and the name as given
		// are all flushed, so cached entries under any of them are dropped.
		SecUserAlias ualias = secSvc.findUserAlias(username);

		if (ualias != null) {
			alias = ualias.getId();
			username = ualias.getUserName();
		}

		final SecurityIntegrationAdapter secMgrSvc = SecUtils.getSecurityIntegrationAdapter();

		secMgrSvc.flushAuthenticationCache(secSvc.getDefaultDomainName(), new SimplePrincipal(username));
		if (alias != null) {
			secMgrSvc.flushAuthenticationCache(secSvc.getDefaultDomainName(), new SimplePrincipal(alias));
		}
		secMgrSvc.flushAuthenticationCache(secSvc.getDefaultDomainName(), new SimplePrincipal(origName));
	}
	
	
	
	/**
	 * Checks if an LDAP service is available at the given URL
	 * @param svrURL
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean isLdapServiceAvailableAt(String svrURL) throws Exception {
		
		Properties env = new Properties();
		String factoryName = null;
		
		if(factoryName == null){
			factoryName = "com.sun.jndi.ldap.LdapCtxFactory";
			env.setProperty(Context.INITIAL_CONTEXT_FACTORY, factoryName);
		}
		
		// Anonymous bind with no authentication. Only reachability of the server is tested.
		env.setProperty(Context.SECURITY_AUTHENTICATION, "none");
		env.setProperty(Context.PROVIDER_URL, svrURL);
		env.setProperty(Context.SECURITY_PRINCIPAL, "__anonymous__");
		env.put(Context.SECURITY_CREDENTIALS, "__anonymous__");
		
		InitialLdapContext ctx = null;

		try{
			CAT.debug("Logging into LDAP server, env=" + env);
			// Any failure here, including an unreachable URL, counts as not available rather than
			// propagating.
			ctx = new InitialLdapContext(env, null);
			CAT.debug("Logged into LDAP server, " + ctx);
		}
		catch(Exception ex){
			CAT.debug("Error connecting to LDAP server: " + String.valueOf(ex));
		}
		finally{
			// The context is closed at once. Only its successful creation matters.
			if(ctx != null){
				try{
					ctx.close();
				}
				catch(NamingException ne){
					CAT.debug("Error closing LDAP context: " + String.valueOf(ne));
				}
			}
		}

		// available only if the context could be created
		return ctx != null;
	}
	
	/**
	 * Returns the key manager for the config directory.
	 * 
	 * @return
	 */
	public static NitroKeyManager getKeyManager() {
		File configDir;

		// The key manager is bound to the absolute path of the "config" directory under QuestHome.
		configDir = QuestHome.getFile("config");

		return NitroKeyManager.getInstance(configDir.getAbsolutePath());
	}


}
