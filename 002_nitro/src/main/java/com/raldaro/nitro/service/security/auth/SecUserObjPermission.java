/*
 * Persisted permission that grants one user access to one security object, keyed by
 * SecUserObjPermissionPK and carrying an access bit mask, an access type and a description held in
 * the base class; only toString is added here.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecUserObjPermission;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecUserObjPermission extends BaseSecUserObjPermission {

    private static final long serialVersionUID = 1L;

    /** default constructor */
    public SecUserObjPermission() {
        super();
    }

    /**
     * constructor with required attributes
     */
    public SecUserObjPermission(SecUserObjPermissionPK id) {
        super(id);
    }

    /**
     * full constructor
     */
    public SecUserObjPermission(SecUserObjPermissionPK id, String permDesc, Integer accessPerm, String accessType) {
        super(id, permDesc, accessPerm, accessType);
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
        // getId() must be non-null; the key prints through SecUserObjPermissionPK.toString.
        buf.append("permId: ").append(getId().toString());
        buf.append(", ");
        // Only the bits in mask 0x26 (values 2, 4 and 32) are turned into action names, so a
        // stored value of 0x2F prints the actions for 0x26; getAccessPerm must be non-null.
        buf.append("accessPerm: ").append(SecUtils.maskToActions(getAccessPerm().intValue() & 0x26));
        buf.append(", ");
        buf.append("accessType: ").append(getAccessType());
        buf.append(", ");
        buf.append("permDesc: ").append(getPermDesc());
        buf.append("]");

        return buf.toString();
    }

}
