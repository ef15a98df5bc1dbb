package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.monitor.TopologyVisitor;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.nitro.service.sl.interfaces.topology.DuplicateIdentityException;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.activity.TopologyActivityTracker;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Interface to the topology service. Service to maintain an in memory representation of the system being managed.
 */
public interface TopologyServiceMBean extends DerivationHandler, DynamicPropertyObserver, NitrogenBroadcastingService,
    AbstractNitrogenServiceMBean {

    /**
     * The prefix to use for anonymous exemplars
     */
    String ANON_UNIQUE_ID_PREFIX = "anonymous";

    /**
     * The notification type generated to identify the loading of the topology is complete
     */
    String NOTIFY_TOPOLOGY_LOADED = "topology.objects.loaded";

    /**
     * The value to use for the effective date of the current version of topological objects: one millisecond before
     * the end of time.
     */
    Timestamp EFFECTIVE_DATE_CURRENT = new Timestamp(TopologyType.END_OF_TIME.getTime() - 1L);

    /**
     * Get the types files to read topology types (instances as well) from when started.
     * 
     * @return the types files.
     */
    String[] getTypesFiles();

    /**
     * Set the types files to use when starting the service.
     * 
     * @param typesFiles the types files to use.
     */
    void setTypesFiles(String[] typesFiles);

    /**
     * Get the provider.
     * 
     * @return the provider
     */
    TopologyProvider getProvider();

    /**
     * Get the activity tracker service.
     * 
     * @return the activity tracker.
     */
    TopologyActivityTracker getActivityTracker();

    /**
     * Get the period for eviction of temporal changes to dynamic properties.
     * <p>
     * The period represents the retention time for the property changes.
     * 
     * @return the eviction period in milliseconds (unless units otherwise stated).
     */
    long getEvictionPeriod();

    /**
     * Set the period for eviction of temporal changes to dynamic properties.
     * <p>
     * The period represents the retention time for the property changes.
     * 
     * @param evictionPeriod the eviction period in milliseconds (unless units otherwise stated).
     */
    void setEvictionPeriod(long evictionPeriod);

    /**
     * Get the count of cached topology objects.
     * <p>
     * This count is based on the topology objects that have been retrieved and cached for efficient access to shared
     * state. The topology cache grows as clients request topological data that is not already in the cache.
     * <p>
     * The topologic representation will grow over time and its cache of recently accessed topological objects is also
     * likely to grow but not by the same multiple.
     * <p>
     * This count does not include the cache of topology object versions.
     * 
     * @return the cached topology object count.
     * @see #getNumTopologyObjectVersionsCached()
     */
    int getNumTopologyObjectsCached();

    /**
     * Get the count of cached topology object versions.
     * <p>
     * This count is based on the topology objects that have been retrieved and cached for efficient access to shared
     * state. The topology cache grows as clients request topological data that is not already in the cache.
     * <p>
     * The topologic representation will grow over time as an extension of its current state and its cache of recently
     * accessed topological objects is also likely to grow but not by the same multiple.
     * <p>
     * This count does not include the cache of topology objects.
     * 
     * @return the cached topology object version count.
     * @see #getNumTopologyObjectsCached()
     */
    int getNumTopologyObjectVersionsCached();

    /**
     * Get the count of cached topology types.
     * <p>
     * This count is based on the topology types that have been retrieved and cached for efficient access to shared
     * state. The topology cache grows as clients request types data that is not already in the cache.
     * <p>
     * The types objects will almost certainly grow over time but their count is more likely to become static much
     * sooner than changes to the topology objects.
     * 
     * @return the cached topology types count.
     */
    int getNumTopologyTypesCached();

    /**
     * Test whether the topology has been loaded.
     * 
     * @return true if topology has already been loaded.
     */
    boolean isTopologyLoaded();

    /**
     * Get the number of topology changes.
     * <p>
     * The counting of topology changes started with the last update processing and tracks the number of changes since
     * the last checkpoint cycle and the history adjustment performed with it.
     * 
     * @return the number of topology changes.
     * @see #getEvictionPeriod()
     */
    int getNumTopologyChanges();

    /**
     * Get the monitor over the dynamic properties.
     * <p>
     * The dynamic property monitor is responsible for performing restoration of the snapshot to ensure history is as
     * accurate as possible, so it does not have to approximate the appropriate history by looking beyond the start of
     * the monitoring session, and so it ensures that dynamic property value observers receive their initial value. This
     * play-back-in-time approach to property monitoring is especially important for services and other components that
     * perform interval-based processing, aggregations, completing dynamic property values, and so on.
     * 
     * @return the dynamic property monitor.
     * @see #setDynamicPropertyMonitor(DynamicPropertyMonitor)
     */
    DynamicPropertyMonitor getDynamicPropertyMonitor();

    /**
     * Set the monitor over the dynamic properties.
     * <p>
     * The dynamic property monitor is responsible for performing restoration of the snapshot to ensure history is as
     * accurate as possible, so it does not have to approximate the appropriate history by looking beyond the start of
     * the monitoring session, and so it ensures that dynamic property value observers receive their initial value. This
     * play-back-in-time approach to property monitoring is especially important for services and other components that
     * perform interval-based processing, aggregations, completing dynamic property values, and so on.
     * 
     * @param dynamicPropertyMonitor the dynamic property monitor.
     * @see #getDynamicPropertyMonitor()
     */
    void setDynamicPropertyMonitor(DynamicPropertyMonitor dynamicPropertyMonitor);

    /**
     * Get the period of recent changes saved whenever the provider checkpoint occurs. This is a finer period than eviction
     * of historical versions.
     * <p>
     * When loading topological representation from the store this bias will record those objects modified no earlier than
     * now minus this period.
     * <p>
     * This period supports the processing patterns of most services, such as auto-discovery that look for topological
     * changes that occurred for some polling or discovery operation just performed.
     * 
     * @return the topology report recent period in milliseconds (unless units otherwise stated).
     * @see #setTopologyReportRecentPeriod(long)
     */
    long getTopologyReportRecentPeriod();

    /**
     * Set the recency factor for loading from the store.
     * <p>
     * This period supports the processing patterns of most services, such as auto-discovery that look for topological
     * changes that occurred for some polling or discovery operation just performed.
     * 
     * @param topologyReportRecentPeriod the topology report recent period in milliseconds (unless units otherwise
     * stated).
     * @see #getTopologyReportRecentPeriod()
     */
    void setTopologyReportRecentPeriod(long topologyReportRecentPeriod);

    /**
     * Resync the topology types against the persistent store version.
     */
    void resyncTypes();

    /**
     * Get the id of the given property name.
     * <p>
     * Will be a positive number if the property is found, else it will be a negative number (i.e. -1).
     * 
     * @param propertyName the name of the property.
     * @return id of the property, else -1 if the property is not known.
     */
    Integer getPropertyNameId(String propertyName);

    /**
     * Register the given topology change listener.
     * <p>
     * The caller should un-register when they terminate or during component shutdown (@component stop()} to ensure
     * resources are made available for gc as soon as is safe to do so.
     * 
     * @param listener the topology change listener.
     */
    void registerVetoingListener(VetoingTopologyChangeListener listener);

    /**
     * Un-register the given topology change listener.
     * 
     * @param listener the listener.
     */
    void unregisterVetoingListener(VetoingTopologyChangeListener listener);

    /**
     * Register the given topology object event listener.
     * <p>
     * The caller should un-register when they terminate or during component shutdown (@component stop()} to ensure
     * resources are made available for gc as soon as is safe to do so.
     * 
     * @param listener the topology change listener.
     */
    void registerEventListener(TopologyObjectEventListener listener);

    /**
     * Un-register the given topology object event listener.
     * 
     * @param listener the listener.
     */
    void unregisterEventListener(TopologyObjectEventListener listener);

    /**
     * Create and register a topological type.
     * <p>
     * The id of the type will be allocated and immutable.
     * 
     * @param name the name of the topological type.
     * @return the unmodifiable registered type.
     */
    TopologyType createType(String name);

    /**
     * Create and register a topological type.
     * <p>
     * The id of the type will be allocated and immutable.
     * 
     * @param name the name of the topological type.
     * @param revisionId the revision id of the topological type.
     * @return the unmodifiable registered type.
     */
    TopologyType createType(String name, long revisionId);

    /**
     * Get the names of all the topological types currently registered with the topology service.
     * 
     * @return an unmodifiable set of all the registered topological type names.
     */
    SortedSet<String> getTypeNames();

    /**
     * Get the topological type with the given identity.
     * 
     * @param typeName name of the topology type to get.
     * @return the type found.
     * @throws TopologyTypeNotFoundException
     */
    TopologyType getType(String typeName) throws TopologyTypeNotFoundException;

    /**
     * Peek the type with the given identity.
     * <p>
     * This peek at the type but does not guarantee that it exists. Its purpose is for internal use by the injected
     * geode system objects.
     * <p>
     * This method should only be used against types previously created and that are known to exist. Use
     * {@link #getType(String)} for all other uses.
     * 
     * @param typeName name of the topology type to get.
     * @return the type found.
     */
    TopologyType peekType(String typeName);

    /**
     * Begin updating a type.
     * 
     * @param type the topological type to update.
     * @return an updateable exemplar of the topology object.
     */
    TopologyType beginUpdate(TopologyType type);

    /**
     * End updating a type.
     * 
     * @param type the topological type to update.
     * @return an immutable form of the topology object suitable for being used everywhere. Null is returned if the
     * update fails.
     */
    TopologyType endUpdate(TopologyType type);

    /**
     * Cancel updating a type without applying the changes made.
     * 
     * @param type the topological type to update.
     */
    void cancelUpdate(TopologyType type);

    /**
     * End update after potentially merging a collection of cloned types.
     * 
     * @param types the collection of types to merge.
     * @return the immutable set of types.
     */
    Collection<TopologyType> endUpdate(Collection<TopologyType> types);

    /**
     * Get the set of all registered topology types that have the given type as an ancestor type. This includes the given
     * type itself.
     * 
     * @param type the topological type to get the descendant set for.
     * @return the unmodifiable set of descendant topological types including the type.
     */
    Set<TopologyType> getDescendentTypes(TopologyType type);

    /**
     * Create a data object. The data object type is associated with the given instance of the provided type.
     * 
     * @param type the topology type.
     * @return the data object.
     */
    DataObject createDataObject(TopologyType type);

    /**
     * Create an anonymous data object. The data object type is associated with the given instance of the provided type.
     * The unique id is assigned automatically.
     * 
     * @param type the topology type.
     * @return the data object.
     */
    DataObject createAnonymousDataObject(TopologyType type);

    /**
     * Builds a transient data object for the specified type.
     * <p>
     * The data object is not linked to the service type model.
     * 
     * @param type the transient type to use.
     * @param delegate the data object adapter to delegate to or exploit.
     * @return a data object suitable for use with the supplied type but not linked to the type model.
     */
    DataObject createTransientDataObject(TopologyType type, DataObjectAdapter delegate);

    /**
     * Create an object based on the given type and register it.
     * 
     * @param type the type of topological object to create.
     * @return the created object.
     */
    TopologyObject createObject(TopologyType type);

    /**
     * Get the object for the given unique id.
     * <p>
     * If the object is not already cached then resolving it may be costly.
     * 
     * @param uniqueId the unique id of the object.
     * @return the resolved topology object or null.
     */
    TopologyObject getObject(String uniqueId) throws TopologyObjectNotFoundException;

    /**
     * Get the latest version for the given version frozen at the given date.
     * <p>
     * If the version does not have a strictly applicable effective date (by decree) then it will use
     * {@link #EFFECTIVE_DATE_CURRENT} by default. This implies that it will be returned. If the effective date does not
     * apply then the latest version will be used then.
     * 
     * @param uniqueId the unique id of the object.
     * @param asOf the date to freeze the version at.
     * @return the resolved topology object.
     */
    TopologyObject getObject(String uniqueId, Timestamp asOf);

    /**
     * Get the object based on history specified using the given date range and uid.
     * <p>
     * Use to get the "historical view" based on the given parameters or otherwise "null" to ensure the current object
     * instance is not cached.
     * 
     * @param uniqueId the unique id of the object.
     * @param dateRange the historical view based on the date range requested. When a date range is not specified the
     * current object is returned.
     * @return the object related, if any.
     */
    TopologyObject getObject(String uniqueId, SpecificTimeRange dateRange) throws TopologyObjectNotFoundException;

    /**
     * Get the object based on the given unique id and version specified.
     * <p>
     * Use to get the "historical view" based on the given parameters.
     * 
     * @param uniqueId the unique id of the object.
     * @param version the version of the object.
     * @return the object related, if any.
     */
    TopologyObject getObject(String uniqueId, int version) throws TopologyObjectNotFoundException;

    /**
     * Get the entire history of an object
     * <p>
     * If the history does not exist then an empty history will be returned.
     * 
     * @param uniqueId the unique id of the object.
     * @return the entire history of an object, as a list of objects ordered by ascending effective-date.
     */
    TopologyVersionHistory getObjectHistory(String uniqueId);

    /**
     * Get the latest version of an object.
     * 
     * @param uniqueId the unique id of the object.
     * @return the latest version of an object.
     */
    TopologyObject getLastVersion(String uniqueId);

    /**
     * Test whether the given topology object is from one of the topology groups.
     * 
     * @param dataObject the topology object can be a data object or a topology object
     * @return true if the topology object is a topology group.
     */
    boolean isTopologyGroup(TopologyObject dataObject);

    /**
     * Get the effective start time of the given object version. This is within/from the perspective of the version the
     * related effective start time.
     * 
     * @param uniqueId the unique id of the object.
     * @param version the version of the object.
     * @return the effective start time.
     */
    Timestamp getObjectEffectiveStartDate(String uniqueId, int version);

    /**
     * Get the effective start time of the earliest distinct value. This ignores any leading duplicates and looks for the
     * earliest distinct value. It provides an anchor date for properties and their snapshot value in time before they
     * have started to change.
     * 
     * @param uniqueId the unique id of the object.
     * @return the effective start time.
     */
    Timestamp getObjectEarliestEffectiveDate(String uniqueId);

    /**
     * Get the number of changes to the given object.
     * 
     * @param uniqueId the unique id of the object.
     * @param version the version of the object.
     * @return the number changes associated with the requested version
     */
    int getNumberOfChanges(String uniqueId, int version);

    /**
     * Begin updating an object.
     * 
     * @param dataObject the topological object to update.
     * @return an updateable exemplar of the topology object.
     */
    TopologyObject beginUpdate(TopologyObject dataObject);

    /**
     * End updating an object.
     * <p>
     * Applying the object to the current version and introduce a new version if necessary.
     * <p>
     * This method will also perform applying state changes on the object. Those changes that are otherwise not held
     * locally, such as dynamic properties will need to be set using the available registered entity observers.
     * <p>
     * When observers reject the state change then an appropriate exception is thrown. Such exception does not roll back
     * state changes or in any way prevent state changes to devices on the network.
     * 
     * @param dataObject the topological object to update.
     * @return an immutable form of the topology object suitable for being used everywhere. Null is returned if the
     * update fails.
     * @throws DuplicateIdentityException
     * @throws OptimisticLockException
     */
    TopologyObject endUpdate(TopologyObject dataObject) throws DuplicateIdentityException, OptimisticLockException;

    /**
     * cancel updating an object.
     * 
     * @param dataObject the topological object to stop updating.
     */
    void cancelUpdate(TopologyObject dataObject);

    /**
     * Delete the given object. This implies marking the object deleted and removing its associations to its holding
     * graph.
     * 
     * @param dataObject the topology data object to delete.
     */
    void deleteObject(TopologyObject dataObject);

    /**
     * Delete the given collection of data objects. This implies marking the object deleted and removing its associations
     * to its holding graph.
     * 
     * @param objects the set of data objects to delete.
     */
    void deleteObjects(Set<TopologyObject> objects);

    /**
     * Change the type of a set of objects to a new one.
     * 
     * @param dataObjects the set of objects to change.
     * @param newType the new type to set the objects to.
     * @param forceCycle if true will force the specified objects.
     * @return the cycle types created as a result of the type change.
     */
    Set<TopologyObject> changeObjectType(Set<TopologyObject> dataObjects, TopologyType newType, boolean forceCycle);

    /**
     * Get all the objects registered for the given type.
     * 
     * @param type the topology type to get instances of.
     * @return the set of registered objects of the type.
     */
    Set<TopologyObject> getObjectsOfType(TopologyType type);

    /**
     * Get the set of all the instances of the given type that were alive for the specified date range.
     * 
     * @param type the topology type to get instances of.
     * @param dateRange the date range the instances were active in.
     * @return the set of all the instances alive.
     */
    Set<TopologyObject> getObjectsOfType(TopologyType type, SpecificTimeRange dateRange);

    /**
     * Get the number of instances registered for the given topology type.
     * 
     * @param type the topology type for which the number of instances is required.
     * @return the number of instances.
     */
    int getNumberOfInstances(TopologyType type);

    /**
     * Get the parent of the topology object.
     * 
     * @param dataObject the object to get the parent for.
     * @return the parent if any.
     */
    TopologyObject getParent(TopologyObject dataObject);

    /**
     * Get all the parents of the given topology object in ascening order, closest parent is first.
     * 
     * @param dataObject the data object to get the parents for.
     * @return the set of parents if any, null if no parents found.
     */
    Set<TopologyObject> getAllParents(TopologyObject dataObject);

    /**
     * Convert the given value for the specified type.
     * 
     * @param type the type to convert to.
     * @param val the value to convert from.
     * @return the converted value.
     */
    String convertToString(TopologyType type, Object val);

    /**
     * Convert the given value into a string for the specified property identified by name.
     * 
     * @param property the property to convert the value for.
     * @param val the value to convert.
     * @return the converted value.
     */
    String convertToString(TopologyProperty property, Object val);

    /**
     * Convert from the string to a value if the property of attribute.
     * 
     * @param type the type to convert to.
     * @param name the name of the property or attribute.
     * @param date date to use in conversion
     * @return the converted value.
     */
    Object convertFromString(TopologyType type, String name, Timestamp date);

    /**
     * Convert from the string to a value if the property of attribute.
     * 
     * @param property the property to extract the conversion attributes.
     * @param val the value to convert from.
     * @param date date to use in conversion
     * @return the converted value.
     */
    Object convertFromString(TopologyProperty property, String val, Timestamp date);

    /**
     * Determines if the type is or ultimately derived from TopologyObject. This info is cached in the
     * callingTopologyType and used in best effort to avoid duplicated lookups.
     * 
     * @param callingTopologyType that maybe a topology type or not
     * @return true if the type is or ultimately derived from TopologyObject else false
     */
    boolean isTopologyObject(TopologyType callingTopologyType);

    /**
     * Get an object for the given type.
     * <p>
     * If the object is registered for the type then return it, else create a transient object.
     * 
     * @param type the type of topology object to get.
     * @return the registered object of the type, failing that a transient object.
     */
    TopologyObject getObjectShell(TopologyType type);

    /**
     * Get an object for the given topology object.
     * <p>
     * If the object is registered then return it, else create a transient shell-object, unsuitable for persisting as a
     * shell but usable nonetheless.
     * 
     * @param dataObject the topology object to get with this object.
     * @return the registered object of the type, failing that a transient object.
     */
    TopologyObject getObjectShell(TopologyObject dataObject);

    /**
     * Find all the instances of the type of the given exemplar, using the values form the exemplar's leaf attributes
     * properties as the example values. This operation may result in a full scan of the registered topology objects of
     * the given type.
     * 
     * @param exemplar the exemplar.
     * @param date date to use in searching
     * @return the set of objects fulfilling the query based on the given exemplar.
     */
    Collection<TopologyObject> findObjectsByExample(TopologyObject exemplar, Timestamp date);

    /**
     * When using a dynamic property ensure the cached values are up to date. Additionally ensure propagated data is
     * similarly up to date.
     * 
     * @param dataObject the data object to refresh.
     * @return the refreshed data object.
     */
    TopologyObject mergeData(TopologyObject dataObject);

    /**
     * When using a dynamic property ensure the cached values are up to date. Additionally ensure propagated data is
     * similarly up to date.
     * 
     * @param objects the data objects to refresh as an immutable list.
     * @return the refreshed data objects as an immutable list.
     */
    List<TopologyObject> mergeData(List<TopologyObject> objects);

    /**
     * Flush the in-memory copy of the topology object to force a reload from the database
     * 
     * @see #getObject(String)
     */
    void flushObjectCache();

    /**
     * Add a dynamic property to the given type. A dynamic property is volatile
     * 
     * @param type the type to add the property to
     * @param name the name of the property
     * @param displayName the display name of the property, defaults to name is blank.
     * @param description the description for the property.
     * @return the newly added property, if it was, else the property already found if not. Any mishaps will result in
     * some kind of exception.
     */
    TopologyProperty addObservationProperty(TopologyType type, String name, String displayName, String description);

    /**
     * Add a dynamic property to the given type. A dynamic property is volatile
     * 
     * @param type the type to add the property to
     * @param name the name of the property
     * @param displayName the display name of the property, defaults to name is blank.
     * @param description the description for the property.
     * @param derived if the dynamic property is derived as a result of a local expression that is not a simple
     * reference to a child property.
     * @return the newly added property, if it was, else the property already found if not. Any mishaps will result in
     * some kind of exception.
     */
    TopologyProperty addObservationProperty(TopologyType type, String name, String displayName, String description,
        boolean derived);

    /**
     * Add a dynamic property to the given type. A dynamic property is volatile.
     * 
     * @param type the type to add the property to
     * @param name the name of the property
     * @param displayName the display name of the property, defaults to name is blank.
     * @param description the description for the property.
     * @param derived if the dynamic property is derived as a result of a local expression that is not a simple
     * reference to a child property.
     * @param clone if the value of the property is to be cloned on retrieval.
     * @param isAttribute flag to indicate if the property is an attribute.
     * @param expression the expression to use to define the derivation.
     * @return the newly added property, if it was, else the property already found if not. Any mishaps will result in
     * some kind of exception.
     */
    TopologyProperty addProperty(TopologyType type, String name, String displayName, String description,
        boolean derived, boolean clone, boolean isAttribute, String expression);

    /**
     * Get the displayable name for the given topologyObject.
     * <p>
     * The name is not cached so that changing it will immediately be correctly reported.
     * 
     * @param dataObject the topology object
     * @param brief flag to indicate a brief form of display
     * @return the displayable name.
     */
    String getDisplayableName(TopologyObject dataObject, boolean brief);

    /**
     * Prepare the service, system or component for delivery of metrics through its event bus.
     */
    void prepareServiceabilityMetrics();

    /**
     * Prepare change count visitor.
     * 
     * @return the prepared change count visitor.
     */
    TopologyVisitor<Integer> prepareChangeCountVisitor();

    /**
     * Remove the given collection of registered types.
     * 
     * @param types the type to remove.
     * @param force if true will remove the type even though it has instances.
     * @return the cycle types created as a result of the type removal.
     */
    Set<TopologyObject> removeTypes(Set<TopologyType> types, boolean force);

    /**
     * Perform an update action on an object. The action performed is supplied.
     * <p>
     * This mechanism performs an update in the style of the GoF Visitor to perform pre/post updating without having to
     * make the code convoluted, actually it makes the code clearer to understand.
     * <p>
     * The reference to the resulting object is preserved.
     * 
     * @param dataObject the object to update.
     * @param action the action to perform.
     * @return the original object reference
     */
    TopologyObject performAction(TopologyObject dataObject, UpdateAction<TopologyObject> action);

    /**
     * Perform an update action on a type. The action performed is supplied.
     * <p>
     * This mechanism performs an update in the style of the GoF Visitor to perform pre/post updating without having to
     * make the code convoluted, actually it makes the code clearer to understand.
     * <p>
     * This method is still worthwhile using for single types when the same operation block must be performed on objects
     * and types alike.
     * <p>
     * The reference to the resulting type is preserved.
     * 
     * @param type the type to update.
     * @param action the action to perform.
     * @return the original object reference
     */
    TopologyType performAction(TopologyType type, UpdateAction<TopologyType> action);

    /**
     * Get the controller for the supplied topology object. This uses the "controller" property is that is present or
     * else it uses the "controlBy" property or returns null if neither is present.
     * 
     * @param controlledObject the object for which to get the controller (if any)
     * @return the controller.
     */
    TopologyObject getController(TopologyObject controlledObject);

    /**
     * Get the default controller for the supplied topology object. This uses the "controlBy" property is that is present
     * else it returns null.
     * 
     * @param controlledObject the object for which to get the controller (if any)
     * @return the controller.
     */
    TopologyObject getDefaultController(TopologyObject controlledObject);

    /**
     * Get a list of topology objects controlled by a topology objects. This uses the "controlledObjects" property. If
     * none present then returns an empty list (not null).
     * 
     * @param controller the controlling object.
     * @return the list of controlled objects.
     */
    List<TopologyObject> getObjectsControlled(TopologyObject controller);

    /**
     * Get a list of topology objects using a topology objects as their default controller. This uses the
     * "controlledObjectsDefault" property. If none present then returns an empty list (not null).
     * 
     * @param controller the controlling object.
     * @return the list of controlled objects.
     */
    List<TopologyObject> getObjectsControlledByDefault(TopologyObject controller);

    /**
     * Get a list of topology objects using the supplied object as their default controller and having control lost. This
     * uses the "unacknowledgedControlObjects" property. If none present then returns an empty List (not null).
     * 
     * @param controller the controlling object.
     * @return the list of controlled objects that had control lost.
     */
    List<TopologyObject> getControlLostObjects(TopologyObject controller);

    /**
     * Update the instances for the specified type using the current naming conventions.
     * 
     * @param typeName the type of the instances to update.
     * @return the number of instances updated.
     */
    int updateInstanceNames(String typeName);

    /**
     * Rename all known topology objects.
     */
    void renameAllTopologyObjects();

    /**
     * Get an array of int ids for the given type for the objects.
     * 
     * @param typeName the type.
     * @return the array of ids, sorted in ascending order.
     */
    int[] getInstanceIds(String typeName);

    /**
     * Find active objects in a date range.
     * 
     * @param candidates the collection of candidate objects.
     * @param asOf the as-of time
     * @param stable the interval from the as-of time during which no update should have occurred for an object to be
     * included in the result.
     * @return the collection of objects active in the given date range.
     */
    Collection<TopologyObject> findActiveObjects(Collection<TopologyObject> candidates, long asOf, long stable);

    /**
     * Find the most active object.
     * 
     * @param type the name of the type to filter on. If not supplied, all objects are observed.
     * @param period the period, that is (current-period)>=current
     * @return the unique id of the most frequently changed object of the type.
     */
    String findFrequentChanges(String type, long period);

    /**
     * Expand the list of objects to traverse to include any related objects. Eager loads the data to optimize for the
     * imminent traversal.
     * 
     * @param objects the objects being traversed
     * @param typeNames the names of the types to traversed by association if any
     * @param dateRange the date range
     */
    void prepareForTraversal(Set<TopologyObject> objects, List<String> typeNames, SpecificTimeRange dateRange);

    /**
     * Test whether history is disabled for the given type.
     * <p>
     * Looks upward for the enabling in upward-inheriting types.
     * 
     * @param type the type to test.
     * @return true if history is disabled
     */
    boolean isHistoryDisabled(TopologyType type);

    /**
     * Find the uid of an object by looking up the given name key.
     * 
     * @param nameKey the name key of the object.
     * @return the unique identity of the object or null if it cannot be found.
     */
    String findObjectId(TopologyObjectName nameKey);

    /**
     * Evict all historical topology records in a single eviction transaction.
     */
    void evictAllHistoryRecords();

    /**
     * Derive the fully qualified domain name for the given topological object, according to the following rules:
     * <ol>
     * <li>multiple domain path constructs are traversed;</li>
     * <li>each path is formed as "{@link TopologyObject#getName() name}:{@link TopologyObject#getType()
     * type}[.&lt;ancestor segment&gt;]"; and</li>
     * <li>the {@code <ancestor segment>} is recursively resolved as for the initial segment.</li>
     * </ol>
     * If the second step results in an {@link IllegalArgumentException} because no simple (i.e. non parent, non domain
     * traversing) string value could be resolved, then that attempt for that entire path is abandoned and another is
     * tried.
     * 
     * @param dataObject the topological object.
     * @return the fully qualified domain name.
     */
    String getFullyQualifiedDomainName(TopologyObject dataObject);

    /**
     * Discover the objects dependent on a given set of input data objects.
     * 
     * @param input the input data.
     * @return the proper set of objects dependent on a given set of input data objects.
     */
    Set<TopologyObject> findDependentObjects(Set<TopologyObject> input);

}
