package com.raldaro.nitro.service.persistence;

/**
 * Captures the details of a rollup's progress.
 */
public class RollupProgress
{
    private String mId;
    private String mHandler;
    private long mStartTime;
    private long mEndTime;
    private int mPartition;
    private String mPolicy;
    private long mLastObjectId;
    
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
    public long getPeriodStart()
    {
        return mStartTime;
    }

    /** Set the start-time of the time-period being rolled up. */
    public void setStartTime(long startTime)
    {
        mStartTime = startTime;
    }

    /** Get the end-time of the time-period being rolled up. */
    public long getPeriodEnd()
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

    /** Get the ID of last object rolled up. 
     * @return The last object ID recorded, or zero if none. */
    public long getLastObjectId()
    {
        // Zero is the value when no ID has been recorded.
        return mLastObjectId;
    }

    /** Record the ID of the last object rolled up. */
    public void setLastObjectId(long lastObjectId)
    {
        mLastObjectId = lastObjectId;
    }
}
