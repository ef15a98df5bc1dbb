package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.monitor.TopologyVisitor;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyPropertyImpl;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.nitro.util.DebugUtils;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasupport.wcfdo.TypeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.aop.Advised;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;
import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCacheMBean;
import org.jboss.cache.lock.TimeoutException;

public class TopologyService extends AbstractNitrogenService implements TopologyServiceMBean, CoreSchemaConstants, NitrogenBroadcastingService, Advised
{
	private static final LogCategory CAT;
	private static final Fqn TYPE_ROOT;
	private static final Fqn OBJECT_ROOT;

	private TopologyPersistence mPersistence;
	protected TreeCacheMBean mCache;

	private ConcurrentMap<String, TopologyTypeProxy> mTypeProxies;
	private ConcurrentMap<String, TopologyObject> mCurrentCache;

	protected ConcurrentMap<TopologyObjectName, String> mObjectNames;
	protected ConcurrentMap<String, TypeInstances> mObjectsByType;

	protected Map<String, String> mValidPropertyNames;

	// Mapping from objectID to observation changes.
	protected AtomicReference<Map<String,Integer>> mChangeCountMap;

	// Count of # of topology updates since last aggregation.
	private AtomicInteger mNumTopologyChanges = new AtomicInteger(0);
	private int mNumTopologyChangesSnapshot;

	/**
	 * Flush a type from the topology cache.
	 * Next access will cause it to be loaded from the database.
	 */
	public void flushType(String typeName)
	{
		try {
			mCache.evict(new Fqn(TYPE_ROOT, typeName));
		}
		catch (CacheException ce) {
			handleCacheException(ce);
			throw new RuntimeException(ce);
		}
		mTypeProxies.remove(typeName);
	}

	/**
	 * Flushes all objects from the topology cache.
	 */
	public void flushObjectCache()
	{
		try {
			mCurrentCache.clear();

			// Copy the names first so that evicting does not alter the collection being iterated.
			List<String> uniqueIDs = new ArrayList<String>();
			// Copy the names first so that evicting does not change the collection being iterated.
			uniqueIDs.addAll(mCache.getChildrenNames(OBJECT_ROOT));

			for(String uniqueID : uniqueIDs) {
				mCache.evict(new Fqn(OBJECT_ROOT, uniqueID));
			}
		}
		catch (CacheException ce) {
			handleCacheException(ce);
			throw new RuntimeException(ce);
		}
	}

	/**
	 * Flushes an object from the topology cache.
	 * Next access will cause it to be cached from the database again.
	 * @param obj the TopologyObject to be flushed
	 */
	public void flushObject(TopologyObject obj)
	{
		try {
			mCurrentCache.remove(obj.getUniqueId());

			mCache.evict(new Fqn(OBJECT_ROOT, obj.getUniqueId()));

			// A failure to remove the name mapping is logged and ignored, so the rest of the flush
			// still runs.
			try {
				mObjectNames.remove(new TopologyObjectName(obj));
			}
			catch (Exception e) {
				CAT.ignoreException("Failed to flush object name mapping.", e);
			}

			// The whole per-type instance entry for the object's type is dropped, not just this
			// object.
			mObjectsByType.remove(obj.getType().getName());
		}
		catch (CacheException ce) {
			handleCacheException(ce);
			throw new RuntimeException(ce);
		}
	}

	public TopologyProperty addObservationProperty(TopologyType type, String observationName, String observationTypeName, String units)
	{
		return addObservationProperty(type, observationName, observationTypeName, units, true);
	}

