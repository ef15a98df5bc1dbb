/*
 * Persistent grant of an access mask and access type to a role on a security object, keyed by
 * SecObjectPermissionPK; it adds only a readable toString.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecObjectPermission;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecObjectPermission extends BaseSecObjectPermission {

	private static final long serialVersionUID = 1L;

	public SecObjectPermission() {
		super();
	}

	public SecObjectPermission(SecObjectPermissionPK id) {
		super(id);
	}

	public SecObjectPermission(SecObjectPermissionPK id, String permDesc,
			Integer accessPerm, String accessType) {
		super(id, permDesc, accessPerm, accessType);
	}
	
	@Override
	public String toString() {
		StringBuilder result=new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		result.append("permId: "+this.getId().toString()+", ");
		// Keeps only the bits set in 0x26 before SecUtils.maskToActions turns the mask into text,
		// so an accessPerm of 0x27 becomes 0x26 and 0x01 becomes 0.
		result.append("accessPerm: "+SecUtils.maskToActions(this.getAccessPerm()&0x26)+", ");
		result.append("accessType: "+this.getAccessType()+", ");
		result.append("permDesc: "+this.getPermDesc()+"]");
		return result.toString();
	}
}
