/*
 * Keeps the versioned schema (types) and instances (objects) of a topology model. Each version is
 * cached in a tree cache under a types root and an objects root, and missing versions are read
 * from the persistence layer. Changes follow a begin/end pattern: beginUpdate makes a new version
 * with a negative temporary ID; endUpdate persists and caches it inside a transaction; a
 * transaction synchronization, or an immediate call when no transaction exists, then refreshes
 * in-memory indexes and sends notifications. Those indexes (current objects, per-type instances,
 * names and child-to-parent links) are also filled by a scheduled job that drains a queue of
 * objects loaded from storage. Concurrent writers are detected by version keys already present in
 * the cache and handled by bounded retry loops. startService must run before other calls because
 * it creates the maps and loads the types, and transaction-bound steps pass through interceptor
 * chains carried by the nested invocation classes.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerService;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService;
import com.raldaro.nitro.service.util.TimerServiceHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.nitro.util.Pair;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import javax.management.Notification;
import javax.management.timer.Timer;
import javax.transaction.TransactionManager;

import org.jboss.aop.Advised;
import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCacheMBean;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.monitor.TopologyVisitor;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.nitro.service.sl.interfaces.topology.DuplicateIdentityException;
import com.raldaro.nitro.service.sl.interfaces.topology.IncompleteIdentityException;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyChangeVetoException;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.changes.MultiValuedPropertyChange;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;
import com.raldaro.nitro.service.topology.changes.SingleValuedPropertyChange;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyPropertyImpl;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.nitro.util.DebugUtils;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasupport.wcfdo.TypeSupport;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import org.jboss.aop.Advisor;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.JoinPointInfo;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;
import org.jboss.cache.lock.TimeoutException;

/**
 * Collaborators arrive through the setters before start; the maps and indexes are created only in
 * startService, so they are null until the service has started.
 */
