/*
 * Composite key that pairs a SecUser with a SecObject for SecUserObjPermission; its fields and key
 * behaviour come from the base class, and only toString is added.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecUserObjPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecUserObjPermissionPK extends BaseSecUserObjPermissionPK {

    private static final long serialVersionUID = 1L;

    /** default constructor */
    public SecUserObjPermissionPK() {
        super();
    }

    /**
     * constructor with required attributes
     */
    public SecUserObjPermissionPK(SecUser userUuid, SecObject objUuid) {
        super(userUuid, objUuid);
    }

    /**
     * Returns readable data about this object
     * 
     * @return
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getSimpleName()).append("[");
        // The user's id is printed under the label roleUuid; the user and the object must both be
        // non-null or getId throws NullPointerException.
        buf.append("roleUuid: ").append(getUserUuid().getId());
        buf.append(", ");
        buf.append("objUuid: ").append(getObjUuid().getId());
        buf.append("]");

        return buf.toString();
    }

}
