package com.raldaro.nitro.service.persistence.obs.config;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.List;
import java.util.Set;

/**
 * This interface defines a timeslice associated with a time range and a
 * state.
 */
public interface ObservationTimeslice
{
	/**
	 * Object IDs are grouped in runs of this many consecutive values that map to the same
	 * partition. For example, IDs 0 to 49 go to stripe 0 and IDs 50 to 99 go to stripe 1. Changing
	 * the size moves existing objects to different tables.
	 */
	public static final int PARTITION_STRIPE_SIZE = 50;

	/**
	 * Returns the record ID associated with this timeslice instance.
	 *  
	 * @return
	 */
	public String getId();

	/**
	 * Returns the observation generation instance with which the timeslice
	 * is associated.
	 * 
	 * @return
	 */
	public ObservationGeneration getGeneration();

	/**
	 * Sets the observation generation instance with which the timeslice is
	 * associated.
	 * 
	 * @param generation
	 */
	public void setGeneration(ObservationGeneration generation);

	/**
	 * Returns the state associated with this slice of time.
	 * 
	 * @return
	 */
	public State getState();

	/**
	 * Sets the state associated with this slice of time.
	 * 
	 * @param state
	 */
	public void setState(State state);

	/**
	 * Returns the start time of the timeslice.
	 * 
	 * @return
	 */
	public long getStartTime();

	/**
	 * Returns the end time of the timeslice.
	 * 
	 * @return
	 */
	public long getEndTime();

	/**
	 * Sets the end time of the timeslice.
	 * 
	 * @param endTime
	 */
	public void setEndTime(long endTime);

	/**
	 * Returns the list of observation tables associated with this timeslice. The
	 * order of this list corresponds to the partition mapping (so table at index
	 * 0 holds data for partition 0, etc.).
	 * 
	 * @return
	 */
	public List<ObservationTable> getTables();

	/**
	 * Adds a table to the list of observation tables associated with this
	 * timeslice. Tables added for multiple partitions should be added in
	 * partition order to ensure proper mapping.
	 * 
	 * @param partition
	 * @param table
	 */
	public void addTable(int partition, ObservationTable table);

	/**
	 * Returns the table instance associated with the indicated partition.
	 * 
	 * @param partition
	 * @return
	 */
	public ObservationTable getTable(int partition);

	/**
	 * Returns the table instance to be used with the specified topology object.
	 * 
	 * @param obj
	 * 
	 * @return
	 */
	public ObservationTable getTable(TopologyObject obj);

	/**
	 * Returns a value indicating whether timeslice state indicates that it is
	 * available for reads.
	 * 
	 * @return
	 */
	public boolean isReadable();

	/**
	 * Returns the timestamp for the last rollup performed on this timeslice.
	 * 
	 * @return
	 */
	public long getRollupTimestamp();

	/**
	 * Sets the timestamp for the last rollup performed on this timeslice.
	 * 
	 * @param timestamp
	 */
	public void setRollupTimestamp(long timestamp);

	/**
	 * Returns a value indicating whether rollup is complete for the time range
	 * associated with the timeslice.
	 * 
	 * @return
	 */
	public boolean isRollupComplete();

	/**
	 * Sets a value indicating whether rollup is complete for the time range
	 * associated with the timeslice.
	 * 
	 * @param isComplete
	 */
	public void setRollupComplete(boolean isComplete);

	/**
	 * Returns the age of the last purge performed on this timeslice.
	 * 
	 * @return
	 */
	public long getLastPurgeAge();

	/**
	 * Sets the age of the last purge performed on this timeslice.
	 * 
	 * @param timestamp
	 */
	public void setLastPurgeAge(long timestamp);

	/**
	 * This method returns the set of temporary tables for this time slice.
	 * 
	 * @return
	 */
	public Set<ObservationTemporaryTable> getTemporaryTables();

	/**
	 * This method adds a temporary table entry to the set of tables associated
	 * with this timeslice.
	 * 
	 * @param table
	 */
	public void addTemporaryTable(ObservationTemporaryTable table);

	/**
	 * This method removes a specific instance of the temporary table entries
	 * associated with the timeslice. NOTE: this method may cause an issue if
	 * done indirectly during iteration over the tables, and would cause a
	 * concurrent-modification exception in that condition.
	 * 
	 * @param table
	 */
	public void removeTemporaryTable(ObservationTemporaryTable table);

	/**
	 * This enumeration defines the possible states associated with a timeslice.
	 */
	public enum State
	{
		/** PENDING: table allocation has not been committed to storage yet */
		PENDING,    
		/** ALLOCATED: table allocation is committed to storage, receiving observations */
		ALLOCATED,  
		/** PENDING_REHASH: new tables are created, allocation is committed, no rehash in progress */
		PENDING_REHASH, 
		/** REHASHING: read-only state while old data is rehashed to new tables */
		REHASHING, 
		/** OBSOLETE: table set is disconnected, waiting for tear-down */
		OBSOLETE    
	}
}
