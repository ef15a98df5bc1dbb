package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.sl.interfaces.topology.IncompleteIdentityException;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyChangeVetoException;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.changes.MultiValuedPropertyChange;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;
import com.raldaro.nitro.service.topology.changes.SingleValuedPropertyChange;
import com.raldaro.wcf.data.wcfdo.Property;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.jboss.aop.Advised;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;

public class TopologyService extends AbstractNitrogenService implements TopologyServiceMBean, CoreSchemaConstants, NitrogenBroadcastingService, Advised {
	/** Log Category. */
	private static final LogCategory CAT;

	/** Persistence provider. */
	private TopologyPersistence mPersistence;

	/** Mapping of type to the instances of that type. */
	protected ConcurrentMap<String, TypeInstances> mObjectsByType;

	/** Maps the unique ID for a contained object to the containing objects. Values are unique IDs. */
	protected ConcurrentMap<String, Object> mContainingObjects;

	/** The topology provider. */
	private TopologyProvider mProvider;

	/**
	 * Object adjuster that will be used before the merge occurs. When set, this will be used to
	 * adjust each object shell as it is processed during the merge.
	 */
	private AtomicReference<TopologyObjectAdjuster> mPreMergeAdjuster = new AtomicReference<TopologyObjectAdjuster>();

	/** JTA Transaction manager. */
	protected TransactionManager mTxManager;

	/** Sentinel object indicating the passed object shell was invalid. */
	private TopologyObject mInvalidObject;

	/**
	 * Holds the change map, which maps the unique id of an object modified during a merge to the
	 * number of changes made to that object.
	 */
	protected AtomicReference<Map<String, Integer>> mChangeCountMap;

	/** The number of changes made to the topology by merges. */
	private AtomicInteger mNumTopologyChanges = new AtomicInteger(0);

	/** Maps the topology object id of merged objects to the time they were last updated. */
	protected Map<Long, Timestamp> mLastUpdatedTimes;

	/**
	 * Holder for the instances of a given type, with a flag telling whether all instances
	 * of that type have been loaded.
	 */
	private static class TypeInstances {
		/**
		 * True when all instances of the given type have been loaded, else false. Declared
		 * volatile to guarantee cross thread visibility.
		 */
		private volatile boolean mIsLoaded;

		/** Map of unique id to object for all loaded objects of the given type. */
		private final ConcurrentMap<String, TopologyObject> mInstances = new ConcurrentHashMap<String, TopologyObject>(4);

		/** @return Whether or not all instances have been loaded. */
		public boolean isLoaded() {
			return mIsLoaded;
		}

		/** @param isLoaded true if all instances have been loaded */
		public void setLoaded(boolean isLoaded) {
			mIsLoaded = isLoaded;
		}

		/** @return The map of all unique instances. */
		public ConcurrentMap<String, TopologyObject> getInstances() {
			return mInstances;
		}
	}

	private abstract class TransactionAwareAction<T> {
		public abstract T performAction();

		public abstract void performPostCommitActions();
	}

	/**
	 * The action runs inside a REQUIRED transaction first, then its post-commit part is tied to
	 * the completion of the transaction in effect, if any.
	 */
	private <T> T performAction(final TransactionAwareAction<T> action) {
		T result = performTransactionalAction(action);
		try {
			Transaction tx = mTxManager.getTransaction();
			if (tx != null) {
				tx.registerSynchronization(new Synchronization() {
					// Post-commit work runs only after a successful commit; a rollback discards
					// it.
					public void beforeCompletion() {
					}

					public void afterCompletion(int status) {
						if (status == Status.STATUS_COMMITTED) {
							action.performPostCommitActions();
						}
					}
				});
				return result;
			}
		} catch (RollbackException e) {
			CAT.errorUnexpected("Error registering transaction synchronization", e);
		} catch (SystemException e) {
			CAT.errorUnexpected("Error registering transaction synchronization", e);
		}
		// Reached when there is no transaction or registration failed, so the post-commit work
		// runs right away rather than being lost.
		action.performPostCommitActions();
		return result;
	}

	@Tx(TxType.REQUIRED)
	private <T> T performTransactionalAction(final TransactionAwareAction<T> action) {
		return action.performAction();
	}

