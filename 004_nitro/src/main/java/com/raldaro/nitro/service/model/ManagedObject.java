/*
 * Holds a string id that can be locked: once the managed flag is set, setId, and so setID, throws
 * IllegalStateException.
 */
package com.raldaro.nitro.service.model;

import java.io.Serializable;

public class ManagedObject implements Serializable {
	private static final long serialVersionUID = 5402355080829264891L;

	protected String mId;

	/**
	 * Because the flag is transient, a copy restored by Java deserialization starts unmanaged.
	 */
	private transient boolean mIsManaged;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		checkNotManaged();

		mId = id;
	}

	// upper-case aliases of getId and setId
	public String getID() {
		return getId();
	}

	public void setID(String id) {
		setId(id);
	}

	public boolean isManaged() {
		return mIsManaged;
	}

	public void setManaged(boolean isManaged) {
		mIsManaged = isManaged;
	}

	protected void checkNotManaged() {
		if(mIsManaged)
			throw new IllegalStateException("Attempting to update a managed object.");
	}

	/**
	 * Clears the id without checking the managed flag.
	 */
	protected void clearVersioningInfo() {
		mId = null;
	}
}
