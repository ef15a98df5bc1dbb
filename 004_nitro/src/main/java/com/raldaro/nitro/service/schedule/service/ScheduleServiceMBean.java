package com.raldaro.nitro.service.schedule.service;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleException;
import com.raldaro.nitro.service.schedule.ScheduleFactory;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Management view of the schedule service. The get methods return copies read from the database,
 * while getScheduleRef and isIncluded read the in-memory cache of current versions.
 */
public interface ScheduleServiceMBean
extends AbstractNitrogenServiceMBean, DeploymentSupport, NitrogenBroadcastingService {
    /**
     * Returns the service instance.
     */
    public ScheduleServiceMBean getInstance();

    public ScheduleFactory getScheduleFactory();

    /**
     * Returns a copy of the current version, which can be changed and then passed to save.
     */
    public NamedSchedule get(String id)
    throws ScheduleNotFoundException;

    /**
     * Returns the versions of a NamedSchedule created after the start time and up to the end time.
     *
     * @param sId the schedule id
     * @param startTime the exclusive start of the period
     * @param endTime the inclusive end of the period
     * @return the versions ordered by creation time
     */
    public List<NamedSchedule> getVersionChanges(String sId, Date startTime, Date endTime);

    /**
     * Get the version of a NamedSchedule that was current at the specific time.
     *
     * @param sId the schedule id
     * @param specificTime the time to search for
     * @return the NamedSchedule or throw a ScheduleNotFoundException if no version
     * existed at the specific time.
     */
    public NamedSchedule get (String sId, Date specificTime) throws ScheduleNotFoundException;

    /**
     * This method will return the specific version of a NamedSchedule based on the versionID.
     * @param versionId the version id
     * @return the NamedSchedule of that version
     */
    public NamedSchedule getVersion(String versionId) throws ScheduleNotFoundException;

    public NamedSchedule getByName(String name)
    throws ScheduleNotFoundException;

    /**
     * Returns the shared cached instance, not a copy. Treat it as read-only.
     */
    public NamedSchedule getScheduleRef(String id)
    throws ScheduleNotFoundException;

    public Collection<NamedSchedule> getAllSchedules();

    public NamedSchedule createSchedule(String name);
    public NamedSchedule createAndSaveSchedule(String name, String description, Schedule schedule ) throws ScheduleException ;
    public NamedSchedule createAndSaveSchedule(String name, String description, Schedule schedule , long timeout )
    throws ScheduleException, TimeoutException ;
    public NamedSchedule save(NamedSchedule schedule)
    throws ScheduleException;

    /**
     * Blocks until the change has been broadcast or the timeout in milliseconds has passed. If the
     * timeout passes first, it throws TimeoutException, but the save has already happened.
     */
    public NamedSchedule saveAndWait(NamedSchedule schedule , long timeout)
    throws ScheduleException, TimeoutException ;
    public NamedSchedule importSchedule(NamedSchedule schedule) throws ScheduleException ;
    public NamedSchedule delete(String id)
    throws ScheduleException;

    public NamedSchedule deleteAndWait(String id , long timeout)
    throws ScheduleException, TimeoutException ;


    public void deleteAll()
    throws ScheduleException;

    /**
     * Checks at the current time. An unknown id throws instead of returning false.
     */
    public boolean isIncluded(String scheduleId)
    throws ScheduleNotFoundException;
    public boolean isIncluded(String scheduleId, long timestamp)
    throws ScheduleNotFoundException;

    // DeploymentSupport
    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException;
    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username,
            boolean isForUpgrade) throws DeploymentSupportException;
    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException;
    public void importObject(Object object, String username) throws DeploymentSupportException;
}
