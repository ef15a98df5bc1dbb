/*
 * Composite key pairing a SecRole with a SecResource for SecPermission; both constructors only
 * forward to BaseSecPermissionPK.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecPermissionPK extends BaseSecPermissionPK {

	private static final long serialVersionUID = 1L;

	public SecPermissionPK() {
		super();
	}

	public SecPermissionPK(SecRole roleUuid, SecResource resUuid) {
		super(roleUuid, resUuid);
	}
}
