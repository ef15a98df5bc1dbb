package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecXAttribute;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * Base for a persisted SecXAttribute entity, identified by an Integer id.
 */
@Hibernated
public abstract class BaseSecXAttribute implements Comparable, Serializable {

	public BaseSecXAttribute() {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseSecXAttribute(java.lang.Integer id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}

	/**
	 * Constructor for required fields
	 */
	public BaseSecXAttribute(java.lang.Integer id, java.lang.String attrName,
			java.lang.String attrDesc) {

		this.id = id;
		this.hashCode = Integer.MIN_VALUE;

		// Name and description go through the setters before initialize() runs.
		setAttrName(attrName);
		setAttrDesc(attrDesc);
		initialize();
	}

	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private java.lang.Integer id;

	// fields
	private java.lang.String attrName;

	private java.lang.String attrDesc;

	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.Integer getId() {
		return id;
	}

	public java.lang.String getAttrName() {
		return attrName;
	}

	public void setAttrName(java.lang.String attrName) {
		this.attrName = attrName;
	}

	public java.lang.String getAttrDesc() {
		return attrDesc;
	}

	public void setAttrDesc(java.lang.String attrDesc) {
		this.attrDesc = attrDesc;
	}

	/**
	 * Implement this method to return a better toString() if required
	 */
	public String toString() {
		return super.toString();
	}

	public boolean equals(Object obj) {
		if (null == obj)
			return false;
		// The test is on SecXAttribute and the cast is to the base class; no id on either side
		// means not equal.
		if ( ! (obj instanceof SecXAttribute ) ) return false;
		else {
		    BaseSecXAttribute mObj = (BaseSecXAttribute) obj;
			if (null == this.getId() || null == mObj.getId())
				return false;
			else
				return (this.getId().equals( mObj.getId() ) );
		}
	}

	public int hashCode() {
		// Falls back to the default identity hash when the id is null. An Integer's hash is its own
		// value, so an id of 7 hashes to 7.
		if (null == getId())
			return super.hashCode();
		return getId().hashCode();
	}


	/**
	 * Descending by id hash; for Integer ids that means a larger id sorts first, for example id 9
	 * before id 3.
	 */
	public int compareTo(Object obj) {
		if (obj.hashCode() > hashCode())
			return 1;
		else if (obj.hashCode() < hashCode())
			return -1;
		else
			return 0;
	}

}
