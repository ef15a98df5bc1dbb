/*
 * Abstract persistent base for a permission entry keyed by a composite SecObjectPermissionPK,
 * carrying an Integer access permission, an access type string and a description. Equality,
 * hashing and ordering derive from the key alone, so two entries with the same key are equal even
 * when their permission values differ.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
abstract public class BaseSecObjectPermission implements Comparable, Serializable {
	public BaseSecObjectPermission() {
		this.initialize();
	}

	public BaseSecObjectPermission(com.raldaro.nitro.service.security.auth.SecObjectPermissionPK id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
		this.initialize();
	}

	/**
	 * Sets the key, then the three values through the setters, and calls initialize() last so a
	 * subclass override sees them.
	 */
	public BaseSecObjectPermission(com.raldaro.nitro.service.security.auth.SecObjectPermissionPK id, 
			String PermDesc, 
			Integer AccessPerm, 
			String AccessType)
	{
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
		setPermDesc(PermDesc);
		setAccessPerm(AccessPerm);
		setAccessType(AccessType);
		this.initialize();
	}
 
	/**
	 * Empty hook run as the last step of each constructor.
	 */
	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private com.raldaro.nitro.service.security.auth.SecObjectPermissionPK id;

	// fields
	private Integer accessPerm;
	private String accessType;
	private String permDesc;


	/**
	 * id
	 */
	public com.raldaro.nitro.service.security.auth.SecObjectPermissionPK getId() {
		return id;
	}
	/**
	 * permission for the object
	 */
	public Integer getAccessPerm () {
		return accessPerm;
	}

	/**
	 * permission for the object
	 */
	public void setAccessPerm (Integer AccessPerm) {
		this.accessPerm = AccessPerm;
	}

	public String getAccessType () {
		return accessType;
	}

	public void setAccessType (String AccessType) {
		this.accessType = AccessType;
	}

	/**
	 * description of the permission
	 */
	public String getPermDesc () {
		return permDesc;
	}

	/**
	 * description of the permission
	 */
	public void setPermDesc (String PermDesc) {
		this.permDesc = PermDesc;
	}

	/**
	 * Equal only when obj is a SecObjectPermission and both keys are non-null and equal by the key
	 * class's own equals.
	 */
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.raldaro.nitro.service.security.auth.SecObjectPermission)) return false;
		else {
			com.raldaro.nitro.service.security.auth.base.BaseSecObjectPermission secObjectPermission = (com.raldaro.nitro.service.security.auth.base.BaseSecObjectPermission) obj;
			if (null == this.getId() || null == secObjectPermission.getId())
				return false;
			else return (this.getId().equals(secObjectPermission.getId()));
		}
	}


	/**
	 * Delegates to the key's hash, so the key must be non-null.
	 */
	public int hashCode() {
		return this.getId().hashCode();
	}


	/**
	 * Reverse hash ordering: this hash 3 and obj hash 8 return 1, so larger hashes sort first, and
	 * distinct keys with equal hashes compare as 0.
	 */
	public int compareTo(Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}


	/**
	 * Object's default text, built from the key-derived hashCode, so it needs a non-null key.
	 */
	public String toString() {
		return super.toString();
	}


}
