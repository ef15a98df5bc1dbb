/*
 * Serializable read view of a value tied to a schedule id, testable against a lookup time.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import java.io.Serializable;

public interface PerformanceCalendarInfo<T> extends Serializable {

	String getScheduleId();
	
	T getValue();

	boolean covers(long lookupTime);
}
