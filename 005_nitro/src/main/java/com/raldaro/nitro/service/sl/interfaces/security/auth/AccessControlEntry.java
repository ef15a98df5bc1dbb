/*
 * Exposes one access-control entry: the identity, the domain object, the permission and whether it
 * is granted or denied.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

import com.raldaro.nitro.service.sl.interfaces.security.SecurityIdentity;

public interface AccessControlEntry {

    SecurityIdentity getSid();

    DomainObjectIdentity getOid();

    PermissionInfo getPermission();

    boolean isGranted();
}
