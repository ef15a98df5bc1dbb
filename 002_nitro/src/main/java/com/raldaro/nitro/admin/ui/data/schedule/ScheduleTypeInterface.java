/*
 * Declares what a schedule type provides: an int validation result, a test of whether it can occur
 * after a reference time, and a ScheduleInterface produced for a given UnionScheduleInterface.
 */
package com.raldaro.nitro.admin.ui.data.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

public interface ScheduleTypeInterface {

	int validate();

	boolean canScheduleOccurInFuture(long referenceTime);

	ScheduleInterface getSchedule(UnionScheduleInterface us);

}