	public TopologyProperty addObservationProperty(TopologyType type, String observationName, String observationTypeName, String units, boolean normalizeName)
	{
		String propertyName = observationName;
		TopologyProperty property = (TopologyProperty)type.findProperty(propertyName);
		// The exact observation name is tried first, then the normalized name, which is kept in
		// mValidPropertyNames so it is computed once per observation name.
		if (property == null && normalizeName) {
			//Observation property does not exist with the same name as
			//the observation.  Normalize the observation name..
			propertyName = mValidPropertyNames.get(observationName);
			if (propertyName == null) { //if not used before look up
				propertyName = TopologyHelper.formObservationPropertyName(observationName);
				mValidPropertyNames.put(observationName, propertyName); //save this observation
			}
			property = (TopologyProperty)type.findProperty(propertyName);
		}
		if (   property == null
			|| ((property.getUnitName() == null) && (units != null))
			|| !((Type)property.getType()).getName().equals(observationTypeName)) {
			// The property is missing, has no unit while one is now given, or holds a different
			// observation type name; addProperty then adds or replaces it, retrying on update
			// conflicts.
			return addProperty(type, propertyName, observationName, observationTypeName, false, true, false, units);
		}
		return property;
	}

	public TopologyProperty addProperty(TopologyType type, String propertyName, String description, String observationTypeName, boolean isMany, boolean isContainment, boolean isIdentity, String units)
	{
		int attemptNum = 0;
		do {
			if (Debug.DEBUG) {
				CAT.debug("Attempting to add property " + propertyName + " to type " + type);
			}
			TopologyProperty prop = addOrUpdateProperty(type, propertyName, description, observationTypeName, isMany, isContainment, isIdentity, units);
			if (Debug.DEBUG) {
				CAT.debug("New property = " + prop);
			}
			if (prop != null) {
				return prop;
			}

			// Update conflict with another thread.  Retry...
			// Flush the type from cache and update to the most
			// recent version...
			getType(type.getName(), null, true);
			// No sleep after the first conflict; later ones wait 100 ms times the attempt count,
			// so 100, 200 and 300 ms. There are five attempts in all, then the call throws.
			if (attemptNum++ > 0) {
				try {
					Thread.sleep(100 * attemptNum);
				}
				catch (InterruptedException e) {
					CAT.debug(e.getMessage(), e);
				}
			}
		} while(attemptNum < 5);

		// Maximum attempts exceeded!
		CAT.log("exceededMaxTypeUpdateAttempts", new Object[]{type.getName()});
		throw new RuntimeException("Failed to add property " + propertyName + " to type " + type.getName());
	}

