/*
 * Plain value holder for one observation table: its owning storage, destination, sequence number,
 * name, state and last rollup time. The state can also be read and written as its enum constant
 * name.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import java.io.Serializable;

/**
 * @see com.raldaro.nitro.service.persistence.obs.config.ObservationTable
 */
public class ObservationTableImpl implements ObservationTable,Serializable

{
	private String mId;
	private int mVersion;
	private ObservationStorage mStorage;
	private StorageDestination mDestination;
	private int mSequenceNumber;
	private String mName;
	/**
	 * New tables start as PENDING_CREATION until setState or setStateString changes it.
	 */
	private State mState = State.PENDING_CREATION;
	private long mRollupTimestamp;

	@Override
	public ObservationStorage getStorage()
	{
		return mStorage;
	}

	@Override
	public void setStorage(ObservationStorage storage)
	{
		mStorage = storage;
	}

	@Override
	public StorageDestination getDestination()
	{
		return mDestination;
	}

	@Override
	public void setDestination(StorageDestination destination)
	{
		mDestination = destination;
	}

	@Override
	public int getSequenceNumber()
	{
		return mSequenceNumber;
	}

	@Override
	public void setSequenceNumber(int sequenceNumber)
	{
		mSequenceNumber = sequenceNumber;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public void setName(String name)
	{
		mName = name;
	}

	@Override
	public State getState()
	{
		return mState;
	}

	@Override
	public void setState(State state)
	{
		mState = state;
	}

	/**
	 * Returns the state of the table as a string.
	 * 
	 * @return
	 */
	public String getStateString()
	{
		// The assertion runs only when assertions are enabled; otherwise a null state throws
		// NullPointerException on the next line.
		assert mState != null;
		return mState.toString();
	}

	/**
	 * Sets the state of the table as a string.
	 * 
	 * @param state
	 */
	public void setStateString(String state)
	{
		// The string must match a State constant name exactly, e.g. "ASSIGNED"; any other value
		// throws IllegalArgumentException and leaves the state unchanged.
		mState = State.valueOf(state);
	}

	@Override
	public long getRollupTimestamp()
	{
		return mRollupTimestamp;
	}

	@Override
	public void setRollupTimestamp(long timestamp)
	{
		mRollupTimestamp = timestamp;
	}

	@Override
	public String toString()
	{
		// Reads the destination's number, so a destination must be set before this is called.
		return "ObservationTable id=" + mId + "; name=" + mName + "; version=" + mVersion + "; state=" + mState
				+ "; destination=" + mDestination.getNumber() + "; rollup-timestamp=" + mRollupTimestamp;
	}
}
