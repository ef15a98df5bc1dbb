package com.raldaro.nitro.service.sl.interfaces.schedule;

import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The ScheduleService interface defines special service methods and overloaded versions
 * of EntityLookupServiceInterface methods.
 *
 */
public interface ScheduleServiceInterface
        extends EntityLookupSupport {
    /**
     * Retrieve the list of all schedules currently in the system and make
     * information in the collection available as ScheduleInfo objects, containing
     * of references to schedule Id, name, last modified date etc.
     * @return The list of <code>ScheduleInfo</code> objects.
     */
    public Collection<ScheduleInfo> getAllSchedulesInfo();

    /**
     * Retrieves the all schedules currently in the system
     * and make them available as NamedSchedule objects.
     * @return The collection of all the <code>NamedSchedule</code> Objects.
     */
    public Collection<NamedScheduleInterface> getAllSchedules();

    /**
     * Retrieves the named schedule from the database.
     * @param scheduleName The schedule name.
     * @return The Named Schedule Object.
     * @throws ScheduleNotFoundException when the name doesn't uniquely identify a schedule.
     */
    NamedScheduleInterface getSchedule(final String scheduleName) throws ScheduleNotFoundException;

    /**
     * Retrieves a specific version of the NamedSchedule object.
     * @param scheduleName The schedule name.
     * @return The Named Schedule Object
     * @throws ScheduleNotFoundException if the schedule has been deleted.
     */
    NamedScheduleInterface getScheduleVersion(String scheduleName) throws ScheduleNotFoundException;

    /**
     * Retrieves the named schedule as of the given time.
     * @param scheduleName The schedule name.
     * @param time Time to get the schedule version by.
     * @return The Named Schedule Object
     * @throws ScheduleNotFoundException when the name doesn't uniquely identify a schedule.
     */
    NamedScheduleInterface getSchedule(final String scheduleName, Date time) throws ScheduleNotFoundException;

    /**
     * Returns the set of versions for a given object that have changed between the given start and end dates.
     * @param scheduleName The schedule name.
     * @param startDate The start date.
     * @param endDate The end date.
     * @return A list of NamedScheduleInterface objects.
     */
    List<NamedScheduleInterface> getVersionChanges(String scheduleName, final Date startDate, final Date endDate);

    /**
     * Returns a schedule suitable for changes with a version override token.
     * @param scheduleName The name of the schedule to get an editable version of.
     * @return The new editable object.
     * @throws ScheduleNotFoundException
     *             If the schedule name does not uniquely identify a schedule.
     */
    NamedScheduleInterface editSchedule(final String scheduleName) throws ScheduleNotFoundException;

    /**
     * Saves a NamedSchedule to the database.
     * @param schedule The NamedSchedule to be saved.
     * @return The new current version of the NamedSchedule in the system.
     * @throws ScheduleSaveException
     *              if the schedule could not be saved.
     */
    NamedScheduleInterface saveSchedule(final NamedScheduleInterface schedule) throws ScheduleSaveException;

    /**
     * Deletes the specified schedules.
     * @param scheduleNames Set of schedule names to delete.
     * @throws ScheduleDeleteException if the specified schedules were not deleted.
     */
    void deleteSchedules(Set<String> scheduleNames) throws ScheduleDeleteException;

    /**
     * Creates a new Named Schedule and returns editable version.
     * @param scheduleName The name of the new schedule.
     * @return The new schedule to create.
     * @throws ScheduleCreateException when the name is duplicated.
     */
    NamedScheduleInterface createNamedSchedule(String scheduleName) throws ScheduleCreateException;
}
