package com.raldaro.nitro.service.alarm;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.criterion.NitroCriteria;
import com.raldaro.nitro.service.criterion.NitroCriteriaRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;
import com.raldaro.nitro.service.sl.interfaces.alarm.AnnotationNotFoundException;

import java.io.PrintStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * AlarmServiceMBean Interface - The public interface for the AlarmService
 */
public interface AlarmServiceMBean extends AbstractNitrogenServiceMBean
{
    /**
     * Gets all alarms within a certain time range
     *
     * @param startDate start-date range
     * @param endDate   end-date range
     * @return List of {@link AlarmImpl}
     */
    List<Alarm> getAlarms(Date startDate, Date endDate);

    /**
     * Gets a list of {@link Alarm } entries for a given start and end date time.
     *
     * @param pTopologyObjectID If equals "*" will get alarms for all topology objects.
     * @param pStartDateTime    The start date and time, ignored if null.
     * @param pEndDateTime      The end date and time, ignored if null.
     * @return The list of {@link Alarm } objects between given date range.
     */
    List<Alarm> getAlarms(Date pStartDateTime, Date pEndDateTime, String pTopologyObjectID);

    /**
     * Gets the current (not cleared) alarms of the given topology object.
     * <p>
     * For historical alarms, you are advised to use {@link #getAlarmsHistory(String, Date, Date)} rather than this method
     * for optimum performance.
     * </p>
     * @param pTopologyObjectID The context or source id, if null or empty will be transformed to "*" (any topology object).
     * @return The current alarms.
     */
    List<Alarm> getCurrentAlarms(String pTopologyObjectID);

    /**
     * Gets alarms history within a certain time range, filtered by source id.
     *
     * @param startDate time range
     * @param sid       Source Id
     * @param endTime   end of time range
     * @return List of  {@link AlarmImpl}
     */
    List<Alarm> getAlarmsHistory(String sid, Date startDate, Date endTime);

    /**
     * Gets alarms history within a certain time range, all sources
     *
     * @param startDate start-date range
     * @param endDate   end-date range
     * @return List of  {@link AlarmImpl}
     */
    List<Alarm> getAlarmsHistory(Date startDate, Date endDate);

    /**
     * Gets the maximum severity for a particular topology object
     *
     * @param topologyObjectId topologyObjectId
     * @return maximum severity for a particular topology object
     */
    int getMaxSeverity(String topologyObjectId);

    /**
     * Gets the number of alarms of a certain severity
     *
     * @param severity severity
     * @return number of alarms of a certain severity/topology object id
     */
    int getAlarmCount(int severity);

    /**
     * Gets the number of alarms of a certain severity
     *
     * @param topologyObjectId topologyObjectId
     * @param severity         severity
     * @return number of alarms of a certain severity/topology object id
     */
    int getAlarmCount(String topologyObjectId, int severity);

    /**
     * Retrieve an alarm based on it's alarm id
     *
     * @param alarmId alarm id
     * @return an alarm based on it's alarm id
     */
    Alarm getAlarm(String alarmId);

    /**
     * Gets all current alarms.
     *
     * @return List of {@link Alarm }
     */
    List<Alarm> retrieveCurrentAlarms();

    /**
     * Reports a new alarm in the system.
     *
     * @param sourceId       sourceId
     * @param severity       severity
     * @param topologyId     topologyId
     * @param message        message
     * @param sourceName     source name
     * @param ruleId         rule id
     * @param userDefinedData user definied data
     * @return alarm id
     */
    public String reportAlarm(String sourceId, int severity, String topologyId,
                              String message, String sourceName, String ruleId, DataObject userDefinedData);

    /**
     * Reports a new alarm in the system.
     *
     * @param alarmId    The unique alarm id
     * @param sourceId   sourceId
     * @param severity   severity
     * @param topologyId topologyId
     * @param message    message
     */
    public void reportAlarm(String alarmId, String sourceId, int severity, String topologyId, String message);

    /**
     * Reports a new alarm in the system.
     *
     * @param sourceId   sourceId
     * @param severity   severity
     * @param topologyId topologyId
     * @param message    message
     * @param sourceName source name
     * @param ruleId     rule id
     * @return alarm id
     */
    public String reportAlarm(String sourceId, int severity, String topologyId, String message,
                              String sourceName, String ruleId);

    /**
     * Reports a new alarm in the system.
     *
     * @param sourceId   sourceId
     * @param severity   severity
     * @param topologyId topologyId
     * @param message    message
     * @return alarm id
     */
    public String reportAlarm(String sourceId, int severity, String topologyId, String message);

    /**
     * Reports a new alarm in the system.
     *
     * @param alarmId    The unique alarm id
     * @param sourceId   The unique identifier of the alarm source
     * @param severity   The Alarm's severity level @see criteria.sl.alarm.severity.Severity
     * @param topologyId The unique identifier of the topology object
     * @param message    Descriptive message
     * @param sourceName The alarm source name
     * @param ruleId     The identifier of the alarm rule that reported the alarm
     */
    void reportAlarm(String alarmId, String sourceId, int severity, String topologyId,
                     String message, String sourceName, String ruleId);

