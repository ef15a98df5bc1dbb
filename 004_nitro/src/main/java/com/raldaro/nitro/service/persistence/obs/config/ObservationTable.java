package com.raldaro.nitro.service.persistence.obs.config;

/**
 * This interface defines a table in which observation data is stored.
 */
public interface ObservationTable
{
	/**
	 * Returns the containing observation storage instance.
	 * 
	 * @return
	 */
	public ObservationStorage getStorage();

	/**
	 * Sets the containing observation storage instance.
	 * 
	 * @param storage
	 */
	public void setStorage(ObservationStorage storage);

	/**
	 * Returns the observation destination instance into which partitions of the
	 * observation will be stored.
	 * 
	 * @return
	 */
	public StorageDestination getDestination();

	/**
	 * Sets the observation destination instance into which partitions of the
	 * observation will be stored.
	 * 
	 * @param destination
	 */
	public void setDestination(StorageDestination destination);

	/**
	 * Return the sequence number associated with this set of tables.
	 * 
	 * @return
	 */
	public int getSequenceNumber();

	/**
	 * Sets the sequence number associated with this set of tables.
	 * 
	 * @param sequenceNumber
	 */
	public void setSequenceNumber(int sequenceNumber);

	/**
	 * Returns the name of the table.
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Sets the name of the table.
	 * 
	 * @param name
	 */
	public void setName(String name);

	/**
	 * Returns the state associated with this table.
	 * 
	 * @return
	 */
	public State getState();

	/**
	 * Sets the state associated with this table.
	 * 
	 * @param state
	 */
	public void setState(State state);

	/**
	 * Returns the timestamp for the last rollup performed on this table.
	 * 
	 * @return
	 */
	public long getRollupTimestamp();

	/**
	 * Sets the timestamp for the last rollup performed on this table.
	 * 
	 * @param timestamp
	 */
	public void setRollupTimestamp(long timestamp);

	/**
	 * This enumeration defines the possible states associated with a table.
	 */
	public enum State
	{
		/**
		 * Every ObservationTableImpl starts in PENDING_CREATION. The constant names are stored and
		 * parsed back as strings by valueOf, so renaming a constant breaks stored values that use
		 * the old name.
		 */
		PENDING_CREATION, CREATION_FAILED, ASSIGNED, RELEASED, UNASSIGNED, MAINTENANCE
	}

}
