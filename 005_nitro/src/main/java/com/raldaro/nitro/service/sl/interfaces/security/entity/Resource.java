/*
 * A resource with a name, a description and an Integer type id, linked to a set of SecRole
 * entities. The set is replaced whole through its setter, since there is no add method.
 */
package com.raldaro.nitro.service.sl.interfaces.security.entity;

import com.raldaro.nitro.service.security.auth.SecRole;

import java.util.Set;

public interface Resource {
    String getId();

    String getResName();

    void setResName(String resName);

    String getResDesc();

    void setResDesc(String resDesc);

    Integer getResTypeId();

    void setResTypeId(Integer resTypeId);

    Set<SecRole> getSecRoles();

    void setSecRoles(Set<SecRole> secRoles);

}