	/**
	 * Add or update a property on a topology type to support observations
	 * @param type topology type
	 * @param propertyName name of the new property
	 * @param units the unit name
	 * @return property if created successfully, null if failed
	 */
	@Tx(TxType.REQUIRED)
	protected TopologyProperty com$quest$nitro$service$topology$TopologyService$addOrUpdateProperty$aop(TopologyType type, String propertyName, String description, String observationTypeName, boolean isMany, boolean isContainment, boolean isIdentity, String units)
	{
		TopologyProperty prop;

		// Start writing...
        try {
        	Fqn nodeKey = new Fqn(TYPE_ROOT, type.getName());
        	// Writing an empty map to the type node takes its write lock before the current
        	// version is read, so the version read below cannot change under this transaction.
        	mCache.put(nodeKey, Collections.EMPTY_MAP); // takes the write lock on the type node
        	type = (TopologyType)mCache.get(nodeKey, "CurrentVersion"); // get the current version of the type
        } catch (CacheException ce) {
			CAT.errorUnexpected("Error obtaining write lock on type " + type.getName(), ce);
			handleCacheException(ce);
			throw new RuntimeException(ce);
		}

		try{
			prop = (TopologyProperty)type.getProperty(propertyName);
			/*
			 * The property already exists, is the type of this property
			 * compatible with what we want to set it to?
			 */
			if (!((Type)prop.getType()).getName().equals(observationTypeName)) {
				TopologyType observationType = getType(observationTypeName);
				if (!TypeSupport.isAssignableFrom(prop.getType(), observationType)) {
					CAT.log("incompatiblePropertyType", new Object[]{type.getName(), propertyName, ((Type)prop.getType()).getName(), observationTypeName});
					throw new RuntimeException("Existing property is incompatible.");
				}
			}

			/*
			 * The property is already defined, just return it!
			 */
			type = (TopologyType) prop.getContainingType();
			prop = (TopologyProperty)type.getProperty(propertyName);
			// XOR is true when the stored identity flag differs from the requested one. A unit
			// that is now given but missing on the stored property also forces an update through
			// the catch block below.
			if (((!isEmpty(units) && isEmpty(prop.getUnitName())) || (prop.isIdentity()^isIdentity))) {
				// Thrown on purpose so the catch below takes the same add-or-replace path used
				// when getProperty fails for a missing property.
				throw new IllegalArgumentException("Property update required.");
			}
			return prop;
		} catch (IllegalArgumentException e) {
		    /*
			 * Property is missing or needs an update,
			 * so add it here and update the type
			 */
			CAT.ignoreException("Observation property not defined on type.  Attempting to add new property...", e);
			TopologyType observationType = getType(observationTypeName);
			// Containment is turned off when the observation type's instance class is not a
			// DataObject.
			if(!DataObject.class.isAssignableFrom(observationType.getInstanceClass())) {
				isContainment = false; // observations topology object can't be of a value type
			}
			type = beginUpdate(type);
			TopologyProperty oldProp = (TopologyProperty) type.findProperty(propertyName);
			// Removing first lets a property of a different type be replaced under the same name.
			type.removeProperty(propertyName); // remove the property in case one exists but of a different type
			type.addProperty(propertyName, description, observationType, isMany, isContainment, isIdentity, null, units);
			// When replacing, the new property keeps the old property ID, name ID and annotation
			// values, so existing data still matches it.
			if(oldProp != null) {
				// need to retain the name and id
				TopologyPropertyImpl newProp = (TopologyPropertyImpl) type.getProperty(propertyName);
				newProp.setPropertyID(oldProp.getPropertyID());
				newProp.setPropertyNameId(oldProp.getPropertyNameId());
				for(TopologyType annotation: oldProp.getAnnotations()) {
					newProp.setAnnotationValue(annotation, oldProp.getAnnotationValue(annotation));
				}
			}
			try{
				type = endUpdate(type);
				if(TopologyHelper.IS_CARTRIDGE_DEVELOPER_MODE && oldProp == null) {
					// a new property has been added. Print a warning to the developer
					CAT.log("propertyAdded", new Object[]{type.getName(), propertyName, observationType.getName()});
				}
				return (TopologyProperty)type.getProperty(propertyName); // get the new property
			} catch(Exception e2) {
				// the end update failed, most likely because the type was updated elsewhere
				CAT.debug("TopologyType update failure.  Assuming optimistic lock error.", e2);
				cancelUpdate(type);
				// Null tells addProperty to reload the type and retry.
				return null;
			}
		}
	}

	private static boolean isEmpty(String string)
	{
		return string == null || string.length() == 0;
	}

	public String getDisplayableName(TopologyObject obj, boolean includeType)
	{
		StringBuilder name = new StringBuilder();
		appendName(name, obj, includeType);
		return name.toString();
	}

	private void appendName(StringBuilder name, TopologyObject obj, boolean includeType)
	{
		TopologyType objType = obj.getTopologyType();
		if (includeType) {
			if(name.length() > 0)
				name.append(" ");
			name.append(objType.getName()).append(":");
		}

		List<Object> identityVals = new ArrayList<Object>();
		// Collect all the identity values into an ordered list...
		for (TopologyProperty prop : obj.getTopologyType().getIdentityProperties()) {
			Object val = obj.get(prop);
			if (val != null) {
				identityVals.add(val);
			}
		}

		// Add all topology objects first as they are additional identification
		// and convey maximum information to a user.
		for (Object val : identityVals) {
			if (val instanceof TopologyObject) {
				appendName(name, (TopologyObject)val, false);
			}
		}

		// Add remaining identity values.
		for (Object val : identityVals) {
			if (!(val instanceof TopologyObject)) {
				if(name.length() > 0)
					name.append(" ");
				name.append(val);
			}
		}
	}

