/*
 * Binds the generic authorization contract to TopologyObject, so permissions are checked and
 * assigned directly on topology objects. It redeclares every inherited method with the concrete
 * type. The two single-object assign and unassign methods drop the throws clause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.security.SecurityIdentity;

import java.util.Collection;
import java.util.Map;

public interface TopologyAuthorizationService extends AuthorizationService<TopologyObject> {

    boolean hasPermission(TopologyObject oid, String name) throws PermissionException;

    Map<TopologyObject, Boolean> hasPermission(Collection<TopologyObject> oid, String name) throws PermissionException;

    /**
     * No PermissionException is declared here, so callers holding this type need not catch it.
     * Callers holding AuthorizationService<TopologyObject> still must, because that signature
     * keeps the clause.
     */
    void assign(TopologyObject oid, SecurityIdentity sid, PermissionInfo permission, boolean granted);

    void assign(Collection<TopologyObject> oid, Collection<SecurityIdentity> sid, Collection<PermissionInfo> permission, boolean granted)
            throws PermissionException;

    /**
     * Same narrowing as the single-object assign: the checked exception is not declared for this
     * form, though the collection form below still declares it.
     */
    void unassign(TopologyObject oid, SecurityIdentity sid, PermissionInfo permission);

    void unassign(Collection<TopologyObject> oid, Collection<SecurityIdentity> sid, Collection<PermissionInfo> permission)
            throws PermissionException;

    DomainObjectIdentity getObjectIdentity(TopologyObject oid);
}
