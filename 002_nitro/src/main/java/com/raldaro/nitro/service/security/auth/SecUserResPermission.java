/*
 * Persisted permission that grants one user access to one security resource, keyed by
 * SecUserResPermissionPK, with description, access bit mask and access type held in the base
 * class; unlike SecUserObjPermission it adds no toString.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecUserResPermission;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecUserResPermission extends BaseSecUserResPermission {

    private static final long serialVersionUID = 1L;

    /** default constructor */
    public SecUserResPermission() {
        super();
    }

    /**
     * constructor with required attributes
     */
    public SecUserResPermission(SecUserResPermissionPK id) {
        super(id);
    }

    /**
     * full constructor
     */
    public SecUserResPermission(SecUserResPermissionPK id, String permDesc, Integer accessPerm, String accessType) {
        super(id, permDesc, accessPerm, accessType);
    }

}