	/**
	 * Recover as needed from a CacheException.
	 */
	private void handleCacheException(CacheException ce)
	{
		// Lock, transaction and thread dumps are gathered only in debug builds and only for
		// timeouts. Errors while gathering them are ignored so they never hide the original
		// exception.
		if (Debug.DEBUG && ce instanceof TimeoutException) {
			// Dump lock, transaction and thread information to aid in debugging.
			try {
				StringBuilder buf = new StringBuilder();
				buf.append("Cache Locks: \n").append(mCache.printLockInfo());
				buf.append("\n\nCache Transaction Table: \n");
				buf.append(mCache.dumpTransactionTable()).append("\n");

				DebugUtils.produceThreadDump(buf);
				CAT.debug(buf.toString());
			}
			catch (Exception e) {
				CAT.ignoreException("Error compiling debug information on cache timeout exception.", e);
			}
		}
	}

	public void prepareServiceabilityMetrics()
	{
		// Takes the count accumulated since the last snapshot and resets it to zero in one atomic
		// step.
		mNumTopologyChangesSnapshot = mNumTopologyChanges.getAndSet(0);
	}
	public TopologyVisitor<Integer> prepareChangeCountVisitor()
	{
		Map<String,Integer> changeCounts = new ConcurrentHashMap<String,Integer>(4);
		// Swaps in an empty map atomically, so the visitor reads a fixed set of counts while new
		// changes go to the new map.
		changeCounts = mChangeCountMap.getAndSet(changeCounts);
		return new ChangeCountVisitor(changeCounts);
	}

	private class ChangeCountVisitor implements TopologyVisitor<Integer>
	{
		private Map<String,Integer> mChangeCounts;
		ChangeCountVisitor(Map<String,Integer> changeCounts) {
			mChangeCounts = changeCounts;
		}
		public Integer visit(TopologyObject obj)
		{
			return mChangeCounts.get(obj.getUniqueId());
		}

		public Integer accumulate(Integer curVal, Integer newVal)
		{
			// A null current value counts as 0. For example, accumulate(null, 3) returns 3.
			return ((curVal != null)? curVal : 0) + newVal;
		}

		public Integer getDefaultValue()
		{
			return 0;
		}
	}
	public Set<TopologyObject> removeTypes(Set<TopologyType> types, boolean clean)
	{
		//Expand list to include child types.
		Set<TopologyType> typesToRemove = new HashSet<TopologyType>(4);
		for (TopologyType type : types) {
			typesToRemove.add(type);

			Set<TopologyType> subTypes = getDescendentTypes(type);
			if (subTypes != null) {
				typesToRemove.addAll(subTypes);
			}
		}

		CAT.debug("Removing types: " + typesToRemove);

		//Gather all Objects of these types that will be removed...
		Set<TopologyObject> obsoleteObjs = findAllInstances(typesToRemove);
		if (Debug.DEBUG) {
			CAT.debug("Removing " + obsoleteObjs.size() + " topology objects: " + obsoleteObjs);
		}
		// Objects that reference the removed types are found before any expiry, so their
		// references can be removed first.
		Set<String> referencingIds = mPersistence.findReferencingObjects(typesToRemove, EFFECTIVE_DATE_CURRENT);

		//Remove all references to the obsolete objects on all active objects....
		Set<TopologyObject> allObsoleteObjs = removeAllReferences(referencingIds, obsoleteObjs);

		//expire all the objects now that references have been removed...
		Set<TopologyObject> expiredObjs = expireObjects(allObsoleteObjs);

		/*
		 * Expire the types
		 */
		UpdateAction<TopologyType> expireTypeAction = new UpdateAction<TopologyType>() {
			public TopologyType performAction(TopologyType type)
			{
				return expireTypeAndNotify(type);
			}
		};

		// Types are expired only after their instances, and purged only when clean is true.
		for (TopologyType type : typesToRemove) {
			performAction(type, expireTypeAction);
		}

		//Purge everything to keep the database clean...
		if (clean) {
			mPersistence.purgeTypes(typesToRemove);
		}

		return expiredObjs;
	}

