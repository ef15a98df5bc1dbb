package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.ManagedObject;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;

import java.io.Serializable;

/**
 * 
 * General interface for a schedule.  The Schedule interface
 * defines three basic elements.  In the simplest sense the 
 * Schedule interface defines if a period of time is included 
 * or represented by the schedule.  In a more robust implementation
 * a schedule represents a time range where it excludes from 
 * the from time to a specific duration.  Finally, schedules
 * generally have recurring elements where a given schedule
 * will start anew every N time units.  The task of calculating
 * the down times will have to be left to schedule performance
 * tools.  Expected implementations of a schedule is a 
 * recurring schedule, a excluded time range schedule, and 
 * a schedule that represents or joins all time.
 */

public interface Schedule extends ScheduleInterface, Serializable, ManagedObject {

	
}