	@Override
	public Set<TopologyObject> getObjectsOfType(TopologyType type) {
		// Cache keyed by type name; a type counts as fully cached only after a full load sets its
		// flag.
		TypeInstances typeInstances = mObjectsByType.get(type.getName());
		if (typeInstances == null || !typeInstances.isLoaded()) {
			Set<TopologyObject> instances = findAllInstances(Collections.singleton(type));
			if (typeInstances == null) {
				typeInstances = new TypeInstances();
				// putIfAbsent keeps one holder per type when threads race; the loser adopts the
				// winner's holder.
				final TypeInstances origInstances = mObjectsByType.putIfAbsent(type.getName(), typeInstances);
				if (origInstances != null) {
					typeInstances = origInstances;
				}
			}
			for (final TopologyObject obj : instances) {
				typeInstances.getInstances().put(obj.getUniqueId(), obj);
			}
			typeInstances.setLoaded(true);
			// The freshly loaded set is returned, not the cached map, which may hold more objects
			// from other threads.
			return instances;
		}
		ConcurrentMap<String, TopologyObject> instances = typeInstances.getInstances();
		if (!instances.isEmpty()) {
			// A copy is returned so callers cannot change the cache.
			final HashSet<TopologyObject> instancesSet = new HashSet<TopologyObject>(instances.values());
			return instancesSet;
		}
		return Collections.<TopologyObject> emptySet();
	}

	@Override
	public int getNumberOfInstances(TopologyType type) {
		TypeInstances typeInstances = mObjectsByType.get(type.getName());
		// Counts only cached instances, not necessarily every instance in the store.
		return typeInstances != null ? typeInstances.getInstances().size() : 0;
	}

