package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserResPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecUserResPermissionPK implements Serializable {
	protected int hashCode = Integer.MIN_VALUE;

	/**
	 * Leaves both parts null. Such a key equals no key and cannot be hashed.
	 */
	public BaseSecUserResPermissionPK() {
	}
	
	public BaseSecUserResPermissionPK(SecUser userUuid, SecResource resUuid) {
		this.UserUuid = userUuid;
		this.ResUuid = resUuid;
	}

	private SecUser UserUuid;

	private SecResource ResUuid;

	public SecUser getUserUuid() {
		return this.UserUuid;
	}

	public SecResource getResUuid() {
		return this.ResUuid;
	}

	/**
	 * @param obj the object to compare with
	 * @return true if obj is a SecUserResPermissionPK with equal, non-null
	 *         user and resource.
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		// Only SecUserResPermissionPK instances qualify. The cast below depends on that type
		// extending this base.
		if (!(obj instanceof SecUserResPermissionPK)) {
			return false;
		}

		BaseSecUserResPermissionPK mObj = (BaseSecUserResPermissionPK) obj;
		// A null part on either side gives false, even when a key is compared with itself.
		if (null == this.getUserUuid() || null == mObj.getUserUuid()) {
			return false;
		}
		else {
			if (!(this.getUserUuid().equals(mObj.getUserUuid()))) {
				return false;
			}
		}


		if (null == this.getResUuid() || null == mObj.getResUuid()) {
			return false;
		}
		else {
			if (!(this.getResUuid().equals(mObj.getResUuid()))) {
				return false;
			}
		}		

		return true;
	}

	/**
	 * @return the sum of the hash codes of the user and the resource.
	 */
	public int hashCode() {
		// Adds the two part hashes, wrapping on int overflow. Swapping the parts gives the same
		// total, e.g. 3 + 7 = 7 + 3 = 10. A null part throws NullPointerException.
		return getUserUuid().hashCode() + getResUuid().hashCode();
	}
}
