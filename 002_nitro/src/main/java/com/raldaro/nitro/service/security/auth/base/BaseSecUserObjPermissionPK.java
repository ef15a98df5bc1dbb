package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecUserObjPermissionPK implements Serializable {
	protected int hashCode = Integer.MIN_VALUE;

	/**
	 * Leaves both parts null. Such a key equals no key and cannot be hashed.
	 */
	public BaseSecUserObjPermissionPK() {
	}
	
	public BaseSecUserObjPermissionPK(SecUser userUuid, SecObject objUuid) {
		this.userUuid = userUuid;
		this.objUuid = objUuid;
	}

	private SecUser userUuid;

	private SecObject objUuid;

	public SecUser getUserUuid() {
		return userUuid;
	}

	public SecObject getObjUuid() {
		return objUuid;
	}

	/**
	 * @param obj the object to compare with
	 * @return true if obj is a SecUserObjPermissionPK with equal, non-null
	 *         user and object.
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		// Only SecUserObjPermissionPK instances qualify. The cast below depends on that type
		// extending this base.
		if (!(obj instanceof SecUserObjPermissionPK)) {
			return false;
		}

		BaseSecUserObjPermissionPK mObj = (BaseSecUserObjPermissionPK) obj;
		// A null part on either side gives false, even when a key is compared with itself.
		if (null == this.getUserUuid() || null == mObj.getUserUuid()) {
			return false;
		}
		else {
			if (!(this.getUserUuid().equals(mObj.getUserUuid()))) {
				return false;
			}
		}


		if (null == this.getObjUuid() || null == mObj.getObjUuid()) {
			return false;
		}
		else {
			if (!(this.getObjUuid().equals(mObj.getObjUuid()))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * @return the sum of the hash codes of the user and the object.
	 */
	public int hashCode() {
		// Adds the two part hashes, wrapping on int overflow. Swapping the parts gives the same
		// total, e.g. 3 + 7 = 7 + 3 = 10. A null part throws NullPointerException.
		return getUserUuid().hashCode() + getObjUuid().hashCode();
	}

}
