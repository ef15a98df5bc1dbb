/*
 * Abstract base holding the fields every destination shares: an ID, the owning configuration, a
 * number within that configuration and an effective flag.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import java.io.Serializable;

/**
 * @see com.raldaro.nitro.service.persistence.obs.config.StorageDestination
 */
public abstract class StorageDestinationImpl implements StorageDestination,Cloneable,Serializable

{
	private String mId;
	private StorageConfiguration mConfig;
	private int mNumber;
	/**
	 * Starts true, so a newly added destination appears in the current destination list until it
	 * is disabled.
	 */
	private boolean mIsEffective = true;

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public StorageConfiguration getConfiguration()
	{
		return mConfig;
	}

	public void setConfiguration(StorageConfiguration config)
	{
		mConfig = config;
	}

	public int getNumber()
	{
		return mNumber;
	}

	public void setNumber(int number)
	{
		mNumber = number;
	}

	public boolean isEffective()
	{
		return mIsEffective;
	}

	public void setEffective(boolean isEffective)
	{
		mIsEffective = isEffective;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone makes a shallow copy, so the copy shares the same configuration reference
		// and keeps the ID, number and flag.
		return super.clone();
	}
}
