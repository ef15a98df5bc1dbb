/*
 * Holds the state of a batch operation as a serializable bean: two ID arrays, a group of "last"
 * position fields and an error count. Each field is read and written only through its own
 * getter/setter pair, and toString renders every field on its own line.
 */
package com.raldaro.nitro.service.persistence;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This is the base class of all the details of a batch operation. Instances are serializable. This class may be
 * extended to provide details for a specific operation.
 */
public class BatchOperationDetails implements Serializable
{
    /**
     * The arrays are stored and returned by reference, so later edits by a caller to a passed or
     * returned array show through in this object.
     */
    private long[] mObjectIds;
    private long[] mObservationIds;
    /**
     * Until set, the strings are null and the numbers are zero, so a fresh instance prints "null"
     * and 0 for these fields.
     */
    private String mLastHandler;
    private String mLastStorageType;
    private int mLastGeneration;
    private long mLastTimeslice;
    private int mLastPartition;
    private long mLastObjectId;

    /**
     * There is no increment method, so a caller counting errors must read the value, add to it and
     * set it back.
     */
    private int mNumErrors;


    

	public BatchOperationDetails()
    {
    }

    public long[] getObjectIds()
    {
        return mObjectIds;
    }

    public void setObjectIds(long[] objectIds)
    {
        mObjectIds = objectIds;
    }

	public long[] getObservationIds()
	{
		return mObservationIds;
	}

	public void setObservationIds(long[] observationIds)
	{
		mObservationIds = observationIds;
	}

	public String getLastHandler()
    {
        return mLastHandler;
    }

    public void setLastHandler(String lastHandler)
    {
        mLastHandler = lastHandler;
    }

    public String getLastStorageType()
    {
        return mLastStorageType;
    }

    public void setLastStorageType(String lastStorageType)
    {
        mLastStorageType = lastStorageType;
    }

    public int getLastGeneration()
    {
        return mLastGeneration;
    }

    public void setLastGeneration(int lastGeneration)
    {
        mLastGeneration = lastGeneration;
    }

    public long getLastTimeslice()
    {
        return mLastTimeslice;
    }

    public void setLastTimeslice(long lastTimeslice)
    {
        mLastTimeslice = lastTimeslice;
    }

    public int getLastPartition()
    {
        return mLastPartition;
    }

    public void setLastPartition(int lastPartition)
    {
        mLastPartition = lastPartition;
    }

    public long getLastObjectId()
    {
        return mLastObjectId;
    }

    public void setLastObjectId(long lastObjectId)
    {
        mLastObjectId = lastObjectId;
    }

    public int getNumErrors()
    {
        return mNumErrors;
    }

    public void setNumErrors(int numErrors)
    {
        mNumErrors = numErrors;
    }

    public String toString()
    {
    	StringBuilder buf = new StringBuilder(); 

    	// getSimpleName uses the runtime class, so a subclass instance prints its own name, such
    	// as ConvertMetricToRateOperationDetails.
    	buf.append(getClass().getSimpleName()).append(" -\n");
    	// Arrays.toString prints an unset array as "null", an empty one as "[]" and {4, 7} as "[4,
    	// 7]".
    	buf.append("    Object IDs:").append(Arrays.toString(mObjectIds)).append("\n");
    	buf.append("    Observation IDs:").append(Arrays.toString(mObservationIds)).append("\n");
    	buf.append("    Last Handler:").append(mLastHandler).append("\n");
    	buf.append("    Last Storage Type:").append(mLastStorageType).append("\n");
    	buf.append("    Last Generation:").append(mLastGeneration).append("\n");
    	buf.append("    Last Timeslice:").append(mLastTimeslice).append("\n");
    	buf.append("    Last Partition:").append(mLastPartition).append("\n");
    	buf.append("    Last ObjectId:").append(mLastObjectId).append("\n");
    	// Every line ends with "\n", so text a subclass appends starting with "\n" follows a blank
    	// line.
    	buf.append("    Num Errors:").append(mNumErrors).append("\n");
    	
    	return buf.toString();
    }
   
}
