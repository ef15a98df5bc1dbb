/*
 * Composite key pairing a SecRole with a SecObject for SecObjectPermission; toString prints only
 * the two ids, not the full entities.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecObjectPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecObjectPermissionPK extends BaseSecObjectPermissionPK {

	private static final long serialVersionUID = 1L;

	public SecObjectPermissionPK() {
		super();
	}

	public SecObjectPermissionPK(SecRole roleUuid, SecObject objUuid) {
		super(roleUuid, objUuid);
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		// Both parts are dereferenced, so toString needs a role and an object to be set.
		result.append("roleUuid: "+this.getRoleUuid().getId()+", ");
		result.append("objUuid: "+this.getObjUuid().getId()+"]");
		return result.toString();
	}	
}