public class TopologyService extends AbstractNitrogenService
		implements TopologyServiceMBean, CoreSchemaConstants,
		NitrogenBroadcastingService, Advised {
	/**
	 * Per-type index of current instances. updateCurrentObject keeps its map in step with
	 * mCurrentCache, and the loaded flag tells getObjectsOfType whether the map already holds the
	 * full set or must first be filled from persistence.
	 */
	private static class TypeInstances {
		/**
		 * Volatile so a flag set by the loading thread (loadTopologyObjects may run on the thread
		 * pool) is seen by readers on other threads without locking.
		 */
		private volatile boolean mIsLoaded;
		/**
		 * Keyed by unique ID. applyChangeToMap replaces entries with compare-and-set calls, so a
		 * newer version stored by one thread is never overwritten by an older one from another.
		 */
		private final ConcurrentMap<String, TopologyObject> mInstances = new ConcurrentHashMap(
				4);

		/**
		 * True once the map has been filled either by the start-up bulk load or by the first
		 * getObjectsOfType call for the type.
		 */
		public boolean isLoaded() {
			return mIsLoaded;
		}

		public void setLoaded(boolean isLoaded) {
			mIsLoaded = isLoaded;
		}

		public ConcurrentMap<String, TopologyObject> getInstances() {
			return mInstances;
		}
	}

	/**
	 * Queue entry pairing an object just made current by cacheLoadedObject with its change type;
	 * processObjectCacheChanges later uses it to fill the name and parent indexes away from the
	 * loading path.
	 */
	private static class ObjectCacheChange {
		private final TopologyObject mObject;
		private final String mChange;

		public ObjectCacheChange(TopologyObject obj, String changeType) {
			mObject = obj;
			mChange = changeType;
		}

		public TopologyObject getObject() {
			return mObject;
		}

		public String getChange() {
			return mChange;
		}
	}

	/**
	 * Derived property that performDerivation serves from mLastUpdatedTimes instead of from stored
	 * data.
	 */
	public static final String PROP_TOPOLOGYOBJECT_LASTUPDATED = "lastUpdated";
	/**
	 * Derived property that performDerivation serves from the parent index through getAllParents.
	 */
	public static final String PROP_TOPOLOGYOBJECT_PARENTS = "parents";
	/**
	 * Same text as the prefix ChangeObjectTypeAction puts before the timestamp and old canonical
	 * name of a superseded object.
	 */
	private static final String SUPERSEDED_OBJ_NAME_PREFIX = "Superseded:";
	/**
	 * Same text as the pending operation name that startService checks for and removes after
	 * renaming every cached object.
	 */
	private static final String OP_RENAME_OBJECTS = "Rename Topology Objects";
	private static final LogCategory CAT =
			LogCategory.getInstance(TopologyService.class);
	/**
	 * Namespace string passed when createType asks the provider for a new type.
	 */
	private static final String NS_URI = "foglight-5";
	/**
	 * Each type gets a child node named after it. The node holds each loaded version under its
	 * Integer version number, plus the string keys declared below.
	 */
	private static final Fqn TYPE_ROOT = new Fqn("TopologyTypes");
	/**
	 * Each object gets a child node named by its unique ID, holding versions under Integer keys
	 * plus the CurrentVersion, History and EarliestAccessedVersion keys.
	 */
	private static final Fqn OBJECT_ROOT = new Fqn("TopologyObjects");
	/**
	 * Key for the newest version whose effective end date is still END_OF_TIME; it is removed when
	 * that version is expired.
	 */
	private static final String KEY_CURRENT_VERSION = "CurrentVersion";
	/**
	 * Key of the persistent Long type ID, filled from storage in loadTopologyTypes and read first
	 * by getTypeID.
	 */
	private static final String KEY_TYPE_ID = "TypeID";
	/**
	 * Key of the set holding a type and every type below it; rebuilt by refreshDescendentTypes and
	 * patched in place by the type post-commit steps.
	 */
	private static final String KEY_TYPE_DESCENDENTS = "Descendents";
	/**
	 * Key of the cached list of version time ranges. It is dropped after a version is inserted so
	 * the next read reloads it from persistence.
	 */
	private static final String KEY_HISTORY = "History";
	/**
	 * Key of the lowest version number read through getObject(uniqueID, version) since the last
	 * eviction run. evictHistoryRecords keeps versions at or above it and then clears it.
	 */
	private static final String KEY_EARLIEST_ACCESSED = "EarliestAccessedVersion";
	/**
	 * Same value as the loop limit written as a literal in resolveObject, addProperty, both
	 * performAction retry wrappers and expireObjectBatch.
	 */
	private static final int MAX_UPDATE_ATTEMPTS = 5;
	/**
	 * Same value as the batch size written as a literal in renameInstances and changeObjectType.
	 */
	private static final int OBJECT_RENAME_BATCH_SIZE = 500;
	/**
	 * Same value as the batch size written as a literal in expireObjects.
	 */
	private static final int EXPIRE_OBJECTS_BATCH_SIZE = 100;
	/**
	 * Read once when the class loads. Boolean.getBoolean is true only when the system property
	 * equals "true"; startService then skips loading objects unless pending operations need them.
	 */
	private static final boolean DISABLE_TOPOLOGY_LOAD = Boolean
			.getBoolean("foglight.topology.disable_preload");
	/**
	 * Shared by all instances and only decremented, so temporary IDs run -1, -2, -3 and onward. A
	 * negative ID marks a version not yet persisted, which the finalizeUpdate bodies test with ID
	 * < 0 before writing history.
	 */
	private static final AtomicLong sInternalID = new AtomicLong(0L);
	protected TopologyLoader mTopologyLoader;
	private TopologyPersistence mPersistence;
	private DynamicPropertyMonitor mPropertyMonitor;
	protected TreeCacheMBean mCache;
	/**
	 * One proxy per type name. createTypeProxy stores with putIfAbsent so every caller shares the
	 * first proxy stored, and committed type versions refresh that proxy in place.
	 */
	private ConcurrentMap<String, TopologyTypeProxy> mTypeProxies;
	/**
	 * Current version of every object known in memory, keyed by unique ID; entries are only ever
	 * replaced by versions at least as new (see applyChangeToMap).
	 */
	private ConcurrentMap<String, TopologyObject> mCurrentCache;
	/**
	 * Type name to its TypeInstances. Only objects of exactly that type are held; descendants sit
	 * under their own names.
	 */
	protected ConcurrentMap<String, TypeInstances> mObjectsByType;
	/**
	 * Child unique ID to its parents. A single parent is stored as a plain String and two or more
	 * as a Set of unique IDs; sets are replaced, never modified in place.
	 */
	protected ConcurrentMap<String, Object> mContainingObjects;
	/**
	 * Property name to a pair of the same name and its numeric ID. finalizeUpdate swaps each
	 * property's name for the String held here, and performUpdatePostCommit records names not seen
	 * before.
	 */
	private ConcurrentMap<String, Pair<String, Integer>> mPropertyNameIds;
	/**
	 * Holds at most one adjuster. attachObjectMerger fails if one is already attached, and
	 * resolveObject applies it to each shell before building the shell's name.
	 */
	private AtomicReference<TopologyObjectAdjuster> mPreMergeAdjuster = new AtomicReference();

	/**
	 * Per-object change counts keyed by unique ID. prepareChangeCountVisitor swaps in a fresh map,
	 * so counting restarts from empty after each snapshot.
	 */
	protected AtomicReference<Map<String, Integer>> mChangeCountMap;

	/**
	 * Running total of changed property values; prepareServiceabilityMetrics reads and zeroes it
	 * in one getAndSet.
	 */
	private AtomicInteger mNumTopologyChanges = new AtomicInteger(0);

	/**
	 * topologyObjectId to the time of the last update. Written when objects load, commit or merge,
	 * removed on delete, and handed to persistence by flushLastUpdated.
	 */
	protected Map<Long, Timestamp> mLastUpdatedTimes;

	/**
	 * Resolved by name in startService after the types have loaded.
	 */
	protected TopologyType mAnnotDerivationExpr;

	/**
	 * Resolved in startService. When it is on a multi-valued property with any value other than
	 * Boolean.FALSE, calculateUpdateDelta compares the list index by index instead of as a set.
	 */
	protected TopologyType mAnnotOrderedList;

	/**
	 * Its notifications run evictHistoryRecords.
	 */
	protected TimerServiceHelper mEvictionTimer;

	/**
	 * Its notifications run flushLastUpdated; its period also sets the time window that
	 * flushLastUpdated passes to persistence.
	 */
	protected TimerServiceHelper mLastUpdatedFlushTimer;
	/**
	 * Lock object that keeps two overlapping timer callbacks from running flushLastUpdated at the
	 * same time.
	 */
	private Object mLastUpdatedFlushMutex;
	/**
	 * Filled by cacheLoadedObject and drained by processObjectCacheChanges.
	 */
	private final ConcurrentLinkedQueue<ObjectCacheChange> mCacheChanges = new ConcurrentLinkedQueue();
	/**
	 * True while loadTopologyObjects runs. getCacheChange then returns null, so the scheduled job
	 * leaves the queue alone until the bulk load finishes.
	 */
	private AtomicBoolean mSuspendCacheChangeProcessing = new AtomicBoolean(
			false);
	/**
	 * Volatile flag set once the bulk object load has completed; read by isTopologyLoaded from any
	 * thread.
	 */
	private volatile boolean mTopologyLoaded;

	/**
	 * The timers exist from construction, but they do nothing until setTimerService supplies the
	 * shared timer and startService starts them.
	 */
	public TopologyService() {
		mEvictionTimer = new TimerServiceHelper() {
			public void handleNotification(Notification notification,
					Object handback) {
				evictHistoryRecords();
			}
		};
		mLastUpdatedFlushTimer = new TimerServiceHelper() {
			public void handleNotification(Notification notification,
					Object handback) {
				flushLastUpdated();
			}
		};
		mLastUpdatedFlushMutex = new Object();
	}

	public TransactionManager getTxManager() {
		return mTxManager;
	}

	public void setTxManager(TransactionManager txManager) {
		mTxManager = txManager;
	}

	private UtilityThreadPoolServiceMBean mThreadPool;
	private PropertyDerivationService mPropertyDerivationService;

	public void setPropertyDerivationService(
			PropertyDerivationService pdSvc) {
		mPropertyDerivationService = pdSvc;
	}

	public TopologyPersistence getPersistence() {
		return mPersistence;
	}

	public void setPersistence(
			TopologyPersistence persistence) {
		mPersistence = persistence;
	}

	public TopologyProvider getProvider() {
		return mProvider;
	}

	public void setProvider(TopologyProvider provider) {
		mProvider = provider;
	}

	public TopologyLoader getTopologyLoader() {
		return mTopologyLoader;
	}

	public void setTopologyLoader(TopologyLoader topologyLoader) {
		mTopologyLoader = topologyLoader;
	}

	public TreeCacheMBean getTypeCache() {
		return mCache;
	}

	public void setTypeCache(TreeCacheMBean cache) {
		mCache = cache;
	}

	public void setScheduler(QuartzSchedulerService scheduler) {
		mScheduler = scheduler;
	}

	/**
	 * Both helpers share one JMX timer; each registers its own notification callback on it.
	 */
	public void setTimerService(Timer timerService) {
		mEvictionTimer.setTimer(timerService);
		mLastUpdatedFlushTimer.setTimer(timerService);
	}

	public int getEvictionPeriod() {
		return (int) mEvictionTimer.getTimerPeriod();
	}

	public void setEvictionPeriod(int period) {
		mEvictionTimer.setTimerPeriod(period);
	}

	public int getLastUpdatedFlushPeriod() {
		return (int) mLastUpdatedFlushTimer.getTimerPeriod();
	}

	public void setLastUpdatedFlushPeriod(int period) {
		mLastUpdatedFlushTimer.setTimerPeriod(period);
	}

	public void setThreadPool(UtilityThreadPoolServiceMBean threadPool) {
		mThreadPool = threadPool;
	}

	/**
	 * Returns 0 before startService creates the map.
	 */
	public int getNumTopologyObjectsCached() {
		if (mCurrentCache != null) {
			return mCurrentCache.size();
		}
		return 0;
	}

	/**
	 * Incremented for each version stored by addObjectToCache and decremented for each version
	 * removed by evictHistoryRecords, so it counts versions held rather than objects.
	 */
	private AtomicInteger mNumTopologyObjectVersions = new AtomicInteger(0);

	public int getNumTopologyObjectVersionsCached() {
		return mNumTopologyObjectVersions.get();
	}

	public int getNumTopologyTypesCached() {
		return mTypeProxies.size();
	}

	/**
	 * Snapshot written by prepareServiceabilityMetrics, so readers see the count for the last
	 * finished interval instead of a moving value.
	 */
	private int mNumTopologyChangesSnapshot;

	public int getNumTopologyChanges() {
		return mNumTopologyChangesSnapshot;
	}

	public DynamicPropertyMonitor getDynamicPropertyMonitor() {
		return mPropertyMonitor;
	}

	public void setDynamicPropertyMonitor(
			DynamicPropertyMonitor monitor) {
		mPropertyMonitor = monitor;
	}

	/**
	 * Start-up order matters: maps and cache roots first, then types, then objects (which need
	 * their types), then the optional rename upgrade, the timers and finally the scheduled queue
	 * processor.
	 */
	protected void startService() throws Exception {
		// Anything left in the cache from an earlier run is removed so stale versions are not
		// served.
		if (mCache.getNumberOfNodes() > 0) {
			CAT.debug("Cache contains " + mCache.getNumberOfNodes()
					+ " nodes.  Emptying it...");

			mCache.remove("/");
		}

		// All maps are recreated on each start, discarding indexes from any earlier run.
		mTypeProxies = new ConcurrentHashMap(4);

		mCurrentCache = new ConcurrentHashMap(4);

		mObjectNames = new ConcurrentHashMap(4);

		mObjectsByType = new ConcurrentHashMap(4);

		mContainingObjects = new ConcurrentHashMap(4);

		mPropertyNameIds = new ConcurrentHashMap(4);

		// The two roots are created empty so type and object nodes can be added under them.
		mCache.put(TYPE_ROOT, Collections.EMPTY_MAP);

		mCache.put(OBJECT_ROOT, Collections.EMPTY_MAP);

		mListeners = new CopyOnWriteArrayList();

		mValidPropertyNames = new ConcurrentHashMap(4);

		mChangeCountMap = new AtomicReference();
		mChangeCountMap.set(new ConcurrentHashMap(4));

		mLastUpdatedTimes = new ConcurrentHashMap(4);

		// Read before loading because a pending operation decides whether the object load runs
		// synchronously.
		Set<String> operations = mPersistence
				.loadPendingOperations();

		// Types load before the annotation types below are looked up and before any object is
		// read.
		loadTopologyTypes();

		mAnnotDerivationExpr = getType("DerivationExpression");
		mAnnotOrderedList = getType("OrderedList");
		// Objects load when preloading is enabled or a pending operation needs them. With no
		// pending operations the load runs on the thread pool so start-up returns at once;
		// otherwise it runs on this thread because the rename below needs every object in
		// mCurrentCache.
		if ((!DISABLE_TOPOLOGY_LOAD) || (!operations.isEmpty())) {
			if (operations.isEmpty()) {
				mThreadPool.submit(new Runnable() {
					public void run() {
						loadTopologyObjects();
					}
				});
			} else {
				loadTopologyObjects();
			}
		}
		// Sentinel returned by resolveObject for a shell that could not be resolved; mergeData and
		// resolveReferences compare against it by reference.
		mInvalidObject = mProvider.createObject(getType("TopologyObject"));
		mInvalidObject.setUniqueId("Invalid Object");

		// Upgrade step: recomputes every stored object name from its identity properties, then
		// clears the pending marker so the step runs once.
		if (operations.contains("Rename Topology Objects")) {
			CAT.log("upgradingTopologyObjects", new Object[] { Integer
					.valueOf(mCurrentCache.size()) });

			// Cleared first because renameInstances refills the name map with the recomputed
			// names.
			mObjectNames.clear();

			Set<TopologyObject> incompletelyIdentifiedObjects = new HashSet(4);

			Set<TopologyObject> duplicateIdentityObjects = new HashSet(4);

			// Copied into a HashSet so the rename iterates a fixed snapshot instead of the live
			// concurrent map.
			renameInstances(new HashSet(mCurrentCache.values()),
					incompletelyIdentifiedObjects, duplicateIdentityObjects);
			if (!incompletelyIdentifiedObjects.isEmpty()) {
				CAT.log("incompletelyIdentifiedObjects", new Object[] {
						Integer.valueOf(incompletelyIdentifiedObjects.size()),
						incompletelyIdentifiedObjects });
			}

			if (!duplicateIdentityObjects.isEmpty()) {
				CAT.log("duplicateIdentityObjects", new Object[] {
						Integer.valueOf(duplicateIdentityObjects.size()),
						duplicateIdentityObjects });
			}

			// Removed only after the rename has run, so a failure before this point leaves the
			// marker and the rename is attempted again on the next start.
			mPersistence.removePendingOperation("Rename Topology Objects");

			CAT.log("upgradeComplete");
		}

		// Started after the maps exist, because both callbacks read them.
		mEvictionTimer.start();
		mLastUpdatedFlushTimer.start();

		startScheduledTasks();

		// Registers this service in SerializationSupport.INSTANCE once it is ready for use.
		SerializationSupport.INSTANCE.set(this);

		// Hands the derivation service a back reference so it can call into this service.
		mPropertyDerivationService.setTopologyService(this);
	}

	/**
	 * Registers the job that drains mCacheChanges; the handle is kept so stopScheduledTasks can
	 * unschedule it later.
	 */
	private void startScheduledTasks() throws Exception {
		mCacheChangeProcessor = (new Schedulable() {
			public void execute(long scheduledTime) {
				processObjectCacheChanges();
			}
		});
		mScheduler.schedule(mCacheChangeProcessor, 5000L);
	}

	/**
	 * Stops the timers and the queue job before the base class shuts down; the maps and cache
	 * contents are left as they are.
	 */
	protected void stopService() throws Exception {
		mEvictionTimer.stop();
		mLastUpdatedFlushTimer.stop();

		stopScheduledTasks();

		super.stopService();
	}

	private void stopScheduledTasks() throws Exception {
		// The null check covers a stop after a start that failed before scheduling.
		if (mCacheChangeProcessor != null)
			mScheduler.unschedule(mCacheChangeProcessor);
	}

	/**
	 * Fills the type caches in four steps: persistent type IDs into each type node, property name
	 * IDs into mPropertyNameIds, types stored in persistence, then types read by the topology
	 * loader.
	 */
	private void loadTopologyTypes() throws Exception {
		CAT.debug("Loading Topology Types IDs from database...");

		Map<String, Long> typeIds = mPersistence
				.loadTypeIds(EFFECTIVE_DATE_CURRENT);

		for (Map.Entry<String, Long> entry : typeIds.entrySet()) {
			try {
				Fqn nodeKey = new Fqn(TYPE_ROOT, entry.getKey());

				// getTypeID reads this entry before falling back to persistence.
				mCache.put(nodeKey, "TypeID", entry.getValue());
			} catch (CacheException ce) {
				handleCacheException(ce);

				// A cache failure while loading type IDs aborts the start.
				throw new RuntimeException(ce);
			}
		}

		CAT.debug("Loading Topology Property IDs from database...");

		Map<String, Integer> propertyIds = mPersistence
				.loadPropertyIds();

		for (Map.Entry<String, Integer> entry : propertyIds.entrySet()) {
			// The pair's first element is the same String as the key; finalizeUpdate later uses it
			// as the shared name instance.
			mPropertyNameIds.put(entry.getKey(), new Pair(entry
					.getKey(), entry.getValue()));
		}

		CAT.debug("Loading Topology Types from database...");

		mPersistence.loadTypes(this,
				EFFECTIVE_DATE_CURRENT);

		CAT.debug("Loading Topology Types from XML...");

		mTopologyLoader.loadTypes(this,
				EFFECTIVE_DATE_CURRENT);

		CAT.debug("Types loaded.");
	}

	/**
	 * Bulk-loads the current version of every object and caches each through cacheLoadedObject,
	 * which also updates mCurrentCache and the per-type maps and queues the name and parent work.
	 */
	private void loadTopologyObjects() {
		CAT.log("loadingTopologyObjects");

		CAT.debug("Loading current TopologyObjects from database...");

		long startTime = System.currentTimeMillis();

		// Loaded at the current effective date, so expired objects are not included.
		Map<TopologyObject, Map<TopologyProperty, Object>> objects = mPersistence
				.loadObjects(this, EFFECTIVE_DATE_CURRENT
						.getTime());

		try {
			// Set inside the try so the finally always clears it. While set, the queue job drains
			// nothing, and the entries queued during the load are processed on its next run.
			mSuspendCacheChangeProcessing.set(true);

			for (Map.Entry<TopologyObject, Map<TopologyProperty, Object>> entry : objects
					.entrySet()) {
				TopologyObject obj = entry.getKey();
				try {
					Fqn nodeKey = new Fqn(OBJECT_ROOT, obj.getUniqueId());

					// The returned object may be another thread's copy if that thread cached the
					// same version first.
					obj = cacheLoadedObject(nodeKey, obj.getVersion(), obj,
							entry.getValue());
				} catch (CacheException ce) {
					handleCacheException(ce);

					// A single object that fails to cache is logged and the load continues with
					// the rest.
					CAT.ignoreException(
							"Failed to cache object from batch load.", ce);
				}
			}

		} finally {
			mSuspendCacheChangeProcessing.set(false);
		}

		// Only types that received at least one object have an entry here; types with none stay
		// unmarked and getObjectsOfType loads them on first use.
		for (TypeInstances typeInstances : mObjectsByType.values()) {
			typeInstances.setLoaded(true);
		}

		CAT.debug("Loaded " + objects.size() + " topology objects in "
				+ (System.currentTimeMillis() - startTime) + "ms");

		CAT.log("topologyObjectsLoaded");

		// Set before the notification so listeners that call isTopologyLoaded see true.
		mTopologyLoaded = true;
		sendNotification(new Notification(NOTIFY_TOPOLOGY_LOADED, getServiceName(), 0));
	}

	public boolean isTopologyLoaded() {
		return mTopologyLoaded;
	}

	public void saveTypes(String fileName, String cartridgeName)
			throws Exception {
		mTopologyLoader.saveTypes(fileName, cartridgeName);
	}

	/**
	 * Brings cached types up to the versions effective now. Types that fail are kept and retried
	 * in the next pass, which helps when one type depends on another loaded later in the same
	 * pass.
	 */
	public void resyncTypes() {
		Map<String, Integer> effectiveVersions = mPersistence
				.getEffectiveTypeVersions(EFFECTIVE_DATE_CURRENT);

		int initialSize;
		// Example: three stale types, the first pass loads two and fails one; the second pass
		// retries that one; if it fails again the size stays at 1, the loop stops and the
		// exception below is thrown.
		do {
			initialSize = effectiveVersions.size();

			Iterator<Map.Entry<String, Integer>> iter = effectiveVersions
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
				try {
					// getType loads a type that is not cached yet, so a type missing from memory
					// is brought in at its current version here.
					TopologyType type = getType(entry.getKey());
					if (type.getVersion() < (entry.getValue())
							.intValue()) {
						// Loads the newer version into the type node under its version number.
						getType(entry.getKey(),
								entry.getValue().intValue());
					}
					// Removed only on success, so failed entries stay for the next pass.
					iter.remove();
				} catch (Exception e) {
					CAT.ignoreException(
							"Failed to load type " + entry.getKey(), e);
				}
			}

		} while ((!effectiveVersions.isEmpty())
				&& (effectiveVersions.size() < initialSize));

		// Any type still unloaded after the passes stop making progress fails the whole resync.
		if (!effectiveVersions.isEmpty())
			throw new RuntimeException("Failed to resync types.");
	}

	/**
	 * Looks the ID up in the type node, then in persistence, and finally inserts a new type row;
	 * an inserted ID is cached so later calls stop at the first step.
	 */
	protected long getTypeID(String name, long defaultID) {
		try {
			Fqn nodeKey = new Fqn(TYPE_ROOT, name);

			Long id = (Long) mCache.get(nodeKey, "TypeID");
			if (id != null) {
				return id.longValue();
			}
			long typeID = mPersistence.getTypeID(name);

			// Long.MIN_VALUE from persistence means no ID is stored for this name yet.
			if (typeID == -9223372036854775808L) {
				// defaultID is passed through unchanged; createType(name) passes Long.MIN_VALUE
				// here.
				typeID = mPersistence.insertType(name, defaultID);
				try {
					mCache.put(nodeKey, "TypeID", new Long(typeID));
				} catch (CacheException ce) {
					handleCacheException(ce);
					throw new RuntimeException(ce);
				}
			}

			// An ID found in persistence but not in the cache is returned without being cached.
			return typeID;
		} catch (CacheException ce) {
			handleCacheException(ce);

			throw new RuntimeException(ce);
		}
	}

	/**
	 * Returns null for names that neither loadTopologyTypes nor performUpdatePostCommit has
	 * recorded.
	 */
	public Integer getPropertyNameId(String propertyName) {
		Pair<String, Integer> nameIdPair = (Pair) mPropertyNameIds
				.get(propertyName);
		return nameIdPair != null ? nameIdPair.getSecond() : null;
	}

	/**
	 * Each call yields a fresh negative number, so temporary IDs of unsaved types and objects
	 * never collide with each other.
	 */
	private static long getNextInternalId() {
		return sInternalID.decrementAndGet();
	}

	public void registerVetoingListener(VetoingTopologyChangeListener listener) {
		// Checked only when assertions are enabled.
		assert (!mListeners.contains(listener)) : "Listener already registered";

		mListeners.add(listener);
	}

	public void unregisterVetoingListener(
			VetoingTopologyChangeListener listener) {
		assert (mListeners.contains(listener)) : "Listener not registered";

		mListeners.remove(listener);
	}

	public void attachObjectMerger(TopologyObjectAdjuster adjuster) {
		// Compare-and-set from null, so only one adjuster can be attached at a time.
		if (!mPreMergeAdjuster.compareAndSet(null, adjuster)) {
			throw new IllegalStateException("Pre-resolver already registered");
		}
	}

	public void detachObjectMerger(TopologyObjectAdjuster adjuster) {
		// Detaches only if the given adjuster is the attached one; any other adjuster leaves the
		// field unchanged.
		mPreMergeAdjuster.compareAndSet(adjuster, null);
	}

	public TopologyType createType(String name) {
		return createType(name, Long.MIN_VALUE);
	}

	/**
	 * Builds version 1 of a new type: persistent type ID from getTypeID, temporary negative ID so
	 * finalizeUpdate will persist it, start date now and an open end date. Nothing is cached until
	 * endUpdate.
	 */
	public TopologyType createType(String name, long id) {
		long typeID = getTypeID(name, id);
		TopologyType type = mProvider.createType("foglight-5", name);
		type.setID(getNextInternalId());
		type.setVersion(1);
		type.setEffectiveStartDate(new Timestamp(System.currentTimeMillis()));
		type.setEffectiveEndDate(TopologyType.END_OF_TIME);
		type.setTypeID(typeID);
		return type;
	}

	public SortedSet<String> getTypeNames() {
		// Sorted copy of the proxy keys, so only types already wrapped in a proxy are listed.
		return new TreeSet(mTypeProxies.keySet());
	}

	public TopologyType getType(String name)
			throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException {
		return getType(name, true);
	}

	public TopologyType peekType(String name) {
		return getType(name, false);
	}

	/**
	 * Lookup order: proxy map, then the CurrentVersion entry in the type node, then, when
	 * performLoad is true, the type history in persistence. Every hit from the cache or storage is
	 * wrapped in the shared proxy before it is returned.
	 */
	private TopologyType getType(String name, boolean performLoad) {
		assert (name != null);

		try {
			TopologyType type = getTypeProxy(name);
			if (type == null) {
				Fqn nodeKey = new Fqn(TYPE_ROOT, name);
				type = (TopologyType) mCache.get(nodeKey, "CurrentVersion");
				// peekType passes false, so an unknown type yields null there instead of a load or
				// an exception.
				if (type == null && performLoad) {
					// Not cached yet: load the current version
					type = getType(name, (Timestamp) null);
					if (type == null) {
						throw new TopologyTypeNotFoundException(name);
					}
				}
				if (type != null) {
					type = getTypeProxy(type);
				}
			}
			return type;
		} catch (CacheException ce) {
			handleCacheException(ce);
			throw new RuntimeException(ce);
		}
	}

	public TopologyType getType(String name, Timestamp effectiveDate) {
		return getType(name, effectiveDate, false);
	}

	/**
	 * Finds the version whose time range spans the date and loads that version; refreshHistory
	 * bypasses the cached history list.
	 */
	protected TopologyType getType(String name, Timestamp effectiveDate,
			boolean refreshHistory) {
		if (effectiveDate == null) {
			effectiveDate = EFFECTIVE_DATE_CURRENT;
		}
		int version = getTypeVersionFromDate(name, effectiveDate,
				refreshHistory);
		// Integer.MIN_VALUE is the result getVersionForDate gives when no version spans the date.
		if (version != Integer.MIN_VALUE) {
			return getTypeVersion(name, version, effectiveDate);
		}
		return null;
	}

	protected TopologyTypeProxy getTypeProxy(String name) {
		return mTypeProxies.get(name);
	}

	protected TopologyTypeProxy getTypeProxy(TopologyType type) {
		TopologyTypeProxy proxy = mTypeProxies.get(type.getName());
		if (proxy == null) {
			// Creation goes through createTypeProxy, which settles races between threads building
			// the same proxy.
			proxy = createTypeProxy(type);
		}
		return proxy;
	}

	private List<VetoingTopologyChangeListener> mListeners;
	protected Map<String, String> mValidPropertyNames;
	protected TransactionManager mTxManager;
	private TopologyProvider mProvider;
	private TopologyObject mInvalidObject;
	protected ConcurrentMap<TopologyObjectName, String> mObjectNames;

	private Schedulable mCacheChangeProcessor;

	private QuartzSchedulerService mScheduler;
	/**
	 * True when assertions are disabled for this class.
	 */
	private static final boolean $assertionsOff = !TopologyService.class
			.desiredAssertionStatus();
	/**
	 * Per-instance advisor, created on first use by _getInstanceAdvisor; transient so it is left
	 * out of serialization.
	 */
	protected transient ClassInstanceAdvisor _instanceAdvisor;
	private static ClassAdvisor aop$classAdvisor$aop;
	/**
	 * Method descriptors for the intercepted methods; each wrapper method reads its own entry to
	 * find the interceptor chain for that method.
	 */
	private static WeakReference aop$MethodInfo_insertTypeProxies_N_2553433553809319103;
	private static WeakReference aop$MethodInfo_finalizeUpdate_N_7875557354016798909;
	private static WeakReference aop$MethodInfo_addTypeToCache2846021252050509863;
	private static WeakReference aop$MethodInfo_performUpdatePostCommit3022410163657054215;
	private static WeakReference aop$MethodInfo_expireType9033994191616351789;
	private static WeakReference aop$MethodInfo_performDeletePostCommit5932598004735535401;
	private static WeakReference aop$MethodInfo_createCacheNode7495759204021590808;
	private static WeakReference aop$MethodInfo_finalizeUpdate6772959986397218355;
	private static WeakReference aop$MethodInfo_addObjectToCache_N_6473880405244491446;
	private static WeakReference aop$MethodInfo_performUpdatePostCommit_N_3970704708697408775;
	private static WeakReference aop$MethodInfo_expireObjects5994495120228902566;
	private static WeakReference aop$MethodInfo_performDeletePostCommit_N_1891794778987047033;
	private static WeakReference aop$MethodInfo_performTransactionalAction6433042066333990826;
	private static WeakReference aop$MethodInfo_addOrUpdateProperty3861318300788006914;

	static {
		try {
			// Looks up the advisor for this class once; a failure is rethrown unchanged, so the
			// class fails to initialize.
			aop$classAdvisor$aop = AspectManager.instance().getAdvisor(
					Class.forName("com.raldaro.nitro.service.topology.TopologyService"));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}


    /**
     * Returns the proxy already stored for the name or stores a new one. If two threads race, both
     * may build a proxy, but putIfAbsent keeps only the first and the other thread returns the
     * stored one.
     */
    protected TopologyTypeProxy createTypeProxy(TopologyType type)
    {
        TopologyTypeProxy proxy = mTypeProxies.get(type.getName());
        if (proxy == null)
        {
            proxy = mProvider.createTypeProxy(type);
            TopologyTypeProxy existingProxy = mTypeProxies.putIfAbsent(type.getName(), proxy);
            if (existingProxy != null)
            {
                proxy = existingProxy;
            }
        }
        return proxy;
    }


    /**
     * With refresh true the cached list is ignored and replaced by a fresh read; either way the
     * list ends up stored under the History key.
     */
    private List<VersionTimeRange> getTypeHistory(String name, boolean refresh)
    {
        try
        {
            Fqn nodeKey = new Fqn(TYPE_ROOT, name);

            List<VersionTimeRange> history = null;
            if (!refresh)
            {
                history = (List<VersionTimeRange>)mCache.get(nodeKey, "History");
            }
            if (history == null)
            {
                history = mPersistence.getTypeHistory(name);
                mCache.put(nodeKey, "History", history);
            }

            return history;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }


    private int getTypeVersionFromDate(String name, Timestamp effectiveDate, boolean refreshHistory)
    {
        List<VersionTimeRange> history = getTypeHistory(name, refreshHistory);

        return getVersionForDate(history, effectiveDate);
    }


    /**
     * Tries the cached history first and rereads from persistence only when the version is
     * missing, since a version may have been added after the history was cached.
     */
    private Timestamp getTypeEffectiveStartDate(String typeName, int version)
    {
        VersionTimeRange timeRange = getVersionTimeRange(getTypeHistory(typeName, false), version);
        if (timeRange == null)
        {
            timeRange = getVersionTimeRange(getTypeHistory(typeName, true), version);
            if (timeRange == null)
            {
                throw new IllegalArgumentException("Version " + version + " could not be found for type " + typeName + ".");
            }
        }

        return new Timestamp(timeRange.getStartTime());
    }


    /**
     * Returns the version of the first record, scanning from the last, whose range spans the date.
     * Example: records v1 covering times 0 to 100 and v2 from 100 onward, with date 150, give v2
     * on the first check.
     */
    private int getVersionForDate(List<VersionTimeRange> history, Timestamp effectiveDate)
    {
        for (int i = history.size() - 1; i >= 0; i--) // Iterate backwards so we will typically start at the most current version.
        {
            VersionTimeRange historyRecord = history.get(i);
            if (historyRecord.spans(effectiveDate.getTime()))
            {
                return historyRecord.getVersion();
            }
        }
        return Integer.MIN_VALUE; // Date not found
    }


    /**
     * Linear search; returns null when the version is not in the list.
     */
    private VersionTimeRange getVersionTimeRange(List<VersionTimeRange> history, int version)
    {
        for (VersionTimeRange historyRecord : history)
        {
            if (historyRecord.getVersion() == version)
            {
                return historyRecord;
            }
        }

        return null;
    }


    /**
     * Serves a version from its Integer key in the type node. Otherwise it asks persistence to
     * load the version, which is expected to store it under the same key, and then reads the cache
     * again.
     */
    private TopologyType getTypeVersion(String typeName, int version, Timestamp effectiveDate)
    {
        // Versions start at 1, so 0 and negatives, Integer.MIN_VALUE included, return null.
        if (version < 1)
        {
            return null;
        }
        try
        {
            Fqn nodeKey = new Fqn(TYPE_ROOT, typeName);

            TopologyType type = (TopologyType)mCache.get(nodeKey, new Integer(version));
            if (type == null)
            {
                // Type not found.
                if (effectiveDate == null)
                {
                    // Only getType(name, version) passes a null date; the start date is then taken
                    // from the type history.
                    effectiveDate = getTypeEffectiveStartDate(typeName, version);
                }
                try
                {
                    mPersistence.loadType(this, typeName, version, effectiveDate);
                }
                catch (OptimisticLockException e)
                {
                    // Another thread loaded the same version first; the cache read below returns
                    // that copy.
                    CAT.ignoreException("Type loaded by another thread.", e);
                }

                type = (TopologyType)mCache.get(nodeKey, new Integer(version));

                assert (type != null);
            }

            return type;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }


    /** {@inheritDoc} */
    public TopologyType getType(String typeName, int version)
    {
        // With a null date the start date is looked up from the history if the version has to be
        // loaded.
        return getTypeVersion(typeName, version, null);
    }


    /** {@inheritDoc} */
    public TopologyType beginUpdate(TopologyType type)
    {
        // The provider builds the editable copy; the service then gives it a fresh temporary ID,
        // raises the version by one and opens a new time range starting now.
        TopologyType newType = mProvider.beginUpdate(type);

        newType.setID(getNextInternalId());
        newType.setVersion(newType.getVersion() + 1);
        newType.setEffectiveStartDate(new Timestamp(System.currentTimeMillis()));
        newType.setEffectiveEndDate(TopologyType.END_OF_TIME);

        return newType;
    }


    /** {@inheritDoc} */
    public TopologyType endUpdate(TopologyType type)
    {
        // Finalises a type edited after beginUpdate or createType. Returns the reloaded version
        // when the update became current, otherwise the type passed in.
        if (Debug.DEBUG)
        {
            CAT.debug("Ending update of type: " + type + "...");
        }
        validateType(type);

        try
        {
            // Runs outside any transaction and replaces references to other types with shared
            // proxies before the type is cached.
            insertTypeProxies(type);

            // Returns null when a version at least as new is already current; then there is no
            // post-commit work and no notification.
            String notificationType = finalizeUpdate(type);

            if (notificationType != null)
            {
                // If the update is successful then send out any notifications and maintain internal counters.
                final TopologyType updatedType = getType(type.getName(), type.getVersion());
                // The reloaded copy is what the caller gets back and what the post-commit step
                // refreshes the proxy with.
                type = updatedType;

                try
                {
                    Transaction tx = mTxManager.getTransaction();
                    // Inside a transaction the proxy refresh and notification are deferred to
                    // afterCompletion, which acts only on a committed status, so a rolled-back
                    // update leaves proxies untouched.
                    if (tx != null)
                    {
                        final String notificationTypeTemp = notificationType;
                        final TopologyType typeTemp = updatedType;
                        tx.registerSynchronization(new Synchronization()
                        {
                            public void beforeCompletion() {
                            }

                            public void afterCompletion(int status)
                            {
                                if (status == Status.STATUS_COMMITTED)
                                {
                                    performUpdatePostCommit(notificationTypeTemp, typeTemp);
                                }
                            }
                        });
                        // Returns before the immediate call below, so the post-commit work runs
                        // once.
                        return updatedType;
                    }
                }
                catch (RollbackException e)
                {
                    // If the synchronization cannot be registered, control falls through to the
                    // immediate call below.
                    CAT.errorUnexpected("Error registering transaction synchronization", e);
                }
                catch (SystemException e)
                {
                    CAT.errorUnexpected("Error registering transaction synchronization", e);
                }
                
                // There is no transaction in progress.
                performUpdatePostCommit(notificationType, updatedType);
            }

            return type;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
   }


    /**
     * Validate that the type contains no invalid property overriding of core attributes.
     *
     * @param type
     */
    protected void validateType(TopologyType type)
    {
        // Types other than the root TopologyObject type whose instances are topology objects may
        // not redeclare a core attribute; the root type itself may not mark any of its properties
        // as identity.
        if (!"TopologyObject".equals(type.getName()) && TopologyObject.class.isAssignableFrom(type.getInstanceClass()))
        {
            for (TopologyProperty property : type.getContainedProperties())
            {
                if (TopologyObject.CORE_ATTRIBUTES.contains(property.getName()))
                {
                    CAT.log("overridingCoreAttribute", new Object[] { property.getName(), type.getName() });
                    throw new IllegalArgumentException("Attempting to override core property with " + type.getName() + "." + property.getName());
                }
            }
        }
        // Properties of the 'TopologyObject' type may not be identity properties.
        if ("TopologyObject".equals(type.getName()))
        {
            for (TopologyProperty property : type.getContainedProperties())
            {
                if (property.isIdentity())
                {
                    throw new IllegalArgumentException("Attempting to set is-identity attribute on TopologyObject property");
                }
            }
        }
    }


    /**
     * Swaps the super type, annotation keys and property types for shared proxies, so every cached
     * version points at the same proxy objects. Annotation sets are copied before each loop
     * because every replacement removes and re-adds an entry.
     */
    @Tx(TxType.NOTSUPPORTED)
    protected void com$quest$nitro$service$topology$TopologyService$insertTypeProxies$aop(TopologyType type) throws CacheException
    {
        // Patch in type proxies from the cache.
        if (type.getSuperType() != null)
        {
            type.setSuperType(getTypeProxy((TopologyType)type.getSuperType()));
        }

        if (!type.getAnnotations().isEmpty())
        {
            Collection<TopologyType> annotations = new ArrayList<TopologyType>(type.getAnnotations());
            for (TopologyType annotation : annotations)
            {
                if (!(annotation instanceof TopologyTypeProxy))
                {
                    Object value = type.getAnnotationValue(annotation);
                    // The value is read before the remove; setAnnotationValue then stores it under
                    // the proxy key.
                    type.getAnnotations().remove(annotation);
                    type.setAnnotationValue(getTypeProxy(annotation), value);
                }
            }
        }

        if (!type.getContainedProperties().isEmpty())
        {
            Collection<TopologyProperty> properties = new ArrayList<TopologyProperty>(type.getContainedProperties());
            for (TopologyProperty property : properties)
            {
                // Property types already held as proxies are left as they are.
                if (!(property.getType() instanceof TopologyTypeProxy))
                {
                    ((TopologyPropertyImpl)property).setType(getTypeProxy((TopologyType)property.getType()));
                }

                if (!property.getAnnotations().isEmpty())
                {
                    Collection<TopologyType> annotations = new ArrayList<TopologyType>(property.getAnnotations());
                    for (TopologyType annotation : annotations)
                    {
                        if (!(annotation instanceof TopologyTypeProxy))
                        {
                            Object value = property.getAnnotationValue(annotation);
                            property.getAnnotations().remove(annotation);
                            property.setAnnotationValue(getTypeProxy(annotation), value);
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs in a transaction. It stores the version in the cache; for a new version (negative ID)
     * it also writes the history row, takes the real ID, closes the previous cached version's time
     * range and drops the cached History list. Returns the notification type from addTypeToCache.
     */
    @Tx(TxType.REQUIRED)
    protected String com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(TopologyType type) throws CacheException
    {
        Fqn nodeKey = new Fqn(TYPE_ROOT, type.getName());
        // Cached first, so a duplicate version fails with an optimistic lock error before anything
        // is written to persistence.
        String notificationType = addTypeToCache(nodeKey, type);

        TopologyType oldType = null;
        if (type.getID() < 0)
        {
            long id = mPersistence.insertTypeHistory(this, type);
            type.setID(id);
            // The previous version ends where this one starts, so the two ranges meet without a
            // gap. Example: v2 starting at time 5000 makes v1 end at 5000.
            oldType = (TopologyType)mCache.get(nodeKey, new Integer(type.getVersion()-1));
            if (oldType != null)
            {
                oldType.setEffectiveEndDate(type.getEffectiveStartDate());
            }
            // Removed so the next history read includes the version just inserted.
            mCache.remove(nodeKey, "History");
        }

        for (TopologyProperty prop : type.getContainedProperties())
        {
            // Each name is replaced by the String already held in mPropertyNameIds for it, so
            // equal names share one instance; names not yet recorded keep their own.
            Pair<String, Integer> nameIdPair = mPropertyNameIds.get(prop.getName());
            if (nameIdPair != null)
            {
                ((TopologyPropertyImpl)prop).setName(nameIdPair.getFirst());
            }
        }

        TopologyType finalisedType = mProvider.endUpdate(type);
        // If the provider returns a different object, that object replaces the one cached under
        // the version key.
        if (finalisedType != type)
        {
            mCache.put(nodeKey, new Integer(type.getVersion()), finalisedType);
        }

        return notificationType;
    }


    /**
     * Stores the version under its number and moves CurrentVersion when it is newer. Example: with
     * v3 current, adding v4 makes v4 current and returns a change type; adding v2 stores it but
     * returns null; adding v3 again fails.
     */
    @Tx(TxType.REQUIRED)
    protected String com$quest$nitro$service$topology$TopologyService$addTypeToCache$aop(Fqn nodeKey, TopologyType type) throws CacheException
    {
        Object oldVer = mCache.put(nodeKey, new Integer(type.getVersion()), type);
        // put returns the earlier value, so a non-null result means another thread already stored
        // this version.
        if (oldVer != null)
        {
            // Looks like we've already been cached!
            throw new OptimisticLockException("Type has already been cached." + type);
        }

        // Get the current version.  If it hasn't changed then there is no reason to handle a type change notification.
        TopologyType currentVersion = (TopologyType)mCache.get(nodeKey, "CurrentVersion");

        if (currentVersion != null && type.getVersion() <= currentVersion.getVersion())
        {
            return null;
        }

        mCache.put(nodeKey, "CurrentVersion", type);

        return TopologyTypeChangeNotification.getNotificationType(type, currentVersion);
    }


    /**
     * Runs after commit outside any transaction. It refreshes the proxy, the descendant sets and
     * the ancestors, records new property names, applies schema effects to cached instances and
     * sends the type change notification.
     */
    @Tx(TxType.NOTSUPPORTED)
    protected void com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(String notificationType, TopologyType type)
    {
        TopologyType oldVer = null;
        // Version 1 has no predecessor, so oldVer stays null and handleSchemaChanges returns
        // early.
        if (type.getVersion() > 1)
        {
            Fqn nodeKey = new Fqn(TYPE_ROOT, type.getName());

            try
            {
                oldVer = (TopologyType)mCache.get(nodeKey, type.getVersion()-1);
            }
            catch (CacheException ce)
            {
                handleCacheException(ce);
                CAT.errorUnexpected("Error retrieving previous type version.", ce);
            }
        }
        TopologyTypeProxy proxy = getTypeProxy(type);
        // Refreshing in place means every holder of the proxy sees the new version.
        proxy.refresh(type);


        // Rebuilds this type's descendant set; the loop below adds that set to each ancestor's
        // cached set, which getDescendentTypes returns by reference.
        Set<TopologyType> descendents = refreshDescendentTypes(proxy);
        TopologyType superType = (TopologyType)type.getSuperType();
        while (superType != null)
        {
            try
            {

                Set<TopologyType> descendentTypes = getDescendentTypes(superType);
                // Adds to the cached CopyOnWriteArraySet itself, so the change is visible to every
                // later getDescendentTypes call.
                descendentTypes.addAll(descendents);
            }
            catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException ttnfe)
            {
                CAT.ignoreException("Descendent types not found.", ttnfe);
            }
            superType = (TopologyType)superType.getSuperType();
        }

        if (oldVer != null)
        {
            // When the super type changed, the old ancestors' descendant sets are rebuilt so they
            // no longer list this type, and TypeSupport's cached matches are cleared.
            if (oldVer.getSuperType() != null && !((Type)oldVer.getSuperType()).equals(type.getSuperType()))
            {
                superType = (TopologyType)oldVer.getSuperType();
                while (superType != null)
                {
                    refreshDescendentTypes(superType);
                    superType = (TopologyType)superType.getSuperType();
                }

                TypeSupport.clearCachedMatches();
            }
        }

        for (TopologyProperty prop : type.getContainedProperties())
        {
            // putIfAbsent keeps the first pair recorded for a name.
            mPropertyNameIds.putIfAbsent(prop.getName(), new Pair<String, Integer>(prop.getName(), prop.getPropertyNameId()));
        }

        // Receives the previous version, which is null for version 1 or when it was not cached.
        handleSchemaChanges(type, oldVer);

        sendNotification(new TopologyTypeChangeNotification(notificationType, getServiceName(), type, oldVer));
    }


    @Override
    public void sendNotification(Notification notification)
    {
        // A delete notification arriving wrapped in a LocalWrapperNotification triggers local
        // cleanup first, so this service's indexes drop the object before listeners hear of it.
        if (notification instanceof LocalWrapperNotification)
        {
            Notification wrappedNotification = ((LocalWrapperNotification)notification).getWrapNotification();
            if (wrappedNotification instanceof TopologyChangeNotification)
            {
                TopologyChangeNotification toChangeNotification = (TopologyChangeNotification)wrappedNotification;
                if (toChangeNotification.getType().equals("topology.delete"))
                {
                    cleanupDeletedObject(toChangeNotification.getTopologyObject());
                }
            }
        }

        super.sendNotification(notification);
    }


    /**
     * Collects the type and every type below it by scanning all known types, stores the result
     * under the Descendents key and returns it. Types that fail to load are left out of the scan.
     */
    private Set<TopologyType> refreshDescendentTypes(TopologyType type)
    {
        Set<TopologyType> allTypes = new HashSet<TopologyType>(4);
        Collection<String> typeNames = getTypeNames();
        for (String name : typeNames)
        {
            try
            {
                allTypes.add(getType(name));
            }
            catch (RuntimeException e)
            {
                CAT.debug("Undefined Type: " + name, e);
            }
        }

        try
        {
            Set<TopologyType> descendents = new HashSet<TopologyType>(4);
            descendents.add(type);
            // The provider re-links the type to its current super type before the children are
            // linked to it.
            mProvider.refreshSuperType(type, (TopologyType)type.getSuperType());
            refreshDescendentTypes(type, descendents, allTypes);

            // Stored as a CopyOnWriteArraySet, so the later in-place add and remove calls copy the
            // array and iterators already handed out keep their snapshot.
            descendents = new CopyOnWriteArraySet<TopologyType>(descendents);
            mCache.put(new Fqn(TYPE_ROOT, type.getName()), "Descendents", descendents);

            return descendents;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            CAT.errorUnexpected("Error updating descendent information", ce);

            // On a cache error an empty, immutable set is returned and nothing is stored.
            return Collections.emptySet();
        }
    }


    /**
     * Depth-first: for every type whose super type is superType, it refreshes the provider's link,
     * adds the type and recurses into its children. Each level scans all types, so the cost grows
     * with the number of types times the depth.
     */
    protected void refreshDescendentTypes(TopologyType superType, Set<TopologyType> descendents, Set<TopologyType> allTypes)
    {
        for (TopologyType type : allTypes)
        {
            if (superType.equals(type.getSuperType()))
            {
                mProvider.refreshSuperType(type, superType);
                descendents.add(type);

                refreshDescendentTypes(type, descendents, allTypes);
            }
        }
    }


    /** {@inheritDoc} */
    public void cancelUpdate(TopologyType type)
    {
        mProvider.cancelUpdate(type);
    }


    /**
     * Expires the type in a transaction and runs performDeletePostCommit after commit, or at once
     * when there is no transaction or the synchronization cannot be registered.
     */
    private TopologyType expireTypeAndNotify(final TopologyType type)
    {
        try
        {
            final TopologyType expiredType = expireType(type);

            try
            {
                Transaction tx = mTxManager.getTransaction();
                if (tx != null)
                {
                    tx.registerSynchronization(new Synchronization()
                    {
                        public void beforeCompletion()
                        {
                        }

                        public void afterCompletion(int status)
                        {
                            if (status == Status.STATUS_COMMITTED)
                            {
                                performDeletePostCommit(expiredType);
                            }
                        }
                    });

                    return expiredType;
                }
            }
            catch (RollbackException e)
            {
                CAT.errorUnexpected("Error registering transaction synchronization", e);
            }
            catch (SystemException e)
            {
                CAT.errorUnexpected("Error registering transaction synchronization", e);
            }

            performDeletePostCommit(type);

            return expiredType;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }


    /**
     * Runs in a transaction. It removes CurrentVersion, fails if that was not the given version,
     * then expires the type in persistence and asks the provider for the expired copy, both with
     * the same end timestamp.
     */
    @Tx(TxType.REQUIRED)
    private TopologyType com$quest$nitro$service$topology$TopologyService$expireType$aop(TopologyType type) throws CacheException
    {
        TopologyType curVer = (TopologyType)mCache.remove(new Fqn(TYPE_ROOT, type.getName()), "CurrentVersion");

        // A missing or different current version means another thread changed or removed the type;
        // the exception lets callers such as performAction retry with a fresh type.
        if (curVer == null || curVer.getVersion() != type.getVersion())
        {
            throw new OptimisticLockException("Type has already been cached." + type);
        }

        Timestamp effectiveEndDate = new Timestamp(System.currentTimeMillis());

        mPersistence.expireType(type, effectiveEndDate);

        return mProvider.expireType(type, effectiveEndDate);
    }


    /**
     * Runs after commit: drops the proxy and the whole type node, removes the type from every
     * ancestor's descendant set and sends a type delete notification with the previous version
     * when one was cached.
     */
    @Tx(TxType.NOTSUPPORTED)
    private void com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(TopologyType type)
    {
        TopologyType oldVer = null;
        Fqn nodeKey = new Fqn(TYPE_ROOT, type.getName());

        if (type.getVersion() > 1)
        {
            try
            {
                oldVer = (TopologyType)mCache.get(nodeKey, type.getVersion()-1);
            }
            catch (CacheException ce)
            {
                handleCacheException(ce);
                CAT.errorUnexpected("Error retrieving previous type version.", ce);
            }
        }

        try
        {
            mTypeProxies.remove(type.getName());
            // Removing the node drops all cached versions, the history and the descendant set of
            // the type together.
            mCache.remove(nodeKey);
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
        }

        TopologyType superType = (TopologyType)type.getSuperType();
        while (superType != null)
        {
            try
            {
                Set<TopologyType> descendentTypes = getDescendentTypes(superType);
                descendentTypes.remove(type);
            }
            catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException ttnfe)
            {
                CAT.ignoreException("Descendent types not found.", ttnfe);
            }
            superType = (TopologyType)superType.getSuperType();
        }


        sendNotification(new TopologyTypeChangeNotification("topology.type.delete", getServiceName(), type, oldVer));
    }


    /** {@inheritDoc} */
    public Collection<TopologyType> endUpdate(Collection<TopologyType> modifiedTypes)
    {
        // Maps each type to itself so a dependency named through any equal type object resolves to
        // the instance in this batch.
        Map<TopologyType, TopologyType> types = new HashMap<TopologyType, TopologyType>(4);
        for (TopologyType type : modifiedTypes)
        {
            types.put(type, type);
        }
        // Store dependendencies of each type.
        Map<TopologyType, Set<TopologyType>> dependencies = new HashMap<TopologyType, Set<TopologyType>>(4);
        // A type depends on its super type, its annotation types, its contained property types and
        // their annotations, but only where those are also in the batch.
        for (TopologyType type : types.keySet())
        {
            addDependency(types, dependencies, type, (TopologyType)type.getSuperType());
            addDependencies(types, dependencies, type, type.getAnnotations());

            for (TopologyProperty prop : type.getContainedProperties())
            {
                addDependency(types, dependencies, type, prop.getTopologyType());
                addDependencies(types, dependencies, type, prop.getAnnotations());
            }
        }

        Set<TopologyType> finalizedTypes = new HashSet<TopologyType>(4);
        Stack<TopologyType> context = new Stack<TopologyType>();
        // Depth-first ordering finalises each type after the batch types it depends on. Example: A
        // extends B and both are in the batch; visiting A first finalises B, then A.
        for (TopologyType type : types.keySet())
        {
            endUpdates(dependencies, finalizedTypes, context, type);
        }

        // Types skipped because of a cycle or an unfinalised super type are finalised here one by
        // one, in no set order.
        if (finalizedTypes.size() != types.size())
        {
            // Not all types have been finalized.
            Set<TopologyType> allTypes = new HashSet<TopologyType>(types.keySet());
            allTypes.removeAll(finalizedTypes);
            CAT.debug("Not all types have been finalized: " + allTypes);

            for (TopologyType type : allTypes)
            {
                finalizedTypes.add(endUpdate(type));
            }
        }

        return finalizedTypes;
    }


    private void addDependency(Map<TopologyType, TopologyType> types, Map<TopologyType, Set<TopologyType>> dependencies, TopologyType from, TopologyType to)
    {
        // Types outside the batch are already stored and need no ordering.
        if (to == null || !types.containsKey(to))
        {
            return;
        }
        Set<TopologyType> typeDependencies = dependencies.get(from);
        if (typeDependencies == null)
        {
            typeDependencies = new HashSet<TopologyType>(4);
            dependencies.put(from, typeDependencies);
        }
        // Records the batch instance equal to the target, which need not be the same reference.
        typeDependencies.add(types.get(to));
    }


    private void addDependencies(Map<TopologyType, TopologyType> types, Map<TopologyType, Set<TopologyType>> dependencies, TopologyType from, Set<? extends TopologyType> toTypes)
    {
        if (toTypes == null)
        {
            return;
        }

        for (TopologyType to : toTypes)
        {
            addDependency(types, dependencies, from, to);
        }
    }

    
    /**
     * context holds the types on the current recursion path; meeting one of them again means a
     * cycle, which is logged and broken by returning without finalising that type.
     */
    private void endUpdates(Map<TopologyType, Set<TopologyType>> dependencies, Set<TopologyType> finalizedTypes, Stack<TopologyType> context, TopologyType type)
    {
        if (finalizedTypes.contains(type))
        {
            return;
        }

        if (context.contains(type))
        {
            CAT.debug("Cyclic dependency found for type " + type.getName() + ".  context=" + context);
            return;
        }

        if (dependencies.containsKey(type))
        {
            context.push(type);
            for (TopologyType dependent : dependencies.get(type))
            {
                endUpdates(dependencies, finalizedTypes, context, dependent);
            }
            context.pop();
        }
        
        // Check to make sure a super type is already finalised
        if (type.getSuperType() != null && dependencies.containsKey(type.getSuperType()) && !finalizedTypes.contains(type.getSuperType()))
        {
            CAT.debug("Skipping endUpdate for type " + type.getName() + " as super type is not finalized.");

            return;
        }

        try
        {
            type = endUpdate(type);
        }
        catch (OptimisticLockException ole)
        {
            // The type may have already been saved.  Check to see if it's an expired delete.
            CAT.ignoreException("Error saving type.  Checking whether expired", ole);
            // For version 1, an optimistic lock error may mean the name belonged to a deleted
            // type. The history is reread; if every earlier version has an end date, the type gets
            // the next version number and is saved again, while an open version rethrows. Example:
            // v1 and v2 both ended, so the new type becomes v3.
            if (type.getVersion() == 1)
            {
                List<VersionTimeRange> history = getTypeHistory(type.getName(), true);
                int lastVersion = 0;
                for (VersionTimeRange historyRecord : history)
                {
                    if (historyRecord.getVersion() > lastVersion)
                    {
                        // Compares with END_OF_TIME in milliseconds, since the history stores
                        // times as longs.
                        if (historyRecord.getEndTime() != TopologyType.END_OF_TIME.getTime())
                        {
                            lastVersion = historyRecord.getVersion();
                        }
                        else
                        {
                            // There is already an active type.
                            throw ole;
                        }
                    }
                }
                if (lastVersion == 0)
                {
                    // No earlier version was found in the history.
                    throw ole;
                }
                // We determined that it was a previously deleted type.  Adjust the version/effective start date and retry.
                type.setVersion(lastVersion + 1);
                type.setEffectiveStartDate(new Timestamp(System.currentTimeMillis()));

                type = endUpdate(type);
            }
        }

        // Also reached when a version above 1 failed with an optimistic lock error; the type
        // passed in is then what gets recorded.
        finalizedTypes.add(type);
    }


    /** {@inheritDoc} */
    public Set<TopologyType> getDescendentTypes(TopologyType root)
    {
        // Returns the cached set itself, not a copy; the type post-commit steps add to it and
        // remove from it directly.
        if (root == null)
        {
            throw new NullPointerException("Root type not specified.");
        }
        try
        {
            Fqn nodeKey = new Fqn(TYPE_ROOT, root.getName());
            Set<TopologyType> descendents = (Set<TopologyType>)mCache.get(nodeKey, "Descendents");
            if (descendents == null)
            {
                // A type whose descendant set was never built is reported as unknown.
                throw new TopologyTypeNotFoundException("Unknown root type: " + root.getName());
            }
            
            return descendents;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }


    /** {@inheritDoc} */
    public DataObject createDataObject(TopologyType type)
    {
        // Topology object types get a full object with ID and version; other types get a plain
        // data object from the provider.
        if (isTopologyObject(type))
        {
            return createObject(type);
        }

        return mProvider.createDataObject(type);
    }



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
        // Plain data objects get a random ID under the "/anonymous/" prefix so each has a distinct
        // unique ID.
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
        // Checked only when assertions are enabled; with them off, a value type reaches the
        // provider as is.
        assert isTopologyObject(type) : "Not a TopologyObject type"; //$NON-NLS-1$

        if (!type.getAnnotations().isEmpty()) {
            TopologyType annotAbstract = getType("Abstract"); //$NON-NLS-1$
            // Any value of the Abstract annotation other than Boolean.FALSE, null included, marks
            // the type abstract.
            if (type.getAnnotations().contains(annotAbstract)
                    && !Boolean.FALSE.equals(type.getAnnotationValue(annotAbstract))) {
                CAT.log("abstractType", new Object[]{type.getName()}); //$NON-NLS-1$
                throw new IllegalArgumentException("Type " + type //$NON-NLS-1$
                        + " is abstract"); //$NON-NLS-1$
            }
        }

        // Objects always hold the shared proxy, so later type updates reach existing objects.
        TopologyType typeProxy = getTypeProxy(type);
        TopologyObject obj = mProvider.createObject(typeProxy);
        // Temporary negative version ID; finalizeUpdate persists the object because of it.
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
        // Fast path from the in-memory map; a miss falls through to the cache node and then to
        // persistence.
        TopologyObject obj = getCurrentObject(uniqueID);
        if (obj != null) {
            return obj;
        }

        // object is not in the current object map... either it does not exist
        // at the current date OR it has not been loaded
        return getObjectInternal(uniqueID);
    }


    /**
     * Reads CurrentVersion from the object node, then the history at the current date; throws when
     * no version is current.
     */
    private TopologyObject getObjectInternal(String uniqueID) {
        try {
            Fqn nodeKey = new Fqn(OBJECT_ROOT, uniqueID);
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
            // TimeoutException is a CacheException raised when a cache lock cannot be obtained;
            // mapping it to LockTimeoutException lets callers such as performAction stop retrying
            // that object.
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


    /**
     * Applies the change to the global current map and to the map of the object's exact type,
     * creating the per-type entry on first use with putIfAbsent so racing threads share one entry.
     */
    private void updateCurrentObject(TopologyObject obj, String changeType) {
        applyChangeToMap(mCurrentCache, obj, changeType);

        // update map of objects by type
        String typeName = obj.getType().getName();
        TypeInstances typeInstances = mObjectsByType.get(typeName);
        if (typeInstances == null) {
            typeInstances = new TypeInstances();
            TypeInstances origInstances = mObjectsByType.putIfAbsent(typeName,
                    typeInstances);
            if (origInstances != null) typeInstances = origInstances;
        }
        applyChangeToMap(typeInstances.getInstances(), obj, changeType);

    }


    /**
     * Compare-and-set loop that never lets an older version replace a newer one. Example: the map
     * holds v3 and v2 arrives, so nothing changes; the map holds v2 and v3 arrives, so v3 replaces
     * it only if v2 is still the entry, otherwise the loop reads again. A delete removes the entry
     * only if it is still the version read.
     */
    private void applyChangeToMap(ConcurrentMap<String,TopologyObject> map, TopologyObject obj, String changeType) {
        boolean isUpdated = false;
        do {
            TopologyObject oldVer = map.get(obj.getUniqueId());
            // Equal versions do not count as newer, so the same version is written again.
            if (oldVer != null && oldVer.getVersion() > obj.getVersion()) {
                // newer version of the object is already in the set
                isUpdated = true;
            } else if (!"topology.delete".equals(changeType)) { //$NON-NLS-1$
                if (oldVer == null) {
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
        // Add stores every child, delete removes every child, and change stores only the
        // difference. Example: old children {a, b} and new {b, c} add c and remove a.
        Set<String> childrenRemoved = null;

        if ("topology.add".equals(changeType)) { //$NON-NLS-1$
            childrenAdded = getContainedObjects(obj);
            updateDynamicPropertySubscriptions(obj, changeType);
        } else if ("topology.change".equals(changeType)) { //$NON-NLS-1$
            Set<String> newChildren = getContainedObjects(obj);
            // getContainedObjects returns null when there are no children; the null checks below
            // handle that.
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
            // Any change type other than add or change is treated as a delete.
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
        // Either set may be null, which means nothing to do in that direction.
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
        // Compare-and-set loop over mContainingObjects: each pass reads the current entry, builds
        // a replacement and retries if another thread changed the entry meanwhile.
        if (childUniqueId == null) return;

        boolean updated = false;
        do {
            Object parents = mContainingObjects.get(childUniqueId);
            // build updated set of parent object ids
            if (addRelationship) {
                if (parents == null) {
                    // The first parent is stored as the bare String.
                    updated = mContainingObjects.putIfAbsent(childUniqueId, parent.getUniqueId()) == null;
                } else if (parents instanceof String) {
                    if (!parent.getUniqueId().equals(parents)) {
                        // A second distinct parent turns the String into a new Set of both; the
                        // entry is swapped, never edited, so readers never see a set being
                        // modified.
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
                        // Sets are created with two or more IDs, so after one removal at least one
                        // remains; a single survivor goes back to the String form. Example: {p1,
                        // p2} minus p2 becomes "p1".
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


    /**
     * Unique IDs of objects reachable through containment properties whose type is a topology
     * object type; null, not an empty set, when there are none.
     */
    private Set<String> getContainedObjects(TopologyObject obj) {
        Set<String> childObjects = null;
        for (Property property : obj.getType().getProperties()) {
            TopologyProperty prop = (TopologyProperty)property;
            if (prop.isContainment() && isTopologyObject(prop.getTopologyType())) {
                Set<String> uniqueIds = mProvider.getUniqueIds(obj, prop);
                if (!uniqueIds.isEmpty()) {
                    if (childObjects == null) childObjects = new HashSet<String>(4);
                    childObjects.addAll(uniqueIds);
                }
            }
        }

        return childObjects;
    }


    /**
     * Only derived containment properties are monitored, since their values change without an
     * update and must reach the parent index through update(). Add subscribes, delete
     * unsubscribes, and other change types do nothing.
     */
    private void updateDynamicPropertySubscriptions(TopologyObject obj, String changeType) {
        Set<TopologyProperty> props = null;
        for (Property property : obj.getType().getProperties()) {
            TopologyProperty prop = (TopologyProperty)property;
            if (prop.isContainment() && isTopologyObject(prop.getTopologyType()) && (prop.isDerived())) {
                if (props == null) props = new HashSet<TopologyProperty>(4);
                props.add(prop);
            }
        }
        if (props != null) {
            if ("topology.add".equals(changeType)) { //$NON-NLS-1$
                for (TopologyProperty prop : props) {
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
        // Called as an observer registered with mPropertyMonitor. Example: old value [a, b] and
        // new [b, c] add the link to c and remove the one to a.
        if (prop.isContainment()) {
            Set<String> oldChildren = getUniqueIds(oldVal);
            Set<String> newChildren = getUniqueIds(newVal);

            Set<String> childrenAdded = getExclusiveElements(newChildren, oldChildren);
            Set<String> childrenRemoved = getExclusiveElements(oldChildren, newChildren);

            updateParentChildRelationships(obj, childrenAdded, childrenRemoved);
        }

    }


    /**
     * A single object gives its own ID, a list gives the IDs of its topology objects, and anything
     * else, null included, gives an empty set.
     */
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



    /**
     * Elements of source that are not in otherSet; neither argument is changed.
     */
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
            effectiveDate = EFFECTIVE_DATE_CURRENT;
        }
        // get the version for the specified effective date
        int version = getObjectVersionFromDate(uniqueID, effectiveDate, refreshHistory);
        // Integer.MIN_VALUE means no version was active at the date.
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
        // Serves the version from the cache or loads it, then records the version in
        // EarliestAccessedVersion so eviction keeps it.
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
                // put returned the previous marker; if that was lower it is put back, so the key
                // keeps the minimum. Example: marker 2, reading 5 writes 5, sees 2 and restores 2;
                // reading 1 leaves 1.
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


    /**
     * Resolves an identity name to an object: the name map first, then a persistence lookup by
     * canonical name, whose hit is cached in the map. Returns the last version, which may be
     * expired.
     */
    TopologyObject getObject(TopologyObjectName name) {
        String uniqueID = mObjectNames.get(name);

        if (uniqueID == null) {
            String objectName = constructCanonicalName(name);
            uniqueID = mPersistence.findNamedObjects(this, Collections.singleton(objectName)).get(objectName);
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
        // The current version when there is one; otherwise the highest version in the history.
        try {
            return getObject(uniqueId);
        } catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
            // this should be rare, but it is possible to get TopologyObjectNotFoundException when the
            // specified object is actually an expired object
            CAT.ignoreException("Object not found.  Checking whether expired", tonfe); //$NON-NLS-1$

            // fall back to the object's version history for the correct object
            List<VersionTimeRange> history = getObjectHistory(uniqueId, false);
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



    /**
     * Builds a JMX ObjectName with the type name as domain and each identity property as a quoted
     * key. The canonical form orders keys by name, so the result does not depend on map order.
     * References to topology objects are expected as unique ID strings.
     */
    protected String constructCanonicalName(TopologyObjectName objName) {
        TopologyType type = getType(objName.getTopologyType());
        Hashtable<String, String> nameProps = new Hashtable<String, String>(4);
        for (Map.Entry<String, Object> entry : objName.getIdentityProperties().entrySet()) {
            TopologyProperty prop = (TopologyProperty) type.getProperty(entry.getKey());

            // if value is an object, we really should look to see if we have been passed a unique ID
            String keyVal;
            if (isTopologyObject(prop.getTopologyType())) {
                // Quoting lets values contain characters such as commas, colons or equals signs
                // that ObjectName reserves.
                keyVal = ObjectName.quote((String) entry.getValue());
            } else {
                keyVal = ObjectName.quote(convertToString(prop, entry.getValue()));
            }
            nameProps.put(prop.getName(), keyVal);
        }
        try {
            // Example: type Host with identity name "web1" gives Host:name="web1".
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

                // Sorted ascending by version, so getVersionForDate, which scans from the end,
                // meets the newest version first.
                Collections.sort(history, new Comparator<VersionTimeRange>() {
                        public int compare(VersionTimeRange vtr1, VersionTimeRange vtr2) {
                            return vtr1.getVersion() - vtr2.getVersion();
                        }
                    });

                // The node is created outside any transaction so the history entry below has a
                // node to go into.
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
        // Cached history first; a miss rereads it from persistence before failing.
        VersionTimeRange timeRange = getVersionTimeRange(getObjectHistory(uniqueID, false), version);

        // hit the DB again for the most current information
        if (timeRange == null) {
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
        // Versions below 1, such as the Integer.MIN_VALUE not-found result, never reach the cache
        // or persistence.
        if (version < 1) {
            return null;
        }
        try {
            Fqn nodeKey = new Fqn(OBJECT_ROOT, uniqueID);
            TopologyObject obj = (TopologyObject) mCache.get(nodeKey,
                Integer.valueOf(version));
            if (obj == null) {
                Map<TopologyProperty, Object> stringVals = new HashMap<TopologyProperty, Object>(4);
                // Persistence also fills stringVals with raw values that cacheLoadedObject passes
                // to the provider to finish the object.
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
        // lastUpdated is kept outside the object; performDerivation serves it from
        // mLastUpdatedTimes.
        obj.unset("lastUpdated"); //$NON-NLS-1$

        mProvider.finalizeObject(obj, stringVals);

        // place the object in the cache
        String changeType = null;
        try {
            // A non-null change type means this call made the version current, so the in-memory
            // maps and the queue are updated.
            changeType = addObjectToCache(nodeKey, obj);
            if (changeType != null) {
                updateCurrentObject(obj, changeType);
                // Name and parent indexing is queued instead of done here, which keeps bulk loads
                // short; processObjectCacheChanges does the work later.
                mCacheChanges.add(new ObjectCacheChange(obj, changeType));
            }
        } catch (OptimisticLockException ole) {
            CAT.ignoreException("Object loaded by another thread.", ole); //$NON-NLS-1$

            // Another thread cached the version first; its copy is returned so all callers share
            // one object.
            obj = (TopologyObject) mCache.get(nodeKey, Integer.valueOf(version));
        }

        // store the last updated timestamp for future use
        if (lastUpdated != null && changeType != null) {
            // Recorded only when this call made the version current.
            mLastUpdatedTimes.put(obj.getObjectID(), lastUpdated);
        }

        return obj;
    }


    /**
     * Drains the queue until it is empty or processing is suspended, recording each object's name
     * and its children's parent links; a failure on one entry is logged and the next is processed.
     */
    void processObjectCacheChanges() {
    	for (ObjectCacheChange cacheChange = getCacheChange(); cacheChange != null; cacheChange = getCacheChange()) {
    		TopologyObject obj = cacheChange.getObject();
    		String changeType = cacheChange.getChange();
            try {
                // add the object name to the map
                try {
                    TopologyObjectName objName = new TopologyObjectName(obj);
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
    	// Returning null ends the drain loop while loadTopologyObjects runs.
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
        // The provider copy gets a temporary negative ID and the next version number; the caller
        // sets other fields and must follow with endUpdate or cancelUpdate.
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
        // The new start date must be later than the previous one for version ranges to stay
        // ordered. Example with previous start 10000: now 10000 becomes 10001; now 9000 (1000 ms
        // behind) becomes 10001; now 4000 (6000 ms behind) stays 4000.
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
        // Version 1 has no predecessor; for later versions a missing predecessor is logged and the
        // delta is computed against nothing.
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

   
   /**
    * Property-by-property diff between two versions, skipping derived and core properties. Single
    * values record old and new; unordered lists record removed and added members with index -1;
    * ordered lists record each changed index.
    */
   private Map<TopologyProperty, PropertyValueChange> calculateUpdateDelta(TopologyObject oldVer, TopologyObject newVer)
   {
      Map<TopologyProperty, PropertyValueChange> changes = new HashMap<TopologyProperty, PropertyValueChange>(4);
      
      // Only compare against the old version if it is the current one
      boolean objIsCurrent = ((oldVer == null) || (oldVer.getEffectiveEndDate().equals(TopologyType.END_OF_TIME)));
      // An expired old version is ignored, so every set property of the new version counts as a
      // change.
      if (!objIsCurrent)
         oldVer = null;
      
      TopologyType objType = newVer.getTopologyType();
      for (Property property: objType.getProperties())
      {
         TopologyProperty prop = (TopologyProperty)property;
         
         // Don't track changes to derived fields
         // Don't track changes to built-in properties
         if (prop.isDerived() || TopologyObject.CORE_ATTRIBUTES.contains(prop.getName()))
            continue;

         // Calculate changes to single-valued property
         if (!prop.isMany())
         {
            Object oldValue = (oldVer != null ? oldVer.get(prop) : null);
            Object newValue = newVer.get(prop);
            // A null-to-null pair is no change; any other pair is compared with equals on the old
            // value.
            if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue)))
               changes.put(prop, new SingleValuedPropertyChange(oldValue, newValue));
         }
         // The calculations for a multi-valued property depend on whether the
         // property should be treated as an ordered list or just a collection
         else if (!prop.getAnnotations().contains(mAnnotOrderedList) || Boolean.FALSE.equals(prop.getAnnotationValue(mAnnotOrderedList)))
         {
            // Members are keyed by unique ID for object references and by value otherwise, so
            // order and duplicates do not matter. Example: old [a, b] and new [b, c] record a
            // removed and c added.
            Map<?, ?> oldValue = convertToMap(oldVer, prop);
            Map<?, ?> newValue = convertToMap(newVer, prop);
            
            Set<?> intersection = new HashSet<Object>(oldValue.keySet());
            intersection.retainAll(newValue.keySet());
            
            Set<?> deletedVals = new HashSet<Object>(oldValue.keySet());
            deletedVals.removeAll(intersection);
            
            Set<?> addedVals = new HashSet<Object>(newValue.keySet());
            addedVals.removeAll(intersection);
            
            if (!deletedVals.isEmpty() || !addedVals.isEmpty())
            {
               MultiValuedPropertyChange change = new MultiValuedPropertyChange();
               changes.put(prop, change);
               
               for (Object deletedVal: deletedVals)
                  change.addChange(-1, oldValue.get(deletedVal), null);
               for (Object addedVal: addedVals)
                  change.addChange(-1, null, newValue.get(addedVal));
            }
         }
         // This is an ordered list; the details of every index need to be compared
         else
         {
            List<?> oldValue = (oldVer != null ? (List<?>)oldVer.get(prop) : null);
            if (oldValue == null)
               oldValue = Collections.emptyList();
            List<?> newValue = (List<?>)newVer.get(prop);
            if (newValue == null)
               newValue = Collections.emptyList();
            
            // Handle overlapping values
            int index;
            MultiValuedPropertyChange change = new MultiValuedPropertyChange();
            // Example: old [x, y, z] and new [x, w] record index 1 from y to w and index 2 from z
            // to null.
            for (index=0; index<Math.min(oldValue.size(), newValue.size()); index++)
            {
               Object oldVal = oldValue.get(index);
               Object newVal = newValue.get(index);
               if ((oldVal == null && newVal != null) || (oldVal != null && !oldVal.equals(newVal)))
                  change.addChange(index, oldVal, newVal);
            }
            // Any remaining old values have been deleted
            for (;index<oldValue.size(); index++)
            {
               Object oldVal = oldValue.get(index);
               change.addChange(index, oldVal, null);
            }
            // Any remaining new values have been added
            for (;index<newValue.size(); index++)
            {
               Object newVal = newValue.get(index);
               change.addChange(index, null, newVal);
            }
            // Only store the change if the list actually changed
            if (change.getNumChanges() > 0)
               changes.put(prop, change);
         }
      }
      
      return changes;
   }

   
   /**
    * Empty map for a missing object or an empty list; null references are dropped, and equal plain
    * values collapse into one key.
    */
   private Map<?, ?> convertToMap(TopologyObject obj, TopologyProperty prop)
   {
      if (obj == null)
         return Collections.emptyMap();
      List<?> vals = obj.getList(prop);
      if (vals.isEmpty())
         return Collections.emptyMap();

      Map<Object, Object> result = new HashMap<Object, Object>(vals.size());
      if (isTopologyObject(prop.getTopologyType()))
      {
         for (Object val: vals)
         {
            if (val != null)
               result.put(((TopologyObject)val).getUniqueId(), val);
         }
      }
      else 
      {
         for (Object val: vals)
            result.put(val, val);
      }
      
      return result;
   }

   
   /**
    * Finalises the object version and schedules post-commit work the same way as endUpdate for
    * types. Returns the reloaded version, or the object passed in when the version did not become
    * current.
    */
   private TopologyObject endUpdate(TopologyObject obj, Map<TopologyProperty, PropertyValueChange> changes)
   {
      try
      {
         String notificationType = finalizeUpdate(obj, changes);
         
         if (notificationType != null)
         {
            // Reload the updated object
            final TopologyObject updatedObj = getObject(obj.getUniqueId(), obj.getVersion()); 
            
            // Delay the invocation of the post-commit actions until the transaction has been committed
            obj = updatedObj;
            final String finalNotificationType = notificationType;
            try
            {
               Transaction tx = mTxManager.getTransaction();
               if (tx != null)
               {
                  tx.registerSynchronization
                  (
                     new Synchronization()
                     {
                        public void beforeCompletion() {}
                        
                        public void afterCompletion(int status)
                        {
                           if (status == Status.STATUS_COMMITTED)
                              performUpdatePostCommit(updatedObj, finalNotificationType, changes);
                        }
                     }
                  );
                  
                  return obj;
               }
            }
            catch (RollbackException e)
            {
               CAT.errorUnexpected("Error registering transaction synchronization", e);
               // Fall through and process as though no transaction was available
            }
            catch (SystemException e)
            {
               CAT.errorUnexpected("Error registering transaction synchronization", e);
               // Fall through and process as though no transaction was available
            }
            
            // No synchronization was registered so run the post-commit processes immediately
            performUpdatePostCommit(updatedObj, notificationType, changes);
         }
      }
      catch (org.jboss.cache.lock.TimeoutException te)
      {
         handleCacheException(te);
         // The lock timeout names the object's unique ID so the retry loops can give up on that
         // object.
         throw new LockTimeoutException("Error obtaining cache lock for object " + obj.getUniqueId(), te);
      }
      catch (CacheException ce)
      {
         handleCacheException(ce);
         throw new RuntimeException(ce);
      }
      
      return obj;
   }

   
   @Tx(TxType.NOTSUPPORTED)
   private void com$quest$nitro$service$topology$TopologyService$createCacheNode$aop(Fqn nodeKey)
   {
      try
      {
         // The method runs outside any transaction, so the empty node is created at once and is
         // visible to concurrent updates of the same object instead of being held by this
         // transaction's locks; a failure here is ignored because the later put still creates the
         // node. (The cache library on the class path has no per-call option to suppress locking.)
         mCache.put(nodeKey, Collections.EMPTY_MAP);
      }
      catch (CacheException e)
      {
         CAT.ignoreException("Preemptive node addition failed", e);
      }
   }

   
   @Tx(TxType.REQUIRED)
   protected String com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(TopologyObject obj, Map<TopologyProperty, PropertyValueChange> changes)
   throws CacheException
   {
      Fqn nodeKey = new Fqn(OBJECT_ROOT, obj.getUniqueId());
      
      // Cached before the vetoing listeners run, so each listener receives the add or change type;
      // an exception from a listener stops the update before anything is persisted.
      String notificationType = addObjectToCache(nodeKey, obj);
      
      // Veto the update if necessary
      for (VetoingTopologyChangeListener listener: mListeners)
         listener.vetoableChange(notificationType, obj, changes);
      
      // There is no id yet--the version still has to be persisted
      if (obj.getId() < 0)
      {
         // Identity properties must be set before the version is persisted.
         validateObject(obj);
         
         // The name is only passed on if it differs from the previous version's name
         String objectName = constructCanonicalName(new TopologyObjectName(obj));
   
         TopologyObject oldVer = null;
         if (obj.getVersion() > 1)
         {
            // Only a cached previous version is compared; when none is cached the name is always
            // passed on.
            oldVer = (TopologyObject)mCache.get(nodeKey, new Integer(obj.getVersion()-1));
            if (oldVer != null)
            {
               try
               {
                  String oldName = constructCanonicalName(new TopologyObjectName(oldVer));
                  if (objectName.equals(oldName))
                     objectName = null;
               }
               catch (Exception e)
               {
                  CAT.ignoreException("Failed to construct name of previous version.  Name will be updated.", e);
               }
            }
         }
         
         // Persist the object
         mPersistence.insertObjectHistory(this, obj, objectName, changes);
         
         // Update the end date of the previous version
         if (oldVer != null)
            mProvider.updateProperty(oldVer, "effectiveEndDate", obj.getEffectiveStartDate());
         
         // Invalidate the cached history so it will be reloaded if needed
         mCache.remove(nodeKey, "History");
      }
      
      // Let the provider finish the update and cache the finalized version if it differs
      TopologyObject finalizedObj = mProvider.endUpdate(obj);
      
      if (finalizedObj != obj)
         mCache.put(nodeKey, new Integer(finalizedObj.getVersion()), finalizedObj);
      return notificationType;
   }

   
   /**
    * Identity values that are null or empty strings stop the update with
    * IncompleteIdentityException; derived properties set on the object are logged once and not
    * rejected.
    */
   private void validateObject(TopologyObject obj)
   {
      for (Property prop: obj.getType().getProperties())
      {
         if (((TopologyProperty)prop).isDerived())
         {
            if (obj.isSet(prop))
               CAT.logOnce("readOnlyProperty", new Object[]{((Type)prop.getContainingType()).getName(), prop.getName()});
         }
         if (((TopologyProperty)prop).isIdentity())
         {
            Object propVal = obj.get(prop);
            if (propVal == null || (propVal instanceof String && ((String)propVal).length() == 0))
               throw new IncompleteIdentityException(obj.getType().getName() + "." + prop.getName());
         }
      }
   }


   /**
    * Runs in a transaction: stores the version under its number and updates CurrentVersion.
    * Example: with v2 current, an open v3 becomes current and yields a change type; an already
    * expired v3 removes CurrentVersion and yields null; a late v1 is only stored.
    */
   @Tx(TxType.REQUIRED)
   protected String com$quest$nitro$service$topology$TopologyService$addObjectToCache$aop(Fqn nodeKey, TopologyObject obj)
   throws CacheException
   {
      if (Debug.DEBUG)
         CAT.debug("Adding topology object to cache: " + obj);
      
      if (!mCache.exists(nodeKey))
         createCacheNode(nodeKey);
      
      // Add the new version; an existing entry means a concurrent update of the same version
      Object oldVal = mCache.put(nodeKey, new Integer(obj.getVersion()), obj);
      // A version already present means a concurrent writer finished first;
      // CacheOptimisticLockException is what performAction and expireObjectBatch retry on.
      if (oldVal != null)
         throw new CacheOptimisticLockException("Object version already exists in cache: " + obj);
      // Counted before the current-version checks, so stored older versions are counted too.
      mNumTopologyObjectVersions.incrementAndGet();
      
      // The latest current version of the object is kept under a special key
      TopologyObject currentVersion = (TopologyObject)mCache.get(nodeKey, "CurrentVersion");
      if (currentVersion == null || obj.getVersion() > currentVersion.getVersion())
      {
         if (obj.getEffectiveEndDate().equals(TopologyType.END_OF_TIME))
         {
            if (Debug.DEBUG)
               CAT.debug("Setting CurrentVersion: " + obj);
            mCache.put(nodeKey, "CurrentVersion", obj);
            
            return TopologyChangeNotification.getNotificationType(obj, currentVersion);
         }
         else if (currentVersion != null)
         {
            if (Debug.DEBUG)
               CAT.debug("Clearing CurrentVersion due to: " + obj);
            mCache.remove(nodeKey, "CurrentVersion");
         }
      }
      
      return null;
   }

   
   /**
    * Runs after commit: updates the current maps, drops a stale name, updates parent links and
    * dynamic subscriptions, records the update time and sends the change notification with old and
    * new versions.
    */
   @Tx(TxType.NOTSUPPORTED)
   protected void com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop
   (
      TopologyObject obj, String notificationType,
      Map<TopologyProperty, PropertyValueChange> changes
   )
   {
      TopologyObject oldVer = null;
      if (obj.getVersion() > 1)
      {
         Fqn nodeKey = new Fqn(OBJECT_ROOT, obj.getUniqueId());
         try
         {
            oldVer = (TopologyObject)mCache.get(nodeKey, obj.getVersion()-1);
         }
         catch (CacheException e)
         {
            handleCacheException(e);
            CAT.errorUnexpected("Error retrieving previous object version.", e);
         }
      }

      // The notification type decides the map action: a delete removes the object and anything
      // else stores it.
      updateCurrentObject(obj, notificationType);
      
      // Drop the old cached name if the object's name changed
      try
      {
         TopologyObjectName newName = new TopologyObjectName(obj);
         if (oldVer != null)
         {
            TopologyObjectName oldName = new TopologyObjectName(oldVer);
            // Only the stale name is removed here; the new name is cached when
            // getObject(TopologyObjectName) or the queue job next records it.
            if (!newName.equals(oldName))
               mObjectNames.remove(oldName);
         }
      }
      catch (IncompleteIdentityException iie)
      {
         CAT.ignoreException("Failed to compare object names.", iie);
      }
      
      // Update the secondary indexes of the parents of the modified object.
      cacheParentRelationships(obj, oldVer, notificationType, changes);
      
      // Record the time of the object's last update
      mLastUpdatedTimes.put((Long)obj.get("topologyObjectId"), obj.getEffectiveStartDate());
      
      // Add the object to the notification queue
      sendNotification(new TopologyChangeNotification(notificationType, getServiceName(), obj, oldVer, changes));
   }


   public void cancelUpdate(TopologyObject obj)
   {
      mProvider.cancelUpdate(obj);
   }

   
   public void deleteObject(final TopologyObject obj)
   {
      deleteObjects(Collections.singleton(obj));
   }


   public void deleteObjects(Set<TopologyObject> obsoleteObjs)
   {
      // References are looked up as of now, before anything is expired.
      Set<String> referencingIds = mPersistence.findReferences(obsoleteObjs, new Timestamp(System.currentTimeMillis()));
      // Cleaning references can add objects that held a deleted one as identity; the returned set
      // includes them.
      obsoleteObjs = removeAllReferences(referencingIds, obsoleteObjs);
      expireObjects(obsoleteObjs);
   }

   
   /**
    * Same transaction pattern as endUpdate: expire in a transaction, then clean up and notify
    * after commit, or at once without a transaction.
    */
   private Set<TopologyObject> expireObjectsAndNotify(Set<TopologyObject> objects)
   {
      try
      {
         Timestamp now = new Timestamp(System.currentTimeMillis());
         final Set<TopologyObject> expiredObjs = expireObjects(objects, now);
         
         try
         {
            Transaction tx = mTxManager.getTransaction();
            if (tx != null)
            {
               tx.registerSynchronization
               (
                  new Synchronization()
                  {
                     public void beforeCompletion() {}
                     
                     public void afterCompletion(int status)
                     {
                        if (status == Status.STATUS_COMMITTED)
                           performDeletePostCommit(expiredObjs);
                     }
                  }
               );
               
               return expiredObjs;
            }
         }
         catch (RollbackException e)
         {
            CAT.errorUnexpected("Error registering transaction synchronization", e);
            // Fall through and process as though no transaction was available
         }
         catch (SystemException e)
         {
            CAT.errorUnexpected("Error registering transaction synchronization", e);
            // Fall through and process as though no transaction was available
         }
         
         performDeletePostCommit(expiredObjs);
         return expiredObjs;
      }
      catch (CacheException ce)
      {
         handleCacheException(ce);
         throw new RuntimeException(ce);
      }
   }

   
   /**
    * Every current version is checked before anything is written, so a concurrent change to any
    * object fails the whole batch and leaves persistence untouched.
    */
   @Tx(TxType.REQUIRED)
   private Set<TopologyObject> com$quest$nitro$service$topology$TopologyService$expireObjects$aop(Set<TopologyObject> objects, Timestamp effectiveEndDate)
   throws CacheException
   {
      // Remove the current versions from the cache, failing if an object has been modified
      for (TopologyObject obj: objects)
      {
         if (Debug.DEBUG)
            CAT.debug("Expiring object " + obj.getUniqueId() + " (" + getDisplayableName(obj, true) + ")...");
         // remove returns the CurrentVersion it took out; a missing one or a different version
         // means the object changed or was expired meanwhile.
         TopologyObject currentVersion = (TopologyObject)mCache.remove(new Fqn(OBJECT_ROOT, obj.getUniqueId()), "CurrentVersion");
         if (currentVersion == null || obj.getVersion() != currentVersion.getVersion())
            throw new CacheOptimisticLockException("Object has been modified." + obj);
      }
      
      // Expire the objects in the persistent store
      mPersistence.expireObjects(objects, effectiveEndDate);
      // Let the provider produce the expired versions of the objects
      Set<TopologyObject> expiredObjects = new HashSet<TopologyObject>(objects.size());
      for (TopologyObject obj: objects)
         expiredObjects.add(mProvider.expireObject(obj, effectiveEndDate));
      
      return expiredObjects;
   }

   
   /**
    * Processes every object even if some fail, then rethrows the last failure so the caller still
    * learns of it.
    */
   @Tx(TxType.NOTSUPPORTED)
   private void com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(Set<TopologyObject> objects)
   {
      RuntimeException lastException = null;
      for (TopologyObject obj: objects)
      {
         try
         {
            TopologyObject oldVer = cleanupDeletedObject(obj);
            sendNotification(new TopologyChangeNotification("topology.delete", getServiceName(), obj, oldVer, Collections.EMPTY_MAP));
         }
         catch (RuntimeException e)
         {
            // Keep going and save this exception so that it can be thrown once all objects have been processed.
            CAT.ignoreException("Error processing object deletion post-commit", e);
            lastException = e;
         }
      }
      
      if (lastException != null)
         throw lastException;
   }

   
   /**
    * Removes every in-memory trace of a deleted object: current maps, name, child links and
    * dynamic subscriptions, cached versions and the last-updated time. Returns the previous
    * version for the notification.
    */
   private TopologyObject cleanupDeletedObject(TopologyObject obj)
   {
      Fqn nodeKey = new Fqn(OBJECT_ROOT, obj.getUniqueId());
      TopologyObject oldVer = null;
      if (obj.getVersion() > 1)
      {
         try
         {
            oldVer = (TopologyObject)mCache.get(nodeKey, obj.getVersion()-1);
         }
         catch (CacheException e)
         {
            handleCacheException(e);
            CAT.errorUnexpected("Error retrieving previous object version.", e);
         }
      }
      
      updateCurrentObject(obj, "topology.delete");
      try
      {
         mObjectNames.remove(new TopologyObjectName(obj));
      }
      catch (IncompleteIdentityException iie)
      {
         // Don't need to remove it if it can't be in the cache
         CAT.ignoreException("Object doesn't have a valid name so the name cannot be cached", iie);
      }
      // Update the secondary indexes of the parents of the deleted object.
      cacheParentRelationships(obj, oldVer, "topology.delete", null);
      
      try
      {
         // removeData clears all data stored in the object's node, including cached versions,
         // CurrentVersion and History.
         mCache.removeData(nodeKey);
      }
      catch (CacheException ce)
      {
         /* This is non-critical so don't throw an exception */
         handleCacheException(ce);
         CAT.errorUnexpected("Error removing Topology Object from cache.", ce);
      }
      
      // Forget the time of the object's last update
      mLastUpdatedTimes.remove(obj.get("topologyObjectId"));
      
      return oldVer;
   }

   
   /**
    * Changes types in batches of 500, each batch in its own transactional action with its own
    * post-commit notifications. Example: 1200 objects run as 500, 500 and 200.
    */
   public Set<TopologyObject> changeObjectType(Set<TopologyObject> objects, TopologyType type, boolean supersedeExistingObjects)
   {
      Set<TopologyObject> updatedObjects = new HashSet<TopologyObject>(4);
      final int batchSize = 500;
      Set<TopologyObject> batch = new HashSet<TopologyObject>(batchSize);
      for (TopologyObject obj: objects)
      {
         batch.add(obj);
         if (batch.size() == batchSize)
         {
            updatedObjects.addAll(performAction(new ChangeObjectTypeAction(batch, type, supersedeExistingObjects)));
            batch.clear();
         }
      }
      if (!batch.isEmpty())
         updatedObjects.addAll(performAction(new ChangeObjectTypeAction(batch, type, supersedeExistingObjects)));
      
      return updatedObjects;
   }

   
   /**
    * Splits work into a part run inside a transaction and a part run only after the transaction
    * commits; performAction drives both.
    */
   private abstract class TransactionAwareAction<T>
   {
      public abstract T performAction();
      public abstract void performPostCommitActions();
   }

   
   /**
    * Moves a batch of objects to another type. The new names under the target type are computed
    * first so clashes with existing objects can be found in one query.
    */
   private class ChangeObjectTypeAction extends TransactionAwareAction<Set<TopologyObject>>
   {
      private Set<TopologyObject> mObjects;
      private TopologyType mType;
      private boolean mSupersedeExistingObjects;
      /**
       * Object to its canonical name under the target type; its key set is what gets retyped and
       * returned.
       */
      private Map<TopologyObject, String> mNewNames;
      
      private ChangeObjectTypeAction(Set<TopologyObject> objects, TopologyType type, boolean supersedeExistingObjects)
      {
         mNewNames = new HashMap<TopologyObject, String>(4);
         mObjects = objects;
         mType = type;
         mSupersedeExistingObjects = supersedeExistingObjects;
      }

      @Override
      public Set<TopologyObject> performAction()
      {
         // Determine the new names of all of the objects. We need to do this so that we can determine if the new names already exist in the database
         for (TopologyObject obj: mObjects)
         {
            TopologyObjectName name = new TopologyObjectName(mType, obj);
            mNewNames.put(obj, TopologyService.this.constructCanonicalName(name));
         }
         
         // Look up the objects that already have the new names in one bulk query
         Map<String, String> existingObjects = mPersistence.findNamedObjects(TopologyService.this, new HashSet<String>(mNewNames.values()));
         if (!existingObjects.isEmpty())
         {
            // Supersede: the current holders of the names are expired, and every holder is renamed
            // with the prefix and current time, freeing the names for the retyped objects.
            // Otherwise the clashing objects are dropped from the batch.
            if (mSupersedeExistingObjects)
            {
               Set<TopologyObject> objectsToDelete = new HashSet<TopologyObject>(4);
               Map<TopologyObject, String> objectsToRename = new HashMap<TopologyObject, String>(4);
               long now = System.currentTimeMillis();
               for (Map.Entry<String, String> entry: existingObjects.entrySet())
               {
                  try
                  {
                     TopologyObject obj = TopologyService.this.getObject(entry.getValue());
                     objectsToDelete.add(obj);
                     String newObjName = "Superseded:" + now + ":" + TopologyService.this.constructCanonicalName(new TopologyObjectName(obj));
                     objectsToRename.put(obj, newObjName);
                  }
                  catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe)
                  {
                     // The holder is no longer current; its last version is renamed but not
                     // expired again.
                     CAT.ignoreException("Object already expired", tonfe);
                     try
                     {
                        // Fall back to the last version of the object
                        TopologyObject obj = TopologyService.this.getLastVersion(entry.getValue());
                        String newObjName = "Superseded:" + now + ":" + TopologyService.this.constructCanonicalName(new TopologyObjectName(obj));
                        objectsToRename.put(obj, newObjName);
                     }
                     catch (Exception e)
                     {
                        StringBuilder errMsg = new StringBuilder();
                        errMsg.append("Superseded object not found.  uniqueId=").append(entry.getValue());
                        // The history goes into the debug message to show which versions the
                        // holder has.
                        errMsg.append("; history = ").append(TopologyService.this.getObjectHistory(entry.getValue(), false));
                        errMsg.append("; exception=").append(e);
                        CAT.debug(errMsg.toString(), e);
                     }
                  }
               }
               
               // Expire these objects and update the names of the superseded objects
               TopologyService.this.expireObjectBatch(objectsToDelete);
               mPersistence.updateObjectNames(objectsToRename, null);
            }
            else
            {
               // Remove those objects that already exist from the set of objects whose type needs to be updated
               Iterator<Map.Entry<TopologyObject, String>> iter = mNewNames.entrySet().iterator();
               while (iter.hasNext())
               {
                  Map.Entry<TopologyObject, String> entry = iter.next();
                  if (existingObjects.containsKey(entry.getValue()))
                     iter.remove();
               }
            }
         }
         
         // Update the object types in the database
         mPersistence.changeObjectType(mNewNames, mType);
         // Only objects whose names were free, or freed, are returned and notified.
         return mNewNames.keySet();
      }

      /**
       * Each object first gets a delete notification and leaves the caches, then gets an add
       * notification with a freshly loaded copy under its new type.
       */
      @Override
      public void performPostCommitActions()
      {
         // Flush all objects and send the delete notifications before any add notification is sent
         for (TopologyObject obj: mNewNames.keySet())
         {
            try
            {
               TopologyService.this.flushObject(obj);
               sendNotification(new TopologyChangeNotification("topology.delete", TopologyService.this.getServiceName(), obj, null, Collections.EMPTY_MAP));
            }
            catch (Exception e)
            {
               // A failure for one object is logged and the other objects are still processed.
               CAT.ignoreException("Type change post-commit failed for object " + obj.getUniqueId(), e);
            }
         }
         // Send the notifications about the new objects with freshly reloaded state
         for (TopologyObject obj: mNewNames.keySet())
         {
            TopologyObject reloadedObj = TopologyService.this.getObject(obj.getUniqueId());
            sendNotification(new TopologyChangeNotification("topology.add", TopologyService.this.getServiceName(), reloadedObj, null, Collections.EMPTY_MAP));
         }
      }
   }


	/**
	 * Runs the action's transactional part through the intercepted performTransactionalAction,
	 * then its post-commit part after commit, or at once when there is no transaction or
	 * registration fails.
	 */
	private <T> T performAction(final TransactionAwareAction<T> action) {
		T result = performTransactionalAction(action);
		try {
			Transaction tx = mTxManager.getTransaction();
			if (tx != null) {
				tx.registerSynchronization(new Synchronization() {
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
		action.performPostCommitActions();
		return result;
	}


   @Tx(TxType.REQUIRED)
   private <T> T performTransactionalAction(TransactionAwareAction<T> action) {
      try
      {
         performTransactionalAction_6433042066333990826 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_performTransactionalAction6433042066333990826.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         // With no class interceptors and no instance aspects the body is called directly.
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$performTransactionalAction$aop(action);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new performTransactionalAction_6433042066333990826(info, interceptors);
         invocation.arg0 = action;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         // The result passes through exactly as the chain returned it.
         return (T) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


	/**
	 * Instances of exactly this type. The first call for a type loads them from persistence and
	 * marks the entry loaded; later calls copy the in-memory map, which the update paths keep
	 * current.
	 */
	@Override
	public Set<TopologyObject> getObjectsOfType(TopologyType type) {
		TypeInstances typeInstances = mObjectsByType.get(type.getName());
		if (typeInstances == null || !typeInstances.isLoaded()) {
			Set<TopologyObject> instances = findAllInstances(Collections.singleton(type));
			if (typeInstances == null) {
				typeInstances = new TypeInstances();
				final TypeInstances origInstances = mObjectsByType.putIfAbsent(type.getName(), typeInstances);
				if (origInstances != null) {
					typeInstances = origInstances;
				}
			}
			for (final TopologyObject obj : instances) {
				typeInstances.getInstances().put(obj.getUniqueId(), obj);
			}
			typeInstances.setLoaded(true);
			return instances;
		}
		ConcurrentMap<String, TopologyObject> instances = typeInstances.getInstances();
		if (!instances.isEmpty()) {
			// A copy, so callers can iterate while updates change the map.
			final HashSet<TopologyObject> instancesSet = new HashSet<TopologyObject>(instances.values());
			return instancesSet;
		}
		return Collections.<TopologyObject> emptySet();
	}


	@Override
	public int getNumberOfInstances(TopologyType type) {
		TypeInstances typeInstances = mObjectsByType.get(type.getName());
		// Counts only instances held in memory, so a type not loaded yet reports 0.
		return typeInstances != null ? typeInstances.getInstances().size() : 0;
	}


	@Override
	public TopologyObject getParent(TopologyObject child) {
		if ((child == null) || (child.getUniqueId() == null)) {
			return null;
		}
		Object parents = mContainingObjects.get(child.getUniqueId());
		// With several parents, the first one returned by the set's iterator is used; a HashSet
		// gives no defined order.
		if (parents instanceof Set<?>) {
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
		// A child with no entry, or one with a null unique ID, has no parents.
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
					// Parents that can no longer be loaded are left out of the result.
					CAT.ignoreException("Parent object not found.", tonfe);
				}
			}
			return parentObjects;
		}
	}


	@Override
	public String convertToString(TopologyType type, Object value) {
		// Object references are stored as unique IDs; other types use the provider's conversion.
		if (isTopologyObject(type)) {
			if (value != null) {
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
		// A unique ID is turned back into the version active at the effective date, which is null
		// if no version was active.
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
		// An empty object of the type with no unique ID or version; mergeData resolves such shells
		// by their identity.
		return mProvider.createObject(getTypeProxy(type));
	}


	@Override
	@Deprecated
	public Collection<TopologyObject> findObjectsByExample(TopologyObject example, Timestamp effectiveDate) {
		if (effectiveDate == null) {
			effectiveDate = EFFECTIVE_DATE_CURRENT;
		}
		Collection<String> uniqueIDs = mPersistence.findObjectsByExample(this, example, effectiveDate);
		// A null or empty result gives an empty list without loading anything.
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
		// The single result is null when the shell could not be resolved.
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
		// When obj is expired, every non-derived property in data is returned. Unset properties
		// are returned unless data's list is empty. Single values differ by unique ID for
		// references or by equals otherwise. Lists need updating when data has a member obj lacks,
		// or when data overrides the property and obj has a member data lacks.
		boolean objIsCurrent = obj.getEffectiveEndDate().equals(TopologyType.END_OF_TIME);

		List<TopologyProperty> updateProps = new ArrayList<TopologyProperty>();
		// Only the properties set in data are visited.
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
					objValues = mProvider.getUniqueIds(data, prop);
					// Example: obj holds {a, b} and data {b, c}; c is missing from obj, so the
					// property is updated.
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
					// Example: obj holds {a, b} and data {b}; nothing is missing, and the property
					// is updated only when data overrides it, because a must then be removed.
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
				// The old value is captured before set, so the change shows what was replaced.
				changes.put(prop, new SingleValuedPropertyChange(obj.get(prop), data.get(prop)));
				obj.set(prop, data.get(prop));
			} else {
				List<Object> objValues = obj.getList(prop);
				List<Object> dataValues = data.getList(prop);
				boolean replace = data.isOverridingProperty(prop);

				MultiValuedPropertyChange change = new MultiValuedPropertyChange();
				changes.put(prop, change);
				// References are matched by unique ID, since the two lists may hold different
				// copies of the same object. Additions go to the list returned by obj.getList and
				// removals go through its iterator.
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
							change.addChange(-1, null, dataVal);
						}
					}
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
								objIter.remove();
								change.addChange(-1, objVal, null);
							}
						}
					}
				} else {
					// Plain values are matched with equals.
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
		// A null or empty batch gives an empty list.
		if (data == null || data.isEmpty()) {
			return Collections.<TopologyObject> emptyList();
		}

		long startTime = System.currentTimeMillis();
		if (Debug.DEBUG) {
			CAT.debug("Number Shells = " + data.size());
		}

		/* Find or create the base data objects and update the references to these objects. */
		final Map<TopologyObject, TopologyObject> objectMap = new IdentityHashMap<TopologyObject, TopologyObject>(4);
		// IdentityHashMap so shells that are equal but distinct objects are each resolved;
		// repeated references to one shell collapse into one key.
		for (TopologyObject shell : data) {
			if (shell != null) {
				objectMap.put(shell, null);
			}
		}

		// Ordered by first insertion. It also collects, with null values, referenced objects that
		// are no longer current (see resolveObject); the merge loop skips those, but they still
		// get a last-updated time.
		final Map<TopologyObject, TopologyObject> updateMap = new LinkedHashMap<TopologyObject, TopologyObject>(4);
		/* Resolve each shell to its object, then resolve the references held by the shell. */
		for (TopologyObject shell : objectMap.keySet()) {
			TopologyObject obj = resolveObject(objectMap, shell, updateMap);
			objectMap.put(shell, obj);
			// References of unresolved shells are not resolved.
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

			// Example: two shells for object X, the first setting a name and the second adding [a]
			// to a list; the second's name overwrites the first's and [a] is appended to its list,
			// leaving one merged shell.
			TopologyObject oldShell = updateMap.put(obj, shell);
			if (oldShell != null) {
				/*
				 * Several shells for the same object: copy the set properties of this shell onto
				 * the earlier one, appending the values of multi-valued properties.
				 */
				for (Property prop : shell.getType().getProperties()) {
					if (shell.isSet(prop)) {
						if (!prop.isMany()) {
							oldShell.set(prop, shell.get(prop));
							continue;
						}
						oldShell.getList(prop).addAll(shell.getList(prop));
					}
				}
				// put replaced the first shell with the second; putting the first back keeps the
				// merged one.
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
			if (shell != null) {
				try {
					mergeDifferences(obj, shell);
				} catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException ex) {
					// report delete conflict and continue
					if (obj.getUniqueId().equals(ex.getObjectUniqueId())) {
						// The object was deleted while merging; this is logged and the merge
						// continues. A not-found error for another object, such as a reference, is
						// rethrown.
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
					// Reloads the current version so the caller sees the merge result; if it was
					// deleted meanwhile, the stale object is returned.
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
			// Every object touched, even an unchanged one, gets the same timestamp.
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
		// Run through the retry wrapper, so after a concurrent update the diff is recomputed
		// against the fresh version.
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
		// Applies the diff to a new version and adds the number of changed values to the running
		// total and to the per-object count.
		obj = beginUpdate(obj);

		Map<TopologyProperty, PropertyValueChange> changes = updateProperties(diffs, obj, shell);
		obj = endUpdate(obj, changes);

		int changeCount = 0;
		for (PropertyValueChange change : changes.values()) {
			changeCount += change.getNumChanges();
		}
		mNumTopologyChanges.addAndGet(changeCount);
		Map<String, Integer> changeCounts = mChangeCountMap.get();
		Integer count = changeCounts.get(obj.getUniqueId());
		// Example: 2 changes on an object whose count is 3 store 5.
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
			// A shell with a unique ID is already a stored object and is returned as is.
			return shell;
		}

		// Shells resolved earlier in this batch come from the map.
		TopologyObject resolvedObj = resolvedObjs.get(shell);
		if (resolvedObj != null) {
			return resolvedObj;
		}

		/* Resolve any identity references into actual objects before we resolve this object. */
		for (TopologyProperty prop : shell.getTopologyType().getIdentityProperties()) {
			if (isTopologyObject(prop.getTopologyType())) {
				TopologyObject refdObj = (TopologyObject) shell.getDataObject(prop);
				// Referenced shells without a unique ID are resolved first, because this shell's
				// name includes the referenced object's identity.
				if (refdObj != null && !refdObj.isSet("uniqueId")) {
					refdObj = resolveObject(resolvedObjs, refdObj, obsoleteIdentityRefs);
				}

				// If an identity reference cannot be resolved, neither can this shell.
				if (refdObj == mInvalidObject) {
					return mInvalidObject;
				} else if (refdObj != null) {
					shell.setDataObject(prop, refdObj);
					// Records referenced objects that are no longer current when the caller passed
					// a map for them.
					if (obsoleteIdentityRefs != null && !TopologyType.END_OF_TIME.equals(refdObj.getEffectiveEndDate())) {
						obsoleteIdentityRefs.put(refdObj, null);
					}
				}
			}
		}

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
		// Up to five attempts: find by name, otherwise create with the identity values and save.
		// An optimistic lock error means another thread saved it first, and the next attempt finds
		// it after a wait of 200 × (n+1)² ms, which is 200, 800, 1800, 3200 and 5000 ms.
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
							// A null identity value cannot make a new object.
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
		// Five optimistic lock errors in a row fail the whole merge, with the last one as cause.
		throw new RuntimeException("Unable to resolve object: " + name, lastOLE);
	}


	/**
	 * Finds all references in the given objects and resolves those objects. The references
	 * are updated in the object itself.
	 * @param resolvedObjs Map of object shell or partial objects to their object.
	 * @param obj Object with references to resolve.
	 */
	private void resolveReferences(Map<TopologyObject, TopologyObject> resolvedObjs, TopologyObject obj) {
		// Replaces every set reference with the resolved stored object; a single reference that
		// fails is unset, and failed list members are dropped.
		if (obj == mInvalidObject) {
			return;
		}

		for (Iterator<Property> iter = obj.getType().getProperties().iterator(); iter.hasNext();) {
			TopologyProperty prop = (TopologyProperty) iter.next();
			if (obj.isSet(prop) && isTopologyObject(prop.getTopologyType())) {
				if (!prop.isMany()) {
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
							resolvedRefs.add(resolveObject(resolvedObjs, refs.get(i), null));
						}
					}
					obj.setList(prop, resolvedRefs);
				}
			}
		}
	}


	/**
	 * Flush a type from the topology cache.
	 * Next access will cause it to be loaded from the database.
	 */
	public void flushType(String typeName)
	{
		try {
			// Evicting the node drops every cached version, the history and the descendant set;
			// the proxy is removed so the next getType builds a new one.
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
			// Clears the current map and evicts every object node; per-type maps, names and parent
			// links are left as they are.
			mCurrentCache.clear();

			// Copy the names first so that evicting does not alter the collection being iterated.
			List<String> uniqueIDs = new ArrayList<String>();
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

			try {
				mObjectNames.remove(new TopologyObjectName(obj));
			}
			catch (Exception e) {
				CAT.ignoreException("Failed to flush object name mapping.", e);
			}

			// Drops the whole per-type entry, so the next getObjectsOfType for that type reloads
			// all its instances.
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


	/**
	 * Finds or creates a property for an observation. The name is tried as given, then, when
	 * normalizeName is true, in normalized form; normalized names are remembered in
	 * mValidPropertyNames.
	 */
	public TopologyProperty addObservationProperty(TopologyType type, String observationName, String observationTypeName, String units, boolean normalizeName)
	{
		String propertyName = observationName;
		TopologyProperty property = (TopologyProperty)type.findProperty(propertyName);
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
		// A new property is needed when none exists, when units are given but the property has
		// none, or when its type name differs from the observation type.
		if (   property == null
			|| ((property.getUnitName() == null) && (units != null))
			|| !property.getType().getName().equals(observationTypeName)) {
			// Adds a single-valued containment property that is not an identity, with the
			// observation name as its description.
			return addProperty(type, propertyName, observationName, observationTypeName, false, true, false, units);
		}
		return property;
	}


	public TopologyProperty addProperty(TopologyType type, String propertyName, String description, String observationTypeName, boolean isMany, boolean isContainment, boolean isIdentity, String units)
	{
		// Retries addOrUpdateProperty up to five times; a null result means another thread changed
		// the type, so the type history is reloaded before the next try.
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
			// No wait follows the first failure; the second to fifth failures wait 200, 300, 400
			// and 500 ms.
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
        	// The current version is read only after this write, under the lock it takes.
        	mCache.put(nodeKey, Collections.EMPTY_MAP); // takes the write lock on the type node
        	type = (TopologyType)mCache.get(nodeKey, "CurrentVersion"); // get the current version of the type
        } catch (CacheException ce) {
			CAT.errorUnexpected("Error obtaining write lock on type " + type.getName(), ce);
			handleCacheException(ce);
			throw new RuntimeException(ce);
		}

		try{
			// An IllegalArgumentException, from this lookup or from the check below, leads to the
			// catch block, which adds or replaces the property.
			prop = (TopologyProperty)type.getProperty(propertyName);
			/*
			 * The property already exists, is the type of this property
			 * compatible with what we want to set it to?
			 */
			if (!prop.getType().getName().equals(observationTypeName)) {
				TopologyType observationType = getType(observationTypeName);
				// A different but assignable type is accepted as is; an incompatible one throws a
				// RuntimeException that is not caught here.
				if (!TypeSupport.isAssignableFrom(prop.getType(), observationType)) {
					CAT.log("incompatiblePropertyType", new Object[]{type.getName(), propertyName, prop.getType().getName(), observationTypeName});
					throw new RuntimeException("Existing property is incompatible.");
				}
			}

			/*
			 * The property is already defined, just return it!
			 */
			type = (TopologyType) prop.getContainingType();
			prop = (TopologyProperty)type.getProperty(propertyName);
			// An update is needed when units are given but the property has none, or when its
			// identity flag differs from the one requested.
			if (((!isEmpty(units) && isEmpty(prop.getUnitName())) || (prop.isIdentity()^isIdentity))) {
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
			// Containment is turned off when the observation type's instances are not data
			// objects.
			if(!DataObject.class.isAssignableFrom(observationType.getInstanceClass())) {
				isContainment = false; // observations topology object can't be of a value type
			}
			type = beginUpdate(type);
			TopologyProperty oldProp = (TopologyProperty) type.findProperty(propertyName);
			// Removing first lets addProperty replace a property of another type under the same
			// name.
			type.removeProperty(propertyName); // remove the property in case one exists but of a different type
			type.addProperty(propertyName, description, observationType, isMany, isContainment, isIdentity, null, units);
			if(oldProp != null) {
				// need to retain the name and id
				TopologyPropertyImpl newProp = (TopologyPropertyImpl) type.getProperty(propertyName);
				// Keeping the old property's IDs and annotations makes the replacement continue
				// the stored property.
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
				// Any failure of endUpdate cancels the edit and returns null, so addProperty
				// reloads the type and tries again.
				cancelUpdate(type);
				return null;
			}
		}
	}


	private static boolean isEmpty(String string)
	{
		return string == null || string.length() == 0;
	}


	/**
	 * Optional type name followed by identity values. Example: a VM whose identity is a reference
	 * to an object with identity "d" plus the value "vm3" gives "VM: d vm3" when the type is
	 * included.
	 */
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
			// Referenced objects are written first, recursively and without their type names.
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
		// Only with debug enabled and only for lock timeouts: dumps the lock table, the
		// transaction table and the threads to show which thread holds the lock.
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
		// getAndSet returns the finished interval's count and restarts the count at 0.
		mNumTopologyChangesSnapshot = mNumTopologyChanges.getAndSet(0);
	}

	public TopologyVisitor<Integer> prepareChangeCountVisitor()
	{
		Map<String,Integer> changeCounts = new ConcurrentHashMap<String,Integer>(4);
		// The old map goes to the visitor while new counts go into the fresh one.
		changeCounts = mChangeCountMap.getAndSet(changeCounts);
		return new ChangeCountVisitor(changeCounts);
	}


	/**
	 * Sums the change counts of visited objects; objects without changes give null from visit.
	 */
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
			// A null running value counts as 0.
			return ((curVal != null)? curVal : 0) + newVal;
		}

		public Integer getDefaultValue()
		{
			return 0;
		}
	}

	/**
	 * Removes types with all their descendants: finds their current instances, strips references
	 * to them from other objects, expires the instances in dependency order, expires each type
	 * with retries and, when clean is true, purges the types from storage. Returns the expired
	 * objects.
	 */
	public Set<TopologyObject> removeTypes(Set<TopologyType> types, boolean clean)
	{
		//Expand list to include child types.
		Set<TopologyType> typesToRemove = new HashSet<TopologyType>(4);
		for (TopologyType type : types) {
			typesToRemove.add(type);

			// getDescendentTypes includes the type itself and throws for a type whose descendants
			// were never built.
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

		for (TopologyType type : typesToRemove) {
			// Each type expires through the type retry wrapper.
			performAction(type, expireTypeAction);
		}

		//Purge everything to keep the database clean...
		if (clean) {
			// Purging runs only after every type has been expired.
			mPersistence.purgeTypes(typesToRemove);
		}

		return expiredObjs;
	}


	private Set<TopologyObject> removeAllReferences(Set<String> potentialReferences, Set<TopologyObject> obsoleteObjects)
	{
		//Keep iterating until we're sure there are no new references...
		Set<TopologyObject> allObsoleteObjs = new HashSet<TopologyObject>(obsoleteObjects);
		// Repeats until no new objects must be expired. Objects that held an obsolete one as
		// identity cannot be cleaned, so they join the obsolete set and references to them are
		// searched in turn. Example: deleting A finds B holding A as identity; B is added and
		// references to B are searched next.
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


	/**
	 * Runs the cleanup for every referencing object that is not obsolete itself, and returns those
	 * that hold an obsolete object as identity.
	 */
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


	/**
	 * Drops references to obsolete objects from one object. If an identity property points at one,
	 * the object is returned at once for expiry without saving; otherwise a new version is saved
	 * only when something changed.
	 */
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
				// disjoint first, so lists without obsolete members are left untouched.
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
			obj = endUpdate(obj);
		}
		return obj;
	}


	/**
	 * Expires in dependency order, 100 objects per transaction. Example: 250 objects run as 100,
	 * 100 and 50.
	 */
	private Set<TopologyObject> expireObjects(Set<TopologyObject> obsoleteObjs)
	{
		Set<TopologyObject> expiredObjs = new HashSet<TopologyObject>(obsoleteObjs.size());
		List<TopologyObject> orderedObjs = determineDeleteOrder(obsoleteObjs);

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


	/**
	 * Retries a batch up to five times. CacheOptimisticLockException reloads each object's current
	 * version from the cache; another optimistic lock error rereads each object's history from
	 * persistence. After five failures the last error is thrown.
	 */
	private Set<TopologyObject> expireObjectBatch(Set<TopologyObject> batch)
	{
		RuntimeException lastException = null;
		for (int attemptNum = 0; attemptNum < 5; attemptNum++) {
			if (batch.isEmpty()) {
				// An empty batch is returned as is without opening a transaction.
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
					// getObjectInternal throws if an object is no longer current, which ends the
					// retries with that error.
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
					// Rereading the history loads the version current in persistence.
					refreshedBatch.add(getObject(obj.getUniqueId(), null, true));
				}
				batch = refreshedBatch;
			}
		}

		//Maximum attempts exceeded!
		assert lastException != null;
		throw lastException;
	}


	/**
	 * Orders objects so each comes after every object whose identity refers to it. Example: B's
	 * identity refers to A, so the order is B then A, and B is expired while A still exists.
	 */
	private List<TopologyObject> determineDeleteOrder(Set<TopologyObject> obsoleteObjs)
	{
		Set<TopologyObject> objs = new LinkedHashSet<TopologyObject>(4);

		//Map to track Identity Dependencies...
		Map<TopologyObject, Set<TopologyObject>> dependencies = new HashMap<TopologyObject, Set<TopologyObject>>(4);
		for (TopologyObject object : obsoleteObjs) {
			for (Property property : object.getType().getProperties()) {
				TopologyProperty prop = (TopologyProperty)property;
				// A value that is not one of the obsolete objects is simply not found in the set.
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
		// Objects already placed stop the recursion, which also ends cycles.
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
		// Runs the action for up to five counted attempts. CacheOptimisticLockException reloads
		// the object from the cache and retries without counting; other optimistic lock errors
		// reload with a refreshed history and count. No wait follows the first counted failure;
		// later ones wait 200, 300, 400 and 500 ms.
		int attemptNum = 0;
		do {
			// A null object, as returned for an object expired by another thread, ends the loop
			// with null.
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
					// The object is returned without the update when its lock cannot be obtained.
					return obj;
				}
			}
			catch (OptimisticLockException e) {
				CAT.debug("TopologyObject update failure.  Assuming optimistic lock error.", e);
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
		// Same retry pattern for types, except that any exception other than
		// CacheOptimisticLockException counts as a conflict and reloads the type with a fresh
		// history; after five, the last type is returned without the update.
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
		return type;
	}


   /**
    * Loads the current version of every instance of the given types found in persistence.
    */
   private Set<TopologyObject> findAllInstances(Set<TopologyType> types) {
      Set<String> uniqueIds = mPersistence.findAllInstances(types, EFFECTIVE_DATE_CURRENT);
      if (uniqueIds == null || uniqueIds.isEmpty()) {
         return Collections.emptySet();
      }

      Set<TopologyObject> objects = new HashSet<TopologyObject>(uniqueIds.size());
      for (String uniqueID : uniqueIds) {
         objects.add(getObject(uniqueID));
      }
      return objects;
   }


   public String getExpressionType() {
      return "Topology";
   }


   /**
    * Only lastUpdated and parents are derived here; any other name throws. lastUpdated is null for
    * objects without a recorded time.
    */
   public Object performDerivation(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange,
         String expression) {
      String propName = prop.getName();
      if ("lastUpdated".equals(propName)) {
         return mLastUpdatedTimes.get(obj.get("topologyObjectId"));
      } else if ("parents".equals(propName)) {
         return new ArrayList<DataObject>(getAllParents(obj));
      }
      throw new IllegalArgumentException("Unsupported property derviation \'" + propName + "\'");
   }


   /**
    * Trims cached versions. For each object node, Integer keys other than the current version are
    * removed when below EarliestAccessedVersion, or all of them when nothing was read since the
    * last run; empty nodes are removed and the marker is cleared. For types, every non-current
    * version is removed.
    */
   private void evictHistoryRecords() {
      CAT.debug("Evicting history records...");
      Set<String> uniqueIds = null;
      try {
         uniqueIds = mCache.getChildrenNames(OBJECT_ROOT);
      } catch (CacheException ce) {
         CAT.errorUnexpected("Error obtaining object unique IDs.", ce);
         handleCacheException(ce);
         uniqueIds = Collections.emptySet();
      }

      for (String uniqueId : uniqueIds) {
         try {
            Fqn nodeKey = new Fqn(OBJECT_ROOT, uniqueId);
            Integer earliestVersion = (Integer) mCache.get(nodeKey, "EarliestAccessedVersion");
            TopologyObject latestObj = (TopologyObject) mCache.get(nodeKey, "CurrentVersion");
            // 0 never matches a stored version, so an object with no current version keeps only
            // versions at or above the marker.
            Integer curVer = (latestObj == null) ? 0 : ((Integer) latestObj.get("topologyObjectVersion"));
            Set<Object> keys = mCache.getKeys(nodeKey);
            if (keys == null) {
               continue;
            } else if (keys.isEmpty()) {
               mCache.remove(nodeKey);
            } else {
               for (Object key : keys) {
                  // Example: versions 1 to 5, current 5, marker 3: 1 and 2 are removed, 3 to 5
                  // stay.
                  if (key instanceof Integer && !key.equals(curVer)
                        && (earliestVersion == null || ((Integer) key).intValue() < earliestVersion.intValue())) {
                     Object obj = mCache.remove(nodeKey, key);
                     if (Debug.DEBUG) {
                        CAT.debug("Evicted topology object: " + obj);
                     }
                     mNumTopologyObjectVersions.decrementAndGet();
                  }
               }
            }

            // Clearing the marker means versions not read again before the next run are evicted
            // then.
            if (earliestVersion != null) {
               mCache.remove(nodeKey, "EarliestAccessedVersion");
            }
         } catch (CacheException ce) {
            CAT.ignoreException("Cache exception when evicting topology object: " + uniqueId, ce);
         }
      }

      Set<String> typeNames = null;
      try {
         typeNames = mCache.getChildrenNames(TYPE_ROOT);
      } catch (CacheException ce) {
         CAT.errorUnexpected("Error evicting from topology cache.", ce);
         handleCacheException(ce);
         typeNames = Collections.emptySet();
      }
      for (String typeName : typeNames) {
         try {
            Fqn nodeKey = new Fqn(TYPE_ROOT, typeName);
            TopologyType latestVersion = (TopologyType) mCache.get(nodeKey, "CurrentVersion");
            Integer curVer = (latestVersion == null ? 0 : Integer.valueOf(latestVersion.getVersion()));
            Set<Object> keys = mCache.getKeys(nodeKey);
            for (Object key : keys) {
               if (key instanceof Integer && !key.equals(curVer)) {
                  Object type = mCache.remove(nodeKey, key);
                  if (Debug.DEBUG) {
                     CAT.debug("Evicted topology type: " + type);
                  }
               }
            }
         } catch (CacheException ce) {
            CAT.ignoreException("Error evicting topology type " + typeName, ce);
            handleCacheException(ce);
         }
      }
      CAT.debug("Eviction complete.");
   }


   /**
    * Passes persistence the start of the window: now minus the flush period, with the period taken
    * in seconds. Example: period 60 at time T gives T minus 60000 ms.
    */
   private void flushLastUpdated() {
      synchronized (mLastUpdatedFlushMutex) {
         long lastFlushTime = System.currentTimeMillis() - (mLastUpdatedFlushTimer.getTimerPeriod() * 1000L);
         mPersistence.setLastUpdated(mLastUpdatedTimes, lastFlushTime);
      }
   }


   /**
    * Compares the old and new property sets of a topology object type. A changed property type or
    * cardinality forces instances to be reloaded, a changed identity also renames them, and
    * containment changes update parent links.
    */
   private void handleSchemaChanges(TopologyType newType, TopologyType oldType) {
      assert (newType != null);
      if (oldType == null || !TopologyHelper.isTopologyObjectType(newType)) {
         return;
      }

      // Compile a list of any properties that may have changed and will result in instances of the type
      // needing to be updated.

      SortedMap<String, TopologyProperty> properties = new TreeMap<String, TopologyProperty>();
      for (Property prop : newType.getProperties()) {
         properties.put(prop.getName(), (TopologyProperty) prop);
      }

      SortedMap<String, TopologyProperty> oldProperties = new TreeMap<String, TopologyProperty>();
      for (Property prop : oldType.getProperties()) {
         oldProperties.put(prop.getName(), (TopologyProperty) prop);
      }

      boolean reloadIsRequired = false;
      boolean identityHasChanged = false;
      Set<TopologyProperty> addedContainmentProperties = new HashSet<TopologyProperty>(4);
      Set<TopologyProperty> deletedContainmentProperties = new HashSet<TopologyProperty>(4);

      for (Map.Entry<String, TopologyProperty> entry : properties.entrySet()) {
         TopologyProperty prop = entry.getValue();
         TopologyProperty oldProp = oldProperties.get(entry.getKey());
         if (oldProp != null) {
            if (!prop.getTopologyType().equals(oldProp.getTopologyType())) {
               reloadIsRequired = true;
            }
            // XOR is true when exactly one of the two versions is multi-valued.
            reloadIsRequired |= prop.isMany() ^ oldProp.isMany();
            identityHasChanged |= prop.isIdentity() ^ oldProp.isIdentity();
            // A property that became containment, stopped being containment, or became derived
            // while containing is tracked.
            if ((prop.isContainment() ^ oldProp.isContainment())
                  || (prop.isContainment() && prop.isDerived() && !oldProp.isDerived())) {
               if (isTopologyObject(prop.getTopologyType())) {
                  if (prop.isContainment()) {
                     addedContainmentProperties.add(prop);
                  } else {
                     deletedContainmentProperties.add(prop);
                  }
               }
            }
         } else {
            // Property was added.
            if (prop.isIdentity()) {
               identityHasChanged = true;
            }
            if (prop.isContainment() && isTopologyObject(prop.getTopologyType())) {
               addedContainmentProperties.add(prop);
            }
         }
      }

      // Compile a list of any properties that were deleted.
      oldProperties.keySet().removeAll(properties.keySet());
      for (TopologyProperty oldProp : oldProperties.values()) {
         if (oldProp.isIdentity()) {
            identityHasChanged = true;
         }
         if (oldProp.isContainment() && isTopologyObject(oldProp.getTopologyType())) {
            deletedContainmentProperties.add(oldProp);
         }
      }

      // Calls the type overload below with the deleted set first and the added set second.
      updateParentChildRelationships(newType, deletedContainmentProperties, addedContainmentProperties);

      if (!reloadIsRequired && !identityHasChanged) {
         // The instances of this type are unaffected.
         return;
      }

      // Drop all affected instances from the caches so that they are loaded again.
      Set<String> uniqueIds = mPersistence.findAllInstances(getDescendentTypes(newType), EFFECTIVE_DATE_CURRENT);
      CAT.log("typeChangeAffectsInstances", new Object[]{newType.getName(), Integer.valueOf(uniqueIds.size())});
      // Removing instances from mCurrentCache and the cache forces a reload under the new type;
      // per-type maps are not touched here.
      for (String uniqueId : uniqueIds) {
         mCurrentCache.remove(uniqueId);
         try {
            mCache.remove(new Fqn(OBJECT_ROOT, uniqueId));
         } catch (CacheException e) {
            CAT.ignoreException("Unable to remove object" + uniqueId + " from the cache.", e);
         }
      }

      if (identityHasChanged) {
         CAT.log("typeIdentityHasChanged", new Object[]{newType.getName()});
         renameInstances(newType, uniqueIds);
      }
   }


   /**
    * For every instance of the type and its descendants, drops child links for removed containment
    * properties and adds them for new ones, with monitoring for derived ones. Descendants that
    * redefine the property are skipped.
    */
   private void updateParentChildRelationships(TopologyType modifiedType,
         Set<TopologyProperty> deletedContainmentProperties, Set<TopologyProperty> addedContainmentProperties) {
      if (deletedContainmentProperties.isEmpty() && addedContainmentProperties.isEmpty()) {
         return; // There's no change.
      }

      for (TopologyType type : getDescendentTypes(modifiedType)) {
         for (TopologyObject obj : getObjectsOfType(type)) {
            for (TopologyProperty prop : deletedContainmentProperties) {
               TopologyProperty definedProp = (TopologyProperty) type.findProperty(prop.getName());
               if (definedProp != null && !definedProp.getContainingType().equals(modifiedType)) {
                  continue; // This property is overridden in a descendent type.
               }
               for (String childUniqueId : mProvider.getUniqueIds(obj, prop)) {
                  updateParentChildRelationship(obj, childUniqueId, false);
               }

               if (prop.isDerived()) {
                  mPropertyMonitor.removeObserver(obj, prop, this);
               }
            }

            for (TopologyProperty prop : addedContainmentProperties) {
               if (!((Property) type.getProperty(prop.getName())).getContainingType().equals(modifiedType)) {
                  // This property is overridden in a descendent type.
                  continue;
               }

               for (String childUniqueId : mProvider.getUniqueIds(obj, prop)) {
                  updateParentChildRelationship(obj, childUniqueId, true);
               }

               if (prop.isDerived()) {
                  mPropertyMonitor.addObserver(obj, prop, this);
               }
            }
         }
      }
   }


   /**
    * Recomputes stored names for all current instances of the type and its descendants; returns
    * how many updates persistence reported.
    */
   public int updateInstanceNames(String typeName) {
      TopologyType type = getType(typeName);
      Set<String> uniqueIds = mPersistence.findAllInstances(getDescendentTypes(type), EFFECTIVE_DATE_CURRENT);

      return renameInstances(type, uniqueIds);
   }


   /**
    * Loads each instance, skipping deleted ones, renames them, logs incomplete and duplicate ones
    * and deletes both groups.
    */
   private int renameInstances(TopologyType type, Set<String> uniqueIds) {
      Set<TopologyObject> objects = new HashSet<TopologyObject>(uniqueIds.size());
      for (String uniqueId : uniqueIds) {
         try {
            objects.add(getObject(uniqueId));
         } catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
            // Object was deleted.
            CAT.ignoreException("Object deleted.", tonfe);
         }
      }

      Set<TopologyObject> incompletelyIdentifiedObjects = new HashSet<TopologyObject>(4);
      Set<TopologyObject> duplicateIdentityObjects = new HashSet<TopologyObject>(4);
      int result = renameInstances(objects, incompletelyIdentifiedObjects, duplicateIdentityObjects);

      if (!incompletelyIdentifiedObjects.isEmpty()) {
         CAT.log("renameInstancesFailed",
               new Object[]{Integer.valueOf(incompletelyIdentifiedObjects.size()), type.getName(),
               incompletelyIdentifiedObjects});
      }
      if (!duplicateIdentityObjects.isEmpty()) {
         CAT.log("renameInstancesEncounteredDuplicates",
               new Object[]{Integer.valueOf(duplicateIdentityObjects.size()), type.getName(),
               duplicateIdentityObjects});
      }

      // The invalid objects are deleted.
      Set<TopologyObject> objectsToDelete = new HashSet<TopologyObject>(incompletelyIdentifiedObjects.size()
            + duplicateIdentityObjects.size());
      objectsToDelete.addAll(incompletelyIdentifiedObjects);
      objectsToDelete.addAll(duplicateIdentityObjects);
      try {
         // Deletion errors are logged and the rename count is still returned.
         deleteObjects(objectsToDelete);
      } catch (Exception e) {
         CAT.log("errorDeletingInvalidObjects", e);
      }

      return result;
   }


   /**
    * Computes each object's name, writes the names to persistence in batches of 500 and then
    * repoints mObjectNames. Incomplete identities go to incompletelyIdentifiedObjs, or throw when
    * that set is null; duplicates are collected by persistence. Example: 1200 objects are written
    * as 500, 500 and 200.
    */
   int renameInstances(Set<TopologyObject> objectsToRename, Set<TopologyObject> incompletelyIdentifiedObjs,
         Set<TopologyObject> duplicateIdentityObjs) {
      Map<String, TopologyObjectName> newObjectNames = new HashMap<String, TopologyObjectName>(4);
      Map<TopologyObject, String> objectNames = new HashMap<TopologyObject, String>(4);
      int numObjectsUpdated = 0;

      for (TopologyObject topObj : objectsToRename) {
         TopologyObjectName objName;
         try {
            objName = new TopologyObjectName(topObj);
         } catch (IncompleteIdentityException iie) {
            CAT.ignoreException("Object " + topObj + " has incomplete identity.", iie);
            if (incompletelyIdentifiedObjs != null) {
               incompletelyIdentifiedObjs.add(topObj);
               continue;
            } else {
               // Without a set to collect them in, incompletely identified objects are an error.
               throw iie;
            }
         }

         newObjectNames.put(topObj.getUniqueId(), objName);
         objectNames.put(topObj, constructCanonicalName(objName));
         if (objectNames.size() >= 500) {
            int numUpdates = mPersistence.updateObjectNames(objectNames, duplicateIdentityObjs);
            numObjectsUpdated += numUpdates;
            objectNames.clear();
            CAT.log("batchRenameComplete", new Object[]{Integer.valueOf(numObjectsUpdated)});
         }
      }

      // Flush any unfilled batch.
      if (!objectNames.isEmpty()) {
         int numUpdates = mPersistence.updateObjectNames(objectNames, duplicateIdentityObjs);
         numObjectsUpdated += numUpdates;
         CAT.log("batchRenameComplete", new Object[]{Integer.valueOf(numObjectsUpdated)});
      }

      // Entries mapping any name to a renamed object are removed, then each renamed object's new
      // name is added.
      Iterator<Map.Entry<TopologyObjectName, String>> iter = mObjectNames.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry<TopologyObjectName, String> entry = iter.next();
         if (newObjectNames.containsKey(entry.getValue())) {
            // Remove the stale name altogether; the new one is added below.
            iter.remove();
         }
      }

      for (Map.Entry<String, TopologyObjectName> entry : newObjectNames.entrySet()) {
         mObjectNames.put(entry.getValue(), entry.getKey());
      }

      return numObjectsUpdated;
   }


   public long[] getInstanceIds(String typeName) {
      TopologyType type = getType(typeName);
      return mPersistence.getInstanceIds(type);
   }


   /**
    * Lists every topology object instance that has schedule IDs, one line each with its
    * displayable name and the IDs.
    */
   public void produceBlackoutReport(PrintStream os) {
      os.println("------------------- Begin Topology Blackouts --------------------");
      Set<TopologyType> types = getDescendentTypes(getType("TopologyObject"));
      for (TopologyType type : types) {
         // getObjectsOfType holds only the exact type, so iterating every descendant type covers
         // each object once.
         Set<TopologyObject> objects = getObjectsOfType(type);
         Property prop = (Property) type.getProperty("scheduleIds");
         for (TopologyObject object : objects) {
            List<String> schedules = (List<String>) object.get(prop);
            if (!schedules.isEmpty()) {
               os.print(getDisplayableName(object, true));
               for (String schedule : schedules) {
                  os.print(", " + schedule);
               }
               os.println();
            }
         }
      }
      os.print("------------------- End Topology Blackouts ----------------------");
   }


   @Override
   public void diagnosticSnapshot(PrintStream os) {
      mPersistence.produceTopologyReport(os);
      produceBlackoutReport(os);
   }


   public Advisor _getAdvisor() {
      return aop$classAdvisor$aop;
   }


   public InstanceAdvisor _getInstanceAdvisor() {
      synchronized (this) {
         // Created lazily under this object's lock so concurrent callers share one advisor.
         if (_instanceAdvisor == null) {
            _instanceAdvisor = new ClassInstanceAdvisor(this);
         }
         return _instanceAdvisor;
      }
   }


   public void _setInstanceAdvisor(InstanceAdvisor advisor) {
      synchronized (this) {
         _instanceAdvisor = (ClassInstanceAdvisor) advisor;
      }
   }


   // The methods below call the plain implementation directly when no interceptors apply,
   // and otherwise run the invocation through the AOP interceptor chain.

   @Tx(TxType.NOTSUPPORTED)
   protected void insertTypeProxies(TopologyType type) throws CacheException {
      // With no class interceptors and no instance aspects the body is called directly; otherwise
      // an invocation object carries the argument down the chain and its last step calls the body.
      try {
         MethodInfo info = (MethodInfo) aop$MethodInfo_insertTypeProxies_N_2553433553809319103.get();
         ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
            com$quest$nitro$service$topology$TopologyService$insertTypeProxies$aop(type);
         } else {
            if (advisor != null) {
               interceptors = advisor.getInterceptors(interceptors);
            }
            insertTypeProxies_N2553433553809319103 invocation = new insertTypeProxies_N2553433553809319103(info,
                  interceptors);
            invocation.arg0 = type;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            invocation.invokeNext();
         }
      } catch (Throwable thrown) {
         // Any throwable from the chain, checked ones included, leaves unchanged through rethrow$.
         throw rethrow$(thrown);
      }
   }


   @Tx(TxType.REQUIRED)
   protected String finalizeUpdate(TopologyType type) throws CacheException {
      // Same dispatch as insertTypeProxies, returning the body's notification type or null.
      try {
         MethodInfo info = (MethodInfo) aop$MethodInfo_finalizeUpdate_N_7875557354016798909.get();
         ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
            return com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(type);
         }
         if (advisor != null) {
            interceptors = advisor.getInterceptors(interceptors);
         }
         finalizeUpdate_N7875557354016798909 invocation = new finalizeUpdate_N7875557354016798909(info,
               interceptors);
         invocation.arg0 = type;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(aop$classAdvisor$aop);
         return (String) invocation.invokeNext();
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }


   @Tx(TxType.REQUIRED)
   protected String addTypeToCache(Fqn fqn, TopologyType type) throws CacheException {
      // Same dispatch, carrying the node key and the type.
      try {
         MethodInfo info = (MethodInfo) aop$MethodInfo_addTypeToCache2846021252050509863.get();
         ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
            return com$quest$nitro$service$topology$TopologyService$addTypeToCache$aop(fqn, type);
         }
         if (advisor != null) {
            interceptors = advisor.getInterceptors(interceptors);
         }
         addTypeToCache_2846021252050509863 invocation = new addTypeToCache_2846021252050509863(info,
               interceptors);
         invocation.arg0 = fqn;
         invocation.arg1 = type;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(aop$classAdvisor$aop);
         return (String) invocation.invokeNext();
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }


   @Tx(TxType.NOTSUPPORTED)
   protected void performUpdatePostCommit(String name, TopologyType type) {
      // Same dispatch; the post-commit body returns nothing, so the chain's result is ignored.
      try {
         MethodInfo info = (MethodInfo) aop$MethodInfo_performUpdatePostCommit3022410163657054215.get();
         ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
            com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(name, type);
         } else {
            if (advisor != null) {
               interceptors = advisor.getInterceptors(interceptors);
            }
            performUpdatePostCommit_3022410163657054215 invocation = new performUpdatePostCommit_3022410163657054215(
                  info, interceptors);
            invocation.arg0 = name;
            invocation.arg1 = type;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            invocation.invokeNext();
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }


   @Tx(TxType.REQUIRED)
   private TopologyType expireType(TopologyType type) throws CacheException {
      // Same dispatch, returning the expired type produced by the body or by the chain.
      try
      {
         expireType_9033994191616351789 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_expireType9033994191616351789.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$expireType$aop(type);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new expireType_9033994191616351789(info, interceptors);
         invocation.arg0 = type;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         return (TopologyType) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   /**
    * Carries an intercepted insertTypeProxies call: arg0 holds the type and typedTargetObject the
    * service whose body runs at the end of the chain.
    */
   public static class insertTypeProxies_N2553433553809319103 extends MethodInvocation implements Untransformable
   {

      public TopologyType arg0;
      public TopologyService typedTargetObject;

      public insertTypeProxies_N2553433553809319103(Interceptor[] interceptors, long l, Method method, Method method1, Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      public insertTypeProxies_N2553433553809319103(Interceptor[] interceptors)
      {
         super(interceptors);
      }
      public insertTypeProxies_N2553433553809319103()
      {
      }
      public insertTypeProxies_N2553433553809319103(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }
      public Object invokeNext() throws Throwable
      {
         // Each interceptor calls invokeNext again to go deeper. The index moves forward before
         // the call and back in finally, so the invocation is at the same position after the call
         // returns or throws.
         if (currentInterceptor < interceptors.length)
         {

            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }

         typedTargetObject.com$quest$nitro$service$topology$TopologyService$insertTypeProxies$aop(arg0);
         return null;

      }
      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         arg0 = (TopologyType)arguments[0];
      }

      public Object[] getArguments()
      {

         // When the arguments arrived marshalled, the base class unpacks them and the typed fields
         // are refreshed from the result.
         if (marshalledArguments != null)
         {
            Object[] args = super.getArguments();
            setArguments(args);
            return args;

         }
         if (this.arguments != null) return arguments;

         this.arguments = new Object[1];
         this.arguments[0] = arg0;
         return this.arguments;
      }

      public Invocation copy()
      {
         // The copy starts at the same interceptor position and shares the argument array.
         insertTypeProxies_N2553433553809319103 copy = new insertTypeProxies_N2553433553809319103(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         copy.arguments = this.arguments;
         copy.metadata = this.metadata;
         copy.currentInterceptor = this.currentInterceptor;
         copy.instanceResolver = this.instanceResolver;
         copy.typedTargetObject = this.typedTargetObject;
         copy.targetObject = this.targetObject;
         copy.arg0 = this.arg0;
         return copy;
      }
   }


   @Tx(TxType.NOTSUPPORTED)
   private void performDeletePostCommit(TopologyType type) {
      // Same dispatch as the other wrappers for the type delete post-commit body.
      try
      {
         performDeletePostCommit_5932598004735535401 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_performDeletePostCommit5932598004735535401.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(type);
            return;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new performDeletePostCommit_5932598004735535401(info, interceptors);
         invocation.arg0 = type;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         invocation.invokeNext();

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


   @Tx(TxType.NOTSUPPORTED)
   private void createCacheNode(Fqn nodeKey) {
      // Same dispatch for node creation; the body itself swallows cache errors.
      try
      {
         createCacheNode_7495759204021590808 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_createCacheNode7495759204021590808.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            com$quest$nitro$service$topology$TopologyService$createCacheNode$aop(nodeKey);
            return;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new createCacheNode_7495759204021590808(info, interceptors);
         invocation.arg0 = nodeKey;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         invocation.invokeNext();

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


   @Tx(TxType.REQUIRED)
   protected String finalizeUpdate(TopologyObject object, Map properties) throws CacheException {
      // Same dispatch for the object finalisation body, returning its notification type.
      try
      {
         finalizeUpdate_6772959986397218355 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_finalizeUpdate6772959986397218355.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            String result = com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(object, properties);
            return result;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new finalizeUpdate_6772959986397218355(info, interceptors);
         invocation.arg0 = object;
         invocation.arg1 = properties;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);


         Object result = invocation.invokeNext();
         return (String) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


   @Tx(TxType.REQUIRED)
   protected String addObjectToCache(Fqn key, TopologyObject object) throws CacheException {
      // Same dispatch for the object cache insertion body.
      try
      {
         addObjectToCache_N6473880405244491446 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_addObjectToCache_N_6473880405244491446.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$addObjectToCache$aop(key, object);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new addObjectToCache_N6473880405244491446(info, interceptors);
         invocation.arg0 = key;
         invocation.arg1 = object;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         return (String) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


   @Tx(TxType.NOTSUPPORTED)
   protected void performUpdatePostCommit(TopologyObject object, String name, Map properties) {
      // Same dispatch for the object post-commit body.
      try
      {
         performUpdatePostCommit_N3970704708697408775 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_performUpdatePostCommit_N_3970704708697408775.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(object, name, properties);
            return;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new performUpdatePostCommit_N3970704708697408775(info, interceptors);
         invocation.arg0 = object;
         invocation.arg1 = name;
         invocation.arg2 = properties;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         invocation.invokeNext();

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


   @Tx(TxType.REQUIRED)
   private Set expireObjects(Set objectSet, Timestamp endTime) throws CacheException {
      // Same dispatch, returning the set of expired objects.
      try
      {
         expireObjects_5994495120228902566 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_expireObjects5994495120228902566.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$expireObjects$aop(objectSet, endTime);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new expireObjects_5994495120228902566(info, interceptors);
         invocation.arg0 = objectSet;
         invocation.arg1 = endTime;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         return (Set) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


   @Tx(TxType.NOTSUPPORTED)
   private void performDeletePostCommit(Set objectSet) {
      // Same dispatch for the post-commit body of an object set.
      try
      {
         performDeletePostCommit_N1891794778987047033 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_performDeletePostCommit_N_1891794778987047033.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(objectSet);
            return;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new performDeletePostCommit_N1891794778987047033(info, interceptors);
         invocation.arg0 = objectSet;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         invocation.invokeNext();

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


	@Tx(TxType.REQUIRED)
	private <T> T com$quest$nitro$service$topology$TopologyService$performTransactionalAction$aop(final TransactionAwareAction<T> action) {
		// The action's own transactional work; the annotation marks this body as requiring a
		// transaction.
		return action.performAction();
	}


   @Tx(TxType.REQUIRED)
   protected TopologyProperty addOrUpdateProperty(TopologyType type, String name, String value, String unit, boolean overwrite, boolean persist, boolean notify, String source) {
      // Arguments pass positionally to the body: name is the property name, value the description,
      // unit the observation type name, overwrite isMany, persist isContainment, notify isIdentity
      // and source the units.
      try
      {
         addOrUpdateProperty_3861318300788006914 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_addOrUpdateProperty3861318300788006914.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$addOrUpdateProperty$aop(type, name, value, unit, overwrite, persist, notify, source);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new addOrUpdateProperty_3861318300788006914(info, interceptors);
         invocation.arg0 = type;
         invocation.arg1 = name;
         invocation.arg2 = value;
         invocation.arg3 = unit;
         invocation.arg4 = overwrite;
         invocation.arg5 = persist;
         invocation.arg6 = notify;
         invocation.arg7 = source;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         return (TopologyProperty) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }


   /**
    * Carries an intercepted finalizeUpdate call for a type; the chain's result is the body's
    * notification type.
    */
   public static class finalizeUpdate_N7875557354016798909 extends MethodInvocation implements Untransformable
   {

      public TopologyType arg0;
      public TopologyService typedTargetObject;

      public finalizeUpdate_N7875557354016798909(Interceptor[] interceptors, long l, Method method, Method method1, Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      public finalizeUpdate_N7875557354016798909(Interceptor[] interceptors)
      {
         super(interceptors);
      }
      public finalizeUpdate_N7875557354016798909()
      {
      }
      public finalizeUpdate_N7875557354016798909(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {

            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }

         return typedTargetObject.com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(arg0);

      }
      public void setArguments(Object[] arguments)
      {

         this.arguments = arguments;
         arg0 = (TopologyType)arguments[0];

      }
      public Object[] getArguments()
      {
         if (marshalledArguments != null)
         {
            Object[] result = super.getArguments();
            setArguments(result);
            return result;
         }

         if (this.arguments != null) return arguments;

         this.arguments = new Object[1];
         this.arguments[0] = arg0;
         return this.arguments;
      }

      public Invocation copy()
      {
         finalizeUpdate_N7875557354016798909 copy = new finalizeUpdate_N7875557354016798909(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         copy.arguments = this.arguments;
         copy.metadata = this.metadata;
         copy.currentInterceptor = this.currentInterceptor;
         copy.instanceResolver = this.instanceResolver;
         copy.typedTargetObject = this.typedTargetObject;
         copy.targetObject = this.targetObject;
         copy.arg0 = this.arg0;
         return copy;
      }
   }


   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T
   {
      // T is erased, so the cast does no check and any throwable leaves as thrown; the
      // RuntimeException return type lets callers write throw rethrow$(t).
      throw (T) t;
   }

    /**
     * Invocation wrapper that routes an intercepted cache insertion of a type back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class addTypeToCache_2846021252050509863 extends MethodInvocation implements Untransformable {
        public Fqn arg0;
        public TopologyType arg1;
        public TopologyService typedTargetObject;
        public addTypeToCache_2846021252050509863(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public addTypeToCache_2846021252050509863(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public addTypeToCache_2846021252050509863(Interceptor[] interceptors) {
            super(interceptors);
        }
        public addTypeToCache_2846021252050509863() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (Fqn) args[0];
            arg1 = (TopologyType) args[1];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return arguments;
            arguments = new Object[2];
            arguments[0] = arg0;
            arguments[1] = arg1;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            // Same chain stepping as the other invocation classes; the body's notification type
            // comes back when the chain reaches the end.
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                return typedTargetObject.com$quest$nitro$service$topology$TopologyService$addTypeToCache$aop(arg0, arg1);
            }
        }
        public Invocation copy() {
            addTypeToCache_2846021252050509863 ti = new addTypeToCache_2846021252050509863(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            ti.arg1 = arg1;
            return ti;
        }
    }


    /**
     * Invocation wrapper that routes an intercepted post-commit update notification of a type back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class performUpdatePostCommit_3022410163657054215 extends MethodInvocation implements Untransformable {
        public String arg0;
        public TopologyType arg1;
        public TopologyService typedTargetObject;
        public performUpdatePostCommit_3022410163657054215(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public performUpdatePostCommit_3022410163657054215(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public performUpdatePostCommit_3022410163657054215(Interceptor[] interceptors) {
            super(interceptors);
        }
        public performUpdatePostCommit_3022410163657054215() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (String) args[0];
            arg1 = (TopologyType) args[1];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return arguments;
            arguments = new Object[2];
            arguments[0] = arg0;
            arguments[1] = arg1;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // The body returns nothing, so the invocation result is null.
                typedTargetObject.com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(arg0, arg1);
                return null;
            }
        }
        public Invocation copy() {
            performUpdatePostCommit_3022410163657054215 ti = new performUpdatePostCommit_3022410163657054215(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            ti.arg1 = arg1;
            return ti;
        }
    }


    /**
     * Invocation wrapper that routes an intercepted type expiry back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class expireType_9033994191616351789 extends MethodInvocation implements Untransformable {
        public TopologyType arg0;
        public TopologyService typedTargetObject;
        public expireType_9033994191616351789(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public expireType_9033994191616351789(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public expireType_9033994191616351789(Interceptor[] interceptors) {
            super(interceptors);
        }
        public expireType_9033994191616351789() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (TopologyType) args[0];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return arguments;
            arguments = new Object[1];
            arguments[0] = arg0;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // Reaches the target by calling its unadvised method
                // directly.
                return typedTargetObject.com$quest$nitro$service$topology$TopologyService$expireType$aop(arg0);
            }
        }
        // The copy shares arguments and resumes at the same interceptor position.
        public Invocation copy() {
            expireType_9033994191616351789 ti = new expireType_9033994191616351789(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            return ti;
        }
    }


    /**
     * Invocation wrapper that routes an intercepted post-commit delete notification of a type back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class performDeletePostCommit_5932598004735535401 extends MethodInvocation implements Untransformable {
        public TopologyType arg0;
        public TopologyService typedTargetObject;
        public performDeletePostCommit_5932598004735535401(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public performDeletePostCommit_5932598004735535401(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public performDeletePostCommit_5932598004735535401(Interceptor[] interceptors) {
            super(interceptors);
        }
        public performDeletePostCommit_5932598004735535401() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (TopologyType) args[0];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return arguments;
            arguments = new Object[1];
            arguments[0] = arg0;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            // Same chain stepping; the delete post-commit body runs once every interceptor has
            // passed the call on.
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // The chain returns null once the target is reached.
                typedTargetObject.com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(arg0);
                return null;
            }
        }
        public Invocation copy() {
            performDeletePostCommit_5932598004735535401 ti = new performDeletePostCommit_5932598004735535401(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            return ti;
        }
    }


    /**
     * Invocation wrapper that routes an intercepted cache node creation back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class createCacheNode_7495759204021590808 extends MethodInvocation implements Untransformable {
        public Fqn arg0;
        public TopologyService typedTargetObject;
        public createCacheNode_7495759204021590808(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public createCacheNode_7495759204021590808(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public createCacheNode_7495759204021590808(Interceptor[] interceptors) {
            super(interceptors);
        }
        public createCacheNode_7495759204021590808() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (Fqn) args[0];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return arguments;
            arguments = new Object[1];
            arguments[0] = arg0;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            // Same chain stepping for node creation.
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // The chain returns null once the target is reached.
                typedTargetObject.com$quest$nitro$service$topology$TopologyService$createCacheNode$aop(arg0);
                return null;
            }
        }
        public Invocation copy() {
            createCacheNode_7495759204021590808 ti = new createCacheNode_7495759204021590808(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            return ti;
        }
    }


    /**
     * Invocation wrapper that routes an intercepted update finalization back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class finalizeUpdate_6772959986397218355 extends MethodInvocation implements Untransformable {
        public TopologyObject arg0;
        public Map arg1;
        public TopologyService typedTargetObject;
        public finalizeUpdate_6772959986397218355(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public finalizeUpdate_6772959986397218355(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public finalizeUpdate_6772959986397218355(Interceptor[] interceptors) {
            super(interceptors);
        }
        public finalizeUpdate_6772959986397218355() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (TopologyObject) args[0];
            arg1 = (Map) args[1];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return arguments;
            arguments = new Object[2];
            arguments[0] = arg0;
            arguments[1] = arg1;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            // Same chain stepping; arg1 is the change map handed on to the body.
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                return typedTargetObject.com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(arg0, arg1);
            }
        }
        public Invocation copy() {
            finalizeUpdate_6772959986397218355 ti = new finalizeUpdate_6772959986397218355(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            ti.arg1 = arg1;
            return ti;
        }
    }


   // Carries an intercepted addObjectToCache call through the interceptor chain
   public static class addObjectToCache_N6473880405244491446 extends MethodInvocation implements Untransformable
   {
      /**
       * Node key for the object being cached.
       */
      public Fqn arg0;
      public TopologyObject arg1;
      public TopologyService typedTargetObject;

      public addObjectToCache_N6473880405244491446(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public addObjectToCache_N6473880405244491446(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public addObjectToCache_N6473880405244491446(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public addObjectToCache_N6473880405244491446()
      {
      }

      /**
       * Same chain stepping as the other invocation classes.
       */
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {
            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }
         return typedTargetObject.com$quest$nitro$service$topology$TopologyService$addObjectToCache$aop(arg0, arg1);
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         this.arg0 = (Fqn)arguments[0];
         this.arg1 = (TopologyObject)arguments[1];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return this.arguments;
         this.arguments = new Object[2];
         this.arguments[0] = this.arg0;
         this.arguments[1] = this.arg1;
         return this.arguments;
      }

      public Invocation copy()
      {
         addObjectToCache_N6473880405244491446 clone = new addObjectToCache_N6473880405244491446(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         clone.arg1 = this.arg1;
         return clone;
      }

   }


   // Carries an intercepted performUpdatePostCommit call through the interceptor chain
   public static class performUpdatePostCommit_N3970704708697408775 extends MethodInvocation implements Untransformable
   {
      public TopologyObject arg0;
      public String arg1;
      public Map arg2;
      public TopologyService typedTargetObject;

      public performUpdatePostCommit_N3970704708697408775(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public performUpdatePostCommit_N3970704708697408775(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public performUpdatePostCommit_N3970704708697408775(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public performUpdatePostCommit_N3970704708697408775()
      {
      }

      /**
       * Same chain stepping; the post-commit body returns nothing.
       */
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {
            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }
         typedTargetObject.com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(arg0, arg1, arg2);
         return null;
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         this.arg0 = (TopologyObject)arguments[0];
         this.arg1 = (String)arguments[1];
         this.arg2 = (Map)arguments[2];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return this.arguments;
         this.arguments = new Object[3];
         this.arguments[0] = this.arg0;
         this.arguments[1] = this.arg1;
         this.arguments[2] = this.arg2;
         return this.arguments;
      }

      public Invocation copy()
      {
         performUpdatePostCommit_N3970704708697408775 clone = new performUpdatePostCommit_N3970704708697408775(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         clone.arg1 = this.arg1;
         clone.arg2 = this.arg2;
         return clone;
      }

   }


   // Carries an intercepted expireObjects call through the interceptor chain
   public static class expireObjects_5994495120228902566 extends MethodInvocation implements Untransformable
   {
      public Set arg0;
      public Timestamp arg1;
      public TopologyService typedTargetObject;

      public expireObjects_5994495120228902566(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public expireObjects_5994495120228902566(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public expireObjects_5994495120228902566(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public expireObjects_5994495120228902566()
      {
      }

      /**
       * Same chain stepping; the result is the expired object set.
       */
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {
            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }
         // Past the last interceptor the unadvised body runs.
         return typedTargetObject.com$quest$nitro$service$topology$TopologyService$expireObjects$aop(arg0, arg1);
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         this.arg0 = (Set)arguments[0];
         this.arg1 = (Timestamp)arguments[1];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return this.arguments;
         this.arguments = new Object[2];
         this.arguments[0] = this.arg0;
         this.arguments[1] = this.arg1;
         return this.arguments;
      }

      public Invocation copy()
      {
         expireObjects_5994495120228902566 clone = new expireObjects_5994495120228902566(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         clone.arg1 = this.arg1;
         return clone;
      }

   }


   // Carries an intercepted performDeletePostCommit call through the interceptor chain
   public static class performDeletePostCommit_N1891794778987047033 extends MethodInvocation implements Untransformable
   {
      public Set arg0;
      public TopologyService typedTargetObject;

      public performDeletePostCommit_N1891794778987047033(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public performDeletePostCommit_N1891794778987047033(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public performDeletePostCommit_N1891794778987047033(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public performDeletePostCommit_N1891794778987047033()
      {
      }

      /**
       * Same chain stepping for the set delete post-commit body.
       */
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {
            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }
         // The result is always null as the target returns nothing.
         typedTargetObject.com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(arg0);
         return null;
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         this.arg0 = (Set)arguments[0];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return this.arguments;
         this.arguments = new Object[1];
         this.arguments[0] = this.arg0;
         return this.arguments;
      }

      public Invocation copy()
      {
         performDeletePostCommit_N1891794778987047033 clone = new performDeletePostCommit_N1891794778987047033(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         return clone;
      }

   }


   // Carries an intercepted performTransactionalAction call through the interceptor chain
   public static class performTransactionalAction_6433042066333990826 extends MethodInvocation implements Untransformable
   {
      /**
       * The action whose transactional part runs at the end of the chain.
       */
      public TransactionAwareAction arg0;
      public TopologyService typedTargetObject;

      public performTransactionalAction_6433042066333990826(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public performTransactionalAction_6433042066333990826(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public performTransactionalAction_6433042066333990826(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public performTransactionalAction_6433042066333990826()
      {
      }

      /**
       * Same chain stepping; returns whatever the action's transactional part produced.
       */
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {
            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }
         return typedTargetObject.com$quest$nitro$service$topology$TopologyService$performTransactionalAction$aop(arg0);
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         this.arg0 = (TransactionAwareAction)arguments[0];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return this.arguments;
         this.arguments = new Object[1];
         this.arguments[0] = this.arg0;
         return this.arguments;
      }

      public Invocation copy()
      {
         performTransactionalAction_6433042066333990826 clone = new performTransactionalAction_6433042066333990826(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         return clone;
      }

   }


   // Carries an intercepted addOrUpdateProperty call through the interceptor chain
   public static class addOrUpdateProperty_3861318300788006914 extends MethodInvocation implements Untransformable
   {
      public TopologyType arg0;
      public String arg1;
      public String arg2;
      public String arg3;
      public boolean arg4;
      public boolean arg5;
      public boolean arg6;
      public String arg7;
      public TopologyService typedTargetObject;

      public addOrUpdateProperty_3861318300788006914(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public addOrUpdateProperty_3861318300788006914(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public addOrUpdateProperty_3861318300788006914(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public addOrUpdateProperty_3861318300788006914()
      {
      }

      /**
       * Same chain stepping; passes the eight arguments on in their original order.
       */
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {
            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }
         return typedTargetObject.com$quest$nitro$service$topology$TopologyService$addOrUpdateProperty$aop(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         this.arg0 = (TopologyType)arguments[0];
         this.arg1 = (String)arguments[1];
         this.arg2 = (String)arguments[2];
         this.arg3 = (String)arguments[3];
         // Primitive arguments travel boxed in the array: setArguments unboxes them here and
         // getArguments boxes them again.
         this.arg4 = ((Boolean)arguments[4]).booleanValue();
         this.arg5 = ((Boolean)arguments[5]).booleanValue();
         this.arg6 = ((Boolean)arguments[6]).booleanValue();
         this.arg7 = (String)arguments[7];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return this.arguments;
         this.arguments = new Object[8];
         this.arguments[0] = this.arg0;
         this.arguments[1] = this.arg1;
         this.arguments[2] = this.arg2;
         this.arguments[3] = this.arg3;
         this.arguments[4] = new Boolean(this.arg4);
         this.arguments[5] = new Boolean(this.arg5);
         this.arguments[6] = new Boolean(this.arg6);
         this.arguments[7] = this.arg7;
         return this.arguments;
      }

      public Invocation copy()
      {
         addOrUpdateProperty_3861318300788006914 clone = new addOrUpdateProperty_3861318300788006914(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         clone.arg1 = this.arg1;
         clone.arg2 = this.arg2;
         clone.arg3 = this.arg3;
         clone.arg4 = this.arg4;
         clone.arg5 = this.arg5;
         clone.arg6 = this.arg6;
         clone.arg7 = this.arg7;
         return clone;
      }

   }
}