	private Set<TopologyObject> removeAllReferences(Set<String> potentialReferences, Set<TopologyObject> obsoleteObjects)
	{
		//Keep iterating until we're sure there are no new references...
		Set<TopologyObject> allObsoleteObjs = new HashSet<TopologyObject>(obsoleteObjects);
		// Expiring objects with identity references can orphan further objects, so this loops
		// until a pass finds no new identity dependents.
		while (true) {
			Set<TopologyObject> additionalObsoleteObjs = removeReferences(potentialReferences, allObsoleteObjs);
			if (additionalObsoleteObjs.isEmpty()) {
				break;
			}
			allObsoleteObjs.addAll(additionalObsoleteObjs);

			//New objects have to be removed.  Find additional references...
			potentialReferences = mPersistence.findReferences(additionalObsoleteObjs, EFFECTIVE_DATE_CURRENT);
		}

		return allObsoleteObjs;
	}

	private Set<TopologyObject> removeReferences(Set<String> potentialReferences, final Set<TopologyObject> obsoleteObjs)
	{
		if (Debug.DEBUG) {
			CAT.debug("Found " + potentialReferences.size() + " topology objects " +
					  "with potential references to objects being expired.");
		}

		/*
		 * Remove all references from topology objects that will be expired.
		 * All non-identity References will be removed.  Any identity references
		 * need to be recorded (and resolved), so that the referencing objects
		 * can be expired, removing other identity dependencies.
		 */
		final Set<TopologyObject> identityReferences = new HashSet<TopologyObject>(4);
		UpdateAction<TopologyObject> removeReferencesAction = new UpdateAction<TopologyObject>() {
			public TopologyObject performAction(TopologyObject obj)
			{
				return removeReferences(obj, obsoleteObjs, identityReferences);
			}
		};

		for (String uniqueId : potentialReferences) {
			TopologyObject referencingObj = getObject(uniqueId);
			// Objects that are already obsolete are skipped, because they are expired as a whole.
			if (obsoleteObjs.contains(referencingObj)) {
				//Obsolete object.  Ignore.  Will be expired....
				continue;
			}

			if (Debug.DEBUG) {
				CAT.debug("Updating object " + referencingObj.getUniqueId() + " (" + getDisplayableName(referencingObj, true) + ") to remove references to expired objects...");
			}

			performAction(referencingObj, removeReferencesAction);
		}

		return identityReferences;
	}

