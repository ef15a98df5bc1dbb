/*
 * A role that serves both as a java.security.Principal and as the SecurityIdentity recorded in
 * access-control entries. It carries a name, a description, a single-char type code and builtin
 * and cartridge flags, and links to sets of SecGroup, SecResource and SecUser.
 */
package com.raldaro.nitro.service.sl.interfaces.security.entity;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.SecurityIdentity;

import java.security.Principal;
import java.util.Set;

public interface Role extends Principal, SecurityIdentity {

    boolean isBuiltinRole();

    void setBuiltinRole(boolean builtinRole);

    boolean isCartridgeRole();

    /**
     * Takes no argument, unlike setBuiltinRole, so through this interface the cartridge flag can
     * only be switched on, never back off.
     */
    void setCartridgeRole();

    String getId();

    String getRoleName();

    void setRoleName(String roleName);

    String getRoleDesc();

    void setRoleDesc(String roleDesc);

    char getRoleType();

    void setRoleType(char roleType);

    Set<SecGroup> getSecGroups();

    void setSecGroups(Set<SecGroup> secGroups);

    Set<SecResource> getSecResources();

    void setSecResources(Set<SecResource> secResources);

    Set<SecUser> getSecUsers();

    void setSecUsers(Set<SecUser> secUsers);
}
