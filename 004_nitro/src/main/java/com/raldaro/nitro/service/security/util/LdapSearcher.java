/*
 * Looks up user and group names in an LDAP directory by partial name, driven by an options map
 * supplied to the constructor. The constructor reads the search settings and fills in defaults.
 * Each search method first checks that LDAP is enabled and reads the bind DN and stored
 * credential. Unless the DN is the anonymous marker, it decrypts the credential through the key
 * manager, then opens a context with buildInitialLdapContext and closes it in a finally block.
 * buildInitialLdapContext turns the options into a JNDI environment and, on a communication error,
 * retries once with a second server URL.
 */
package com.raldaro.nitro.service.security.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.keyman.NitroKeyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

/**
 * Searches (and decodes LDAP credentials)
 *
 */
public class LdapSearcher {

    private static final LogCategory CAT = LogCategory.getInstance(LdapSearcher.class);
    /**
     * Shared configuration map, kept as passed in; the constructor reads it once and every later
     * call reads it again, so later changes to the map affect those calls.
     */
    private Map mOptions;
    /**
     * Passed to SearchControls.setTimeLimit, which counts milliseconds, so the default of 10000 is
     * ten seconds.
     */
    private int searchTimeLimit;
    private String userCtxDN;
    private String ualiasAttrName;
    private String principalDNPrefix;
    private String cnAttrName;
    private String bindPwdPrefix;
    
    public LdapSearcher(Map options) {
        mOptions = options;
        
        searchTimeLimit = 10000;
        // The option must be an Integer if present; any other type fails this cast.
        Integer timeLimit = (Integer)options.get("searchTimeLimit");
        if(timeLimit != null) {
            searchTimeLimit = timeLimit;
        }
        
        ualiasAttrName = (String)options.get("ualiasAttributeID");
        if(ualiasAttrName == null) {
            ualiasAttrName = "sAMAccountName";
        }
        
        userCtxDN = (String)options.get("userCtxDN");
        
        principalDNPrefix = (String)options.get("principalDNPrefix");
        if (principalDNPrefix == null) {
            principalDNPrefix = "";
        }
        // Derives the common-name attribute by stripping every '=' from the prefix, so "cn="
        // becomes "cn"; a missing prefix leaves an empty attribute name.
        cnAttrName = principalDNPrefix.replace("=", "");
        
        bindPwdPrefix = (String)options.get("bindPwdPrefix");
        if( bindPwdPrefix == null) {
            bindPwdPrefix = "bindpwd.";
        }
         
    }
    
    // Copy of the environment without credentials, for logging
    private static Properties maskedEnv(Properties env) {
        // Only the copy loses the credential keys; the original environment still carries them for
        // the real connection.
        Properties logEnv = (Properties) env.clone();
        logEnv.remove("java.naming.security.credentials");
        // Every option is copied into the environment, so the configured bind credential appears
        // there too and must be masked as well.
        logEnv.remove("bindCredential");
        return logEnv;
    }
    
