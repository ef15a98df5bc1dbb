/*
 * Management interface of the topology service. It exposes cache and flush settings, creates,
 * reads, updates, deletes and removes topology types and objects, and converts property values. It
 * extends SerializationSupport and declares getObject by unique id and by version, so an
 * implementation can act as the SerializationSupport that TopologyChangeNotification and
 * TopologyObjectReference look up during deserialization. Types and objects are edited through
 * beginUpdate followed by endUpdate or cancelUpdate.
 */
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
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public interface TopologyServiceMBean extends SerializationSupport, DerivationHandler, DynamicPropertyObserver, NitrogenBroadcastingService, AbstractNitrogenServiceMBean
{
    /** Notification type sent once the topology objects have been loaded. */
    String NOTIFY_TOPOLOGY_LOADED = "topology.objects.loaded";

    String ANON_UNIQUE_ID_PREFIX = "anonymous";
    /**
     * One millisecond before TopologyType.END_OF_TIME, so it sorts strictly before that end. For
     * example, an end of time of 1000 ms gives 999 ms.
     */
    Timestamp EFFECTIVE_DATE_CURRENT = new Timestamp(TopologyType.END_OF_TIME.getTime() - 1L);

    int getEvictionPeriod();

    void setEvictionPeriod(int period);

    int getLastUpdatedFlushPeriod();

    void setLastUpdatedFlushPeriod(int period);

    int getNumTopologyObjectsCached();

    int getNumTopologyObjectVersionsCached();

    int getNumTopologyTypesCached();

    /**
     * Test whether the topology objects have been loaded.
     *
     * @return true if topology has already been loaded.
     */
    boolean isTopologyLoaded();

    int getNumTopologyChanges();



    DynamicPropertyMonitor getDynamicPropertyMonitor();

    void setDynamicPropertyMonitor(DynamicPropertyMonitor monitor);

    void saveTypes(String baseTypeName, String filename)
        throws Exception;

    void resyncTypes();

    Integer getPropertyNameId(String propertyName);

    /**
     * Vetoing listeners are added and removed through this matching pair of methods.
     */
    void registerVetoingListener(VetoingTopologyChangeListener listener);

    void unregisterVetoingListener(VetoingTopologyChangeListener listener);

    TopologyType createType(String typeName);

    TopologyType createType(String typeName, long superTypeID);

    SortedSet<String> getTypeNames();

    /**
     * getType declares TopologyTypeNotFoundException for an unknown name, while peekType declares
     * no checked exception.
     */
    TopologyType getType(String typeName)
        throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;

    TopologyType peekType(String typeName);

    TopologyType beginUpdate(TopologyType type);

    TopologyType endUpdate(TopologyType type);

    void cancelUpdate(TopologyType type);

    Collection<TopologyType> endUpdate(Collection<TopologyType> types);

    Set<TopologyType> getDescendentTypes(TopologyType type);

    DataObject createDataObject(TopologyType type);

    /**
     * Besides regular data objects, the service can create anonymous ones and transient ones
     * backed by a DataObjectAdapter.
     */
    DataObject createAnonymousDataObject(TopologyType topologyType);

    DataObject createTransientDataObject(TopologyType type, DataObjectAdapter adapter);

    TopologyObject createObject(TopologyType type);

    /**
     * There are three lookups: by unique id, by unique id and effective date, and by unique id and
     * version. Only the first and last declare TopologyObjectNotFoundException, and the version
     * form matches the call readExternal makes.
     */
    TopologyObject getObject(String uniqueId)
        throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;

    TopologyObject getObject(String uniqueId, Timestamp effectiveDate);

    TopologyObject getObject(String uniqueId, int version) throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;

    TopologyObject getLastVersion(String objectID);

    Timestamp getObjectEffectiveStartDate(String objectID, int version);

    TopologyObject beginUpdate(TopologyObject obj);

    /**
     * Finishing an object update can fail with OptimisticLockException or
     * DuplicateIdentityException, unlike endUpdate for a type.
     */
    TopologyObject endUpdate(TopologyObject obj)
        throws OptimisticLockException, DuplicateIdentityException;

    void cancelUpdate(TopologyObject obj);

    void deleteObject(TopologyObject obj);

    void deleteObjects(Set<TopologyObject> objects);

    /**
     * Like removeTypes, this takes a force flag and returns a set of topology objects.
     */
    Set<TopologyObject> changeObjectType(Set<TopologyObject> objects, TopologyType newType, boolean force);

    Set<TopologyObject> getObjectsOfType(TopologyType type);

    int getNumberOfInstances(TopologyType type);

    TopologyObject getParent(TopologyObject childObject);

    Set<TopologyObject> getAllParents(TopologyObject obj);

    String convertToString(TopologyType type, Object value);

    String convertToString(TopologyProperty property, Object value);

    /**
     * Unlike the TopologyProvider conversion, converting from a string here also takes an
     * effective date.
     */
    Object convertFromString(TopologyType type, String value, Timestamp effectiveDate);

    Object convertFromString(TopologyProperty property, String value, Timestamp effectiveDate);

    boolean isTopologyObject(TopologyType type);

    TopologyObject getObjectShell(TopologyType type);

    Collection<TopologyObject> findObjectsByExample(TopologyObject exampleObject, Timestamp effectiveDate);

    TopologyObject mergeData(TopologyObject dataObject);

    List<TopologyObject> mergeData(List<TopologyObject> dataObjects);

    void flushObjectCache();

    TopologyProperty addObservationProperty(TopologyType type, String propertyName, String valueTypeName, String label);

    TopologyProperty addObservationProperty(TopologyType type, String propertyName, String valueTypeName, String label, boolean isHidden);

    TopologyProperty addProperty(TopologyType type, String propertyName, String valueTypeName, String label, boolean isHidden, boolean isIdentity, boolean isMany, String defaultValue);

    String getDisplayableName(TopologyObject obj, boolean includeVersion);

    void prepareServiceabilityMetrics();

    TopologyVisitor<Integer> prepareChangeCountVisitor();

    Set<TopologyObject> removeTypes(Set<TopologyType> types, boolean force);

    /**
     * Overloads for objects and for types, each taking an UpdateAction of the matching type and
     * returning that type.
     */
    TopologyObject performAction(TopologyObject obj, UpdateAction<TopologyObject> action);

    TopologyType performAction(TopologyType type, UpdateAction<TopologyType> action);

    int updateInstanceNames(String typeName);

    long[] getInstanceIds(String typeName);
}
