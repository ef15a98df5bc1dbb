package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.service.sl.interfaces.persistence.ObservationPurgeOperation;

import java.sql.Timestamp;

/**
 * Implementation of the ObservationPurgeOperation interface that is used for adding an operation to the
 * schedule along with the configuration.
 */
public class ObservationPurgeOperationImpl implements ObservationPurgeOperation
{
    /** The ID of this operation. */
    private String mId;
    
    /** The topology query for specifying the object whose observations must be purged. */
	private String mTopologyQuery;
    /** The age required for an observation to be put up for purging. */
	private long mPurgeAge;
    /** The name of the user that initiated the creation of this task. */
	private String mCreatedByUser;
    /** The time at which this task was created. */
	private Timestamp mCreatedTimestamp;
	
	/** Returns the ID of this operation. */
	public String getId()
	{
		// There is no setter; the ID stays null unless set elsewhere.
		return mId;
	}
	
	/** Returns the topology query for the object whose observations must be purged. */
	public String getTopologyQuery()
	{
		return mTopologyQuery;
	}
	/** Sets the topology query for the object whose observations must be purged. */
	public void setTopologyQuery(String topologyQuery)
	{
		// The query picks the objects whose observations are purged.
		mTopologyQuery = topologyQuery;
	}
	/** Returns the age required for an observation to be put up for purging. */
	public long getPurgeAge()
	{
		// Observations older than this age are eligible for purging.
		return mPurgeAge;
	}
	/** Sets the age required for an observation to be put up for purging. */
	public void setPurgeAge(long purgeAge)
	{
		mPurgeAge = purgeAge;
	}
	
	/** Returns the name of the user that initiated the creation of this task. */
	public String getCreatedByUser()
	{
		return mCreatedByUser;
	}
	/** Sets the name of the user that initiated the creation of this task. */
	public void setCreatedByUser(String createdByUser)
	{
		mCreatedByUser = createdByUser;
	}
	/** Returns the time at which this task was created. */
	public Timestamp getCreatedTimestamp()
	{
		return mCreatedTimestamp;
	}
	/** Sets the time at which this task was created. */
	public void setCreatedTimestamp(Timestamp timestampCreated)
	{
		mCreatedTimestamp = timestampCreated;
	}

	/** Gets a text representation for this task for logging purposes. */
	@Override
	public String toString()
	{
		// Null fields print as "null", so an incomplete operation can still be logged.
		return "Observation purge operation scheduled by " + mCreatedByUser + " on " + mCreatedTimestamp +
			"; Purge-age: " + mPurgeAge + "; Query: " + mTopologyQuery;
	}
}
