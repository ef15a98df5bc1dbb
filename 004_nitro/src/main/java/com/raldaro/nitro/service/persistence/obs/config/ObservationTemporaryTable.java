package com.raldaro.nitro.service.persistence.obs.config;

/**
 * This interface defines an observation temporary table entry. This record
 * defines the use of a temporary table associated with an initial rehash of
 * observation data. When the rehash is underway, new observations are
 * stored in a temporary table which will then be rolled up with the
 * associated permanent table at an appropriate time.
 */
public interface ObservationTemporaryTable
{
	/**
	 * Return the record ID associated with this temporary table instance.
	 *  
	 * @return
	 */
	public String getId();

	/**
	 * Returns the observation timeslice instance with which the temporary table
	 * is associated.
	 *  
	 * @return
	 */
	public ObservationTimeslice getTimeslice();

	/**
	 * Sets the observation timeslice instance with which the temporary table is
	 * associated. This value is typically updated implicitly by use of the
	 * timeslice 'addTemporaryTable' management method.
	 * 
	 * @param timeslice
	 */
	public void setTimeslice(ObservationTimeslice timeslice);

	/**
	 * Returns the observation table instance associated with the temporary
	 * table. A single observation table instance can have multiple temporary
	 * tables associated with it during a rollup from one generation to the
	 * next.
	 * 
	 * @return
	 */
	public ObservationTable getTable();

	/**
	 * Set the observation table instance associated with the temporary table.
	 * A single observation table instance can have multiple temporary tables
	 * associated with it  during a rollup from one generation to the next.
	 * 
	 * @param table
	 */
	public void setTable(ObservationTable table);

	/**
	 * Returns the partition mapped to the temporary table. This is used to map
	 * incoming data to the associated temporary table.
	 * 
	 * @return
	 */
	public int getPartition();

	/**
	 * Sets the partition mapped to the temporary table.
	 * 
	 * @param partition
	 */
	public void setPartition(int partition);

	/**
	 * Returns the timestamp for the date/time when this entry was allocated.
	 * 
	 * @return
	 */
	public long getAllocatedTimestamp();

	/**
	 * Sets the timestamp for the date/time when this entry is allocated.
	 * 
	 * @param timestamp
	 */
	public void setAllocatedTimestamp(long timestamp);

}
