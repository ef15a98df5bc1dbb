/*
 * Holds one time range of a generation: its state, start and end times, the tables indexed by
 * partition, rollup and purge markers, and any temporary tables. Objects are routed to a table by
 * grouping their IDs into blocks of 50 and taking the block number modulo the table count. The end
 * time is checked against the start time. Tables must be added in partition order with no gaps.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @see com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice
 */
public class ObservationTimesliceImpl implements ObservationTimeslice,Serializable

{
	private String mId;
	private ObservationGeneration mGeneration;
	/**
	 * New timeslices start as PENDING, which isReadable treats as not readable.
	 */
	private State mState = State.PENDING;
	private long mStartTime;
	private long mEndTime;
	private List<ObservationTable> mTables = new ArrayList<ObservationTable>();
	private long mRollupTimestamp;
	private boolean mIsRollupComplete;
	private long mLastPurgeAge;
	private Set<ObservationTemporaryTable> mTemporaryTables = new HashSet<ObservationTemporaryTable>(4);

	/**
	 * Construct a default timeslice configuration instance.
	 */
	public ObservationTimesliceImpl()
	{
	}

	/**
	 * Construct a timeslice with the specified start and end time.
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public ObservationTimesliceImpl(long startTime, long endTime)
	{
		this();

		// The start time must be set first, because setEndTime checks against it; in the other
		// order the check would compare with the default start of 0.
		setStartTime(startTime);
		setEndTime(endTime);
	}

	@Override
	public String getId()
	{
		return mId;
	}

	@Override
	public ObservationGeneration getGeneration()
	{
		return mGeneration;
	}

	@Override
	public void setGeneration(ObservationGeneration generation)
	{
		mGeneration = generation;
	}

	@Override
	public State getState()
	{
		return mState;
	}

	@Override
	public void setState(State state)
	{
		mState = state;
	}

	/**
	 * Returns the state of the timeslice as a string.
	 * 
	 * @return
	 */
	public String getStateString()
	{
		return mState.toString();
	}

	/**
	 * Sets the state of the timeslice from a string.
	 * 
	 * @param state
	 */
	public void setStateString(String state)
	{
		mState = State.valueOf(state);
	}

	@Override
	public long getStartTime()
	{
		return mStartTime;
	}

	public void setStartTime(long startTime)
	{
		this.mStartTime = startTime;
	}

	@Override
	public long getEndTime()
	{
		return mEndTime;
	}

	@Override
	public void setEndTime(long endTime)
	{
		// The end must be strictly later, so an end equal to the start throws. After the default
		// constructor the start is 0, so any end at or below 0 throws.
		if (endTime <= mStartTime)
		{
			throw new IllegalArgumentException("Timeslice end time must be after the start time.");
		}

		mEndTime = endTime;
	}

	@Override
	public List<ObservationTable> getTables()
	{
		return mTables;
	}

	protected void setTables(List<ObservationTable> tables)
	{
		mTables = tables;
	}

	@Override
	public void addTable(int partition, ObservationTable table)
	{
		// With two tables held, partition 2 appends, partition 1 replaces the existing table and
		// partition 3 throws. A negative partition reaches set and throws
		// IndexOutOfBoundsException.
		if (partition == mTables.size())
		{
			mTables.add(table);
		}
		else if (partition >= mTables.size())
		{
			throw new IllegalArgumentException("Non-contiguous partition number.");
		}
		else
		{
			mTables.set(partition, table);
		}
	}

	@Override
	public ObservationTable getTable(int partition)
	{
		return mTables.get(partition);
	}

	/**
	 * Returns the table instance to be used with the specified topology object.
	 * 
	 * @param obj
	 * 
	 * @return
	 */
	@Override
	public ObservationTable getTable(TopologyObject obj)
	{
		int numPartitions = mTables.size();
		// Each block of 50 consecutive IDs shares a partition. With 4 tables, ID 1234 gives 1234 /
		// 50 = 24 and 24 % 4 = 0, so IDs 1200 to 1249 all use table 0. With no tables, the modulo
		// by zero throws ArithmeticException.
		int partition = (int) (obj.getObjectID() / PARTITION_STRIPE_SIZE) % numPartitions;

		return mTables.get(partition);
	}

	@Override
	public boolean isReadable()
	{
		boolean isReadable;

		// Only ALLOCATED and PENDING_REHASH are readable; PENDING, REHASHING and OBSOLETE are not.
		if (State.ALLOCATED.equals(mState) || State.PENDING_REHASH.equals(mState))
		{
			isReadable = true;
		}
		else
		{
			isReadable = false;
		}

		return isReadable;
	}

	@Override
	public long getRollupTimestamp()
	{
		return mRollupTimestamp;
	}

	@Override
	public void setRollupTimestamp(long timestamp)
	{
		mRollupTimestamp = timestamp;
	}

	@Override
	public boolean isRollupComplete()
	{
		return mIsRollupComplete;
	}

	@Override
	public void setRollupComplete(boolean isComplete)
	{
		mIsRollupComplete = isComplete;
	}

	@Override
	public long getLastPurgeAge()
	{
		return mLastPurgeAge;
	}

	@Override
	public void setLastPurgeAge(long timestamp)
	{
		mLastPurgeAge = timestamp;
	}

	@Override
	public Set<ObservationTemporaryTable> getTemporaryTables()
	{
		return mTemporaryTables;
	}

	public void setTemporaryTables(Set<ObservationTemporaryTable> tempTables)
	{
		mTemporaryTables = tempTables;
	}

	@Override
	public void addTemporaryTable(ObservationTemporaryTable tempTable)
	{
		// Sets the back-reference before storing the entry in the set.
		tempTable.setTimeslice(this);
		mTemporaryTables.add(tempTable);
	}

	@Override
	public void removeTemporaryTable(ObservationTemporaryTable tempTable)
	{
		for (ObservationTemporaryTable table : mTemporaryTables)
		{
			// Entries are matched by ID rather than by equals, and each one is cast to
			// ObservationTemporaryTableImpl.
			if (((ObservationTemporaryTableImpl) table).getId().equals(tempTable.getId()))
			{
				mTemporaryTables.remove(table);
				// Leaving the loop right after the removal stops the iterator from going on over a
				// changed set, so at most one entry is removed.
				break;
			}
		}
	}

	@Override
	public String toString()
	{
		return "ObservationTimeslice id=" + mId + "; start-time=" + new Timestamp(mStartTime) + "; end-time="
				+ new Timestamp(mEndTime) + "; state=" + mState + "; rollup-timestamp=" + mRollupTimestamp
				+ "; rollup-complete=" + mIsRollupComplete;
	}
}