	private TopologyObject removeReferences(TopologyObject obj, Set<TopologyObject> obsoleteObjs, Set<TopologyObject> identityReferences)
	{
		obj = beginUpdate(obj);

		boolean objectModified = false;

		for (Property property : obj.getType().getProperties()) {
			TopologyProperty prop = (TopologyProperty)property;
			if (   !TopologyObject.class.isAssignableFrom(prop.getTopologyType().getInstanceClass())
				|| !(obj.isSet(prop))) {
				continue;
			}

			if (prop.isMany()) {
				List<DataObject> vals = obj.getList(prop);
				if (!Collections.disjoint(vals, obsoleteObjs)) {
					vals.removeAll(obsoleteObjs);
					objectModified = true;

					if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
						CAT.debug("Updating property " + ((Type)prop.getContainingType()).getName() + " on object " + obj.getUniqueId() + " (" + getDisplayableName(obj, true) + ") to remove obsolete references.");
					}
				}
			}
			else {
				TopologyObject val = (TopologyObject)obj.get(prop);
				if (obsoleteObjs.contains(val)) {
					if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
						CAT.debug("Unsetting property " + ((Type)prop.getContainingType()).getName() + " on object " + obj.getUniqueId() + " (" + getDisplayableName(obj, true) + ") as it references object " + val.getUniqueId() + " (" + getDisplayableName(val, true));
					}
					// An identity reference cannot be unset. The object is recorded so it is
					// expired too, and the method returns before endUpdate, leaving its other
					// references untouched.
					if (prop.isIdentity()) {
						identityReferences.add(obj);
						return obj;
					}
					obj.unset(prop);
					objectModified = true;
				}
			}
		}

		/*
		 * Don't touch the object if no modifications were made.
		 */
		if (objectModified) {
			// Only changed objects go through endUpdate, so unchanged ones are never rewritten.
			obj = endUpdate(obj);
		}
		return obj;
	}

	private Set<TopologyObject> expireObjects(Set<TopologyObject> obsoleteObjs)
	{
		Set<TopologyObject> expiredObjs = new HashSet<TopologyObject>(obsoleteObjs.size());
		List<TopologyObject> orderedObjs = determineDeleteOrder(obsoleteObjs);

		// Expiry runs in batches of 100. For example, 250 objects give batches of 100, 100 and 50,
		// and the order from determineDeleteOrder is kept across batches.
		int batchSize = 100;
		Set<TopologyObject> batch = new HashSet<TopologyObject>(batchSize);
		for (TopologyObject obj : orderedObjs) {
			batch.add(obj);

			if (batch.size() == batchSize) {
				expiredObjs.addAll(expireObjectBatch(batch));
				batch.clear();
			}
		}

		if (!batch.isEmpty()) {
			expiredObjs.addAll(expireObjectBatch(batch));
		}

		return expiredObjs;
	}

	private Set<TopologyObject> expireObjectBatch(Set<TopologyObject> batch)
	{
		RuntimeException lastException = null;
		for (int attemptNum = 0; attemptNum < 5; attemptNum++) {
			// Stale objects can come back as null after a refresh. The method returns here for an
			// empty batch, which also covers a batch that was empty when passed in.
			if (batch.isEmpty()) {
				return batch;
			}

			try {
				return expireObjectsAndNotify(batch);
			}
			catch (CacheOptimisticLockException cole) {
				CAT.ignoreException("Topology Object(s) updated by a colocated thread.  Retrying...", cole);
				lastException = cole;

				//Refresh the objects...
				Set<TopologyObject> refreshedBatch = new HashSet<TopologyObject>(batch.size());
				for (TopologyObject obj : batch) {
					refreshedBatch.add(getObjectInternal(obj.getUniqueId()));
				}
				batch = refreshedBatch;
			}
			catch (OptimisticLockException ole) {
				CAT.debug("Error expiring objects.", ole);
				lastException = ole;

				//Refresh the objects...
				Set<TopologyObject> refreshedBatch = new HashSet<TopologyObject>(batch.size());
				for (TopologyObject obj : batch) {
					refreshedBatch.add(getObject(obj.getUniqueId(), null, true));
				}
				batch = refreshedBatch;
			}
		}

		//Maximum attempts exceeded!
		assert lastException != null;
		// After five conflicts the last lock exception is rethrown.
		throw lastException;
	}

	/**
	 * Orders objects so those whose identity property points at another obsolete object come
	 * before it. For example, if B's identity refers to A, the order is B, then A.
	 */
	private List<TopologyObject> determineDeleteOrder(Set<TopologyObject> obsoleteObjs)
	{
		Set<TopologyObject> objs = new LinkedHashSet<TopologyObject>(4);

		//Map to track Identity Dependencies...
		Map<TopologyObject, Set<TopologyObject>> dependencies = new HashMap<TopologyObject, Set<TopologyObject>>(4);
		for (TopologyObject object : obsoleteObjs) {
			for (Property property : object.getType().getProperties()) {
				TopologyProperty prop = (TopologyProperty)property;
				if (   prop.isIdentity()
					&& obsoleteObjs.contains(object.get(prop))) {
					//The object is dependent upon an identity property...
					TopologyObject dependency = (TopologyObject)object.get(prop);

					Set<TopologyObject> objDependencies = dependencies.get(dependency);
					if (objDependencies == null) {
						objDependencies = new HashSet<TopologyObject>(4);
						dependencies.put(dependency, objDependencies);
					}
					objDependencies.add(object);
				}
			}
		}

		//Process object dependencies...
		for (TopologyObject object : obsoleteObjs) {
			addObject(objs, object, dependencies);
		}

		return new ArrayList<TopologyObject>(objs);
	}

	private void addObject(Set<TopologyObject> objs, TopologyObject obj, Map<TopologyObject, Set<TopologyObject>> dependencies)
	{
		// Already placed; this also stops the recursion from revisiting an object.
		if (objs.contains(obj)) {
			return;
		}

		Set<TopologyObject> objDependencies = dependencies.get(obj);
		if (objDependencies != null) {
			for (TopologyObject dependency : objDependencies) {
				addObject(objs, dependency, dependencies);
			}
		}

		objs.add(obj);
	}

	/**
	 * Retry wrapper for all active object updates.
	 *
	 * Helper method to automatically handle case when update fails because another
	 * thread has updated the object.  Calling code just needs to provide a valid
	 * UpdateAction to be used to retry the update.
	 *
	 * @param obj Object to be updated.  May be null.  Passed directly to UpdateAction
	 * @param action Update triggered if object is updated by another thread
	 * @return updated object or null if object is obsolete
	 */
	public TopologyObject performAction(TopologyObject obj, UpdateAction<TopologyObject> action)
	{
		int attemptNum = 0;
		do {
			if (obj == null) {
				//Probably expired by another thread.  Return null...
				return null;
			}

			if (Debug.DEBUG && attemptNum > 0) {
				CAT.debug("Performing update attempt " + (attemptNum+1));
			}

			try {
				return action.performAction(obj);
			}
			catch (CacheOptimisticLockException cole) {
				CAT.ignoreException("Topology Object " + obj + " updated by a colocated thread.  Retrying...", cole);
				try {
					obj = getObjectInternal(obj.getUniqueId());
				}
				catch (LockTimeoutException lte) {
					CAT.ignoreException("Timed out locking object", lte);
					CAT.log("readLockTimedOut", new Object[]{obj.getType().getName(), obj.getUniqueId()});
					// On a lock timeout the object as last read is returned without the update
					// applied.
					return obj;
				}
			}
			catch (OptimisticLockException e) {
				CAT.debug("TopologyObject update failure.  Assuming optimistic lock error.", e);
				// Forcing a reload from the database gets the version that won the conflict.
				// Sleeps grow as 100, 200, 300 ms, with no sleep after the first failure.
				obj = getObject(obj.getUniqueId(), null, true); //forces update

				if (attemptNum++ > 0) {
					try {
						Thread.sleep(100 * attemptNum);
					}
					catch (InterruptedException e1) {
						CAT.ignoreException(e1.getMessage(), e1);
					}
				}
			}
			catch (LockTimeoutException lte) {
				CAT.ignoreException("Timed out attempting to lock object", lte);
				CAT.log("lockForUpdateTimedOut", new Object[]{obj.getType().getName(), obj.getUniqueId()});
				return obj;
			}
		} while(attemptNum < 5);

		//Maximum attempts exceeded!
		CAT.log("exceededMaxObjUpdateAttempts", new Object[]{obj.toString()});
		// After five failed attempts the last reloaded object is returned without the update, not
		// thrown.
		return obj;
	}

	/**
	 * Retry wrapper for all active type updates.
	 *
	 * Helper method to automatically handle case when update fails because another
	 * thread has updated the type.  Calling code just needs to provide a valid
	 * UpdateAction to be used to retry the update.
	 *
	 * @param type type to be updated.
	 * @param action Update triggered if type is updated by another thread
	 * @return updated type
	 */
	public TopologyType performAction(TopologyType type, UpdateAction<TopologyType> action)
	{
		int attemptNum = 0;
		do {
			if (Debug.DEBUG && attemptNum > 0) {
				CAT.debug("Performing update attempt " + (attemptNum+1));
			}

			try {
				return action.performAction(type);
			}
			catch (CacheOptimisticLockException cole) {
				CAT.ignoreException("Topology Type " + type + " updated by a colocated thread.  Retrying...", cole);
				type = getType(type.getName());
			}
			catch (Exception e) {
				CAT.debug("TopologyType update failure.  Assuming optimistic lock error.", e);
				type = getType(type.getName(), null, true); //forces update

				if (attemptNum++ > 0) {
					try {
						Thread.sleep(100 * attemptNum);
					}
					catch (InterruptedException e1) {
						CAT.ignoreException(e1.getMessage(), e1);
					}
				}
			}
		} while(attemptNum < 5);

		//Maximum attempts exceeded!
		CAT.log("exceededMaxObjUpdateAttempts", new Object[]{type});
		// After five failed attempts the last reloaded type is returned without the update.
		return type;
	}
}
