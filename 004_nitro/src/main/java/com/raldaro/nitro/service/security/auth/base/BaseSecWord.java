package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecWord;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * Base for a persisted SecWord entity; its identity is its String id alone.
 */
@Hibernated
public abstract class BaseSecWord implements Comparable, Serializable {

	public BaseSecWord() {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseSecWord(String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}

	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private String id;

	/**
	 * Return the unique identifier of this class
	 */
	public String getId() {
		return id;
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
		// The test is on SecWord but the cast is to BaseSecWord; no id on either side means not
		// equal.
		if ( ! (obj instanceof SecWord ) ) return false;
		else {
		    BaseSecWord mObj = (BaseSecWord) obj;
			if (null == this.getId() || null == mObj.getId())
				return false;
			else
				return (this.getId().equals( mObj.getId() ) );
		}
	}

	public int hashCode() {
		// Falls back to the identity hash when the id is null.
		if (null == getId()) return super.hashCode();
		return getId().hashCode();
	}


	/**
	 * Orders by id hash in descending order; different ids with the same hash compare as 0.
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
