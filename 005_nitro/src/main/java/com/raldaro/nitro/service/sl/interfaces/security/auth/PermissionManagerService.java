/*
 * Looks up permission metadata, either all at once, by domain, or by domain and name, and lists
 * the access-control entries held for one domain object.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

public interface PermissionManagerService {

    Iterable<PermissionInfo> getAllPermissions();

    Iterable<PermissionInfo> getDomainPermissions(String domainName);

    PermissionInfo getPermission(String domain, String name);

    Iterable<AccessControlEntry> getAcl(DomainObjectIdentity objectId);
}
