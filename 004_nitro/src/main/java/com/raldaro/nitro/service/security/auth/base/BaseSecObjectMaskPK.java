/*
 * Composite key made of a group and an object type, both needed for identity. Two keys are equal
 * only when each has a non-null group and a non-null object type and both pairs are equal; a null
 * part on either side makes them unequal. hashCode adds the two parts' hashes, so both parts must
 * be set.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * This is an object that combines the primary keys in com.raldaro.nitro.service.security.auth.SecObjectMask
 */

@Hibernated
abstract public class BaseSecObjectMaskPK implements Serializable {
	protected int hashCode = Integer.MIN_VALUE;

	// fields
	private com.raldaro.nitro.service.security.auth.SecGroup GroupUuid;
	private com.raldaro.nitro.service.security.auth.SecObjectType ObjTypeUuid;


	/**
	 * Leaves both parts null, and this class declares no setters, so such a key never equals
	 * another and hashing it throws NullPointerException.
	 */
	public BaseSecObjectMaskPK() {} 

	public BaseSecObjectMaskPK(
			com.raldaro.nitro.service.security.auth.SecGroup GroupUuid, 
			com.raldaro.nitro.service.security.auth.SecObjectType ObjTypeUuid)
	{
		this.GroupUuid = GroupUuid;
		this.ObjTypeUuid = ObjTypeUuid;
	}

	public com.raldaro.nitro.service.security.auth.SecGroup getGroupUuid() {
		return GroupUuid;
	}

	public com.raldaro.nitro.service.security.auth.SecObjectType getObjTypeUuid() {
		return ObjTypeUuid;
	}

	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.raldaro.nitro.service.security.auth.SecObjectMaskPK)) return false;
		else {
			com.raldaro.nitro.service.security.auth.base.BaseSecObjectMaskPK mObj = (com.raldaro.nitro.service.security.auth.base.BaseSecObjectMaskPK) obj;
			if (null != this.getGroupUuid() && null != mObj.getGroupUuid()) {
				if (!this.getGroupUuid().equals(mObj.getGroupUuid())) return false;
			}
			else return false;
			if (null != this.getObjTypeUuid() && null != mObj.getObjTypeUuid()) {
				if (!this.getObjTypeUuid().equals(mObj.getObjTypeUuid())) return false;
			}
			else return false;
			
			return true;
		}
	}

	/**
	 * Integer sum of the two part hashes, where overflow wraps: Integer.MAX_VALUE plus 1 gives
	 * Integer.MIN_VALUE.
	 */
	public int hashCode() {
		return (this.getGroupUuid().hashCode() +
			this.getObjTypeUuid().hashCode());
	}


}
