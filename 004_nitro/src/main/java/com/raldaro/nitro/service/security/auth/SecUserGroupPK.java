package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * Composite key of a group membership: the user and the group.
 */
@Hibernated
public class SecUserGroupPK implements Serializable {

    private static final long serialVersionUID = 1L;

    private SecUser userUuid;

    private SecGroup groupUuid;

    public boolean equals(Object obj) {
        if (!(obj instanceof SecUserGroupPK)) {
            return false;
        }
        SecUserGroupPK pk = (SecUserGroupPK) obj;
        return userUuid.equals(pk.userUuid) && groupUuid.equals(pk.groupUuid);
    }

    public int hashCode() {
        return userUuid.hashCode() + groupUuid.hashCode();
    }
}
