/*
 * Describes a kind of secured object by name and description, plus three strings holding a class
 * name, a factory class name and a creation method name. It links the type to sets of SecObject
 * and SecGroup entities. Both sets can only be replaced whole, because no add methods exist,
 * unlike SecurityGroup.
 */
package com.raldaro.nitro.service.sl.interfaces.security.entity;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;

import java.util.Set;

public interface ObjectType {
    String getId();

    String getObjTypeName();

    void setObjTypeName(String objTypeName);

    String getObjTypeDesc();

    void setObjTypeDesc(String objTypeDesc);

    String getObjClassName();

    void setObjClassName(String objClassName);

    String getObjFactoryClassName();

    void setObjFactoryClassName(String objFactoryClassName);

    String getObjCreationMethodName();

    void setObjCreationMethodName(String objCreationMethodName);

    Set<SecObject> getSecObjects();

    void setSecObjects(Set<SecObject> secObjects);

    Set<SecGroup> getSecGroups();

    void setSecGroups(Set<SecGroup> secGroups);

}
