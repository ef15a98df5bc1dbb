package com.raldaro.nitro.service.security.core;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.licensing.LicensingService;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.service.security.auth.SecJaasSource;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.LdapSearcher;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.management.NotificationListener;
import javax.security.auth.login.AppConfigurationEntry;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jboss.aop.Advised;
import org.jboss.security.auth.login.XMLLoginConfigMBean;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

public class NitroSecurityService extends AbstractNitrogenService implements
	NitroSecurityServiceMBean, DeploymentSupport, NotificationListener, Advised
{
    private final static LogCategory CAT;

    protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");

    private LicensingService mLicensingService;

    protected String mDefDomainName;

    
    public static interface IDbFindWorkItem<T>
    {
	/**
	 * Executes a database find transaction using the supplied session.
	 * Implementations are expected to return the result of the session find operations.
	 * 
	 * @param session DB session to use
	 * @param tx transaction used by the native session
	 * 
	 * @return result of the find operation
	 */
	public T execute(Session session, Transaction tx);
    }

    /**
     * {@inheritDoc}
     */
    public boolean checkResAccessForUser(String userId, String resId, int accessMask)
    {
	// Delegates to the string form, so the argument checks and rules of that method apply to the
	// converted mask.
	boolean canAccess = checkResAccessForUser(userId, resId,
		SecUtils.maskToActions(accessMask));
	return canAccess;
    }

    /**
     * {@inheritDoc}
     */
    public boolean checkResAccessForUser(String userId, String resId, String actions)
    {
	if (SecUtils.isNullOrEmpty(resId))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyResId"));
	if (findResourceById(resId) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchRes"));
	SecUser user = null;
	if (SecUtils.isNullOrEmpty(userId))
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
	else if ((user = findUserById(userId)) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
	
	if (SecUtils.isNullOrEmpty(actions))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyActions"));
	// Copied into a HashSet so the contains checks below do not depend on the returned collection
	// type.
	Set<SecRole> roles = new HashSet<SecRole>( getAllRolesForUser(user.getUsername()) );
	// Membership in this fixed role returns true before any permission lookup, so it overrides
	// every explicit resource permission.
	if (roles.contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d")))
	    return true; // SysAdmin role is always allowed
	List<NitroResourcePermission> allPerms = getResPermissionsById(resId);
	SecRole secAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");
	// With no permissions defined on the resource, every action is allowed except those carrying
	// bit 0x20, which only SecurityAdmin members get.
	if (allPerms.size() == 0) // default permission mask is accessible.
	{
	    // Only SecurityAdmin role members can access SecurityMgt
	    int accessMask = SecUtils.actionsToMask(actions);
	    if (( accessMask & 0x20) == 0)
		return true;
	    else
		return (roles.contains(secAdminRole));
	}
	// SecurityAdmin role is always allowed to "control"
	if (actions.equals("control") && roles.contains(secAdminRole))
	    return true;
	
	// A null result and a list with no implying entry both deny access.
	List<NitroResourcePermission> resPerms = getResPermissions(roles, resId);
	if (resPerms == null)
	    return false;
	
	boolean canAccess = false;
	// The requested permission is named "rid:" plus the id, so only granted permissions built with
	// the same prefix can imply it.
	NitroResourcePermission perm = new NitroResourcePermission("rid:" + resId, actions);
	for (NitroResourcePermission p : resPerms)
	{
	    if (p.implies(perm))
	    {
		canAccess = true;
		break;
	    }
	}
	return canAccess;
    }



    /**
     * {@inheritDoc}
     */
    public boolean checkObjectAccess(String objId, String actions)
    {
	if (SecUtils.isNullOrEmpty(objId))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyObjId"));
	if (findObjectById(objId) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObj"));

	if (SecUtils.isNullOrEmpty(actions))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyActions"));
	// Uses the roles of the calling principal, not of a named user.
	Set<SecRole> roles = getCurrentRoles();
	
	if (roles.contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d")))
	    return true; // SysAdmin role is always allowed
	
	List<NitroResourcePermission> allPerms = getObjPermissionsById(objId);
	SecRole secAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");
	// get target object owner to match users objects
	SecUser usr = getCurrentPrincipal();
	SecObject obj = findObjectById(objId);
	// With no permissions defined on the object, every action is allowed except those with bit
	// 0x20, which need the owner or a SecurityAdmin member.
	if (allPerms.size() == 0) // default object permission mask is accessible.
	{
	    // Only SecurityAdmin role members or object owner can access SecurityMgt
	    int accessMask = SecUtils.actionsToMask(actions);
	    if (( accessMask & 0x20) == 0)
		return true;
	    else
		return (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole));
	}

	// SecurityAdmin role and object owner allowed to "control"
	if (actions.equals("control")
		&& (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole)))
	    return true;

	List<NitroResourcePermission> objPerms = getObjPermissions(roles, objId);
	if (objPerms == null)
	    return false;

	boolean canAccess = false;
	// Object permissions use the "oid:" prefix, kept apart from resource permissions that use
	// "rid:".
	NitroResourcePermission perm = new NitroResourcePermission(
		"oid:" + objId, actions);
	for (NitroResourcePermission p : objPerms)
	{
	    if (p.implies(perm))
	    {
		canAccess = true;
		break;
	    }
	}
	return canAccess;
    }
 
    // SysAdmin gets full access. Without explicit permissions, the owner and
    // SecurityAdmins get full access and others all but security management.
    /**
     * {@inheritDoc}
     */
    public int getObjectAccessMask(String objId, int accessMask)
    {
	if (SecUtils.isNullOrEmpty(objId))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyObjId"));
	if (findObjectById(objId) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObj"));
	
	Set<SecRole> roles = getCurrentRoles();
	// 127 is all seven mask bits set; the SysAdmin role receives every action.
	if (roles.contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d")))
	    return 127; // SysAdmin role is always allowed
	
	List<NitroResourcePermission> allPerms = getObjPermissionsById(objId);
	
	SecRole secAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");

	// get target object owner to match users objects
	SecUser usr = getCurrentPrincipal();
	SecObject obj = findObjectById(objId);
	
	if (allPerms.size() == 0) // default object permission mask is accessible.
	{
	    // Without explicit permissions the owner and SecurityAdmin members get 127, and everyone
	    // else gets 95, which is 127 with bit 0x20 cleared.
	    if (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole))
		return 127;
	    // Others cannot access security information by default.
	    return 95;
	}

	// SecurityAdmin role and object owner may always manage security
	int result = 0;
	// Bit 0x20 is added before the permission lookup, so the owner and SecurityAdmin members keep
	// it even when no role permission matches.
	if (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole))
	     result |=  0x20;
	
	
	List<NitroResourcePermission> objPerms = getObjPermissions(roles, objId);
	if (objPerms == null)
	    return result;

	// Only the first matching permission's actions are merged; actions granted by any further
	// entries are not reflected in the mask.
	if (objPerms.size() >= 1) // grab the first permission only
	{
	    NitroResourcePermission perm = objPerms.get(0);
	    result |= SecUtils.actionsToMask(perm.getActions());
	}
	return result;
    }


    /**
     * {@inheritDoc}
     */
    public boolean checkObjectAccess(String objId, int accessMask)
    {
	boolean canAccess = checkObjectAccess(objId, SecUtils.maskToActions(accessMask));
	return canAccess;
    }

    /**
     * {@inheritDoc}
     */
    public boolean checkObjAccessForUser(String userId, String objId, int accessMask)
    {
	boolean canAccess = checkObjAccessForUser(userId, objId, SecUtils.
			maskToActions(accessMask));
	return canAccess;
    }
    /**
     * {@inheritDoc}
     */
    public boolean checkObjAccessForUser(String userId, String objId, String actions)
    {
	if (SecUtils.isNullOrEmpty(objId))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyObjId"));
	if (findObjectById(objId) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObj"));
	SecUser user = null;
	if (SecUtils.isNullOrEmpty(userId))
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
	else if ((user = findUserById(userId)) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
	if (SecUtils.isNullOrEmpty(actions))
	    throw new IllegalArgumentException(i18n
	    	    .getString("NitroSecurityService.NoNullOrEmptyActions"));
	// The roles come from the named user, but the ownership checks below use the current principal
	// from getCurrentPrincipal, not that user.
	Set<SecRole> roles = new HashSet<SecRole>( getAllRolesForUser(user.getUsername()) );
	
	if (roles.contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d")))
	    return true; // SysAdmin role is always allowed
	
	List<NitroResourcePermission> allPerms = getObjPermissionsById(objId);
	SecRole secAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");
	// get target object owner to match users objects
	SecUser usr = getCurrentPrincipal();
	SecObject obj = findObjectById(objId);
	if (allPerms.size() == 0) // default object permission mask is accessible.
	{
	    // Only SecurityAdmin role members or object owner can access SecurityMgt
	    int accessMask = SecUtils.actionsToMask(actions);
	    if (( accessMask & 0x20) == 0)
		return true;
	    else
		return (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole));
	}

	// SecurityAdmin role and object owner allowed to "control"
	if (actions.equals("control")
		&& (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole)))
	    return true;

	List<NitroResourcePermission> objPerms = getObjPermissions(roles, objId);
	if (objPerms == null)
	    return false;

	boolean canAccess = false;
	NitroResourcePermission perm = new NitroResourcePermission(
		"oid:" + objId, actions);
	for (NitroResourcePermission p : objPerms)
	{
	    if (p.implies(perm))
	    {
		canAccess = true;
		break;
	    }
	}
	return canAccess;
    }

    
    /**
     * {@inheritDoc}
     */
    public synchronized String getDefaultDomainName()
    {
	// Once set, the name is cached for the life of the service; later LDAP configuration changes
	// do not update it. If no LDAP configuration exists it stays null and the lookup is retried on
	// the next call.
	if (mDefDomainName == null)
	{
	    // Lazy initialization;
	    NitroLdapModuleConfig ldapConfig = getDefaultLdapConfig();
	    
	    if (ldapConfig != null)
		mDefDomainName = ldapConfig.secDomainName;
	}
	return mDefDomainName;
    }
    
    /**
     * {@inheritDoc}
     */
    public XMLLoginConfigMBean getLoginConfigService()
    {
	XMLLoginConfigMBean lcMBean = SecUtils
	    .getSecurityIntegrationAdapter()
	    .getLoginConfig();
	return lcMBean;
    }
 
    /**
     * Simple data holders for JAAS login module configuration objects.
     */
    public class NitroLdapModuleConfig
    {
	public String secDomainName;
	public AppConfigurationEntry appConfig;
    }

    
    public SecJaasSource findDefaultLdapSource()
    {
	// Returns the first source flagged as non-service and default; when several rows match, the
	// one returned depends on query order.
	return execDbFind(new IDbFindWorkItem<SecJaasSource>()
	{
	    public SecJaasSource execute(Session session, Transaction tx)
	    {
		SecJaasSource su = null;
		List<SecJaasSource> entries = session.createQuery(
			"from SecJaasSource u " +
			"where u.ServiceSource = :svcSrc " +
			"  and u.DefaultExtSource = :defSrc ")
			.setString("svcSrc", "F")
			.setString("defSrc", "T")
			.list();
		if (entries.size() > 0)
		{
		    su = entries.get(0);
		}
		return su;
	    }
	});
    }
 
    /**
     * {@inheritDoc}
     */
    @ResourcePermissions
    (
	resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", 
	actionMask = 1,
	errMsg = "NitroSecurityService.NoPermToManageSecConfig" 
    )
    public void com$quest$nitro$service$security$core$NitroSecurityService$storeLdapSource$aop(final SecJaasSource ldapSrc)
    {
	// The null check runs before the database work item is built, so a null source never reaches
	// saveOrUpdate.
	if (ldapSrc == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullLdapSrcRef"));
	execDbUpdate(new IDbUpdateWorkItem()
	{
	    public void execute(Session session, Transaction tx)
	    {
		session.saveOrUpdate(ldapSrc);
	    }
	});
    }

    
    /**
     * {@inheritDoc}
     */
    @ResourcePermissions
    (
	resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", 
	actionMask = 1,
	errMsg = "NitroSecurityService.NoPermToManageSecConfig" 
    )
    public void com$quest$nitro$service$security$core$NitroSecurityService$storeLdapConfig$aop(final SecJaasLdapConfig ldapCfg)
    {
	if (ldapCfg == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullLdapCfgRef"));
	// delegate database update operation to utility method
	execDbUpdate(new IDbUpdateWorkItem()
	{
	    public void execute(Session session, Transaction tx)
	    {
		session.saveOrUpdate(ldapCfg);
	    }
	});
	// after storing the LDAP configurations, we need to reload them in the login configuration service
	// so that the new configurations can take effect.
	reloadLdapLoginModuleConfig();
    }
    
    /**
     * Search for users in external LDAP services.
     * 
     * @param partialUsername partial user name to search for
     * @param maxResults max number of results
     * @param containsFlag containment match flag passed to the LDAP searcher
     * @param aliasFlag alias flag passed to the LDAP searcher
     * 
     * @return list of matching external user names
     * 
     * @throws Exception any errors encountered while retrieving users 
     */
    public List<String> searchExternalUsers(String partialUsername,
	    int maxResults, boolean containsFlag, boolean aliasFlag)
		throws Exception
    {
	NitroLdapModuleConfig modCfg = getDefaultLdapConfig();
	// Throws NullPointerException when no default LDAP configuration exists, since
	// getDefaultLdapConfig returns null in that case.
	Map modOpts = modCfg.appConfig.getOptions();
	LdapSearcher searcher = new LdapSearcher(modOpts);
	List<String> users = searcher.searchExternalUsers(partialUsername,
		maxResults, containsFlag, aliasFlag);
	return users;
    }

    /**
     * Search for groups in external LDAP services.
     * 
     * @param partialGroupName partial group name
     * @param maxResults max number of results
     * @param containsFlag containment match flag passed to the LDAP searcher
     * 
     * @return list of matching external group names.
     * 
     * @throws Exception  any errors encountered while retrieving groups
     */
    public  List<String> searchExternalGroups(String partialGroupName,
	    int maxResults, boolean containsFlag) throws Exception
    {
	NitroLdapModuleConfig modCfg = getDefaultLdapConfig();
	// Same precondition as the user search: a default LDAP configuration must exist.
	Map modOpts = modCfg.appConfig.getOptions();
	LdapSearcher searcher = new LdapSearcher(modOpts);
	List<String> groups = searcher.searchExternalGroups(partialGroupName,
		maxResults, containsFlag);
	return groups;
    }    

    public SecJaasLdapConfig findLdapConfigById(final String id)
    {
	return execDbFind(new IDbFindWorkItem<SecJaasLdapConfig>()
	{
	    public SecJaasLdapConfig execute(Session session, Transaction tx)
	    {
		SecJaasLdapConfig su = null;
		su = (SecJaasLdapConfig) session.get(SecJaasLdapConfig.class, id);
		return su;
	    }
	});
    }


    /**
     * Checks if LDAP authentication is licensed.
     * 
     * @return true if we have the "ldap_integration" component license key.
     */
    public boolean isLdapAuthLicensed()
    {
	// Requires the licensing service to have been set; the call is made without a null check.
	boolean result = mLicensingService.isLicensed("ldap_integration");
	return result;
    }

    /**
     * Import the LDAP configuration stored in the specified XML file
     * and associated it with the default LDAP source.
     * 
     * @param filename pathname to the XML file that contains the LDAP configuration.
     */
    @ResourcePermissions
    (
	resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", 
	actionMask = 1,
	errMsg = "NitroSecurityService.NoPermToManageSecConfig" 
    )
    public void com$quest$nitro$service$security$core$NitroSecurityService$importLdapConfig$aop(String filename)
    {
	try
	{
	    InputStream in = new FileInputStream(filename);
	    // NOTE: needs to unmarshall first into FoglightConfiguration; then extract
	    //   SecJaasLdapConfig instance.
	    IBindingFactory bfact = BindingDirectory.getFactory(FoglightConfiguration.class);
	    IUnmarshallingContext uctx =  bfact.createUnmarshallingContext();
	    // The file is read as a whole configuration document, and the LDAP entry is then picked
	    // out of its items.
	    FoglightConfiguration config = (FoglightConfiguration) uctx.unmarshalDocument(in, null);
	    Collection<?> configItemList = config.getConfigItems();
	    
	   
	    // At present, we assume only one item
	    SecJaasLdapConfig ldapCfg = null;
	    // Only the first SecJaasLdapConfig item is used; later ones are ignored, and a file
	    // without one only logs a debug message.
	    for (Object obj : configItemList)
	    {
		if (obj instanceof SecJaasLdapConfig)
		{
		    ldapCfg = (SecJaasLdapConfig)obj;
		    break;
		}
	    }
	    
	    if (ldapCfg != null)
	    {
		// This will reload configuration into memory as well.
		storeLdapConfig(ldapCfg);
	    }
	    else
	    {
		CAT.debug("No LDAP configuration found");
	    }
	}
	catch(JiBXException e)
	{
	    CAT.errorUnexpected(e.getMessage(), e);
	    throw new RuntimeException(e);
	}
	catch(FileNotFoundException e)
	{
	    // A missing file is rethrown unchecked, matching the handling of binding errors but
	    // without logging.
	    throw new RuntimeException(e);
	}	
    }
    
    
    
    /**
     * Export the LDAP configuration stored in the default LDAP source
     * to an XML file specified by the given pathname.
     * 
     * @param filename pathname to the export XML file.
     */
    @ResourcePermissions
    (
	resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", 
	actionMask = 1,
	errMsg = "NitroSecurityService.NoPermToManageSecConfig" 
    )
    public void com$quest$nitro$service$security$core$NitroSecurityService$exportLdapConfig$aop(String filename)
    {
	SecJaasSource ldapSrc = findDefaultLdapSource();
	
	SecJaasLdapConfig jaasCfg = null;
	CAT.debug("jaas ldap source: " + ldapSrc);
	if (ldapSrc != null)
	{
	    String srcId = ldapSrc.getId();
	    CAT.debug("jaas ldap source id: " + ldapSrc.getId());
	    jaasCfg = findLdapConfigById(srcId);
	    CAT.debug("jaas ldap config: " + jaasCfg);
	}

	// Export writes no file at all when there is no default source or it has no stored
	// configuration.
	if (jaasCfg == null )
	{
	    CAT.debug("LDAP config does not exist.");
	    return;
	}
	try
	{
	    OutputStream out = new FileOutputStream(filename);

	    IBindingFactory bfact = BindingDirectory.getFactory(FoglightConfiguration.class);
	    IMarshallingContext mctx = bfact.createMarshallingContext();

	    mctx.setIndent(4);
	    FoglightConfiguration config = new FoglightConfiguration();
	    // The exported document is stamped with a fixed version and holds a single item, the LDAP
	    // configuration, so import finds it as the first item.
	    config.setVersion("1.0.0");
	    @SuppressWarnings("rawtypes")
	    List configItemList = new ArrayList();
	    configItemList.add(jaasCfg);
	    config.setConfigItems(configItemList);
	    
	    mctx.marshalDocument(config, "UTF-8", null, out);
	}
	catch(JiBXException e)
	{
	    CAT.errorUnexpected(e.getMessage(), e);
	    throw new RuntimeException(e);
	}
	catch(FileNotFoundException e)
	{
	    throw new RuntimeException(e);
	}
    }

    /**
     * {@inheritDoc}
     */
    public  NitroLdapModuleConfig getDefaultLdapConfig()
    {
	// The holder is built before the lookup but discarded when no configuration is found; the
	// method then returns null.
	NitroLdapModuleConfig ldapConfig = new NitroLdapModuleConfig();
	// NOTE: we always load from the database!
	SecJaasSource ldapSrc = findDefaultLdapSource();
	
	SecJaasLdapConfig jaasCfg = null;
	CAT.debug("jaas ldap source: " + ldapSrc);
	if (ldapSrc != null)
	{
	    String srcId = ldapSrc.getId();
	    CAT.debug("jaas ldap source id: " + ldapSrc.getId());
	    jaasCfg = findLdapConfigById(srcId);
	    CAT.debug("jaas ldap config: " + jaasCfg);
	}
	
	// Every option is put even when its value is null, so the login module sees each key present.
	Map<String,Object> modOpts = new HashMap<String, Object>(4);
	AppConfigurationEntry ace = null;
	
	if (jaasCfg != null)
	{
	    CAT.debug("jaas ldap config: " + jaasCfg.getLdapSvrUrl());
	    modOpts.put("java.naming.factory.initial",
		    jaasCfg.getLdapInitialFactory());
	    modOpts.put("java.naming.provider.url",
		    jaasCfg.getLdapSvrUrl());
	    modOpts.put("java.naming.security.authentication",
		    jaasCfg.getLdapAuthType());
	    modOpts.put("principalDNPrefix",
		    jaasCfg.getPrincipalDNPrefix());
	    modOpts.put("principalDNSuffix",
		    jaasCfg.getPrincipalDNSuffix());
	    modOpts.put("rolesCtxDN",
		    jaasCfg.getRolesCtxDN());
	    modOpts.put("uidAttributeID",
		    jaasCfg.getUidAttributeID());
	    modOpts.put("matchOnUserDN",
			    jaasCfg.getMatchOnUserDN());
	    modOpts.put("roleAttributeID",
		    jaasCfg.getRoleAttributeID());
	    modOpts.put("roleAttributeIsDN",
		    jaasCfg.getRoleAttributeIsDN());
	    modOpts.put("secSvcName",
		    jaasCfg.getSecSvcName());
	    modOpts.put("ualiasAttributeID",
		    jaasCfg.getUaliasAttributeID());
	    modOpts.put("parentGroupAttrID",
		    jaasCfg.getParentGroupAttrID());
	    modOpts.put("gidAttributeID",
		    jaasCfg.getGidAttributeID());
	    modOpts.put("bindUserDN",
		    jaasCfg.getBindUserDN());
	    modOpts.put("bindCredential",
		    jaasCfg.getBindCredential());
	    modOpts.put("searchOrder",
		    jaasCfg.getSearchOrder());
	    modOpts.put("userCtxDN",
		    jaasCfg.getUserCtxDN());
	    modOpts.put("ldapSvrUrl2",
		    jaasCfg.getLdapSvrUrl2());
	    modOpts.put("rolesCtxDN2",
		    jaasCfg.getRolesCtxDN2());
	    modOpts.put("rolesCtxDN3",
		    jaasCfg.getRolesCtxDN3());
	    modOpts.put("maxRecDepth",
		    jaasCfg.getMaxRecDepth());
	    modOpts.put("searchTimeLimit",
		    jaasCfg.getSearchTimeLimit());
	    modOpts.put("roleSearchMode",
		    jaasCfg.getRoleSearchMode());
	    modOpts.put("bindPwdPrefix",
		    jaasCfg.getBindPwdPrefix());
	    modOpts.put("ldapEnabled",
		    jaasCfg.isLdapEnabled());
	    
	    // SUFFICIENT lets a successful LDAP login satisfy the domain without the other modules,
	    // while a failure does not end the login by itself.
	    ace = new AppConfigurationEntry(jaasCfg.getLoginModuleName(),
			    AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
			    modOpts);
	    ldapConfig.secDomainName = jaasCfg.getSecDomainName();
	    ldapConfig.appConfig = ace;
	    
	    return ldapConfig;
	}
	else
	    return null;
    }
    
    protected  NitroLdapModuleConfig getDefaultServiceModuleConfig()
    {
	NitroLdapModuleConfig ldapConfig = new NitroLdapModuleConfig();
	
	Map<String,String> modOpts = new HashMap<String,String>(4);
	
	AppConfigurationEntry ace = null;

	// The service account module uses REQUIRED with an empty option map, so this domain always
	// depends on that module's result.
	ace = new AppConfigurationEntry("com.raldaro.nitro.service.security.auth.spi.NitroServiceAccountLoginModule",
		    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
		    modOpts);

	ldapConfig.secDomainName = "__NitroServiceAccountDomain__";
	ldapConfig.appConfig = ace;
	    
	return ldapConfig;
    }

    /**
     * Reload the LDAP configuration to the JAAS container.
     */
    protected  void reloadLdapLoginModuleConfig()
    {
	NitroLdapModuleConfig ldapConfig = getDefaultLdapConfig();
	    
	XMLLoginConfigMBean lcMBean = getLoginConfigService();
	// With a login service but no LDAP configuration nothing is changed and nothing is logged; the
	// failure message is logged only when the service itself is missing.
	if (lcMBean != null)
	{
	    if (ldapConfig != null)
	    {
		// The old entry is removed before adding, so reloading replaces the domain's configuration
		// rather than failing on an existing name.
		lcMBean.removeAppConfig(ldapConfig.secDomainName);

		lcMBean.addAppConfig(ldapConfig.secDomainName,
			new AppConfigurationEntry[] {ldapConfig.appConfig});

		CAT.log("LdapLoginConfigAddedOK");
	    }
	}
	else
	{
	    CAT.log("FailedToAddLoginModule");
	}
	
	// The license state is only logged here; reloading the configuration does not depend on it.
	if (isLdapAuthLicensed())
	{
	    CAT.log("LdapAuthLicensed");
	}
	else
	{
	    CAT.log("LdapAuthNotLicensed");
	}
    }
}
