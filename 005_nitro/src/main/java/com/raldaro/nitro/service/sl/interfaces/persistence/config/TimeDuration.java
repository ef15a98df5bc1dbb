package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;

/**
 * Represents a period of time.
 */
public interface TimeDuration {
	
	/**
	 * @return the unit of time represented by the duration
	 */
	TimeUnit getUnit();
	
	/**
	 * @return the length of the duration, in terms of the units from {@link #getUnit()}
	 */
	int getDuration();
	
	/**
	 * @return the duration in milliseconds
	 */
	long toMilliseconds();
}
