/*
 * Abstract persistent base for one user's permission on a SecResource, built the same way as its
 * object counterpart: a SecUserResPermissionPK key plus a description, an Integer access value and
 * an access-type string. Constructors set the key and values before the overridable initialize
 * hook runs. Only the key takes part in equals, hashCode, compareTo and the inherited toString.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecUserResPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecUserResPermission implements Comparable, Serializable {

	public BaseSecUserResPermission() {
		initialize();
	}

	public BaseSecUserResPermission(SecUserResPermissionPK id) {
		this.Id = id;
		this.hashCode = Integer.MIN_VALUE;

		initialize();
	}

	public BaseSecUserResPermission(SecUserResPermissionPK id, String permDesc, Integer accessPerm, String accessType) {
		this.Id = id;
		this.hashCode = Integer.MIN_VALUE;		

		this.setPermDesc(permDesc);
		this.setAccessPerm(accessPerm);
		this.setAccessType(accessType);
		
		initialize();
	}

	/**
	 * Called after the key and values are assigned, so an override can read them, but not yet the
	 * subclass's own initialized fields.
	 */
	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;	
	private SecUserResPermissionPK Id;

	private String PermDesc;
	private Integer AccessPerm;
	private String AccessType;

	public SecUserResPermissionPK getId() {
		return Id;
	}

	public String getPermDesc() {
		return PermDesc;
	}

	public void setPermDesc(String permDesc) {
		this.PermDesc = permDesc;
	}

	public Integer getAccessPerm() {
		return AccessPerm;
	}

	public void setAccessPerm(Integer accessPerm) {
		this.AccessPerm = accessPerm;
	}

	public String getAccessType() {
		return AccessType;
	}

	public void setAccessType(String accessType) {
		this.AccessType = accessType;
	}

	/**
	 * @param obj the object to compare with
	 * @return true if obj is a SecUserResPermission and both objects have
	 *         equal, non-null Ids.
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (!(obj instanceof SecUserResPermission)) {
			return false;
		}
		else {
			BaseSecUserResPermission secPermission = (BaseSecUserResPermission) obj;
			// Either id null means not equal, so permissions without keys never match, not even
			// themselves.
			if (null == this.getId() || null == secPermission.getId()) {
				return false;
			}
			else {
				return this.getId().equals(secPermission.getId());
			}
		}
	}

	/**
	 * @return the hashCode of the Id.
	 */
	public int hashCode() {
		// Delegates to the key, which sums the user and resource hash codes; a null id, or a key
		// with a null half, throws NullPointerException.
		return getId().hashCode();
	}

	/**
	 * @param obj the object to compare with
	 * @return the ordering of the two objects by their hash codes.
	 */
	public int compareTo(Object obj) {
		// For this hash 3 and obj hash 7 the result is 1, placing this after obj, so sorting runs
		// by descending hash.
		if (obj.hashCode() > hashCode())
			return 1;
		else if (obj.hashCode() < hashCode())
			return -1;
		else
			return 0;
	}

	public String toString() {
		return super.toString();
	}
}
