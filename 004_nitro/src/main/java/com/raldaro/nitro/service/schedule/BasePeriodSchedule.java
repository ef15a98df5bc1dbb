package com.raldaro.nitro.service.schedule;

import com.raldaro.common.log.LogCategory;

import java.io.Serializable;
import java.util.Date;

/**
 * Base class for period schedules.
 *
 */
public abstract class BasePeriodSchedule implements Schedule, Serializable
{
    private static final long	serialVersionUID	= 1L;

    public Object getEntityObject()
    {
        return this;
    }

    private static final LogCategory	CAT	= LogCategory.getInstance(BasePeriodSchedule.class);

	/**
	 * Whether this instance is managed. Managed instances must not be updated.
	 * This field is transient and is not persisted or serialized.
	 */
	private transient boolean mManaged = false;
	
	/**
	 * Check to see if object is managed.
	 * 
	 * @return {@code true} if the object is managed.
	 */
	public boolean isManaged()
	{
		return mManaged;
	}
	
	/** Anyone can declare that an object is managed.
	 */
	public void setManaged()
	{
		// This change is one-way, because nothing clears the flag. The field is transient, so
		// deserialized copies start unmanaged.
		mManaged = true;
	}	
	
	/**
	 * Evaluates inclusion against the current wall-clock time.
	 */
	public boolean isIncluded()
	{return isIncluded( System.currentTimeMillis() );}
	
	/** Enforce a constraint that managed objects are to be immutable.
	 * @throws IllegalStateException if object is managed.
	 */
	protected void checkNotManaged()
	{
		if (mManaged)
			throw new IllegalStateException("Attempting to update a managed object.");		
	}
	
	// Long.MIN_VALUE, Long.MIN_VALUE + 1 and Long.MAX_VALUE are not valid times.
	protected boolean isValidTime( long millis )
	{
		// -Long.MAX_VALUE equals Long.MIN_VALUE + 1 (-9223372036854775807), so the smallest valid
		// time is -9223372036854775806. Long.MIN_VALUE also serves as the undefined result, so a
		// recursive call that receives it stops here.
		return millis > -Long.MAX_VALUE && millis != Long.MAX_VALUE;
	}
	
	/**
	 * Returns the next time the inclusion time window transitions to exclusion, at or after the given date.
	 * 
	 * @param dateInMilliseconds reference time from which to schedule the next alarm event.
	 * @return the time in milliseconds when the next exclusion will occur; {@code Long.MIN_VALUE} if undefined. 
	 */
	public long getNextExitTime(long dateInMilliseconds)
	{
		if (!isValidTime(dateInMilliseconds))
			return Long.MIN_VALUE;
		
		if (isIncluded(dateInMilliseconds))
			return getNextExcludedTime(dateInMilliseconds);
		// Not included, so the method jumps to the next inclusion and searches again. Recursion
		// ends when the subclass returns an included time or Long.MIN_VALUE.
		return getNextExitTime(getNextIncludedTime(dateInMilliseconds));
	}
	
	/**
	 * Returns the next time of an exclude to include transition, at or after the given date.
	 * 
	 * @param dateInMilliseconds reference time from which to schedule the next alarm event.
	 * @return the time in milliseconds when the next inclusion will occur; {@code Long.MIN_VALUE} if undefined. 
	 */
	public long getNextEntryTime(long dateInMilliseconds)
	{
		if (!isValidTime(dateInMilliseconds))
			return Long.MIN_VALUE;	
		
		if (!isIncluded(dateInMilliseconds))
			return getNextIncludedTime(dateInMilliseconds);
		// Currently included, so the method skips past the next exclusion first. Long.MIN_VALUE
		// from getNextExcludedTime ends the recursion with Long.MIN_VALUE.
		return getNextEntryTime(getNextExcludedTime(dateInMilliseconds));
	}

	/**
	 * Returns the most recently past time of inclusion for the given schedule configuration.
	 * 
	 * @param dateInMilliseconds reference time from which to schedule the next alarm event.
	 * @return the time in milliseconds when the exclusion transitioned to inclusion; {@code Long.MIN_VALUE} if undefined. 
	 */
	public long getPreviousEntryTime(long dateInMilliseconds)
	{
		if (!isValidTime(dateInMilliseconds))
			return Long.MIN_VALUE;	
		
		if (isIncluded(dateInMilliseconds))
		{	
			// Go back to the last exclusion, then forward to the entry following it.
			dateInMilliseconds = this.getPreviousExcludedTime(dateInMilliseconds);
			return this.getNextEntryTime(dateInMilliseconds);
		}
		
		// Excluded, so the method steps back to the last inclusion and retries. Long.MIN_VALUE
		// from the subclass ends the recursion.
		return getPreviousEntryTime(this.getPreviousIncludedTime(dateInMilliseconds));

	}
	
	/**
	 * Returns the most recently past time of exclusion for the given schedule configuration.
	 * 
	 * @param dateInMilliseconds reference time from which to schedule the next alarm event.
	 * @return the time in milliseconds when the inclusion transitioned to exclusion; {@code Long.MIN_VALUE} if undefined. 
	 */
	public long getPreviousExitTime(long dateInMilliseconds)
	{
		if (!isValidTime(dateInMilliseconds))
			return Long.MIN_VALUE;
		
		if(!isIncluded(dateInMilliseconds))
		{
			// Go back to the last inclusion, then forward to the exit following it.
			dateInMilliseconds = this.getPreviousIncludedTime(dateInMilliseconds);
			return this.getNextExitTime(dateInMilliseconds);
		}
		
		// Included, so the method steps back to the last exclusion and retries. Long.MIN_VALUE
		// from the subclass ends the recursion.
		return getPreviousExitTime(this.getPreviousExcludedTime(dateInMilliseconds));

	}
	
	/**
	 * Returns the next entry time at or after the input date, or {@code null}
	 * if no such date exists
	 */
	public Date getRecurringTimeAfter(Date date) {
		// A null date throws NullPointerException here.
		long nextEntryTime = this.getNextEntryTime(date.getTime());
		// Long.MIN_VALUE is the undefined marker and is mapped to null.
		return (nextEntryTime != Long.MIN_VALUE) ?
			new Date(nextEntryTime) : null;
	}
	/**
	 * Returns the most recent entry time before the input date, or {@code null}
	 * if no such date exists
	 */
	public Date getRecurringTimeBefore(Date date) {
		long previousEntryTime = this.getPreviousEntryTime(date.getTime());
		return (previousEntryTime != Long.MIN_VALUE) ?
			new Date(previousEntryTime) : null;
	}
	
}
