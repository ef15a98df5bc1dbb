package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * Base persistent class for a permission mask, keyed by the composite SecObjectMaskPK. Equality
 * and hashing both delegate to that key.
 */
@Hibernated
abstract public class BaseSecObjectMask implements Comparable, Serializable {
	public BaseSecObjectMask() {
		this.initialize();
	}

	public BaseSecObjectMask(com.raldaro.nitro.service.security.auth.SecObjectMaskPK Id) {
		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		this.initialize();
	}

	public BaseSecObjectMask(com.raldaro.nitro.service.security.auth.SecObjectMaskPK Id, 
			Integer OwnerPerm, 
			Integer GroupPerm, 
			Integer OtherPerm)
	{
		// The key is taken as given and not copied, so changing the key object afterwards changes
		// this mask's equality and hash.
		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		setOwnerPerm(OwnerPerm);
		setGroupPerm(GroupPerm);
		setOtherPerm(OtherPerm);
		this.initialize();
	}
 
	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private com.raldaro.nitro.service.security.auth.SecObjectMaskPK Id;

	// fields
	private Integer OwnerPerm;
	private Integer GroupPerm;
	private Integer OtherPerm;


	/**
	 * id
	 */
	public com.raldaro.nitro.service.security.auth.SecObjectMaskPK getId() {
		return Id;
	}
	/**
	 * permission of the owner of the object for the groups
	 */
	public Integer getOwnerPerm () {
		return OwnerPerm;
	}

	/**
	 * permission of the owner of the object for the groups
	 */
	public void setOwnerPerm (Integer OwnerPerm) {
		this.OwnerPerm = OwnerPerm;
	}

	/**
	 * permission of the group of the object for the groups
	 */
	public Integer getGroupPerm () {
		return GroupPerm;
	}

	/**
	 * permission of the group of the object for the groups
	 */
	public void setGroupPerm (Integer GroupPerm) {
		this.GroupPerm = GroupPerm;
	}

	/**
	 * permission of other users on the object for the groups
	 */
	public Integer getOtherPerm () {
		return OtherPerm;
	}

	/**
	 * permission of other users on the object for the groups
	 */
	public void setOtherPerm (Integer OtherPerm) {
		this.OtherPerm = OtherPerm;
	}

	/**
	 * Only instances of SecObjectMask can be equal. A missing key on either side makes the result
	 * false.
	 */
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.raldaro.nitro.service.security.auth.SecObjectMask)) return false;
		else {
			com.raldaro.nitro.service.security.auth.base.BaseSecObjectMask secObjectMask = (com.raldaro.nitro.service.security.auth.base.BaseSecObjectMask) obj;
			if (null == this.getId() || null == secObjectMask.getId())
				return false;
			else return (this.getId().equals(secObjectMask.getId()));
		}
	}


	/**
	 * This throws NullPointerException when there is no key yet.
	 */
	public int hashCode() {
		return this.getId().hashCode();
	}


	/**
	 * The ordering is by hash of the composite key only, and keys with equal hashes compare as 0.
	 */
	public int compareTo(Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}


	public String toString() {
		return super.toString();
	}


}
