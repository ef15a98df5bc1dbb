/*
 * Composite key that pairs a SecUser with a SecResource for SecUserResPermission; storage,
 * accessors and any key equality come from BaseSecUserResPermissionPK.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecUserResPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecUserResPermissionPK extends BaseSecUserResPermissionPK {

    private static final long serialVersionUID = 1L;

    /** default constructor */
    public SecUserResPermissionPK() {
        super();
    }

    /**
     * constructor with required attributes
     */
    public SecUserResPermissionPK(SecUser userUuid, SecResource resUuid) {
        super(userUuid, resUuid);
    }

}
