/*
 * Adds setters for schedule id and value, plus conversion to a PerformanceCalendar entity that may
 * throw RegistryCreateException.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.PerformanceCalendar;

public interface PerformanceCalendarInterface<T> extends PerformanceCalendarInfo<T> {

	void setScheduleId(String scheduleId);

	void setValue(T value);
	
	@Deprecated
	PerformanceCalendar getEntityObject() throws RegistryCreateException;

}
