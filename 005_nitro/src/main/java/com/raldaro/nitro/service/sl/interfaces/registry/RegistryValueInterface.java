package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.RegistryValue;

import java.util.List;

/**
 * Writable value; changes take effect only after saving through the service or the owning
 * variable.
 */
public interface RegistryValueInterface<T> extends RegistryValueInfo<T> {

	 PerformanceCalendarInterface<T> createPerformanceCalendar();

	/**
	 * Raw plumbing data access method for Platform Persistence Service.
	 * @deprecated
	 * @param performanceCalendars
	 */
	@Deprecated
	void setPerformanceCalendars(List<PerformanceCalendarInterface<T>> performanceCalendars);

	@Deprecated
	RegistryValue getEntityObject() throws RegistryCreateException;


	/**
	 * Raw plumbing data access method for Platform Persistence Service.
	 * @deprecated
	 * @return
	 */
	@Deprecated
	List<PerformanceCalendarInterface<T>> getPerformanceCalendars();

	/**
	 * Preferred over the deprecated list getter and setter for managing schedules in order.
	 */
	PerformanceTimeTableInterface<T> getPerformanceTimeTable();

	void setDefaultValue(T defaultValue);

}
