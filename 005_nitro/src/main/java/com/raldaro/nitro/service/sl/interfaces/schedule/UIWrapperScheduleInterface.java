package com.raldaro.nitro.service.sl.interfaces.schedule;

import com.raldaro.nitro.service.schedule.Schedule;

/**
 * Defines an interface used to wrap ScheduleInterface and will be sent back to UI.
 *
 */
public interface UIWrapperScheduleInterface extends ScheduleInterface {

    /**
     * Retrieves the wrapped schedule entity.
     * @return The schedule Object.
     */
    public Schedule getEntityObject();
}
