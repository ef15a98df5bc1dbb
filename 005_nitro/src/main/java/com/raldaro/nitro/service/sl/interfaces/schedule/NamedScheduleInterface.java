package com.raldaro.nitro.service.sl.interfaces.schedule;

import java.sql.Timestamp;

/**
 * Defines the schedule that wraps ScheduleInterface
 *
 */
public interface NamedScheduleInterface extends UIWrapperScheduleInterface, ScheduleInfo {

    /**
     * Creates a Union of Timeperiods Schedule.
     * @return Union of Timeperiod Schedule.
     */
    public UnionScheduleInterface createUnionSchedule();

    /**
     * Retrieves the schedule from the NamedSchedule.
     * @return The Schedule object.
     */
    public ScheduleInterface getSchedule();

    /**
     * Set the Schedule into the NamedSchedule.
     * @param scheduleInterface The Schedule.
     */
    public void setSchedule(final UIWrapperScheduleInterface scheduleInterface);

    /**
     * Retrieves the description for the NamedSchedule.
     * @return The NamedSchedule description.
     */
    public String getDescription();

    /**
     * Set the description for the NamedSchedule.
     * @param description The NamedSchedule description.
     */
    public void setDescription(final String description);

    /**
     * Set the name for the NamedSchedule.
     * @param name The NamedSchedule name.
     */
    public void setName(String name);

    /**
     * Retrieves the last changed time of the schedule.
     * @return The lastChanged time.
     */
    public Timestamp getLastChanged();

    /**
     * Sets the autoRemoved flag for the NamedSchedule.
     * @param autoRemoved The NamedSchedule autoRemoved flag.
     */
    public void setAutoRemoved(final boolean autoRemoved);

    /**
     * Returns the NamedSchedules autoRemoved boolean.
     * @return The NamedSchedules autoRemoved boolean.
     */
    public boolean isAutoRemoved();
}
