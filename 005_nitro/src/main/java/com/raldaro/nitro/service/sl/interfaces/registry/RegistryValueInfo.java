/*
 * Read view of a named value with an unscheduled default, a time-based getter, calendar infos and
 * a user-created flag.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import java.util.List;

public interface RegistryValueInfo<T> {

	String getName();

	/**
	 * @return The non-schedule default value
	 */
	T getDefaultValue();

	T getValueForTime(long startTime);

	List<PerformanceCalendarInfo<T>> getPerformanceCalendarsInfo();

	boolean isUserCreated();

}
