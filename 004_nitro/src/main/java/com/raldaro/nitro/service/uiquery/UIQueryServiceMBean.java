/*
 * Declares the JMX management interface of the UI query service. Under the standard MBean naming
 * convention, each get/is and set pair below appears to JMX as a read-write attribute, a getter
 * with no setter as a read-only attribute, and every other method as an operation. By extending
 * the query service contract, DiagnosticListener, DerivationHandler and the base service MBean, it
 * lets a single implementing class serve all of those roles. The methods cover tuning settings,
 * query handler registration, topology and observation queries bounded by a SpecificTimeRange,
 * alarm retrieval and acknowledgement, and cache maintenance.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.wcf.data.datasource.search.SearchCriteria;
import com.raldaro.wcf.data.datasource.search.SearchResult;
import com.raldaro.common.util.IntegerHashMap;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.uiquery.IUIQueryService;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;
import com.raldaro.nitro.service.uiquery.handler.TopologyGraph;
import com.raldaro.nitro.service.uiquery.query.PreparedQueryFactory;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Defines the operations the query service implementation exposes via JMX.
 * 
 */
public interface UIQueryServiceMBean extends IUIQueryService, DiagnosticListener, DerivationHandler,
	AbstractNitrogenServiceMBean
{
	/**
	 * Pairs with setEvictionPeriod to form one EvictionPeriod attribute; this interface does not
	 * fix the unit of the long.
	 */
	long getEvictionPeriod();

	void setEvictionPeriod(long period);

	/**
	 * The is-prefix on a boolean getter is what lets JMX pair it with
	 * setEnableAllTypeInstancesQueries as a single boolean attribute.
	 */
	boolean isEnableAllTypeInstancesQueries();

	void setEnableAllTypeInstancesQueries(boolean value);

	double getFreshnessFactor();

	void setFreshnessFactor(double value);

	long getAlarmCacheDuration();

	void setAlarmCacheDuration(long value);

	boolean isExtrapolateInRawTimeRanges();

	void setExtrapolateInRawTimeRanges(boolean value);

	/**
	 * No setter exists, so JMX presents the factory as a read-only attribute.
	 */
	PreparedQueryFactory getPreparedQueryFactory();

	/**
	 * Handlers are added and removed by instance, while getQueryHandler below retrieves one by a
	 * string.
	 */
	void registerQueryHandler(UIQueryHandler handler);

	void deregisterQueryHandler(UIQueryHandler handler);

	UIQueryHandler getQueryHandler(String string);

	/**
	 * Unlike most queries here, this one takes raw start and end dates plus an int resolution
	 * rather than a SpecificTimeRange.
	 */
	List<DataObject> processQuery(Date startTime, Date endTime, int resolution, String courier, String clientId,
		String name, String definition);

	List<DataObject> getTypeInstances(Object context, String typeName, SpecificTimeRange timeRange);

	Collection<TopologyObject> getObjectsOfType(String typeName);

	List<DataObject> getTopologyTypeInstances(Object context, String typeName, SpecificTimeRange timeRange);

	TopologyObject getTopologyObject(Object context, String objectName);

	TopologyObject lookupTopologyObject(String typeName, long id);

	DataObject createDataObject(TopologyType type, Date date);

	List<Object> processCustomQueryResults(SpecificTimeRange timeRange, Object result);

	/**
	 * Apply the supplied search criteria.
	 */
	SearchResult search(SearchCriteria criteria, SpecificTimeRange range);

	Object processPropertyValue(Object context, TopologyGraph graph, Object value, SpecificTimeRange timeRange);

	Object evaluateProperty(Object context, String typeName, String typeId, SpecificTimeRange timeRange);

	DataObject getObservationLatest(Object context, String observationId, String property, SpecificTimeRange timeRange);

	List<DataObject> getObservationHistory(Object context, String observationId, String property,
		SpecificTimeRange timeRange);

	CalibrationData getObservationCalibration(Object context, String observationId, String property,
		SpecificTimeRange timeRange);

	/**
	 * Takes its time bounds as a plain list of dates rather than a SpecificTimeRange, and returns
	 * a nested list.
	 */
	List<List<DataObject>> getThresholds(Object context, Threshold threshold, String relativity, List<Date> timeRanges);

	DataObject getObservationPeriod(Object context, String observationId, String property, SpecificTimeRange timeRange);

	DataObject getObservationCurrent(Object context, String observationId, String property,
		SpecificTimeRange timeRange);

	/**
	 * Two overloads: this one anchors the produced observation at a topology object; the next
	 * anchors it at a parent DataObject with explicit begin and end longs.
	 */
	DataObject produceObservation(TopologyObject observable, TopologyProperty property, List<ObservedValue> observations);

	DataObject produceObservation(DataObject parent, TopologyProperty property, long begin, long end,
		List<ObservedValue> observations);

	/**
	 * Overloaded: one form selects alarms by source id within a time range, the other by source
	 * id, watch id and a time value used in calculations.
	 */
	List<DataObject> getAlarms(String sourceId, SpecificTimeRange timeRange);

	List<DataObject> getAlarms(String sourceId, long watchId, long timeUsedInCalculations);

	void clearCaches();

	List<DataObject> copyObjects(Object context, List<DataObject> objects);

	DataObject copyObject(Object context, DataObject object);

	DataObject resolveUniqueId(String object, String property, String value, SpecificTimeRange timeRange);

	DataObject retrieveTopologyRoot();

	List<DataObject> getSubTypes(Object context, String typeName);

	IntegerHashMap getEnumerationObjects(String name);

	TopologyObject getEnumerationObject(String name, int value);

	DataObject wrapDataObject(String typeName, Object data);

	/**
	 * The single-alarm forms take a String and return the Alarm; the bulk forms below take both
	 * alarm data objects and topology objects and return nothing.
	 */
	Alarm acknowledgeAlarm(String parameter);

	Alarm autoAcknowledgeAlarm(String parameter);

	void acknowledgeAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objects);

	void autoAcknowledgeAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objects);

	void clearAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objects);

	/**
	 * The second argument is declared as a concrete HashSet rather than a Set, so callers must
	 * pass that class or a subclass.
	 */
	void invalidateTopologyObjects(TopologyObject object, HashSet<TopologyObject> objects);

	void refreshCachedValues(TopologyObject object);

	void updateAgent(Agent agent);

	Date getEarliestDate(String type, String property);

	TopologyObject getContainer(TopologyObject object);
}