    public InitialLdapContext buildInitialLdapContext(String userDN, Object credential) throws Exception {
        Properties env = new Properties();
        
        // Only non-null values are copied, because a Properties table rejects null values.
        Iterator iter = mOptions.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue() != null) {
                env.put(entry.getKey(), entry.getValue());
            }
        }
        
        // Use the default LDAP Context Factory if none is specified
        String factoryName = env.getProperty("java.naming.factory.initial");
        if (factoryName == null) {
            factoryName = "com.sun.jndi.ldap.LdapCtxFactory";
            env.setProperty("java.naming.factory.initial", factoryName);
        }
        
        // Use simple authentication if none is specified
        String authType = env.getProperty("java.naming.security.authentication");
        if (authType == null) {
            env.setProperty("java.naming.security.authentication", "simple");
        }
        
        // The anonymous marker overrides any configured or default authentication type, so no
        // credential check is made.
        if (userDN.equals("__anonymous__")) {
            env.setProperty("java.naming.security.authentication", "none");
        }
        
        String protocol = env.getProperty("java.naming.security.protocol");
        String providerURL = (String)mOptions.get("java.naming.provider.url");
        if (providerURL == null)
          providerURL = "ldap://localhost:" + ((protocol != null && protocol.equals("ssl")) ? "636" : "389");
        env.setProperty("java.naming.provider.url", providerURL);
        
        // Get the user login name to authenticate with
        env.setProperty("java.naming.security.principal", userDN);
        
        // Get the user credentials to login with
        env.put("java.naming.security.credentials", credential);
        
        InitialLdapContext ctx = null;
        try {
            CAT.debug("Logging into LDAP server, env=" + maskedEnv(env));
            // Only CommunicationException is caught; authentication or other naming errors reach
            // the caller directly, without trying the second URL.
            ctx = new InitialLdapContext(env, null);
        }catch (CommunicationException ex) {
            CAT.debug("Error connecting to LDAP server: " + ex);
        }
        
        // If we failed to connect, try the second provider url from config
        if (ctx == null) {
            // Uses the second configured server URL; a failure on this attempt is passed to the
            // caller.
            env.setProperty("java.naming.provider.url", (String)mOptions.get("ldapSvrUrl2"));
            CAT.debug("Logging into LDAP server, env=" + maskedEnv(env));
            ctx = new InitialLdapContext(env, null);
        }
        
        CAT.debug("Logged into LDAP server, " + ctx);
        return ctx;        
    }
    
    /**
     * Decrypts the stored bind password with the key manager's default key, using a keystore in
     * the config folder under the directory named by a system property; callers treat a null
     * result as a configuration error.
     */
    protected String decodeCredential(String dn, String credential) throws Exception {
        //get keystore location
        String ksDir = System.getProperty("jboss.home.dir")+"/config";        
        
        NitroKeyManager keyMan = NitroKeyManager.getInstance(ksDir);        
        
        String decrypted = null;
        decrypted = keyMan.decryptPwdWithDefaultKey(credential);
        // Logs only a mask so the plaintext password never reaches the log.
        CAT.debug("Decoded crendential: ********");

        return decrypted;
    }
    
    /**
     * containsFlag picks a substring match over a prefix match; aliasFlag searches the alias
     * attribute instead of the common-name attribute; a disabled LDAP setup yields an empty list.
     */
    public List<String> searchExternalUsers(String partialUsername, int maxResults, boolean containsFlag, boolean aliasFlag) throws Exception {
        
        ArrayList<String> users = new ArrayList<String>();
        
        // The ldapEnabled option must be set to a Boolean, since the cast and unboxing need a
        // value.
        boolean ldapEnabled = (Boolean)mOptions.get("ldapEnabled");
        if(!ldapEnabled) {
            CAT.debug("LDAP authentication not enabled");
            
            return users;
        }
        
        String bindUserDN = (String)mOptions.get("bindUserDN");
        String bindCredential = (String)mOptions.get("bindCredential");
        // Both values are required even for anonymous binds, where the credential is later
        // replaced.
        if(SecUtils.isNullOrEmpty(bindUserDN) || SecUtils.isNullOrEmpty(bindCredential)) {
            throw new ConfigurationException("bindUserDN or bindCredential not configured properly.");
        }
        
        if(!bindUserDN.equals("__anonymous__"))
        {
            bindCredential = decodeCredential(bindUserDN, bindCredential);
            if( bindCredential==null ) {
                throw new ConfigurationException("Can not decode the bindCredential. The key might have not been added to key repository.");
            }
        }
        else
        {
            // With authentication set to none, this marker is sent but not checked.
            bindCredential = "__anonymous__";
        }
        
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        constraints.setTimeLimit(searchTimeLimit);
        // A count limit of 0 means no limit for SearchControls.
        constraints.setCountLimit(maxResults);
        
        InitialLdapContext ctx = buildInitialLdapContext(bindUserDN, bindCredential);

     
        try {
        NamingEnumeration results = null;
        String userFilter = null;
        
        if(aliasFlag) {
            constraints.setReturningAttributes(new String[] { ualiasAttrName });
            if(containsFlag) {
                // {0} is filled from filterArgs by the search call, which escapes special
                // characters; for attribute sAMAccountName and input "jo" this matches "mjones",
                // while the prefix form (sAMAccountName=jo*) matches only names starting with
                // "jo".
                userFilter = "(" + ualiasAttrName + "=*{0}*)" ; 
            }else {
                userFilter = "(" + ualiasAttrName + "={0}*)" ; 
            }
            
        }else {
            constraints.setReturningAttributes(new String[] { cnAttrName });
            if (containsFlag) {
                userFilter = "(" + cnAttrName + "=*{0}*)";
            } else {
                userFilter = "(" + cnAttrName + "={0}*)";
            }
        }
        
        Object[] filterArgs = { partialUsername };
        results = ctx.search(userCtxDN, userFilter, filterArgs, constraints);

        // Zero or a negative maxResults reads until the enumeration ends; maxResults 5 stops after
        // five names.
        int limit = maxResults > 0 ? maxResults : Integer.MAX_VALUE;
        for (int count = 0; count < limit && results.hasMore(); count++)
        {
            SearchResult sr = (SearchResult) results.next();

            Attributes attrs = sr.getAttributes();
            Attribute attr;
            if(aliasFlag) {
                attr = attrs.get(ualiasAttrName);
            }else {
                attr = attrs.get(cnAttrName);
            }
            
            // The filter tests this same attribute, so matches carry it; only the first value of a
            // multi-valued attribute is taken.
            String username = attr.get().toString();
            CAT.debug("Found external user: " + username);
            users.add(username);
        }
        
        results.close();
        
        return users;
        } finally {
            // Runs even when the search throws, so the bind connection is always released.
            ctx.close();
        }
    }
    
    /**
     * Searches up to three role base DNs with one filter and appends the names from each base in
     * order.
     */
    public List<String> searchExternalGroups(String partialGroupName, int maxResults, boolean containsFlag) throws Exception {
        ArrayList<String> groups = new ArrayList<String>();
        
        boolean ldapEnabled = (Boolean)mOptions.get("ldapEnabled");
        if(!ldapEnabled) {
            CAT.debug("LDAP authentication not enabled");
            
            return groups;
        }
        
        String bindUserDN = (String)mOptions.get("bindUserDN");
        String bindCredential = (String)mOptions.get("bindCredential");
        if(SecUtils.isNullOrEmpty(bindUserDN) || SecUtils.isNullOrEmpty(bindCredential)) {
            throw new ConfigurationException("bindUserDN or bindCredential not configured properly.");
        }
        
        if(!bindUserDN.equals("__anonymous__"))
        {
            bindCredential = decodeCredential(bindUserDN, bindCredential);
            if( bindCredential==null ) {
                throw new ConfigurationException("Can not decode the bindCredential. The key might have not been added to key repository.");
            }
        }
        else
        {
            bindCredential = "__anonymous__";
        }
        
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        constraints.setTimeLimit(searchTimeLimit);
        constraints.setCountLimit(maxResults);
        
        // Both the filter and the returned attribute use this ID, defaulting to "name".
        String roleNameAttributeID = (String)mOptions.get("roleNameAttributeID");
        if(roleNameAttributeID == null) {
            roleNameAttributeID = "name";
        }
     
        InitialLdapContext ctx = buildInitialLdapContext(bindUserDN, bindCredential);
        
        try {
        NamingEnumeration results = null;
        String groupFilter = null;
        
        constraints.setReturningAttributes(new String[] { roleNameAttributeID });
        if(containsFlag) {
            groupFilter = "(" + roleNameAttributeID + "=*{0}*)" ; 
        }else {
            groupFilter = "(" + roleNameAttributeID + "={0}*)" ; 
        }
        
        Object[] filterArgs = { partialGroupName };

        //Search in each of the 3 configured rolesCtxDN, rolesCtxDN2 and rolesCtxDN3
        List<String> rolesCtxDNList = new ArrayList<String>();
        String rolesCtxDN1 = (String)mOptions.get("rolesCtxDN");
        String rolesCtxDN2 = (String)mOptions.get("rolesCtxDN2");
        String rolesCtxDN3 = (String)mOptions.get("rolesCtxDN3");
        
        // Missing or blank bases are skipped and the others are trimmed; a group found under two
        // bases is added twice.
        if (rolesCtxDN1 != null && !rolesCtxDN1.trim().equals("")) {
            rolesCtxDNList.add(rolesCtxDN1.trim());
        }
        if (rolesCtxDN2 != null && !rolesCtxDN2.trim().equals("")) {
            rolesCtxDNList.add(rolesCtxDN2.trim());
        }
        if (rolesCtxDN3 != null && !rolesCtxDN3.trim().equals("")) {
            rolesCtxDNList.add(rolesCtxDN3.trim());
        }       
        
        for (String roleCtxDN : rolesCtxDNList) {
            // The same filter, arguments and constraints are reused for every base.
            results = ctx.search(roleCtxDN, groupFilter, filterArgs, constraints);
    
            // The limit applies per base, so maxResults 10 with three bases can return up to 30
            // names.
            int limit = maxResults > 0 ? maxResults : Integer.MAX_VALUE;
            for (int count = 0; count < limit && results.hasMore(); count++) {
                SearchResult sr = (SearchResult) results.next();
    
                Attributes attrs = sr.getAttributes();
                Attribute attr = attrs.get(roleNameAttributeID);
                
                String groupname = attr.get().toString();
                CAT.debug("Found external group: " + groupname);
                groups.add(groupname);
            }
    
            // Each base's enumeration is closed before the next search starts.
            results.close();
        }
        
        return groups;
        } finally {
            // Closes the one context shared by all base searches, even if one of them fails.
            ctx.close();
        }
    }

}
