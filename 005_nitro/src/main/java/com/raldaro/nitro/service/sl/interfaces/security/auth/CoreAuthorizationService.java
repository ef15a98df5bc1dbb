/*
 * Declares the registered service that checks and edits core permissions: it answers permission
 * checks, grants or denies to identities singly or in bulk, removes assignments, and exposes the
 * access control list.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;
import com.raldaro.nitro.service.sl.interfaces.security.SecurityIdentity;

import java.util.Collection;

@ForgeService(name = "CoreAuthorizationService")
public interface CoreAuthorizationService {

  /**
   * Takes only the permission, with no identity argument.
   */
  public boolean hasPermission( final CorePermissionType permission) throws PermissionException;

  public void assign( final SecurityIdentity securityPrincipal,
      final CorePermissionType permission, final boolean granted);

  /**
   * The bulk forms may throw PermissionException, while the single-identity assign and unassign
   * declare none.
   */
  public void assign( final Collection<SecurityIdentity> securityPrincipals,
      final Collection<CorePermissionType> permission, final boolean isGrant)
      throws PermissionException;

  public void unassign( final SecurityIdentity securityPrincipal,
      final CorePermissionType permission);

  public void unassign( final Collection<SecurityIdentity> securityPrincipals,
      final Collection<CorePermissionType> permission) throws PermissionException;

  public Iterable<AccessControlEntry> getAcl();

}
