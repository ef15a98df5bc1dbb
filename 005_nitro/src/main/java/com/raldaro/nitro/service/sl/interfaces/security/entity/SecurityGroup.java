/*
 * A named group that acts as a java.security.acl.Group and as a SecurityIdentity. It holds a name,
 * a description, a source id and builtin and hidden flags. It links to sets of SecObject, SecUser,
 * SecRole and SecObjectType. Each set has a setter that replaces it whole and an addTo method that
 * adds a single element.
 */
package com.raldaro.nitro.service.sl.interfaces.security.entity;

import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.SecurityIdentity;

import java.security.acl.Group;
import java.util.Set;

/**
 * Extending java.security.acl.Group also obliges implementors to provide its member methods
 * (addMember, removeMember, isMember, members) and getName from Principal, alongside the Sec* sets
 * below.
 */
public interface SecurityGroup extends Group, SecurityIdentity {
    String getId();

    String getGroupName();

    void setGroupName(String groupName);

    String getGroupDesc();

    void setGroupDesc(String groupDesc);

    String getJassSourceId();

    void setJassSourceId(String jassSourceId);

    boolean isBuiltinGroup();

    void setBuiltinGroup(boolean builtinGroup);

    Set<SecObject> getSecObjects();

    void setSecObjects(Set<SecObject> secObjects);

    /**
     * Adds one element without replacing the set. By contrast, setSecObjects swaps the whole
     * collection, so any element added before that call is lost.
     */
    void addToSecObjects(SecObject secObject);

    Set<SecUser> getSecUsers();

    void setSecUsers(Set<SecUser> secUsers);

    void addToSecUsers(SecUser secUser);

    Set<SecRole> getSecRoles();

    void setSecRoles(Set<SecRole> secRoles);

    void addToSecRoles(SecRole secRole);

    Set<SecObjectType> getSecObjectTypes();

    void setSecObjectTypes(Set<SecObjectType> secObjectTypes);

    void addToSecObjectTypes(SecObjectType secObjectType);

    boolean isHidden();

    void setHidden(boolean hidden);

    /**
     * Has no setter here, unlike User, so the external flag can only be read through this
     * interface.
     */
    boolean isExternal();

}
