/*
 * Abstract persistent base for one user's permission on a SecObject: a SecUserObjPermissionPK key
 * plus a description, an Integer access value and an access-type string. Every constructor stores
 * its arguments and then calls the initialize hook. Equality, hashing, ordering and even the
 * inherited toString all derive from the key alone, so the three value fields never affect them.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecUserObjPermission implements Comparable, Serializable {

	public BaseSecUserObjPermission() {
		initialize();
	}

	public BaseSecUserObjPermission(SecUserObjPermissionPK id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}

	public BaseSecUserObjPermission(SecUserObjPermissionPK id, String permDesc, Integer accessPerm, String accessType) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
		setPermDesc(permDesc);
		setAccessPerm(accessPerm);
		setAccessType(accessType);
		initialize();
	}

	/**
	 * Hook run last in every constructor; an override runs before the subclass's own field
	 * initializers have executed.
	 */
	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;
	private SecUserObjPermissionPK id;

	private Integer accessPerm;
	private String accessType;
	private String permDesc;

	public SecUserObjPermissionPK getId() {
		return id;
	}

	public Integer getAccessPerm() {
		return accessPerm;
	}

	public void setAccessPerm(Integer value) {
		this.accessPerm = value;
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String value) {
		this.accessType = value;
	}

	public String getPermDesc() {
		return permDesc;
	}

	public void setPermDesc(String value) {
		this.permDesc = value;
	}

	/**
	 * @param obj the object to compare with
	 * @return true if obj is a SecUserObjPermission and both objects have
	 *         equal, non-null Ids.
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (!(obj instanceof SecUserObjPermission)) {
			return false;
		}
		else {
			BaseSecUserObjPermission secObjectPermission = (BaseSecUserObjPermission) obj;
			// A null id on either side gives false, including an instance compared with itself.
			if (null == this.getId() || null == secObjectPermission.getId()) {
				return false;
			}
			else {
				return this.getId().equals(secObjectPermission.getId());
			}
		}
	}

	/**
	 * @return the hashCode of the Id.
	 */
	public int hashCode() {
		// Needs a non-null id, else NullPointerException; compareTo and toString reach this too.
		return getId().hashCode();
	}

	/**
	 * @param obj the object to compare with
	 * @return the ordering of the two objects by their hash codes.
	 */
	public int compareTo(Object obj) {
		// This hash 5 against obj hash 9 returns 1, so the order runs from high hash to low; equal
		// hashes give 0 even for different keys.
		if (obj.hashCode() > hashCode()) {
			return 1;
		}
		else if (obj.hashCode() < hashCode()) {
			return -1;
		}
		else {
			return 0;
		}
	}

	public String toString() {
		return super.toString();
	}
}
