/*
 * Bean that exposes a TimeUnit by its constant name; GetTimeUnits wraps each unit in one for its
 * data objects.
 */
package com.raldaro.nitro.wcf.type.retention;

import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;

public class TimeUnitWrapper
{
	private TimeUnit mTimeUnit;
	
	public TimeUnitWrapper(TimeUnit timeUnit)
	{
		mTimeUnit = timeUnit;
	}
	
	public TimeUnitWrapper()
	{
	}
	
	public TimeUnit getTimeUnit()
	{
		return mTimeUnit;
	}

	public String getName()
	{
		if (mTimeUnit == null)
			return null;
		
		return mTimeUnit.name();
	}
	
	/**
	 * TimeUnit.valueOf throws IllegalArgumentException for an unknown name and
	 * NullPointerException for null.
	 */
	public void setUnitName(String unitName)
	{
		mTimeUnit = TimeUnit.valueOf(unitName);
	}
}
