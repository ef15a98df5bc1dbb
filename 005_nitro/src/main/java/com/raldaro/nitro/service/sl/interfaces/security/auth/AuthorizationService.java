/*
 * Declares permission checks and permission assignments over domain objects of type T. Each
 * operation comes in a single-object form and a collection form, and every operation except
 * getObjectIdentity may throw PermissionException. Permissions are checked by name, but
 * assignments take full PermissionInfo values.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

import com.raldaro.nitro.service.sl.interfaces.security.SecurityIdentity;

import java.util.Collection;
import java.util.Map;

public interface AuthorizationService<T> {

    boolean hasPermission(T oid, String name) throws PermissionException;

    /**
     * The batch check returns a map keyed by the domain objects themselves, so T's equals and
     * hashCode determine how the answers are matched back to the inputs.
     */
    Map<T, Boolean> hasPermission(Collection<T> oid, String name) throws PermissionException;

    void assign(T oid, SecurityIdentity sid, PermissionInfo permission, boolean granted) throws PermissionException;

    void assign(Collection<T> oid, Collection<SecurityIdentity> sid, Collection<PermissionInfo> permission, boolean granted) throws PermissionException;

    void unassign(T oid, SecurityIdentity sid, PermissionInfo permission) throws PermissionException;

    void unassign(Collection<T> oid, Collection<SecurityIdentity> sid, Collection<PermissionInfo> permission) throws PermissionException;

    /**
     * Converts a T into the DomainObjectIdentity that AccessControlEntry and
     * PermissionManagerService.getAcl work with.
     */
    DomainObjectIdentity getObjectIdentity(T oid);
}
