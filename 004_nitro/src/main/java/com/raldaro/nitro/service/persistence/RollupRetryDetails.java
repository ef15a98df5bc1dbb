package com.raldaro.nitro.service.persistence;

import java.io.Serializable;

/**
 * Captures a failed rollup task's details.
 */
public class RollupRetryDetails
{
    /**
     * No setter exists, so this stays null unless it is set by reflection or by another mechanism.
     */
    private String mId;
    private String mHandler;
    private long mStartTime;
    private long mEndTime;
    private int mPartition;
    private String mPolicy;
    private int mNumberAttempts;
    private String mErrorMessage;
    /**
     * Must be Serializable, so this object can be persisted with the retry record.
     */
    private Serializable mBatchDetails;
    
    /** Get this object's ID. */
    public String getId()
    {
        return mId;
    }

    /** Get the handler associated with this rollup. */
    public String getHandler()
    {
        return mHandler;
    }

    /** Set the handler associated with this rollup. */
    public void setHandler(String handler)
    {
        mHandler = handler;
    }

    /** Get the start-time of the time-period being rolled up. */
    public long getStartTime()
    {
        return mStartTime;
    }

    /** Set the start-time of the time-period being rolled up. */
    public void setStartTime(long startTime)
    {
        mStartTime = startTime;
    }

    /** Get the end-time of the time-period being rolled up. */
    public long getEndTime()
    {
        return mEndTime;
    }

    /** Set the end-time of the time-period being rolled up. */
    public void setEndTime(long endTime)
    {
        mEndTime = endTime;
    }

    /** Get the partition being rolled up. */
    public int getPartition()
    {
        return mPartition;
    }

    /** Set  the partition being rolled up. */
    public void setPartition(int partition)
    {
        mPartition = partition;
    }

    /** Get the lifecycle policy being rolled up. */
    public String getPolicy()
    {
        return mPolicy;
    }

    /** Set the lifecycle policy being rolled up. */
    public void setPolicy(String policy)
    {
        mPolicy = policy;
    }
    
    /** Get the number of retry attempts made. */
    public int getNumberAttempts()
    {
        return mNumberAttempts;
    }

    /** Record the number of retry attempts made. */
    public void setNumberAttempts(int numberAttempts)
    {
        mNumberAttempts = numberAttempts;
    }

    /** Get the last error message, if any. */
    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    /** Set the last error message. */
    public void setErrorMessage(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    /** Get the operation details, if any.
     * @return A batch-details instance, or null.
     */
    public Serializable getBatchDetails()
    {
        return mBatchDetails;
    }

    /** Set the operation details. */
    public void setBatchDetails(Serializable batchDetails)
    {
        mBatchDetails = batchDetails;
    }
}
