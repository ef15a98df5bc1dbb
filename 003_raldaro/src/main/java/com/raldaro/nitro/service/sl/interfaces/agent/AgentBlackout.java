package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;

import java.util.Collection;

/**
 * Information about Agent blackouts. Consists of Agent, ScheduleInfo, and schedules.
 * 
 */
public interface AgentBlackout {

	/**
	 * Returns the Agent that is blacked out.
     * @return the Agent that is blacked out.
	 */
	Agent getAgent();

	/**
	 * Returns the schedule info used to build the blackout windows for the Agent.
     * @return the ScheduleInfo used to build the blackout window.
	 */
	ScheduleInfo getScheduleInfo();

	/**
	 * Returns the IDs of the schedules that make up the blackout windows.
	 */
	Collection<String> getSchedules();
}
