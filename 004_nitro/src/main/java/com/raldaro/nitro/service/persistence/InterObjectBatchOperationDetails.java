package com.raldaro.nitro.service.persistence;

import java.util.Arrays;

/**
 * Persistent data structure that holds additional details of any batch operation that results in the
 * creation of new (each with a new ID) topology objects.
 */
public class InterObjectBatchOperationDetails extends BatchOperationDetails
{
    /** Holds an array of object IDs for newly created objects. */
    private long[] mNewObjectIds;
    /** The partition number where the last object was copied to. */
    private int mLastTargetPartition;

    /** Returns the array of new object IDs for the objects on which the batch was operated. */
    public long[] getNewObjectIds()
    {
        // The array is returned as held, so changes by the caller show up in this object.
        return mNewObjectIds;
    }
    /** Sets the array of new object IDs for the objects on which the batch was operated. */
    public void setNewObjectIds(long[] newObjectIds)
    {
        mNewObjectIds = newObjectIds;
    }
    
    /** The destination partition number of the last object moved within this batch operation. */
    public int getLastTargetPartition()
    {
		// The partition where the last object of the batch was copied to.
		return mLastTargetPartition;
	}
    /** Sets the destination partition number of the last object moved within this batch operation. */
    public void setLastTargetPartition(int lastTargetPartition)
    {
		mLastTargetPartition = lastTargetPartition;
	}

    /** Produces a textual representation of this object for logging. */
	@Override
	public String toString()
	{
        // The last target partition is not part of this text.
        return super.toString() + "    New Object IDs:" + Arrays.toString(mNewObjectIds) + "\n";
	}
}
