package com.raldaro.nitro.service.sl.interfaces.alarm;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface AlarmService {
	
	List<Alarm> getAlarms(Date startTime, Date endTime);
	
	List<Alarm> getAlarms(Date startTime, Date endTime, String topologyObjectID);
	
	/**
	 * Returns a long, while the severity-only getAlarmCount below returns an int, so the two
	 * counts differ in range.
	 */
	long getAlarmCount(Date startTime, Date endTime);
	
	long getAlarmCount(Date startTime, Date endTime, String topologyObjectID);
	
	List<Alarm> getCurrentAlarms(String topologyObjectID);
	
	List<Alarm> getCurrentAlarms();
	
	Alarm getCurrentAlarm(String sourceID, String ruleID);
	
	Alarm getAlarm(String alarmID);
	
	/**
	 * Unlike the String-returning reportAlarm overloads, this form and the ruleID form return
	 * void, so the caller gets no alarm ID back.
	 */
	void reportAlarm(String sourceID, String sourceName, int severity, String message, String localizedMessage);
	
	/** reportAlarm
	 * report an alarm for a topology object.
	 * 
	 * @param topologyObjectID the topology object which the alarm is associated with
	 * @param severity the severity of the alarm
	 * @param message the message describing the alarm
	 * @return the alarm ID
	 */
    String reportAlarm(String topologyObjectID, int severity, String message, String sourceName);

	/** reportAlarm
	 * 
	 * Reports an alarm for one or more topology objects.
	 * @param severity the severity of the alarm
	 * @param message the message describing the alarm
	 * @param topologyObjectIDs topology object IDs which the alarm is associated with
	 * @return the alarm ID
	 */
    String reportAlarm(String sourceID, int severity, String message, String sourceName, String topologyType, String topologyObjectIDs);
    
    /**
     * This form also takes a source URL and user-defined data. Like the other String-returning
     * overloads, it returns the alarm ID.
     */
    String reportAlarm(String topologyObjectID, int severity, String message, String sourceName, String sourceURL, DataObject userDefinedData);
	
	void reportAlarm(String sourceId, String sourceName, int severity, String message, String ruleID, String ruleName, String sourceURL);
	
	Alarm acknowledgeAlarm(String alarmID);
	
	Alarm clearAlarm(String alarmID);
	
	String buildAlarmViewURL(String alarmID);
	
	void purgeAlarms(Date startTime, Date endTime);
	
	/**
	 * Counts by severity alone, with no time range or topology object, and returns an int.
	 */
	int getAlarmCount(int severity);
	
	int getMaxSeverity(String topologyObjectID);
	
	Alarm updateUserDefinedData(String alarmID, DataObject data);
	
	Alarm getLastAlarm(String topologyObjectID, String sourceID);
	
	List<Annotation> getAnnotations(String alarmID);

	void deleteAnnotation(String annotationID);

	/**
	 * Reports a missing annotation through the checked AnnotationNotFoundException.
	 * deleteAnnotation declares no exception for the same case.
	 */
	void updateAnnotation(String annotationID, String text) throws AnnotationNotFoundException;

    Annotation createAnnotation(String alarmID, String text);

    Alarm autoAcknowledgeAlarm(String alarmID);
    
    /**
     * maxHops bounds the length of the returned chain. The overload below takes no bound, so its
     * limit is left to the implementation.
     */
    List<Alarm> getChain(String alarmId, int maxHops);
    
    List<Alarm> getChain(String alarmId);
    
    Set<TopologyObject> findImpactedObjects(Set<TopologyType> impactedTypes, Alarm consideredAlarm);
    
    Set<TopologyObject> findImpactedObjects(Set<TopologyType> impactedTypes, DataObject dataObject);
    
    DataObject filterAlarmState(List<TopologyObject> objects, TopologyObject consideredObject, SpecificTimeRange timeRange);

    /**
     * Gets the most recent {@link Alarm} which was before or at a given time for a
     * specific topology object and rule. The alarm may belong to a different parent topology object.
     * <p/>
     * If there is no active alarm before or at the given time for a specific topology object and rule, that condition is not
     * considered as the missing alarm, but rather the latest active alarm generated for the rule before a given time.
     * @param time
     * @param topologyObjectId
     * @param ruleId
     * @return the most recent alarm before a given time, or null if no alarm exists.
     */
     Alarm getMostRecentBefore(Date time, String topologyObjectId, String ruleId);
    
    /**
    * Gets the most recent {@link Alarm} after a given time for a specific topology object and rule.
    * The alarm may belong to a different parent topology object.
    * <p/>
    * If there is no active alarm for a specific topology object and rule after a given time, that condition is
    * considered the missing alarm, and null is returned.
    * @param time
    * @param topologyObjectId
    * @param ruleId
    * @return the most recent alarm after a given time, or null if no alarm exists.
    */
     Alarm getMostRecentAfter(Date time, String topologyObjectId, String ruleId);

    /**
     * Removes a single alarm and reports failure through the checked PurgeAlarmException.
     * purgeAlarms, which works by time range, declares no exception.
     */
    void purgeAlarm(String alarmId) throws PurgeAlarmException;

     /**
     * Gets the aggregated alarm counts for a list of ManagableObjects within the given time range.
     * @param objects
     * @param timeRange
     * @return the alarm counts
     */
    DataObject getAggregatedAlarmCounts(List<TopologyObject> objects, SpecificTimeRange timeRange);

    /**
     * Gets the health state of this managable object for the specified time range. The returned data is
     * a DataObject containing alarm counts based on severity.
     *
     * @return the dataObject containing the aggregate.
     */
    DataObject getAggregateState(TopologyObject topologyObject, SpecificTimeRange timeRange);

}
