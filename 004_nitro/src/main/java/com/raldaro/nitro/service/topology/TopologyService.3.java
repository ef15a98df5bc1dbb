package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.nitro.service.sl.interfaces.topology.DuplicateIdentityException;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;
import com.raldaro.wcf.data.wcfdo.Property;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.jboss.aop.Advised;
import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCacheMBean;
import org.jboss.cache.lock.TimeoutException;

public class TopologyService extends AbstractNitrogenService implements TopologyServiceMBean, CoreSchemaConstants,
        NitrogenBroadcastingService, Advised {

    private static final LogCategory CAT;

    /** The root node of the cached topology objects. */
    private static final Fqn OBJECT_ROOT;

    /** The persistence layer used to load and save objects. */
    private TopologyPersistence mPersistence;


    /**
     * The component responsible for managing dynamically loaded properties.
     */
    private DynamicPropertyMonitor mPropertyMonitor;

    /** The JBoss TreeCache instance. */
    protected TreeCacheMBean mCache;

    private ConcurrentMap<String,TopologyObject> mCurrentCache;

    /**
     * A map of object name to unique id.  Used for name
     * lookups.
     */
    protected ConcurrentMap<TopologyObjectName, String> mObjectNames;

    /**
     * A map containing an entry for each topology type; this sub-map contains each currently cached object
     * indexed by unique Id.
     */
    protected ConcurrentMap<String,TypeInstances> mObjectsByType;

    /**
     * A map of unique id to that object's parent(s), if any.  This map only tracks relationships
     * for Topology Objects that are also Containing Objects -- it does not include other relationships.
     */
    protected ConcurrentMap<String,Object> mContainingObjects;

    private TopologyProvider mProvider;

    /**
     * The last updated timestamps of loaded objects, keyed by object ID.
     */
    protected Map<Long,Timestamp> mLastUpdatedTimes;

    private final ConcurrentLinkedQueue<ObjectCacheChange> mCacheChanges = new ConcurrentLinkedQueue<ObjectCacheChange>();
    private AtomicBoolean mSuspendCacheChangeProcessing = new AtomicBoolean(false);


    /**
     * Creates a Data Object with an anonymous unique ID, or a new Topology
     * Object if the type is a Topology Object type.
     * @param type the type of the object to create
     * @return the newly created object
     */
    public DataObject createAnonymousDataObject(TopologyType type) {
        if (isTopologyObject(type)) {
            return createObject(type);
        }
        DataObject obj = mProvider.createDataObject(type);
        // A Data Object that is not a Topology Object gets a random id under the "/anonymous/"
        // prefix, so it cannot clash with the plain UUID ids given to topology objects.
        obj.setUniqueId("/anonymous/" + UUID.randomUUID().toString()); //$NON-NLS-1$
        return obj;
    }

    public DataObject createTransientDataObject(TopologyType type,
        DataObjectAdapter adapter) {
    	return mProvider.createTransientDataObject(type, adapter);
    }


    /**
     * Creates a new TopologyObject.  Assigns a unique Id and sets the current object version to 1.  This
     * method is not synchronized.
     *
     * @param type the type of object to create.
     * @return the new object.
     * @throws NullPointerException if type is null
     * @throws IllegalArgumentException when the passed type is
     *   abstract.
     */
    public TopologyObject createObject(TopologyType type) {
        assert isTopologyObject(type) : "Not a TopologyObject type"; //$NON-NLS-1$

        // An abstract type is rejected only when it carries the "Abstract" annotation with a value
        // other than Boolean.FALSE. A null annotation value therefore also counts as abstract.
        if (!type.getAnnotations().isEmpty()) {
            TopologyType annotAbstract = getType("Abstract"); //$NON-NLS-1$
            if (type.getAnnotations().contains(annotAbstract)
                    && !Boolean.FALSE.equals(type.getAnnotationValue(annotAbstract))) {
                CAT.log("abstractType", new Object[]{type.getName()}); //$NON-NLS-1$
                throw new IllegalArgumentException("Type " + type //$NON-NLS-1$
                        + " is abstract"); //$NON-NLS-1$
            }
        }

        TopologyType typeProxy = getTypeProxy(type);
        TopologyObject obj = mProvider.createObject(typeProxy);
        // New objects always start at version 1 with an end date of END_OF_TIME. beginUpdate then
        // increments the version from this value.
        obj.set("topologyObjectVersionId", Long.valueOf(getNextInternalId())); //$NON-NLS-1$
        obj.setUniqueId(UUID.randomUUID().toString());
        obj.set("topologyObjectVersion", Integer.valueOf(1)); //$NON-NLS-1$
        obj.set("effectiveStartDate", new Timestamp(System.currentTimeMillis())); //$NON-NLS-1$
        obj.set("effectiveEndDate", TopologyType.END_OF_TIME); //$NON-NLS-1$
        return obj;
    }

// - LOAD/CACHE TOPOL OBJECTS ------------------------------------------------------------------------------------------
    /**
     * Returns the topology object with the specified unique ID at the current
     * effective date.  This method is not synchronized.  The internal logic
     * being called is thread safe.
     *
     * @param uniqueID the unique ID of the object to return.
     * @return the object with the specified unique ID.  This method will never
     *   return null.
     * @throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException if an object with the
     *   specified unique ID does not exist in the system.
     */
    public TopologyObject getObject(String uniqueID)
        throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException {
        TopologyObject obj = getCurrentObject(uniqueID);
        if (obj != null) {
            return obj;
        }

        // object is not in the current object map... either it does not exist
        // at the current date OR it has not been loaded
        return getObjectInternal(uniqueID);
    }

    private TopologyObject getObjectInternal(String uniqueID) {
        try {
            Fqn nodeKey = new Fqn(OBJECT_ROOT, uniqueID);
            // Looks in the "CurrentVersion" entry of the tree cache first. If that is empty, it
            // resolves the object through the version history at the current effective date.
            TopologyObject obj = (TopologyObject) mCache.get(nodeKey,
                "CurrentVersion"); //$NON-NLS-1$

            if (obj == null) {
                obj = getObject(uniqueID, null);
                if (obj == null) {
                    throw new TopologyObjectNotFoundException("Topology Object Not Found: " //$NON-NLS-1$
                        + uniqueID, uniqueID);
                }
            }

            return obj;
        } catch (TimeoutException te) {
            handleCacheException(te);
            throw new LockTimeoutException("Error obtaining cache lock for object " //$NON-NLS-1$
                + uniqueID, te);
        } catch (CacheException ce) {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }

    private TopologyObject getCurrentObject(String uniqueID) {
        return mCurrentCache.get(uniqueID);
    }

    private void updateCurrentObject(TopologyObject obj, String changeType) {
        applyChangeToMap(mCurrentCache, obj, changeType);

        // update map of objects by type
        String typeName = obj.getType().getName();
        TypeInstances typeInstances = mObjectsByType.get(typeName);
        if (typeInstances == null) {
            typeInstances = new TypeInstances();
            // If two threads create the TypeInstances at once, only the one stored by putIfAbsent
            // is used, so every thread updates the same instance map.
            TypeInstances origInstances = mObjectsByType.putIfAbsent(typeName,
                    typeInstances);
            if (origInstances != null) typeInstances = origInstances;
        }
        applyChangeToMap(typeInstances.getInstances(), obj, changeType);

    }

    private static class TypeInstances {
        private volatile boolean mIsLoaded;
        private final ConcurrentMap<String,TopologyObject> mInstances = new ConcurrentHashMap<String,TopologyObject>(4);
        public boolean isLoaded() {
            return mIsLoaded;
        }
        public void setLoaded(boolean isLoaded) {
            mIsLoaded = isLoaded;
        }
        public ConcurrentMap<String,TopologyObject> getInstances() {
            return mInstances;
        }
    }

    private void applyChangeToMap(ConcurrentMap<String,TopologyObject> map, TopologyObject obj, String changeType) {
        // Lock-free retry loop: each pass reads the current entry and tries a conditional put,
        // replace or remove, and repeats only when another thread changed the entry in between. A
        // version already in the map that is higher than the incoming one always wins, so a late,
        // older update never overwrites a newer object.
        boolean isUpdated = false;
        do {
            TopologyObject oldVer = map.get(obj.getUniqueId());
            if (oldVer != null && oldVer.getVersion() > obj.getVersion()) {
                // newer version of the object is already in the set
                isUpdated = true;
            } else if (!"topology.delete".equals(changeType)) { //$NON-NLS-1$
                if (oldVer == null) {
                    // putIfAbsent returns null only when this thread inserted the entry. Any other
                    // result means a concurrent insert happened, so the loop re-reads and compares
                    // versions again.
                    isUpdated = map.putIfAbsent(obj.getUniqueId(), obj) == null;
                } else {
                    isUpdated = map.replace(obj.getUniqueId(), oldVer, obj);
                }
            } else {
                // update the cache (don't inform listeners because this is an internal change; we already know
                // that the object has been deleted)
                isUpdated = oldVer == null || map.remove(obj.getUniqueId(), oldVer);
            }
        } while (!isUpdated);
    }


    /**
     * Updates the cached parent-child containment relationships of an object
     * that has been added, changed or deleted.
     * @param obj the object that was added, changed or deleted
     * @param oldVer the previous version of the object, if any
     * @param changeType the type of change
     * @param changes the property changes
     */
    private void cacheParentRelationships(TopologyObject obj, TopologyObject oldVer, String changeType,
                                Map<TopologyProperty, PropertyValueChange> changes) {
        // find the set of objects that need to be updated
        Set<String> childrenAdded = null;
        Set<String> childrenRemoved = null;

        if ("topology.add".equals(changeType)) { //$NON-NLS-1$
            childrenAdded = getContainedObjects(obj);
            updateDynamicPropertySubscriptions(obj, changeType);
        } else if ("topology.change".equals(changeType)) { //$NON-NLS-1$
            Set<String> newChildren = getContainedObjects(obj);
            // A change with no previous version is compared against an empty set. A null from
            // getContainedObjects means there are no children, and the null checks below handle
            // that case.
            Set<String> oldChildren = oldVer != null ? getContainedObjects(oldVer) : Collections.EMPTY_SET;

            if (newChildren != null) {
                childrenAdded = new HashSet<String>(newChildren);
                if (oldChildren != null) childrenAdded.removeAll(oldChildren);
            }
            if (oldChildren != null) {
                childrenRemoved = new HashSet<String>(oldChildren);
                if (newChildren != null) childrenRemoved.removeAll(newChildren);
            }
        } else {
            // Any change type other than add or change is handled as a delete: all of the object's
            // children lose this parent.
            childrenRemoved = getContainedObjects(obj);
            updateDynamicPropertySubscriptions(obj, changeType);
        }

        // update the map
        updateParentChildRelationships(obj, childrenAdded, childrenRemoved);
    }



    /**
     * Adds and/or removes parent-child relationships for an object.
     * @param obj the parent object that is to be added or removed from the map.
     * @param childrenAdded the children objects that need to be added to map.  This
     *   object will be null when removing an object from the cache.
     * @param childrenRemoved the children objects that need to be removed from this map.  This
     *   object will be null when adding a new object to the cache.
     */
    private void updateParentChildRelationships(TopologyObject obj, Set<String> childrenAdded,
                                Set<String> childrenRemoved) {
        if (childrenAdded != null) {
            for(String child : childrenAdded) {
                updateParentChildRelationship(obj, child, true);
            }
        }

        if (childrenRemoved != null) {
            for (String child : childrenRemoved) {
                updateParentChildRelationship(obj, child, false);
            }
        }
    }

    /**
     * Adds or removes a parent-child relationship from the mContainingObjects Map.
     * @param parent the parent object
     * @param childUniqueId the unique id of the child object
     * @param addRelationship true to add the relationship, false to remove it
     */
    private void updateParentChildRelationship(TopologyObject parent, String childUniqueId, boolean addRelationship) {
        // A null child id is skipped because it cannot be a map key.
        if (childUniqueId == null) return;

        boolean updated = false;
        do {
            // The value is either a single parent id String or a Set of ids. A child with one
            // parent is stored as a bare String, and it is promoted to a Set only when a second
            // distinct parent is added. Every branch uses a conditional put, replace or remove, so
            // a concurrent change forces a retry.
            Object parents = mContainingObjects.get(childUniqueId);
            // build updated set of parent object ids
            if (addRelationship) {
                if (parents == null) {
                    updated = mContainingObjects.putIfAbsent(childUniqueId, parent.getUniqueId()) == null;
                } else if (parents instanceof String) {
                    if (!parent.getUniqueId().equals(parents)) {
                        Set<String> newParents = new HashSet<String>(4);
                        newParents.add((String)parents);
                        newParents.add(parent.getUniqueId());
                        updated = mContainingObjects.replace(childUniqueId, parents, newParents);
                    } else {
                        // already exists; nothing to do
                        updated = true;
                    }
                } else {
                    if (!((Set)parents).contains(parent.getUniqueId())) {
                        // The Set in the map is never changed in place. A copy is built and
                        // swapped in with replace, so readers never see a half-updated Set.
                        Set<String> newParents = new HashSet<String>((Set)parents);
                        newParents.add(parent.getUniqueId());
                        updated = mContainingObjects.replace(childUniqueId, parents, newParents);
                    } else {
                        // already exists; nothing to do
                        updated = true;
                    }
                }
            } else {
                if (parents == null) {
                    // doesn't exist; nothing to do
                    updated = true;
                } else if (parents instanceof String) {
                    if (parent.getUniqueId().equals(parents)) {
                        updated = mContainingObjects.remove(childUniqueId, parents);
                    } else {
                        // not present in map, consider this update complete
                        updated = true;
                    }
                } else {
                    Set<String> origParents = (Set)parents;
                    if (origParents.contains(parent.getUniqueId())) {
                        Set<String> newParents = new HashSet<String>(origParents);
                        newParents.remove(parent.getUniqueId());
                        // This branch is reached only when the old Set held the parent, so
                        // newParents has at least one element. When only one parent is left, it
                        // goes back to the single-String form, which keeps the String-or-Set rule
                        // for the next update.
                        if (newParents.size() > 1) {
                            updated = mContainingObjects.replace(childUniqueId, parents, newParents);
                        } else {
                            updated = mContainingObjects.replace(childUniqueId, parents, newParents.iterator().next());
                        }
                    } else {
                        // not present in map, consider this update complete
                        updated = true;
                    }
                }
            }
        } while (!updated);

    }

    private Set<String> getContainedObjects(TopologyObject obj) {
        Set<String> childObjects = null;
        for (Property property : obj.getType().getProperties()) {
            TopologyProperty prop = (TopologyProperty)property;
            if (prop.isContainment() && isTopologyObject(prop.getTopologyType())) {
                Set<String> uniqueIds = mProvider.getUniqueIds(obj, prop);
                // Returns null rather than an empty set when no containment property has children.
                // Callers check for null.
                if (!uniqueIds.isEmpty()) {
                    if (childObjects == null) childObjects = new HashSet<String>(4);
                    childObjects.addAll(uniqueIds);
                }
            }
        }

        return childObjects;
    }

    private void updateDynamicPropertySubscriptions(TopologyObject obj, String changeType) {
        Set<TopologyProperty> props = null;
        for (Property property : obj.getType().getProperties()) {
            TopologyProperty prop = (TopologyProperty)property;
            // Only derived containment properties are watched, because their values can change
            // without a new object version.
            if (prop.isContainment() && isTopologyObject(prop.getTopologyType()) && (prop.isDerived())) {
                if (props == null) props = new HashSet<TopologyProperty>(4);
                props.add(prop);
            }
        }
        if (props != null) {
            if ("topology.add".equals(changeType)) { //$NON-NLS-1$
                for (TopologyProperty prop : props) {
                    // This service is registered as the observer, so update() is called when the
                    // property's value changes.
                    mPropertyMonitor.addObserver(obj, prop, this);
                }
            } else if ("topology.delete".equals(changeType)) { //$NON-NLS-1$
                for (TopologyProperty prop : props) {
                    mPropertyMonitor.removeObserver(obj, prop, this);
                }
            }
        }
    }

    /**
     * Update parent-child relationships for the specified object.  This method is invoked when
     * a dynamic property of an object changes and the cache map needs to be updated
     * accordingly.
     * @param obj the object whose related objects are to be updated
     * @param prop the dynamic property that changed
     * @param oldVal the old value
     * @param newVal the new value
     */
    public void update(TopologyObject obj, TopologyProperty prop, Object oldVal, Object newVal) {
        if (prop.isContainment()) {
            Set<String> oldChildren = getUniqueIds(oldVal);
            Set<String> newChildren = getUniqueIds(newVal);

            // Children only in the new value gain this parent, and children only in the old value
            // lose it. Children in both are left alone.
            Set<String> childrenAdded = getExclusiveElements(newChildren, oldChildren);
            Set<String> childrenRemoved = getExclusiveElements(oldChildren, newChildren);

            updateParentChildRelationships(obj, childrenAdded, childrenRemoved);
        }

    }

    private Set<String> getUniqueIds(Object obj) {
        Set<String> uniqueIds = new HashSet<String>(4);
        if (obj instanceof TopologyObject) {
            uniqueIds.add(((TopologyObject) obj).getUniqueId());
        } else if (obj instanceof List) {
            for (Object val : (List)obj) {
                if (val instanceof TopologyObject){
                    uniqueIds.add(((TopologyObject)val).getUniqueId());
                }
            }
        }

        return uniqueIds;
    }


    private <T> Set<T> getExclusiveElements(Set<T> source, Set<T> otherSet) {
        Set<T> exclusiveElements = new HashSet<T>(source.size());

        for (T element : source) {
            if (!otherSet.contains(element)) exclusiveElements.add(element);
        }

        return exclusiveElements;
    }


    /**
     * Returns the topology object with the specified unique ID active at the
     * specified effective date.  This method is not synchronized.  The internal
     * logic being called is thread safe.
     *
     * @param uniqueID the unique ID of the object to return.
     * @param effectiveDate the date and time when the object must have been
     *   active to be returned.  If this date is null this method will return
     *   the object's current version.
     * @return the object with the specified unique ID.  This method returns null
     *   if the object does not exist or was not active at the specified
     *   effective date.
     */
    public TopologyObject getObject(String uniqueID, Timestamp effectiveDate) {
        return getObject(uniqueID, effectiveDate, false);
    }

    /**
     * Returns the topology object with the specified unique ID active at the
     * specified effective date, optionally refreshing the history list
     * @param uniqueID the unique ID of the object to return.
     * @param effectiveDate the date and time when the object must have been
     *   active to be returned.  If this date is null this method will return
     *   the object's current version.
     * @param refreshHistory true if the history list should be refreshed; this
     *   is an expensive operation that should only be used in extreme circumstances
     * @return the object with the specified unique ID.  This method returns null
     *   if the object does not exist or was not active at the specified
     *   effective date.
     */
    protected TopologyObject getObject(String uniqueID, Timestamp effectiveDate, boolean refreshHistory) {
        if (effectiveDate == null) {
            // A null date means the current version, looked up through the EFFECTIVE_DATE_CURRENT
            // constant.
            effectiveDate = EFFECTIVE_DATE_CURRENT;
        }
        // get the version for the specified effective date
        int version = getObjectVersionFromDate(uniqueID, effectiveDate, refreshHistory);
        // Integer.MIN_VALUE is the marker for "no version active at this date", and it maps to a
        // null result.
        if (version != Integer.MIN_VALUE) {
            return getObjectVersion(uniqueID, version);
        } else {
            return null;
        }
    }

    /**
     * Returns a specific version of an object from the cache or
     * database.
     *
     * @param uniqueID the object's unique ID.
     * @param version the version of the object to return.
     * @return the requested version of the object.
     * @throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException if no
     *   such version exists.
     */
    public TopologyObject getObject(String uniqueID, int version)
        throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException {
        try {
            Fqn nodeKey = new Fqn(OBJECT_ROOT, uniqueID);
            TopologyObject obj = (TopologyObject) mCache.get(nodeKey, version);
            if (obj == null) {
                obj = getObjectVersion(uniqueID, version);
                if (obj == null) {
                    throw new TopologyObjectNotFoundException("Version " + version //$NON-NLS-1$
                        + " not found for Topology Object", uniqueID); //$NON-NLS-1$
                }
            }

            // update the earliest accessed version for this object
            Integer earliestVersion = (Integer) mCache.put(nodeKey, "EarliestAccessedVersion", //$NON-NLS-1$
                    version);

            // ensure that the earliest version entry was not changed in
            // between the get and put operations
            if (earliestVersion != null && earliestVersion.intValue() < version) {
                mCache.put(nodeKey, "EarliestAccessedVersion", earliestVersion); //$NON-NLS-1$
            }

            return obj;

        } catch (TimeoutException te) {
            handleCacheException(te);
            throw new LockTimeoutException("Error obtaining cache lock for object " //$NON-NLS-1$
                + uniqueID, te);
        } catch (CacheException ce) {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }

    TopologyObject getObject(TopologyObjectName name) {
        String uniqueID = mObjectNames.get(name);

        if (uniqueID == null) {
            String objectName = constructCanonicalName(name);
            // A name that is not in the map is looked up by its canonical form in persistence. A
            // hit is cached in mObjectNames for later lookups.
            uniqueID = (String) mPersistence.findNamedObjects(this, Collections.singleton(objectName)).get(objectName);
            if (uniqueID == null) {
                return null;
            }
            mObjectNames.put(name, uniqueID);
        }

        return getLastVersion(uniqueID);
    }

    /**
     * Loads the last version of the object with the specified unique id.
     *
     * @param uniqueId the unique identifier of the object whose most recent version we are to retrieve.
     * @return the most recent object with the specified unique ID
     * @throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException if the specified
     *   unique ID does not represent an object
     */
    public TopologyObject getLastVersion(String uniqueId) {
        try {
            return getObject(uniqueId);
        } catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
            // this should be rare, but it is possible to get TopologyObjectNotFoundException when the
            // specified object is actually an expired object
            CAT.ignoreException("Object not found.  Checking whether expired", tonfe); //$NON-NLS-1$

            // fall back to the object's version history for the correct object
            List<VersionTimeRange> history = getObjectHistory(uniqueId, false);
            // An expired object has no current version, so the highest version in its history is
            // used. An empty history leaves the value at 0, and the original exception is
            // rethrown.
            int lastVersion = 0;
            for (VersionTimeRange historyRecord : history) {
                if (historyRecord.getVersion() > lastVersion) {
                    lastVersion = historyRecord.getVersion();
                }
            }

            if (lastVersion > 0) {
                return getObject(uniqueId, lastVersion);
            }

            throw tonfe;
        }
    }


    protected String constructCanonicalName(TopologyObjectName objName) {
        TopologyType type = getType(objName.getTopologyType());
        Hashtable<String, String> nameProps = new Hashtable<String, String>(4);
        for (Map.Entry<String, Object> entry : objName.getIdentityProperties().entrySet()) {
            TopologyProperty prop = (TopologyProperty) type.getProperty(entry.getKey());

            // if value is an object, we really should look to see if we have been passed a unique ID
            String keyVal;
            // Values of a topology-object property are expected to be unique id Strings. Other
            // values are converted to text first, and both are quoted so they are valid inside an
            // ObjectName.
            if (isTopologyObject(prop.getTopologyType())) {
                keyVal = ObjectName.quote((String) entry.getValue());
            } else {
                keyVal = ObjectName.quote(convertToString(prop, entry.getValue()));
            }
            nameProps.put(prop.getName(), keyVal);
        }
        try {
            // The canonical form sorts the key properties, so the same identity always gives the
            // same string whatever order the map iterates in.
            return ObjectName.getInstance(type.getName(), nameProps).getCanonicalName();
        } catch (MalformedObjectNameException e) {
            throw new RuntimeException("Error constructing object name for object of type " //$NON-NLS-1$
                    + type.getName(), e);
        }
    }

    /**
     * Returns the history of changes for the object with the specified unique ID.
     * This method caches the history for future use.
     *
     * @param uniqueID the unique ID of the object whose history is to be loaded
     * @param refresh true if the cache should be bypassed and the history loaded from the database
     * @return the object version history
     */
    private List<VersionTimeRange> getObjectHistory(String uniqueID, boolean refresh) {
        try {
            Fqn nodeKey = new Fqn(OBJECT_ROOT, uniqueID);

            List<VersionTimeRange> history = null;
            if (!refresh) {
                history = (List) mCache.get(nodeKey, "History"); //$NON-NLS-1$
            }
            if (history == null) {
                history = mPersistence.getObjectHistory(uniqueID);

                // History is sorted by ascending version before it is cached. Subtracting versions
                // is enough here because versions are positive integers.
                Collections.sort(history, new Comparator<VersionTimeRange>() {
                        public int compare(VersionTimeRange vtr1, VersionTimeRange vtr2) {
                            return vtr1.getVersion() - vtr2.getVersion();
                        }
                    });

                // The node may not exist yet for an object that was never loaded, so it is created
                // before the history is stored.
                if (!mCache.exists(nodeKey)) {
                    createCacheNode(nodeKey);
                }

                mCache.put(nodeKey, "History", //$NON-NLS-1$
                    history);
            }

            return history;

        } catch (CacheException ce) {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }

    /**
     * Returns the version that was active at the specified effective date.  Callers should use
     * this method instead of directly accessing {@code getVersionForDate}.
     * @param uniqueID the unique id of the object in question
     * @param effectiveDate the effective date for which the version will be returned
     * @param refreshHistory true if the history list should be refreshed; this
     *   is an expensive operation that should only be used in extreme circumstances
     * @return the integer version
     */
    private int getObjectVersionFromDate(String uniqueID, Timestamp effectiveDate, boolean refreshHistory) {
        List<VersionTimeRange> history = getObjectHistory(uniqueID, refreshHistory);
        return getVersionForDate(history, effectiveDate);
    }

    /**
     * Returns the effective start date of the specified object version.
     * @param uniqueID the object unique id
     * @param version the object version, which must be a positive integer
     * @return the effective start date of the specified object version
     */
    public Timestamp getObjectEffectiveStartDate(String uniqueID, int version) {
        VersionTimeRange timeRange = getVersionTimeRange(getObjectHistory(uniqueID, false), version);

        // hit the DB again for the most current information
        if (timeRange == null) {
            // A version missing from the cached history may be newer than that cache. The history
            // is reloaded from the database once before the method fails.
            timeRange = getVersionTimeRange(getObjectHistory(uniqueID, true), version);
            if (timeRange == null) {
                throw new IllegalArgumentException("Version " + version + " could not be found for object " + uniqueID + '.');
            }
        }

        return new Timestamp(timeRange.getStartTime());
    }

    /**
     * Returns the requested version of the object with the given unique
     * Id.
     *
     * @param uniqueID the object's unique ID.
     * @param version the version of the object to return.
     * @return the requested version of the object, or null if no
     *   such version exists.
     */
    private TopologyObject getObjectVersion(String uniqueID, int version) {
        // Versions start at 1, so anything lower cannot exist and returns null without touching
        // the cache.
        if (version < 1) {
            return null;
        }
        try {
            Fqn nodeKey = new Fqn(OBJECT_ROOT, uniqueID);
            TopologyObject obj = (TopologyObject) mCache.get(nodeKey,
                Integer.valueOf(version));
            if (obj == null) {
                Map<TopologyProperty, Object> stringVals = new HashMap<TopologyProperty, Object>(4);
                obj = mPersistence.loadObject(this, uniqueID, version, stringVals);
                if (obj != null) {
                    obj = cacheLoadedObject(nodeKey, version, obj, stringVals);
                }
            }

            return obj;

        } catch (CacheException ce) {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }

    /**
     * Places a TopologyObject that has newly been loaded in the cache.
     * If another thread has already loaded the object, then the
     * version currently in the cache is returned.
     *
     * @param nodeKey the key of the node that the object is being
     *   added to.
     * @param version the object version.
     * @param obj the object.
     * @param stringVals the property values used to finalize the object.
     * @return the passed object, or the object in the cache if
     *   another thread has already loaded it.
     */
    private TopologyObject cacheLoadedObject(Fqn nodeKey, int version,
        TopologyObject obj, Map<TopologyProperty, Object> stringVals) throws CacheException {

        // take the last updated value out of the object; it is kept separately
        Timestamp lastUpdated = obj.getLastUpdated();
        // The last-updated value is removed before finalizeObject, so it is kept out of the cached
        // object and stored separately.
        obj.unset("lastUpdated"); //$NON-NLS-1$

        mProvider.finalizeObject(obj, stringVals);

        // place the object in the cache
        String changeType = null;
        try {
            changeType = addObjectToCache(nodeKey, obj);
            if (changeType != null) {
                updateCurrentObject(obj, changeType);
                // Name and relationship indexing is only queued here and done later in
                // processObjectCacheChanges. That keeps this path, which runs inside the cache
                // lookup, short.
                mCacheChanges.add(new ObjectCacheChange(obj, changeType));
            }
        } catch (OptimisticLockException ole) {
            // Another thread added this version to the cache first. Its instance is returned, so
            // every caller shares one object per version.
            CAT.ignoreException("Object loaded by another thread.", ole); //$NON-NLS-1$

            obj = (TopologyObject) mCache.get(nodeKey, Integer.valueOf(version));
        }

        // store the last updated timestamp for future use
        if (lastUpdated != null && changeType != null) {
            mLastUpdatedTimes.put(obj.getObjectID(), lastUpdated);
        }

        return obj;
    }


    private static class ObjectCacheChange {
    	private final TopologyObject mObject;
    	private final String mChange;

    	public ObjectCacheChange(TopologyObject obj, String changeType) {
    		mObject = obj;
    		mChange = changeType;
    	}

    	public TopologyObject getObject() { return mObject; }
    	public String getChange() { return mChange; }
    }

    void processObjectCacheChanges() {
    	// Drains the queue until it is empty or processing is suspended. A failure on one change
    	// is logged, and the remaining changes are still processed.
    	for (ObjectCacheChange cacheChange = getCacheChange(); cacheChange != null; cacheChange = getCacheChange()) {
    		TopologyObject obj = cacheChange.getObject();
    		String changeType = cacheChange.getChange();
            try {
                // add the object name to the map
                try {
                    TopologyObjectName objName = new TopologyObjectName(obj);
                    // Without a name entry, getObject(TopologyObjectName) falls back to the
                    // persistence name lookup. A failure to build the name is therefore logged and
                    // ignored rather than stopping the relationship update.
                    mObjectNames.put(objName, obj.getUniqueId());
                } catch (Exception e) {
                    CAT.ignoreException("Failed to produce object name for object", e); //$NON-NLS-1$
                }

                // process any relationship/dynamic field changes
                cacheParentRelationships(obj, null, changeType, null);

            // catch any runtime errors that occur and simply log them 
            } catch (Exception e) {
                CAT.errorUnexpected("Failed to process object cache change.", e); //$NON-NLS-1$
            }
    	}
    }

    private ObjectCacheChange getCacheChange() {
    	// While suspension is set, this returns null, which ends the loop in
    	// processObjectCacheChanges and leaves the queued changes in place for a later call.
    	return mSuspendCacheChangeProcessing.get() ? null : mCacheChanges.poll();
    }

    /**
     * Prepares an object to be updated.  Sets the object's version to one
     * higher than the object's current version and sets the effective date
     * to the current date and time.  The caller is responsible for setting
     * any other fields that have changed.
     *
     * @param obj the object to prepare for an update.
     * @return the prepared object.
     */
    public TopologyObject beginUpdate(TopologyObject obj) {
        TopologyObject newObj = mProvider.beginUpdate(obj);
        newObj.set("topologyObjectVersionId", Long.valueOf(getNextInternalId())); //$NON-NLS-1$
        newObj.set("topologyObjectVersion", //$NON-NLS-1$
            Integer.valueOf(obj.getVersion() + 1));

        // this is definitely not thread safe and could result in the saved
        // effective start date not being >= previous object's effective start date;
        // however, the logic to handle calls to beginUpdate() from multiple
        // threads should be put in endUpdate() and not in this method.  Not
        // putting it in this method or adding a lock to this method's logic
        // should mean better performance and less complexity when used from a
        // single thread.

        // get the system time and the previous object's start date
        long startTime = System.currentTimeMillis();
        // This update logic is not thread safe. Callers on several threads rely on endUpdate to
        // detect conflicting updates.
        long prevStartTime = obj.getEffectiveStartDate().getTime();

        // if the system time and object's effective start date are equal or
        // if the object's effective start date is greater than the system time
        // and the difference between the two is less than 5 seconds (5000 ms)
        if (startTime == prevStartTime || ((startTime < prevStartTime) && (prevStartTime - startTime < 5000))) {
            // set the new version's effective start date to the object's
            // previous start date plus one ms
            startTime = prevStartTime + 1;
        }

        newObj.set("effectiveStartDate", new Timestamp(startTime)); //$NON-NLS-1$
        newObj.set("effectiveEndDate", TopologyType.END_OF_TIME); //$NON-NLS-1$
        return newObj;
    }

    /**
     * Saves changes to a Topology Object.  This method should be called
     * after each call to beginUpdate, regardless of whether the object actually needs to
     * be saved.
     * @param obj the updated object to be saved
     * @return the object that was ultimately updated
     * @throws OptimisticLockException if the object to be updated has
     *     been concurrently updated by another thread
     * @throws NullPointerException if the passed object is null
     */
    public TopologyObject endUpdate(TopologyObject obj)
        throws OptimisticLockException, DuplicateIdentityException {
        // get a copy of the object before changes were applied
        // this object may or may not actually exist in the cache
        TopologyObject oldVer = null;
        // Version 1 has no predecessor. For later versions, a missing previous version is
        // tolerated, and the delta is then calculated against null.
        if (obj.getVersion() > 1) {
            try {
                oldVer = getObject(obj.getUniqueId(), obj.getVersion() - 1);
            } catch (Exception e) {
                CAT.ignoreException("Previous object version not found.", e); //$NON-NLS-1$
            }
        }

        // save changes
        Map<TopologyProperty, PropertyValueChange> changes = calculateUpdateDelta(oldVer, obj);
        return endUpdate(obj, changes);
    }

}
