package com.raldaro.nitro.service.persistence;

import java.util.Arrays;
import java.util.Map;

/**
 * Persistent data structure that holds additional details about the observation move operation that results
 * in the movement of observation data from one topology object to another.
 */
public class MoveObservationsOperationDetails extends InterObjectBatchOperationDetails
{
    /**
     * Holds an array of observation IDs for newly created observations (on the destination object) as a result of this move operation.
     */
    private long[] mNewObservationIds;
	/** The property names to move, by object ID. */
    private Map<Long, String[]> mDestinationProperties;

    /** Returns the array of new observation IDs. */
    public long[] getNewObservationIds()
    {
        // IDs of the observations created on the destination objects by this move.
        return mNewObservationIds;
    }
    /** Sets the array of new observation IDs. */
    public void setNewObservationIds(long[] newObservationIds)
    {
        mNewObservationIds = newObservationIds;
    }
    
    /** Returns the mapping of lists of property names by their object IDs. */
    public Map<Long, String[]> getDestinationProperties()
    {
        // Each object ID maps to the names of the properties to move for that object.
        return mDestinationProperties;
    }
    /** Sets a mapping of lists of property names by their object IDs. */
    public void setDestinationProperties(Map<Long, String[]> destinationProperties)
    {
        mDestinationProperties = destinationProperties;
    }

    /** Produces a textual representation of this object for logging. */
	@Override
	public String toString()
	{
        // Destination properties are left out of the log text; only the new observation IDs are
        // added to the parent's text.
        return super.toString() + "    New Observation IDs:" + Arrays.toString(mNewObservationIds);
	}
    
}
