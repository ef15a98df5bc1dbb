package com.raldaro.nitro.service.uiquery;

import com.raldaro.common.util.IntegerHashMap;
import com.raldaro.nitro.api.diagnostic.DiagnosticProvider;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.uiquery.IUIQueryService;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;
import com.raldaro.nitro.service.uiquery.handler.TopologyGraph;
import com.raldaro.nitro.service.uiquery.query.PreparedQueryFactory;
import com.raldaro.wcf.data.datasource.search.SearchCriteria;
import com.raldaro.wcf.data.datasource.search.SearchResult;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Interface to the ui query service.
 */
public interface UIQueryServiceMBean extends IUIQueryService, DiagnosticProvider, DerivationHandler,
    AbstractNitrogenServiceMBean {
    /**
     * Get the period for retention of history for eviction from the in-memory caches.
     * <p>
     * This flushes out the in-memory history because the source of the history is continuously pumping data to it, but
     * it does not flush data from permanent storage as that is the role of the data governor and it is by default more
     * conservative.
     * <p>
     * This value should be equivalent to or at least slightly in excess of that set on the data governor. The recommended
     * value is the same as that of the data governor.
     * 
     * <ul>
     * <li>a negative value ensure no eviction is performed;</li>
     * <li>zero ensure default is applied, which is set to exclude eviction; and </li>
     * <li>a strictly positive value specifies the eviction period in milliseconds</li>
     * </ul>
     * 
     * @return the eviction period
     */
    long getEvictionPeriod();

    /**
     * Set the period for eviction of temporal changes to dynamic properties.
     * 
     * <ul>
     * <li>a negative value ensure no eviction is performed;</li>
     * <li>zero ensure default is applied, which is set to exclude eviction; and </li>
     * <li>a strictly positive value specifies the eviction period in milliseconds</li>
     * </ul>
     * 
     * @param evictionPeriod the period to use.
     */
    void setEvictionPeriod(long evictionPeriod);

    /**
     * Test whether the query of all type instances (above some threshold) generates a warning.
     * 
     * @return true if it generates a warning.
     */
    boolean isEnableAllTypeInstancesQueries();

    /**
     * Set the flag to enable the query of all instances of type above some threshold.
     * 
     * @param test if true will test the queries.
     * @see #isEnableAllTypeInstancesQueries()
     */
    void setEnableAllTypeInstancesQueries(boolean test);

    /**
     * Get the freshness factor.
     * 
     * @return the freshness factor.
     */
    double getFreshnessFactor();

    /**
     * Set the freshness factor.
     * <p>
     * Must be greater than zero but <=1.0.
     * 
     * @param freshnessFactor the freshness factor.
     * @throws IllegalArgumentException
     */
    void setFreshnessFactor(double freshnessFactor);

    /**
     * Get the alarm cache duration (in milliseconds).
     * 
     * @return the alarm cache duration.
     */
    long getAlarmCacheDuration();

    /**
     * Set the alarm cache duration (in milliseconds).
     * 
     * @param duration the alarm cache duration.
     */
    void setAlarmCacheDuration(long duration);

    /**
     * Test if the retrieved values are extrapolated over the specified or located range.
     * 
     * @return true if the extrapolation is active, false otherwise.
     */
    boolean isExtrapolateInRawTimeRanges();

    /**
     * Set if the retrieved values should be extrapolated over the specified or located range.
     * 
     * @param extrapolateInRawTimeRanges if true the retrieved values are extrapolated.
     */
    void setExtrapolateInRawTimeRanges(boolean extrapolateInRawTimeRanges);

    /**
     * Get the prepared query factory.
     * 
     * @return the prepared query factory.
     */
    PreparedQueryFactory getPreparedQueryFactory();

    /**
     * Get count number of topology object wrappers created by this factory.
     * 
     * @return the count.
     */
    int getNumTopologyObjectWrappersCreated();

    /**
     * Get count number of topology object wrappers reclaimed by this factory.
     * <p>
     * This count helps to give indication of the level of recycling going on.
     * 
     * @return the count.
     */
    int getNumTopologyObjectWrappersReclaimed();

    /**
     * Register the given handler.
     * 
     * @param handler the ui query handler
     */
    void registerQueryHandler(UIQueryHandler handler);

    /**
     * De-register the given handler.
     * 
     * @param handler the ui query handler
     */
    void deregisterQueryHandler(UIQueryHandler handler);

    /**
     * Select the handler for the given query path.
     * <p>
     * Find the longest subset path matching the given query path against the set of registered handler root paths.
     * 
     * @param typeName the name to select the handler for.
     * @return the selected handler.
     */
    UIQueryHandler getQueryHandler(String typeName);

    /**
     * Prepare the service, system or component for delivery of metrics through its event bus.
     */
    void prepareServiceabilityMetrics();

    /**
     * Query the system based on the query language and options supplied returning the results as a serializable list of
     * DataObject wrappers.
     * <p>
     * This method supports most existing data query needs replacing multiple dedicated calls and repeating code with a
     * common interface and just one implementation.
     * <p>
     * The options parameter supports a growing set of attributes as the need arises.
     * 
     * @param dateRange the date range to apply to the query.
     * @param path the name of the type to query.
     * @param query the query in some query language.
     * @param language the query language used to express the query such as {@link #QL_BSH}.
     * @param options options for the query, such as {@link #OPTION_BOOTSTRAP}.
     * @return the result as a serialized list of DataObject wrappers of some sort.
     */
    List<DataObject> processQuery(SpecificTimeRange dateRange, String path, String query, String language, String options);

    /**
     * Get the type instances for caller identified by the context.
     * <p>
     * This context is an end user that must have expressed an intent to store the data instances, which when serialized
     * the data held are not lost. Intent is expressed using an entry of the tuple [typeName->timingRefCodes]. If the
     * typeName is not captured then the caller is deemed to have no interest in receiving the instances. Should there
     * be no timing codes expressed then there is no interest in the timing spent performing the query, which otherwise
     * indicate the intention to debug the workings of the query to improve performance or maturity.
     * <p>
     * The timing time is from the moment the query starts. If the query results in a provider delivery then the elapsed
     * time refer back to the same date for presentation to the caller.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param typeName the name of the type to query.
     * @param dateRange the date range to use, which defaults to {@link NitrogenService#CONSTANT_RANGE_CURRENT} unless
     * otherwise specified.
     * @return the result.
     */
    List<DataObject> getTypeInstances(Object context, String typeName, SpecificTimeRange dateRange);

    /**
     * Get all the topology objects for a specified type.
     * <p>
     * Resorts to a full scan of all the topology objects so this should be used lean so that a cache exists to serve and
     * reused data objects are cheaper to maintain and fresher.
     * 
     * @param typeName the name of the type.
     * @return the collection of objects of the namd type
     */
    Collection<TopologyObject> getObjectsOfType(String typeName);

    /**
     * Get the type instances for caller identified by the context.
     * <p>
     * This context is an end user that must have expressed an intent to store the data instances, which when serialized
     * the data held are not lost. Intent is expressed using an entry of the tuple [typeName->timingRefCodes]. If the
     * typeName is not captured then the caller is deemed to have no interest in receiving the instances. Should there
     * be no timing codes expressed then there is no interest in the timing spent performing the query, which otherwise
     * indicate the intention to debug the workings of the query to improve performance or maturity.
     * <p>
     * The timing time is from the moment the query starts. If the query results in a provider delivery then the elapsed
     * time refer back to the same date for presentation to the caller.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param typeName the name of the type to query.
     * @param range the date range to use
     * @return the result.
     */
    List<DataObject> getTopologyTypeInstances(Object context, String typeName, SpecificTimeRange range);

    /**
     * Get the topology object for the given unique name or uid of the object for the caller identified by the supplied
     * context.
     * <p>
     * This context is an end user that must have expressed an intent to store the data instances, which when serialized
     * the data held are not lost. Intent is expressed using an entry of the tuple [uid->timingRefCodes]. If the uid is
     * not captured then the caller is deemed to have no interest in receiving the instance. Should there be no timing
     * codes expressed then there is no interest in the timing spent performing the query, which otherwise indicate the
     * intention to debug the workings of the query to improve performance or maturity.
     * <p>
     * The timing time is from the moment the query starts. If the query results in a provider delivery then the elapsed
     * time refer back to the same date for presentation to the caller.
     * <p>
     * The terms <uid> and <name> are used interchangeably. There is only one identifier systems wide.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param uniqueNameOrUid the unique uid or name of the object to get.
     * @param range the date bracketing the retrieval, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless
     * otherwise specified.
     * @return the result as a data object.
     */
    TopologyObject getTopologyObject(Object context, String uniqueNameOrUid, SpecificTimeRange range);

    /**
     * Look up a topological object and take a thread safe copy of it.
     * 
     * @param uid id of the desired topology object
     * @param dateRange a date range use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise specified.
     * @return object that was found or copy of existing object or null.
     */
    TopologyObject lookupTopologyObject(String uid, SpecificTimeRange dateRange);

    /**
     * Create a data object of the specified type with optional date range.
     * 
     * @param type the type of the data object to be created
     * @param asOf the as-of creation date.
     * @return the created data object.
     */
    DataObject createDataObject(TopologyType type, Date asOf);

    /**
     * Process the specified custom results with the immediate intent to be used.
     * <p>
     * This will typically be the point of connection for the custom objects to register with the pickler mechanism, so
     * it stands a good chance of having some non-nulls and non base primitive types like String and Long.
     * 
     * @param dateRange the date range to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise
     * specified.
     * @param customResults the custom results for which to get the property values and essentially resolve the query.
     * @return the corresponding properties (dynamic or static included). If the entry cannot be found then it is left as
     * null in the input array.
     */
    List<Object> processCustomQueryResults(SpecificTimeRange dateRange, Object customResults);

    /**
     * Process a resolved property for a topology object if necessary.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param handle the handle to use to publish to the requesting context.
     * @param propertyValue the property value.
     * @param dateRange the date to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise specified.
     * @return the id of the request context (or {@link Option} containing empty string if no context).
     */
    Object processPropertyValue(Object context, TopologyGraph handle, Object propertyValue, SpecificTimeRange dateRange);

    /**
     * Evaluate the property identified by name in the context of the given <type, uid>.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param uid the optional uid of the object. must be unique or a provider for the context must be known.
     * @param propertyName the name of the property. Must be found or an option is returned.
     * @param dateRange the date to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise specified.
     * @return the id of the request context (or {@link Option} containing empty string if no context).
     */
    Object evaluateProperty(Object context, String uid, String propertyName, SpecificTimeRange dateRange);

    /**
     * Get the data for the latest observation for the identified by the unique id and property name at or within the
     * date range for the caller identified by the supplied context.
     * <p>
     * This context is an end user that must have expressed an intent to store the data instances, which when serialized
     * the data held are not lost.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param uid the uid of the object for which the observation is required.
     * @param propertyName the name of the property to get the history for.
     * @param dateRange the date range to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise
     * specified.
     * @return the id of the request context (or {@link Option} containing empty string if no context).
     */
    DataObject getObservationLatest(Object context, String uid, String propertyName, SpecificTimeRange dateRange);

    /**
     * Get the history for the identified by unique id and property name for the date range for the caller identified by
     * the supplied context.
     * <p>
     * This context is an end user that must have expressed an intent to store the data instances, which when serialized
     * the data held are not lost.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param uid the uid of the object for which the observation is required.
     * @param propertyName the name of the property to get the history for.
     * @param dateRange the date range to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise
     * specified.
     * @return the composite (list).
     */
    List<DataObject> getObservationHistory(Object context, String uid, String propertyName, SpecificTimeRange dateRange);

    /**
     * Get the calibration for the identified by unique id and property name for the date range for the caller identified
     * by the supplied context.
     * <p>
     * This context is an end user that must have expressed an intent to store the data instances, which when serialized
     * the data held are not lost.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param uid the uid of the object for which the observation is required.
     * @param propertyName the name of the property to get the calibration period for
     * @param dateRange the date range to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise
     * specified.
     * @return the id of the request context (or {@link Option} containing empty string if no context).
     */
    CalibrationData getObservationCalibration(Object context, String uid, String propertyName, SpecificTimeRange dateRange);

    /**
     * Get the thresholds for the identified by unique id and property name for the caller identified by the supplied
     * context.
     * <p>
     * This context is an end user that must have expressed an intent to store the data instances, which when serialized
     * the data held are not lost.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param thresholds the thresholds to get.
     * @param uid the uid of the object for which the observation is required.
     * @param dateRange the date range to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise
     * specified.
     * @return the id of the request context (or {@link Option} containing empty string if no context).
     */
    List<List<DataObject>> getThresholds(Object context, Threshold thresholds, String uid, List<Date> dateRange);

    /**
     * Get the summary periods for the identified by unique id and property name for the caller identified by the
     * supplied context.
     * <p>
     * This context is an end user that must have expressed an intent to store the data instances, which when serialized
     * the data held are not lost.
     * 
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param uid the uid of the object for which the observation is required.
     * @param propertyName the name of the property to get the calibration period for
     * @param dateRange the date range to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise
     * specified.
     * @return the composite (list).
     */
    DataObject getObservationPeriod(Object context, String uid, String propertyName, SpecificTimeRange dateRange);

    /**
     * Get the current appropriate value.<br>
     * The type used to obtain the latest data is the producer type found using the specific property if any. Failing
     * that, the types in the TypeRegistry are used. Note: the data are returned as if there are functions with no
     * arguments (methods if you prefer) as in value(6), status(-3) and so on. The rules are based on the defaults
     * providers, functions and key functions.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param uid the uid of the object for which the observation is required.
     * @param propertyName the name of the property to get the calibration period for
     * @param dateRange the date range to use, which defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise
     * specified.
     * @return the id of the request (if asynch) or {@link Option} containing empty string (it is synchronous).
     */
    DataObject getObservationCurrent(Object context, String uid, String propertyName, SpecificTimeRange dateRange);

    /**
     * Produce an observation value of the given property for the given topology object.
     * 
     * @param dataObject optional data object form of the topology object or <code>null</code>.
     * @param property the dynamic property specified to compute the observation.
     * @param values the values to use in the computation.
     * @return the observation computed.
     */
    DataObject produceObservation(TopologyObject dataObject, TopologyProperty property, List<ObservedValue> values);

    /**
     * Produce an observation value of the given property over a date range
     * 
     * @param dataObject optional data object form of the topology object or <code>null</code>.
     * @param property the dynamic property specified to compute the observation over a date range.
     * @param startTime the start of the date range.
     * @param endTime the end of the date range.
     * @param values the values to use in the computation.
     * @return the observation computed.
     */
    DataObject produceObservation(DataObject dataObject, TopologyProperty property, long startTime, long endTime,
        List<ObservedValue> values);

    /**
     * Collect the alarms related to this object.
     * 
     * @param uid the unique id of the entity being serviced.
     * @param dateRange the date range to use, which ended defaults to {@link #CONSTANT_RANGE_CURRENT} unless otherwise
     * specified.
     * @return the list of corresponding alarms.
     */
    List<DataObject> getAlarms(String uid, SpecificTimeRange dateRange);

    /**
     * Collect the alarms related to this object.
     * 
     * @param uid the unique id of the entity being serviced.
     * @param start the start of the date range.
     * @param end the end of the date range.
     * @return the list of corresponding alarms.
     */
    List<DataObject> getAlarms(String uid, long start, long end);

    /**
     * Clear the caches.
     */
    void clearCaches();

    /**
     * Create a copy of the given collection of objects while offloading the work and serialization activity to the host
     * context registered for the given context.
     * 
     * @param context the calling context, understood to be a unique object per context instance where a provider for
     * such a context can be identified.
     * @param data the list of data objects to transfer to the context
     * @return the recycled list of data objects.
     */
    List<DataObject> copyObjects(Object context, List<DataObject> data);

    /**
     * Create a optimized copy of the given object.
     * <p>
     * The method does not return the source object but a serialization of the source object in a way so that re-used can
     * be optimized at the receiving end.
     * <p>
     * Inputs of null will not return anything.
     * 
     * @param context the persistence context to use, must not be <code>null</code>.
     * @param dataObject the data to be processed
     * @return the recycled data object.
     */
    DataObject copyObject(Object context, DataObject dataObject);

    /**
     * Resolve the given unique id to a recognized identifier or get its inverse expression if recognizable.
     * 
     * @param uniqueId the identifier to resolve and translate. If it cannot be resolved return <code>null</code>.
     * @param asOf the as-of date for the history context, if relevant.
     * @param typeName a type to place a restriction on. When null then no restriction is applied.
     * @param dateRange the date range to use.
     * @return the translated entry reflecting the real concern of the caller as it represents the stored identifier, if
     * recognizable.
     */
    DataObject resolveUniqueId(String uniqueId, String asOf, String typeName, SpecificTimeRange dateRange);

    /**
     * Get the topology root data object.
     * 
     * @return the root node.
     */
    DataObject retrieveTopologyRoot();

    /**
     * Get the ancestor type instances including those self-from the given type.
     * 
     * @param context context to utilize
     * @param type the name of the topology type to trace back from.
     * @return the list of ancestor type instances.
     */
    List<DataObject> getSubTypes(Object context, String type);

    /**
     * Get an array of enumeration objects.
     * 
     * @param typeName the type
     * @return the map or null if no enumeration found.
     */
    IntegerHashMap getEnumerationObjects(String typeName);

    /**
     * Get the data object based on the enumeration type and index.
     * 
     * @param typeName the type
     * @param index the index of the enumeration entry
     * @return the data object or null if not found.
     */
    TopologyObject getEnumerationObject(String typeName, int index);

    /**
     * Wrap the supplied value to the name attribute .
     * <p>
     * The object returned is of the name attribute. This is a direct mapping of the object in question.
     * 
     * @param typeName the name of the type.
     * @param value the string, int, double, etc value to wrap.
     * @return the wrapped object.
     */
    DataObject wrapDataObject(String typeName, Object value);

    /**
     * Acknowledge the alarm with the given id.
     * 
     * @param alarmId the id of the alarm
     * @return the alarm updated, if anny or else null.
     */
    Alarm acknowledgeAlarm(String alarmId);

    /**
     * Autoacknowledge the alarm with the given id.
     * 
     * @param alarmId the id of the alarm
     * @return the alarm updated, if anny or else null.
     */
    Alarm autoAcknowledgeAlarm(String alarmId);

    /**
     * Acknowledge list of alarms for the given list of object ids.
     * 
     * @param alarms the list of alarms to acknowledge
     * @param associatedObjects the list of topology objects associated with the input alarms
     */
    void acknowledgeAlarms(Collection<DataObject> alarms, Collection<TopologyObject> associatedObjects);

    /**
     * Auto-acknowledge list of alarms for the given list of object ids.
     * 
     * @param alarms the list of alarms to auto-acknowledge
     * @param associatedObjects the list of topology objects associated with the input alarms
     */
    void autoAcknowledgeAlarms(Collection<DataObject> alarms, Collection<TopologyObject> associatedObjects);

    /**
     * Clear the alarms for the input list of objects.
     * 
     * @param alarms the list of alarms to clear
     * @param associatedObjects the list of topology objects associated with the input alarms
     */
    void clearAlarms(Collection<DataObject> alarms, Collection<TopologyObject> associatedObjects);

    /**
     * Invalidate the topology objects given the object and the subordinate objects
     * <p>
     * This flushes the topology objects such that they got updated value can be picked up as they flow in from the
     * data-governor.
     * 
     * @param dataObject the data object
     * @param affectedObjects the collection of topology objects to invalidate.
     */
    void invalidateTopologyObjects(TopologyObject dataObject, Set<TopologyObject> affectedObjects);

    /**
     * Refresh the cached values on the data object.
     * 
     * @param dataObject the data object to refresh the cached values for.
     */
    void refreshCachedValues(TopologyObject dataObject);

    /**
     * Update the agent and its configuration.
     * <p>
     * The contract here is that the agent definition has been revised and the configuration is already in place. Now the
     * implementing end point can update and persist the configuration update.
     * 
     * @param agent the agent that has been updated. This must be new or in-sync with the agent which triggered the
     * restart.
     */
    void updateAgent(Agent agent);

    /**
     * Get the earliest measurement for the given type. If the type has no instances then {@link TopologyType#BEGIN_OF_TIME}
     * is returned.
     * 
     * @param typeName the name of the topology type to get the date for.
     * @param asOf the date to compare.
     * @return the earliest date found, based on the earliest date for the earliest instance matching the criteria (if
     * any).
     */
    Date getEarliestDate(String asOf, String typeName);

    /**
     * Get the direct container of the supplied topology object. This traverses the tree up to find the closes parent
     * matching the type (including hierarchy) and range specified.
     * 
     * @param dataObject the topology
     * @return the data objects found if containing and matching.
     */
    TopologyObject getContainer(TopologyObject dataObject);

    /**
     * Apply the supplied search criteria.
     * 
     * @param criteria the criteria.
     * @param range the additional range constraint
     * @return the master-detail result set
     */
    SearchResult search(SearchCriteria criteria, SpecificTimeRange range);

}