	@Override
	public TopologyObject getParent(TopologyObject child) {
		if ((child == null) || (child.getUniqueId() == null)) {
			return null;
		}
		// The value is either a single parent ID string or a set of IDs.
		Object parents = mContainingObjects.get(child.getUniqueId());
		if (parents instanceof Set<?>) {
			// With several parents, an arbitrary one from the set is used.
			parents = ((Set<?>) parents).iterator().next();
		}
		if (parents == null) {
			return null;
		}

		try {
			return getObject((String) parents);
		} catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
			CAT.ignoreException("Parent object not found.", tonfe);
			return null;
		}
	}

	@Override
	public Set<TopologyObject> getAllParents(TopologyObject child) {
		if ((child == null) || (child.getUniqueId() == null)) {
			return Collections.emptySet();
		}
		Object parents = mContainingObjects.get(child.getUniqueId());
		if (parents == null) {
			return Collections.emptySet();
		}
		if (parents instanceof String) {
			try {
				return Collections.singleton(getObject((String) parents));
			} catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
				CAT.ignoreException("Parent object not found.", tonfe);
				return Collections.emptySet();
			}
		} else {
			final Set<String> parentIds = (Set<String>) parents;
			final Set<TopologyObject> parentObjects = new HashSet<TopologyObject>(parentIds.size());
			for (final String uniqueId : parentIds) {
				try {
					parentObjects.add(getObject(uniqueId));
				} catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
					// Missing parents are skipped, so the result may be smaller than the ID set.
					CAT.ignoreException("Parent object not found.", tonfe);
				}
			}
			return parentObjects;
		}
	}

	@Override
	public String convertToString(TopologyType type, Object value) {
		if (isTopologyObject(type)) {
			if (value != null) {
				// Object-typed values are stored as their unique ID; other types go through the
				// provider.
				return ((TopologyObject) value).getUniqueId();
			} else {
				return null;
			}
		} else {
			return mProvider.convertToString(type, value);
		}
	}

	@Override
	public String convertToString(TopologyProperty prop, Object value) {
		return convertToString(prop.getTopologyType(), value);
	}

	@Override
	public Object convertFromString(TopologyType type, String value, Timestamp effectiveDate) {
		if (isTopologyObject(type)) {
			if (value != null) {
				return getObject(value, effectiveDate);
			} else {
				return null;
			}
		} else {
			return mProvider.convertFromString(type, value);
		}
	}

	@Override
	public Object convertFromString(TopologyProperty prop, String value, Timestamp effectiveDate) {
		return convertFromString(prop.getTopologyType(), value, effectiveDate);
	}

	@Override
	public boolean isTopologyObject(TopologyType type) {
		return TopologyObject.class.isAssignableFrom(type.getInstanceClass());
	}

	@Override
	public TopologyObject getObjectShell(TopologyType type) {
		return mProvider.createObject(getTypeProxy(type));
	}

	@Override
	@Deprecated
	public Collection<TopologyObject> findObjectsByExample(TopologyObject example, Timestamp effectiveDate) {
		// A null date means the current version.
		if (effectiveDate == null) {
			effectiveDate = EFFECTIVE_DATE_CURRENT;
		}
		Collection<String> uniqueIDs = mPersistence.findObjectsByExample(this, example, effectiveDate);
		if (uniqueIDs == null || uniqueIDs.isEmpty()) {
			return Collections.<TopologyObject> emptyList();
		}

		List<TopologyObject> objects = new ArrayList<TopologyObject>();
		for (String uniqueID : uniqueIDs) {
			objects.add(getObject(uniqueID, effectiveDate));
		}

		return objects;
	}

	@Override
	public TopologyObject mergeData(TopologyObject data) {
		// Wraps the single shell; the result is null when the shell could not be resolved.
		return mergeData(Collections.singletonList(data)).get(0);
	}

	/**
	 * Compares two objects and returns the list of properties that must be updated on obj.
	 * All properties that are different between the two, and require updating, are returned.
	 * If the object is not the current version, all non-derived properties of the data are
	 * returned.
	 * @param obj Topology object to compare against.
	 * @param data Partial object with new data.
	 * @return The set of properties that are different and require updating.
	 */
	private List<TopologyProperty> compareProperties(TopologyObject obj, TopologyObject data) {
		// Only the current version ends at END_OF_TIME; for any other version every non-derived
		// property in the data is treated as changed.
		boolean objIsCurrent = obj.getEffectiveEndDate().equals(TopologyType.END_OF_TIME);

		List<TopologyProperty> updateProps = new ArrayList<TopologyProperty>();
		Map<String, Object> dataValues = mProvider.getPropertyValues(data);
		TopologyType objType = data.getTopologyType();
		for (Map.Entry<String, Object> entry : dataValues.entrySet()) {
			TopologyProperty prop = (TopologyProperty) objType.getProperty(entry.getKey());
			if (prop.isDerived()) {
				continue;
			} else if (!obj.isSet(prop) && (!prop.isMany() || !((List<?>) entry.getValue()).isEmpty()) || !objIsCurrent) {
				/*
				 * If we haven't set the property and the new value isn't empty, we should update.
				 * If we aren't the current version, we can't tie information about one version to another.
				 */
				updateProps.add(prop);
			} else if (!prop.isMany()) {
				if (isTopologyObject(prop.getTopologyType())) {
					TopologyObject objRef = (TopologyObject) obj.getDataObject(prop);
					TopologyObject dataRef = (TopologyObject) data.getDataObject(prop);
					// References are compared by unique ID, not by identity or equals, so two
					// distinct instances of the same object count as equal.
					if (!objRef.getUniqueId().equals(dataRef.getUniqueId())) {
						updateProps.add(prop);
					}
				} else {
					if (!obj.get(prop).equals(data.get(prop))) {
						updateProps.add(prop);
					}
				}
			} else {
				Set<?> objValues;
				if (isTopologyObject(prop.getTopologyType())) {
					// Set difference of data minus object: anything left is a value the object
					// lacks, which always needs an update.
					objValues = mProvider.getUniqueIds(data, prop);
					objValues.removeAll(mProvider.getUniqueIds(obj, prop));
				} else {
					objValues = new HashSet<Object>(data.getList(prop));
					objValues.removeAll(obj.getList(prop));
				}

				/* If we have to add a value to the list or if we're overriding the existing values
				 * and have values to remove, then we're not up to date.
				 */
				if (!objValues.isEmpty()) {
					updateProps.add(prop);
				} else {
					// Removals only matter when the data overrides the property; otherwise extra
					// values on the object are kept.
					boolean replace = data.isOverridingProperty(prop);
					if (replace) {
						if (isTopologyObject(prop.getTopologyType())) {
							objValues = mProvider.getUniqueIds(obj, prop);
							objValues.removeAll(mProvider.getUniqueIds(data, prop));
						} else {
							objValues = new HashSet<Object>(obj.getList(prop));
							objValues.removeAll(data.getList(prop));
						}

						if (!objValues.isEmpty()) {
							updateProps.add(prop);
						}
					}
				}
			}
		}
		return updateProps;
	}

	/**
	 * Updates the listed properties on the given object with the information from data by replacing
	 * or adding the data's property value to the object's, depending on whether the data is overriding
	 * the property. The list of properties to update can be retrieved via
	 * {@link #compareProperties(TopologyObject, TopologyObject)}. NOTE: This method does NOT write back
	 * into the data stores. <code>obj</code> must already be an updateable object and remains updateable
	 * at the end of the method.
	 * @param properties The list of properties to be updated.
	 * @param obj The object to be updated, must be an updateable object.
	 * @param data Object with the new values for obj.
	 * @return A map that details the property values that were modified for the property in the
	 *         object. For all single-valued properties, this consists of a SingleValuedPropertyChange
	 *         object that contains the old value and new value for the property. For all multi-valued
	 *         properties, this consists of a MultiValuedPropertyChange object that contains a list
	 *         of changes that were performed on the list (only changes, the lists themselves are not
	 *         stored). If no properties were given, the empty map is returned. Otherwise the map
	 *         will contain one entry per listed property.
	 */
	public Map<TopologyProperty, PropertyValueChange> updateProperties(List<TopologyProperty> properties, TopologyObject obj, TopologyObject data) {
		Map<TopologyProperty, PropertyValueChange> changes = new HashMap<TopologyProperty, PropertyValueChange>(4);
		if (properties == null || properties.isEmpty()) {
			return changes;
		}

		for (TopologyProperty prop : properties) {
			if (!prop.isMany()) {
				// The old value is read before set, so the change records old and new; with
				// overwriting first both would be equal.
				changes.put(prop, new SingleValuedPropertyChange(obj.get(prop), data.get(prop)));
				obj.set(prop, data.get(prop));
			} else {
				List<Object> objValues = obj.getList(prop);
				List<Object> dataValues = data.getList(prop);
				boolean replace = data.isOverridingProperty(prop);

				MultiValuedPropertyChange change = new MultiValuedPropertyChange();
				changes.put(prop, change);
				if (isTopologyObject(prop.getTopologyType())) {
					for (Iterator<?> iterator = dataValues.iterator(); iterator.hasNext();) {
						TopologyObject dataVal = (TopologyObject) iterator.next();
						boolean containsValue = false;
						for (Iterator<?> objIter = objValues.iterator(); objIter.hasNext();) {
							TopologyObject objVal = (TopologyObject) objIter.next();
							if (objVal.getUniqueId().equals(dataVal.getUniqueId())) {
								containsValue = true;
								break;
							}
						}
						if (!containsValue) {
							objValues.add(dataVal);
							// Index -1 is passed for every list change; only old and new values
							// are recorded.
							change.addChange(-1, null, dataVal);
						}
					}
					// Removal runs after the additions, so values just added from data are always
					// kept because they are in dataValues.
					if (replace) {
						for (Iterator<?> objIter = objValues.iterator(); objIter.hasNext();) {
							TopologyObject objVal = (TopologyObject) objIter.next();
							boolean containsValue = false;
							for (Object o : dataValues) {
								TopologyObject dataVal = (TopologyObject) o;
								if (objVal.getUniqueId().equals(dataVal.getUniqueId())) {
									containsValue = true;
									break;
								}
							}
							if (!containsValue) {
								// Removal goes through the iterator so the list is not modified
								// behind an active loop.
								objIter.remove();
								change.addChange(-1, objVal, null);
							}
						}
					}
				} else {
					for (Object dataVal : dataValues) {
						if (!objValues.contains(dataVal)) {
							objValues.add(dataVal);
							change.addChange(-1, null, dataVal);
						}
					}
					if (replace) {
						for (Iterator<?> objIter = objValues.iterator(); objIter.hasNext();) {
							Object objVal = objIter.next();
							if (!dataValues.contains(objVal)) {
								objIter.remove();
								change.addChange(-1, objVal, null);
							}
						}
					}
				}
			}
		}
		return changes;
	}

	@Override
	public List<TopologyObject> mergeData(List<TopologyObject> data) {
		// Null or empty input returns an immutable empty list without touching any state.
		if (data == null || data.isEmpty()) {
			return Collections.<TopologyObject> emptyList();
		}

		long startTime = System.currentTimeMillis();
		if (Debug.DEBUG) {
			CAT.debug("Number Shells = " + data.size());
		}

		/* Find or create the base data objects and update the references to these objects. */
		final Map<TopologyObject, TopologyObject> objectMap = new IdentityHashMap<TopologyObject, TopologyObject>(4);
		for (TopologyObject shell : data) {
			if (shell != null) {
				// Null shells are skipped here and yield a null entry in the result list later.
				objectMap.put(shell, null);
			}
		}

		final Map<TopologyObject, TopologyObject> updateMap = new LinkedHashMap<TopologyObject, TopologyObject>(4);
		/* Resolve each shell to its object, then resolve the references held by the shell. */
		for (TopologyObject shell : objectMap.keySet()) {
			// updateMap is passed as the collector of non-current identity references, so those
			// objects also enter the update pass with a null shell.
			TopologyObject obj = resolveObject(objectMap, shell, updateMap);
			objectMap.put(shell, obj);
			if (obj != mInvalidObject) {
				resolveReferences(objectMap, shell);
			}
		}

		if (Debug.DEBUG) {
			CAT.debug("Number Unique Shells = " + objectMap.size());
		}

		/*
		 * Collapse all shells into one shell per object, so that all updates for an object
		 * are merged before they are applied.
		 */
		for (Map.Entry<TopologyObject, TopologyObject> entry : objectMap.entrySet()) {
			TopologyObject shell = entry.getKey();
			TopologyObject obj = entry.getValue();

			if (obj == mInvalidObject) {
				continue;
			}

			// updateMap is keyed by the resolved object, so this detects a second shell for an
			// object already seen.
			TopologyObject oldShell = updateMap.put(obj, shell);
			if (oldShell != null) {
				/*
				 * Several shells for the same object: copy the set properties of this shell onto
				 * the earlier one, appending the values of multi-valued properties.
				 */
				for (Property prop : shell.getType().getProperties()) {
					if (shell.isSet(prop)) {
						if (!prop.isMany()) {
							// For single-valued properties the later shell wins; multi-valued
							// lists are concatenated, which can repeat values.
							oldShell.set(prop, shell.get(prop));
							continue;
						}
						oldShell.getList(prop).addAll(shell.getList(prop));
					}
				}
				// Puts back the first shell, which now holds the merged data, replacing the one
				// just inserted.
				updateMap.put(obj, oldShell);
			}
		}

		if (Debug.DEBUG) {
			CAT.debug("Number referenced objects = " + updateMap.size());
		}

		/* Update the registered objects to include any differences from the information sent in the call. */
		for (Map.Entry<TopologyObject, TopologyObject> entry : updateMap.entrySet()) {
			TopologyObject obj = entry.getKey();
			TopologyObject shell = entry.getValue();
			// Entries added as non-current identity references have a null shell and are not
			// merged.
			if (shell != null) {
				try {
					mergeDifferences(obj, shell);
				} catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException ex) {
					// report delete conflict and continue
					if (obj.getUniqueId().equals(ex.getObjectUniqueId())) {
						CAT.log("addDeleteConflictDuringMerge", new Object[] { obj.getTopologyType().getName(), obj.getUniqueId() }, ex);
					} else {
						throw ex;
					}
				}
			}
		}

		// Return the merged objects in the same ordering as the passed objects.
		// (Second iteration is to ensure that all objects have been merged before
		// returning them.)
		List<TopologyObject> objects = new ArrayList<TopologyObject>(data.size());
		for (TopologyObject shell : data) {
			TopologyObject obj = objectMap.get(shell);
			if (obj != null && obj != mInvalidObject) {
				try {
					// Re-read so the caller gets the latest merged state; if it was deleted
					// meanwhile, the earlier object is returned.
					obj = getObject(obj.getUniqueId());
				} catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
					CAT.ignoreException("Merged object has been deleted.", tonfe);
				}
				objects.add(obj);
			} else {
				objects.add(null);
			}
		}

		/* Register the updated times for all merged objects. */
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		for (TopologyObject object : updateMap.keySet()) {
			// Every object in the update pass gets the same timestamp, including ones with no
			// actual changes.
			mLastUpdatedTimes.put((Long) object.get("topologyObjectId"), currentTime);
		}

		if (Debug.DEBUG) {
			CAT.debug("Total Merge time = " + (System.currentTimeMillis() - startTime) + "ms");
		}
		return objects;
	}

	/**
	 * Updates the given object using all properties from the object shell that differ
	 * from the object.
	 * @param obj A topology object to update.
	 * @param shell The object shell with partial object data.
	 * @return The updated object.
	 */
	private TopologyObject mergeDifferences(TopologyObject obj, final TopologyObject shell) {
		UpdateAction<TopologyObject> mergeDifferencesAction = new UpdateAction<TopologyObject>() {
			public TopologyObject performAction(TopologyObject obj) {
				List<TopologyProperty> diffs = compareProperties(obj, shell);
				if (!diffs.isEmpty()) {
					return mergeDifferences(diffs, obj, shell);
				}
				return obj;
			}
		};
		
		return performAction(obj, mergeDifferencesAction);
	}

	/**
	 * Updates the given object with the listed properties from the object shell and
	 * records the number of changes made.
	 * @param diffs List of difference from the object shell.
	 * @param obj The object to update.
	 * @param shell The object shell with partial object data.
	 * @return The updated object.
	 */
	private TopologyObject mergeDifferences(List<TopologyProperty> diffs, TopologyObject obj, TopologyObject shell) {
		// beginUpdate may return a different instance; only the returned one must be changed and
		// passed to endUpdate.
		obj = beginUpdate(obj);

		Map<TopologyProperty, PropertyValueChange> changes = updateProperties(diffs, obj, shell);
		obj = endUpdate(obj, changes);

		int changeCount = 0;
		for (PropertyValueChange change : changes.values()) {
			changeCount += change.getNumChanges();
		}
		// Counts are summed over every change, so one list gaining three values adds three.
		mNumTopologyChanges.addAndGet(changeCount);
		Map<String, Integer> changeCounts = mChangeCountMap.get();
		Integer count = changeCounts.get(obj.getUniqueId());
		// The per-object count accumulates across merges until the map held by mChangeCountMap is
		// replaced.
		changeCounts.put(obj.getUniqueId(), count != null ? count.intValue() + changeCount : changeCount);

		return obj;
	}

	/**
	 * Resolves the given object shell and returns the object. This handles error cases
	 * such as a missing identity property.
	 * @param resolvedObjs Map of object shell to their object. Shells in this map are ignored.
	 * @param shell Object shell to resolve.
	 * @param obsoleteIdentityRefs Map that collects the objects referenced through identity
	 *        properties that are not the current version. Values are unused and will be null.
	 *        May be null.
	 * @return The real object. Will return mInvalidObject if the object could not be resolved;
	 *  	   mInvalidObject is a singular object that indicates the object could not be
	 *  	   resolved.
	 */
	private TopologyObject resolveObject(Map<TopologyObject, TopologyObject> resolvedObjs, TopologyObject shell, Map<TopologyObject, TopologyObject> obsoleteIdentityRefs) {
		/* For an object we already have, just return the known object. */
		if (shell.getUniqueId() != null) {
			return shell;
		}

		TopologyObject resolvedObj = resolvedObjs.get(shell);
		if (resolvedObj != null) {
			return resolvedObj;
		}

		/* Resolve any identity references into actual objects before we resolve this object. */
		for (TopologyProperty prop : shell.getTopologyType().getIdentityProperties()) {
			if (isTopologyObject(prop.getTopologyType())) {
				TopologyObject refdObj = (TopologyObject) shell.getDataObject(prop);
				// Identity references must be resolved first, because the name of this object is
				// built from them.
				if (refdObj != null && !refdObj.isSet("uniqueId")) {
					refdObj = resolveObject(resolvedObjs, refdObj, obsoleteIdentityRefs);
				}

				if (refdObj == mInvalidObject) {
					return mInvalidObject;
				} else if (refdObj != null) {
					// Swapping in the resolved object lets TopologyObjectName see real references.
					shell.setDataObject(prop, refdObj);
					if (obsoleteIdentityRefs != null && !TopologyType.END_OF_TIME.equals(refdObj.getEffectiveEndDate())) {
						obsoleteIdentityRefs.put(refdObj, null);
					}
				}
			}
		}

		// The adjuster runs after identity references are resolved and before the name is built,
		// so it can alter identity values.
		TopologyObjectAdjuster adjuster = mPreMergeAdjuster.get();
		if (adjuster != null) {
			adjuster.adjustTopologyObjectShell(shell);
		}

		/* Find the existing object or create it from the identity properties. */
		TopologyObjectName name;
		try {
			name = new TopologyObjectName(shell);
		} catch (IncompleteIdentityException iie) {
			CAT.ignoreException("Incomplete identity", iie);
			CAT.logOnce("incompleteIdentity", new Object[] { shell.getType().getName(), iie.getMessage() });
			return mInvalidObject;
		}
		OptimisticLockException lastOLE = null;
		// Each attempt re-reads the object by name, so a lost optimistic-lock race against a
		// concurrent create is retried against the row that now exists; after five failed attempts
		// the last lock exception is rethrown wrapped.
		for (int attemptNum = 0; attemptNum < 5; attemptNum++) {
			try {
				TopologyObject obj = getObject(name);
				if (obj == null) {
					obj = createObject(shell.getType());
					for (TopologyProperty prop : shell.getTopologyType().getIdentityProperties()) {
						Object propVal = shell.get(prop);
						if (propVal != null) {
							obj.set(prop, propVal);
						} else {
							// A name lookup may succeed without every identity value, but creating
							// needs them all.
							throw new IncompleteIdentityException(shell.getType().getName() + "." + prop.getName());
						}
					}
					obj = endUpdate(obj);
				}
				return obj;
			} catch (OptimisticLockException ole) {
				CAT.debug("Optimisitic lock exception", ole);
				lastOLE = ole;
				try {
					// Back-off grows quadratically: 200, 800, 1800, 3200 and 5000 ms for attempts
					// 0 to 4, about 11 seconds in total before giving up.
					Thread.sleep(200 * (attemptNum + 1) * (attemptNum + 1));
				} catch (InterruptedException e) {
					CAT.ignoreException(e.getMessage(), e);
				}
			} catch (IncompleteIdentityException iie) {
				/*
				 * This will occur when we don't have enough information to find an object and we don't have
				 * enough information to create a new object.
				 */
				CAT.ignoreException("Failed to create object.", iie);
				CAT.logOnce("objectCreationFailed", new Object[] { name, iie.toString() });
				return mInvalidObject;
			} catch (TopologyChangeVetoException tcve) {
				/* The creation of this object was vetoed. */
				CAT.ignoreException("Failed to create object.", tcve);
				CAT.logOnce("objectCreationFailed", new Object[] { name, tcve.toString() });
				return mInvalidObject;
			}
		}
		// Reached only after five optimistic-lock failures in a row.
		throw new RuntimeException("Unable to resolve object: " + name, lastOLE);
	}

	/**
	 * Finds all references in the given objects and resolves those objects. The references
	 * are updated in the object itself.
	 * @param resolvedObjs Map of object shell or partial objects to their object.
	 * @param obj Object with references to resolve.
	 */
	private void resolveReferences(Map<TopologyObject, TopologyObject> resolvedObjs, TopologyObject obj) {
		if (obj == mInvalidObject) {
			return;
		}

		for (Iterator<Property> iter = obj.getType().getProperties().iterator(); iter.hasNext();) {
			TopologyProperty prop = (TopologyProperty) iter.next();
			if (obj.isSet(prop) && isTopologyObject(prop.getTopologyType())) {
				if (!prop.isMany()) {
					// A reference that cannot be resolved is unset instead of left pointing to a
					// shell.
					TopologyObject refdObj = resolveObject(resolvedObjs, (TopologyObject) obj.getDataObject(prop), null);
					if (refdObj != mInvalidObject) {
						obj.set(prop, refdObj);
					} else {
						obj.unset(prop);
					}
				} else {
					List<TopologyObject> refs = obj.getList(prop);
					List<TopologyObject> resolvedRefs = new ArrayList<TopologyObject>(refs.size());
					for (int i = 0; i < refs.size(); i++) {
						TopologyObject refdObj = resolveObject(resolvedObjs, refs.get(i), null);
						if (refdObj != mInvalidObject) {
							// Unresolvable list entries are dropped, so the list may shrink.
							resolvedRefs.add(resolveObject(resolvedObjs, refs.get(i), null));
						}
					}
					obj.setList(prop, resolvedRefs);
				}
			}
		}
	}
}
