/*
 * Pairs a role-name pattern with a group-name pattern, and the two together act as the key for
 * equals, hashCode and compareTo.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecGroupRoleMatch;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecGroupRoleMatch implements Comparable, Serializable {

	public BaseSecGroupRoleMatch () { 
		initialize();
	}

	public BaseSecGroupRoleMatch (String RoleNamePat, String GroupNamePat) {
		this.RoleNamePat = RoleNamePat;
		this.hashCode = Integer.MIN_VALUE;
		this.GroupNamePat = GroupNamePat;
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}
	
	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private String RoleNamePat;
	
	// primary key
	private String GroupNamePat;

	public String getRoleNamePat () {
		return this.RoleNamePat;
	}

	public String getGroupNamePat () {
		return this.GroupNamePat;
	}

	/**
	 * Both patterns must be non-null and equal on each side; an instance with either pattern null
	 * equals nothing.
	 */
	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof SecGroupRoleMatch)) return false;
		else {
			SecGroupRoleMatch secGroupRoleMatch = (SecGroupRoleMatch) obj;
			if (null == this.getRoleNamePat() || null == secGroupRoleMatch.getRoleNamePat()) return false;
			else if (!this.getRoleNamePat().equals(secGroupRoleMatch.getRoleNamePat())) return false;
			else if(null == this.getGroupNamePat() || null == secGroupRoleMatch.getGroupNamePat()) return false;
			else return (this.getGroupNamePat().equals(secGroupRoleMatch.getGroupNamePat()));
		}
	}

	/**
	 * Sums the two pattern hashes. It throws NullPointerException if either pattern is null, and
	 * so does compareTo, which calls it.
	 */
	public int hashCode () {
		return this.getRoleNamePat().hashCode() + this.getGroupNamePat().hashCode();
	}

	public int compareTo (Object obj) {
		if (obj.hashCode() > this.hashCode()) return 1;
		else if (obj.hashCode() < this.hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
