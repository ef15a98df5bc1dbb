/*
 * Persistent grant of an access mask and access type to a role on a SecResource, keyed by
 * SecPermissionPK; all constructors forward to BaseSecPermission.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecPermission;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecPermission extends BaseSecPermission {

	private static final long serialVersionUID = 1L;

	public SecPermission() {
		super();
	}

	public SecPermission(SecPermissionPK id) {
		super(id);
	}

	public SecPermission(SecPermissionPK id, String permDesc,
			Integer accessPerm, String accessType) {
		super(id, permDesc, accessPerm, accessType);
	}
}
