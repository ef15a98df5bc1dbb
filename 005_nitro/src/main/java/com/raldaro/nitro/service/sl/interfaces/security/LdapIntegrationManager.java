/*
 * Declares LDAP integration operations: storing and loading JAAS LDAP sources and configs,
 * exporting and importing configs by file name, searching external users and groups, and importing
 * an external group by DN as a SecGroup. The search methods and the reachability check declare
 * throws Exception, so callers must handle checked failures.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.service.security.auth.SecJaasSource;

import java.util.List;

public interface LdapIntegrationManager {

	public abstract SecJaasSource findDefaultLdapSource();

	public abstract void storeLdapSource(SecJaasSource entity);

	public abstract void storeLdapConfig(SecJaasLdapConfig ldapConfig);

	public abstract void exportLdapConfig(String filename);

	public abstract List<String> searchExternalUsers(String filter, int maxUsers, boolean enableOnlyMode, boolean useAdminAcct) throws Exception;

	public abstract List<String> searchExternalGroups(String namePrefix, int maxGroups, boolean recursiveMode) throws Exception;

	/**
	 * Takes a criteria object built by SecurityEntityManager.createGroupSearchCriteria, instead of
	 * the prefix and limit arguments that searchExternalGroups uses.
	 */
	public abstract List<String> findExternalGroups(IGroupSearchCriteria criteria) throws Exception;

	public abstract SecJaasLdapConfig findLdapConfigById(String id);
	
	public abstract boolean isLdapAuthLicensed();

	public abstract String getBindKeyNameFromDN(String userContext);

	public abstract boolean isLdapServiceAvailableAt(String ldapUrl) throws Exception;
	  
	public abstract void importLdapConfig(String filename);

	public abstract SecGroup importExternalGroup(String entityDN);

	public abstract String getCNFromDN(String ldapDN);
}