    /**
     * This alternate interface to report alarm allows remote applications to report an alarm as well as other parts of system that do not have easy access to
     * the User Defined Data object which is part of an alarm.
     *
     * @param sourceId        The unique identifier of the alarm source
     * @param severity        The Alarm's severity level @see criteria.sl.alarm.severity.Severity
     * @param topologyId      The unique identifier of the topology object
     * @param message         Descriptive message
     * @param userDefinedData Alarm User defined data
     */
    void reportRuleAlarm(String sourceId, int severity, String topologyId, String message,
                         Map<String, Object> userDefinedData);

    /**
     * Retrieves the last alarm present on the system which has the specified service id and topology object id
     *
     * @param serviceId        service id
     * @param topologyObjectId topology object id
     * @return alarm if present, null otherwise
     */
    Alarm getCurrentAlarm(String topologyObjectId, String serviceId);

    /**
     * Acknowledges an alarm.
     *
     * @param id alarm id
     * @return alarm
     */
    Alarm acknowledgeAlarm(String id);

    /**
     * Clears the alarm.
     *
     * @param id id
     * @return alarm
     */
    Alarm clearAlarm(String id);

    /**
     * See ISnapshotable.
     *
     * @param out print stream
     */
    void diagnosticSnapshot(PrintStream out);

    /**
     * Purges alarms within a certain time range.  This doesn't purge current alarms.
     *
     * @param startDate start-date range
     * @param endDate   end-date range
     */
    void purgeAlarms(Date startDate, Date endDate);

    /**
     * Purges all alarms except current alarms.
     */
    void purgeAllAlarms();

    /**
     * Gets the maximum number of alarms to report a particular condition.  This prevents a huge number of current or historical alarms from being reported on a regular basis.
     *
     * @return int max alarms
     */
    int getMaxAlarms();

    /**
     * Sets the maximum number of alarms to report
     *
     * @param alarms the maximum number of alarms to report
     */
    void setMaxAlarms(int alarms);

    /**
     * Updates the Alarm user defined data
     *
     * @param pId             the alarm id
     * @param pUserDefinedData the user defined data
     * @return Alarm or null if the AlarmId could not be found
     */

    Alarm updateUserDefinedData(String pId, DataObject pUserDefinedData);

    /**
     * get the maximum number of cached alarms to report.
     *
     * @return int get the maximum number of cached alarms.
     */
    public int getMaxCachedAlarms();

    /**
     * the setter for the maximum number of cached alarms.
     *
     * @param pMax set the maximum amount of cached alarms.
     */
    public void setMaxCachedAlarms(int pMax);

    /**
     * Gets the last alarm for a specific service and topology object id
     *
     * @param serviceId     service id
     * @param sourceId      source id
     * @return an Alarm with the last occurence time
     */
    public Alarm getLastAlarm(String serviceId, String sourceId);

    /**
     * Gets all the Annotations of a certain Alarm. If no such an alarm is found, an empty list is returned.
     *
     * @param alarmId identifier of the alarm
     * @return the list of annotations retrieved from database.
     */
    public List<Annotation> getAnnotations(String alarmId);

    /**
     * Deletes a certain annotation, given its unique identifier.
     *
     * @param annotationId the identifier of the annotation.
     */
    public void deleteAnnotation(String annotationId);

    /**
     * Updates a certain Annotation, given its identifier.<br/>
     * To change the linked Alarm, the responsible has to recreate a new one and delete this.
     *
     * @param annotationId   identifier of the Annotation
     * @param annotationText new text of the annotation
     * @throws AnnotationNotFoundException
     */
    public void updateAnnotation(String annotationId, String annotationText)
            throws AnnotationNotFoundException ;

    /**
     * Creates a new Annotation for a certain Alarm, given its identifier.
     *
     * @param alarmId        identifier of the alarm
     * @param annotationText annotation text
     * @return the new annotation <b>with</b> its unique identifier
     */
    public Annotation createAnnotation(String alarmId, String annotationText);

    /**
     * Marks the given alarm as acknowledged automatically rather than by a user, and returns it.
     */
    public Alarm autoAcknowledgeAlarm(String pAlarmId);

    /**
     * Returns the chain of alarms related to the given alarm.
     */
    public List<Alarm> getChain(String pAlarmId);

    /**
     * Same as getChain(String), limited by the given number of minutes.
     */
    public List<Alarm> getChain(String pAlarmId, int pMinutes);

    /**
     * Gets most recent alarm
     *
     * @param date         date to search back
     * @param pSourceId    source id
     * @param pTopologyId  topology object id
     * @return Alarm
     */
    public Alarm getMostRecentBefore(Date date, String pSourceId, String pTopologyId);

    /**
     * Gets most recent alarm
     *
     * @param date       date to search forward
     * @param pSourceId    source id
     * @param pTopologyId  topology object id
     * @return Alarm
     */
    public Alarm getMostRecentAfter(Date date, String pSourceId, String pTopologyId);

    /**
     * Runs the criteria query against alarms and returns all matches.
     */
    public List list(NitroCriteria criteria) throws NitroCriteriaRuntimeException;

    /**
     * Runs the criteria query and returns its single result.
     */
    public Object uniqueResult(NitroCriteria criteria) throws NitroCriteriaRuntimeException;

}
