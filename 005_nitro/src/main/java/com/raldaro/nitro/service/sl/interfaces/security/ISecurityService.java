package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.auth.SecXAttributeValue;

import java.util.List;

/**
 * Single service facade that only combines the security sub-interfaces, so an implementation has
 * to provide every method they declare.
 */
public interface ISecurityService extends 
SiteMinderConfigService, 
SecurityEntityManager, 
SecurityEntityFinder, 
LdapIntegrationManager,
ResourcePermissionManager,
ObjectPermissionManager,
SecurityPolicyManager,
SecurityNotificationManager,
SecurityContextInfo,
SecurityManagerService,
SecurityIntegrationService
{	
	/**
	 * Returns true if the service is ready to service calls
	 * 
	 * @return	true if the service is ready to service calls
	 */
	public abstract boolean isServiceReady();
	
	/**
	 * Deprecated. It returns every value of the named extended attribute, not just the first.
	 */
	@Deprecated
	public abstract List<SecXAttributeValue> getXAttributes(String attrName);
	
	
	/**
	 * The annotation sits above the Javadoc here. The comment still documents the method, and the
	 * result is null when no attribute matches.
	 */
	@Deprecated
	/**
	 * Returns the first value for the specified extended attribute or null if no such attribute exist
	 * 
	 * @param attrName
	 * @return	the value for the first extended attribute with attrName
	 */
	public abstract SecXAttributeValue getXAttribute(String attrName, int childId);
	
	/**
	 * Deprecated setter, paired with getLastUpdatedTime in SecurityContextInfo.
	 */
	@Deprecated
	public abstract void setLastUpdatedTime(long timeMillis);
	
}
