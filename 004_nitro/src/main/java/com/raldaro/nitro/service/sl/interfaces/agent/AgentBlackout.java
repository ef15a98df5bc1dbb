package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;

/**
 * The manner in which agents information is returned from the NitroSL Agent and Action services.
 */
public interface AgentBlackout {
    /**
     * Returns the blacked out agent.
     *
     * @return the agent.
     */
    Agent getAgent();

    /**
     * The schedule information of the agent blackout.
     * @return The blackout schedule information.
     */
    ScheduleInfo getScheduleInfo();
}
