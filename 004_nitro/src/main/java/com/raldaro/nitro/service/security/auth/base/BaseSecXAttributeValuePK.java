/*
 * Composite key made of an attribute index and a unique id. Two keys are equal only when both
 * parts are non-null and equal, and the hash is the sum of the two part hashes.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecXAttributeValuePK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecXAttributeValuePK implements Serializable {

	public BaseSecXAttributeValuePK() {
	}

	/**
	 * Constructor for primary key
	 */
	public BaseSecXAttributeValuePK(java.lang.Integer attrIndex,
			java.lang.String uniqueId) {
		this.attrIndex = attrIndex;
		this.uniqueId = uniqueId;
	}

	protected int hashCode = Integer.MIN_VALUE;

	// primary key
	private java.lang.Integer attrIndex;

	private java.lang.String uniqueId;

	public java.lang.Integer getAttrIndex() {
		return attrIndex;
	}

	public java.lang.String getUniqueId() {
		return uniqueId;
	}

	/**
	 * Check whether this object is equal to parameter
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		} else if ( ! (obj instanceof SecXAttributeValuePK ) ) {
			return false;
		} else { 
		    BaseSecXAttributeValuePK mObj = 
		        (BaseSecXAttributeValuePK) obj;
			// A null part makes the result false, even when a key is compared with itself.
			if (null == this.getAttrIndex() || null == mObj.getAttrIndex()) {
				return false;
			} else if ( !this.getAttrIndex().equals( mObj.getAttrIndex() ) ) {
				return false;
			} else {
				if (null == this.getUniqueId() || null == mObj.getUniqueId()) {
					return false;
				} else if ( !this.getUniqueId().equals( mObj.getUniqueId() ) ) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Method to return hashCode
	 */
	public int hashCode() {
		// Throws NullPointerException if either part is null. For example, index 2 with uniqueId
		// "a" (hash 97) gives 99.
		return getUniqueId().hashCode() + getAttrIndex().hashCode();
	}
}
