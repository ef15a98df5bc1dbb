/*
 * Composite key pairing a role with a secured object. Equality requires both parts to be non-null
 * on each key and each pair to be equal; any null part makes the keys unequal, even a key compared
 * with itself. hashCode sums the two parts' hashes, so both must be set before the key is hashed.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * This is an object that combines the primary keys in com.raldaro.nitro.service.security.auth.SecObjectPermission
 *
 */

@Hibernated
abstract public class BaseSecObjectPermissionPK implements Serializable {
	protected int hashCode = Integer.MIN_VALUE;

	// fields
	private com.raldaro.nitro.service.security.auth.SecRole roleUuid;
	private com.raldaro.nitro.service.security.auth.SecObject objUuid;


	/**
	 * Leaves both parts null, and this class declares no setters, so such a key is unequal to
	 * every key and cannot be hashed.
	 */
	public BaseSecObjectPermissionPK() {} 

	public BaseSecObjectPermissionPK(
			com.raldaro.nitro.service.security.auth.SecRole RoleUuid, 
			com.raldaro.nitro.service.security.auth.SecObject ObjUuid)
	{
		this.roleUuid = RoleUuid;
		this.objUuid = ObjUuid;
	}

	public com.raldaro.nitro.service.security.auth.SecRole getRoleUuid() {
		return roleUuid;
	}

	public com.raldaro.nitro.service.security.auth.SecObject getObjUuid() {
		return objUuid;
	}

	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.raldaro.nitro.service.security.auth.SecObjectPermissionPK)) return false;
		else {
			com.raldaro.nitro.service.security.auth.base.BaseSecObjectPermissionPK mObj = (com.raldaro.nitro.service.security.auth.base.BaseSecObjectPermissionPK) obj;
			if (null != this.getRoleUuid() && null != mObj.getRoleUuid()) {
				if (!this.getRoleUuid().equals(mObj.getRoleUuid())) return false;
			}
			else return false;
			if (null != this.getObjUuid() && null != mObj.getObjUuid()) {
				if (!this.getObjUuid().equals(mObj.getObjUuid())) return false;
			}
			else return false;
			
			return true;
		}
	}

	/**
	 * Sum of the two part hashes: a role hash of 10 and an object hash of 20 give 30, with
	 * overflow wrapping in int arithmetic.
	 */
	public int hashCode() {
		return (this.getRoleUuid().hashCode() +
			this.getObjUuid().hashCode());
	}


}
