package com.raldaro.nitro.service.sl.interfaces.schedule;

import com.raldaro.nitro.service.sl.aop.RequiresConsistentState;
import com.raldaro.nitro.service.sl.aop.SecureInstance;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

/**
 * Only the two list-all methods require a consistent state; single lookups, edits and saves do
 * not.
 */
public interface ScheduleServiceInterface extends EntityLookupSupport {
    /**
     * Lists the info of all the schedules.
     */
	@RequiresConsistentState
    Collection<ScheduleInfo> getAllSchedulesInfo();

    /**
     * Lists all the full schedules.
     */
	@RequiresConsistentState
    Collection<NamedScheduleInterface> getAllSchedules();
    /**
     * Retrieves a schedule matching the name. 
     * @param name - the name of the schedule
     */
    NamedScheduleInterface getSchedule( String name ) throws ScheduleNotFoundException;
    NamedScheduleInterface getScheduleVersion( String name ) throws ScheduleNotFoundException;
    NamedScheduleInterface getSchedule( String name, Date date ) throws ScheduleNotFoundException;
    /**
     * Returns the versions of one schedule between the two dates.
     */
    List<NamedScheduleInterface> getVersionChanges( String name, Date fromDate, Date toDate );
    /**
     * Retrieves a schedule matching the name for editing. 
     * @param name - the name of the schedule
     */
    NamedScheduleInterface editSchedule( String name ) throws ScheduleNotFoundException;

    /**
     * Saves the schedule.
     * @return the saved schedule
     */
	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)

    @Transactional(rollbackForClassName = "com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleSaveException")
    NamedScheduleInterface saveSchedule( NamedScheduleInterface scheduleWrapper ) throws ScheduleSaveException;

	/**
	 * Deletes all named schedules in one transaction that rolls back on ScheduleDeleteException;
	 * needs the same write access as saving.
	 */
	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)

    @Transactional(rollbackForClassName = "com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleDeleteException")
    void deleteSchedules( Set<String> scheduleNamesToDelete ) throws ScheduleDeleteException;

    /**
     *Create a new schedule
     */
    NamedScheduleInterface createNamedSchedule( String name ) throws ScheduleCreateException;
}
