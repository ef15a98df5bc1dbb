package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecXAttributeValue;
import com.raldaro.nitro.service.security.auth.SecXAttributeValuePK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * Base for a persisted SecXAttributeValue entity, identified by a composite key of attribute index
 * and unique id.
 */
@Hibernated
public abstract class BaseSecXAttributeValue implements Comparable, Serializable {

	public BaseSecXAttributeValue() {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseSecXAttributeValue(SecXAttributeValuePK id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}

	/**
	 * Constructor for required fields
	 */
	public BaseSecXAttributeValue(SecXAttributeValuePK id,
			java.lang.String attrValue) {

		// The key object is stored as given, not copied, so changing the key after the object is
		// put in a hashed set breaks lookups.
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;

		setAttrValue(attrValue);
		initialize();
	}

	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private com.raldaro.nitro.service.security.auth.SecXAttributeValuePK id;

	// fields
	private java.lang.String attrValue;

	/**
	 * Return the unique identifier of this class
	 */
	public com.raldaro.nitro.service.security.auth.SecXAttributeValuePK getId() {
		return id;
	}

	public java.lang.String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(java.lang.String attrValue) {
		this.attrValue = attrValue;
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
		if ( ! (obj instanceof SecXAttributeValue ) ) return false;
		else {
		    // No key on either side means not equal; otherwise the result depends on the key's
		    // equals.
		    BaseSecXAttributeValue mObj = (BaseSecXAttributeValue) obj;
			if (null == this.getId() || null == mObj.getId())
				return false;
			else
				return (this.getId().equals( mObj.getId() ) );
		}
	}

	public int hashCode() {
		// Uses the identity hash when the key is null; otherwise it uses the key's hashCode.
		if (null == getId())
			return super.hashCode();
		return getId().hashCode();
	}


	/**
	 * Descending by key hash; keys whose hashes are equal compare as 0.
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
