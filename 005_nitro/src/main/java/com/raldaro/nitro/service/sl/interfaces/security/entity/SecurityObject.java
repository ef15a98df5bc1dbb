/*
 * A secured object record carrying a name, a description, creator, modifier and deleter names with
 * their timestamps, three Integer permission values and a deleted flag. It links to its owning
 * SecUser, its SecGroup and its SecObjectType.
 */
package com.raldaro.nitro.service.sl.interfaces.security.entity;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecUser;

import java.util.Date;

public interface SecurityObject {

    String getId();

    String getObjName();

    void setObjName(String objName);

    String getObjDesc();

    void setObjDesc(String objDesc);

    String getCreatedBy();

    void setCreatedBy(String createdBy);

    String getModifiedBy();

    void setModifiedBy(String modifiedBy);

    String getDeletedBy();

    void setDeletedBy(String deletedBy);

    Date getCreatedTS();

    void setCreatedTS(Date createdTS);

    Date getModifiedTS();

    void setModifiedTS(Date modifiedTS);

    Date getDeletedTS();

    void setDeletedTS(Date deletedTS);

    /**
     * The owner, group and other permissions are separate nullable Integers, so an unset value is
     * null rather than zero.
     */
    Integer getOwnerPerm();

    void setOwnerPerm(Integer ownerPerm);

    Integer getGroupPerm();

    void setGroupPerm(Integer groupPerm);

    Integer getOtherPerm();

    void setOtherPerm(Integer otherPerm);

    /**
     * The deleted flag is stored separately from deletedBy and deletedTS, so setting one does not
     * change the others through this interface.
     */
    boolean isDeleted();

    void setDeleted(boolean deleted);

    /**
     * Despite the name, this takes and returns the SecGroup entity, not an identifier; the same
     * holds for the object type and owner below.
     */
    SecGroup getGroupUuid();

    void setGroupUuid(SecGroup groupUuid);

    SecObjectType getObjTypeUuid();

    void setObjTypeUuid(SecObjectType objTypeUuid);

    SecUser getOwnerUuid();

    void setOwnerUuid(SecUser ownerUuid);
}
