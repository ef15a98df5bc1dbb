/*
 * Value holder linking a temporary table to its timeslice, its observation table and the partition
 * it takes data for, along with the time it was allocated. Its ID has no setter here.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * @see com.raldaro.nitro.service.persistence.obs.config.ObservationTemporaryTable
 */
public class ObservationTemporaryTableImpl implements ObservationTemporaryTable,Serializable

{
	private String mId;
	private ObservationTimeslice mTimeslice;
	private ObservationTable mTable;
	private int mPartition;
	/**
	 * Printed by toString as a java.sql.Timestamp, so it is read as milliseconds since the epoch.
	 */
	private long mAllocatedTimestamp;

	@Override
	public String getId()
	{
		return mId;
	}

	@Override
	public ObservationTimeslice getTimeslice()
	{
		return mTimeslice;
	}

	@Override
	public void setTimeslice(ObservationTimeslice timeslice)
	{
		mTimeslice = timeslice;
	}

	@Override
	public ObservationTable getTable()
	{
		return mTable;
	}

	@Override
	public void setTable(ObservationTable table)
	{
		mTable = table;
	}

	@Override
	public int getPartition()
	{
		return mPartition;
	}

	@Override
	public void setPartition(int partition)
	{
		mPartition = partition;
	}

	@Override
	public long getAllocatedTimestamp()
	{
		return mAllocatedTimestamp;
	}

	@Override
	public void setAllocatedTimestamp(long allocatedTimestamp)
	{
		this.mAllocatedTimestamp = allocatedTimestamp;
	}

	@Override
	public String toString()
	{
		// Reads the timeslice and the table, so both must be set before this is called.
		return "ObservationTemporaryTable id=" + mId + "; timeslice=" + mTimeslice.getEndTime() + "; table="
				+ mTable.getName() + "; partition=" + mPartition + "; allocated-timestamp="
				+ new Timestamp(mAllocatedTimestamp);
	}
}
