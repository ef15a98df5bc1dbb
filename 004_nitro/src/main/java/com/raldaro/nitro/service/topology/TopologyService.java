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

public class TopologyService extends AbstractNitrogenService
		implements TopologyServiceMBean, CoreSchemaConstants,
		NitrogenBroadcastingService, Advised {
	/**
	 * This holds the instances of one type keyed by string, plus a flag that is set only after the
	 * full object preload finishes.
	 */
	private static class TypeInstances {
		private volatile boolean mIsLoaded;
		private final ConcurrentMap<String, TopologyObject> mInstances = new ConcurrentHashMap(
				4);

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
	 * This pairs an object with a change type for the queue that processCacheChanges drains on the
	 * scheduler.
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

	public static final String PROP_TOPOLOGYOBJECT_LASTUPDATED = "lastUpdated";
	public static final String PROP_TOPOLOGYOBJECT_PARENTS = "parents";
	private static final String SUPERSEDED_OBJ_NAME_PREFIX = "Superseded:";
	private static final String OP_RENAME_OBJECTS = "Rename Topology Objects";
	private static final LogCategory CAT =
			LogCategory.getInstance(TopologyService.class);
	private static final String NS_URI = "foglight-5";
	private static final Fqn TYPE_ROOT = new Fqn("TopologyTypes");
	private static final Fqn OBJECT_ROOT = new Fqn("TopologyObjects");
	private static final String KEY_CURRENT_VERSION = "CurrentVersion";
	private static final String KEY_TYPE_ID = "TypeID";
	private static final String KEY_TYPE_DESCENDENTS = "Descendents";
	private static final String KEY_HISTORY = "History";
	private static final String KEY_EARLIEST_ACCESSED = "EarliestAccessedVersion";
	private static final int MAX_UPDATE_ATTEMPTS = 5;
	private static final int OBJECT_RENAME_BATCH_SIZE = 500;
	private static final int EXPIRE_OBJECTS_BATCH_SIZE = 100;
	private static final boolean DISABLE_TOPOLOGY_LOAD = Boolean
			.getBoolean("foglight.topology.disable_preload");
	private static final AtomicLong sInternalID = new AtomicLong(0L);
	protected TopologyLoader mTopologyLoader;
	private TopologyPersistence mPersistence;
	private DynamicPropertyMonitor mPropertyMonitor;
	protected TreeCacheMBean mCache;
	private ConcurrentMap<String, TopologyTypeProxy> mTypeProxies;
	private ConcurrentMap<String, TopologyObject> mCurrentCache;
	protected ConcurrentMap<String, TypeInstances> mObjectsByType;
	protected ConcurrentMap<String, Object> mContainingObjects;
	private ConcurrentMap<String, Pair<String, Integer>> mPropertyNameIds;
	private AtomicReference<TopologyObjectAdjuster> mPreMergeAdjuster = new AtomicReference();

	protected AtomicReference<Map<String, Integer>> mChangeCountMap;

	private AtomicInteger mNumTopologyChanges = new AtomicInteger(0);

	protected Map<Long, Timestamp> mLastUpdatedTimes;

	protected TopologyType mAnnotDerivationExpr;

	protected TopologyType mAnnotOrderedList;

	protected TimerServiceHelper mEvictionTimer;

	protected TimerServiceHelper mLastUpdatedFlushTimer;
	private Object mLastUpdatedFlushMutex;
	private final ConcurrentLinkedQueue<ObjectCacheChange> mCacheChanges = new ConcurrentLinkedQueue();
	private AtomicBoolean mSuspendCacheChangeProcessing = new AtomicBoolean(
			false);

	/**
	 * The timer callbacks are created here, but they fire only after a timer service is set and
	 * the timers are started in startService.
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
	 * One timer service drives both the history eviction timer and the lastUpdated flush timer.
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

	public int getNumTopologyObjectsCached() {
		if (mCurrentCache != null) {
			return mCurrentCache.size();
		}
		return 0;
	}

	private AtomicInteger mNumTopologyObjectVersions = new AtomicInteger(0);

	public int getNumTopologyObjectVersionsCached() {
		return mNumTopologyObjectVersions.get();
	}

	/**
	 * This throws before startService, because mTypeProxies is only created there.
	 */
	public int getNumTopologyTypesCached() {
		return mTypeProxies.size();
	}

	private int mNumTopologyChangesSnapshot;

	/**
	 * This returns a snapshot field, not the live counter mNumTopologyChanges.
	 */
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

	protected void startService() throws Exception {
		// Any nodes left in the tree cache are removed first, so start-up always rebuilds type and
		// object state from persistence.
		if (mCache.getNumberOfNodes() > 0) {
			CAT.debug("Cache contains " + mCache.getNumberOfNodes()
					+ " nodes.  Emptying it...");

			mCache.remove("/");
		}

		mTypeProxies = new ConcurrentHashMap(4);

		mCurrentCache = new ConcurrentHashMap(4);

		mObjectNames = new ConcurrentHashMap(4);

		mObjectsByType = new ConcurrentHashMap(4);

		mContainingObjects = new ConcurrentHashMap(4);

		mPropertyNameIds = new ConcurrentHashMap(4);

		// The two root nodes are created before any type or object node is put under them.
		mCache.put(TYPE_ROOT, Collections.EMPTY_MAP);

		mCache.put(OBJECT_ROOT, Collections.EMPTY_MAP);

		mListeners = new CopyOnWriteArrayList();

		mValidPropertyNames = new ConcurrentHashMap(4);

		mChangeCountMap = new AtomicReference();
		mChangeCountMap.set(new ConcurrentHashMap(4));

		mLastUpdatedTimes = new ConcurrentHashMap(4);

		Set<String> operations = mPersistence
				.loadPendingOperations();

		// Types are loaded before any object load or the rename pass, and the DerivationExpression
		// and OrderedList annotation types are looked up right after, so those steps can resolve
		// types by name.
		loadTopologyTypes();

		mAnnotDerivationExpr = getType("DerivationExpression");
		mAnnotOrderedList = getType("OrderedList");
		// Objects are preloaded unless the disable_preload system property is set; a pending
		// operation forces the load even when preload is disabled, since the rename pass below
		// needs the objects in mCurrentCache.
		if ((!DISABLE_TOPOLOGY_LOAD) || (!operations.isEmpty())) {
			// With no pending operation the load runs on the utility thread pool and start-up does
			// not wait for it; with pending operations it runs inline so that mCurrentCache is
			// filled before renameInstances reads it.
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
		mInvalidObject = mProvider.createObject(getType("TopologyObject"));
		mInvalidObject.setUniqueId("Invalid Object");

		// The rename pass clears mObjectNames, renames every cached object and logs objects with
		// incomplete or duplicate identity. The pending operation is removed only after the pass
		// returns, so an exception part-way leaves it to run again on the next start.
		if (operations.contains("Rename Topology Objects")) {
			CAT.log("upgradingTopologyObjects", new Object[] { Integer
					.valueOf(mCurrentCache.size()) });

			mObjectNames.clear();

			Set<TopologyObject> incompletelyIdentifiedObjects = new HashSet(4);

			Set<TopologyObject> duplicateIdentityObjects = new HashSet(4);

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

			mPersistence.removePendingOperation("Rename Topology Objects");

			CAT.log("upgradeComplete");
		}

		mEvictionTimer.start();
		mLastUpdatedFlushTimer.start();

		startScheduledTasks();

		// The service registers itself for serialization support and with the derivation service
		// only after types, objects and timers are ready.
		SerializationSupport.INSTANCE.set(this);

		mPropertyDerivationService.setTopologyService(this);
	}

	private void startScheduledTasks() throws Exception {
		mCacheChangeProcessor = (new Schedulable() {
			public void execute(long scheduledTime) {
				processObjectCacheChanges();
			}
		});
		// The scheduler is given the cache change processor with a 5000 ms interval.
		mScheduler.schedule(mCacheChangeProcessor, 5000L);
	}

	/**
	 * Timers and scheduled tasks are stopped before the superclass stop.
	 */
	protected void stopService() throws Exception {
		mEvictionTimer.stop();
		mLastUpdatedFlushTimer.stop();

		stopScheduledTasks();

		super.stopService();
	}

	private void stopScheduledTasks() throws Exception {
		if (mCacheChangeProcessor != null)
			mScheduler.unschedule(mCacheChangeProcessor);
	}

	private void loadTopologyTypes() throws Exception {
		CAT.debug("Loading Topology Types IDs from database...");

		Map<String, Long> typeIds = mPersistence
				.loadTypeIds(CoreSchemaConstants.EFFECTIVE_DATE_CURRENT);

		for (Map.Entry<String, Long> entry : typeIds.entrySet()) {
			try {
				Fqn nodeKey = new Fqn(TYPE_ROOT, (String) entry.getKey());

				mCache.put(nodeKey, "TypeID", entry.getValue());
			} catch (CacheException ce) {
				handleCacheException(ce);

				throw new RuntimeException(ce);
			}
		}

		CAT.debug("Loading Topology Property IDs from database...");

		Map<String, Integer> propertyIds = mPersistence
				.loadPropertyIds();

		for (Map.Entry<String, Integer> entry : propertyIds.entrySet()) {
			// Each name maps to a pair of the same name and its persisted ID.
			mPropertyNameIds.put(entry.getKey(), new Pair((String) entry
					.getKey(), entry.getValue()));
		}

		CAT.debug("Loading Topology Types from database...");

		mPersistence.loadTypes(this,
				CoreSchemaConstants.EFFECTIVE_DATE_CURRENT);

		CAT.debug("Loading Topology Types from XML...");

		mTopologyLoader.loadTypes(this,
				CoreSchemaConstants.EFFECTIVE_DATE_CURRENT);

		CAT.debug("Types loaded.");
	}

	private void loadTopologyObjects() {
		CAT.log("loadingTopologyObjects");

		CAT.debug("Loading current TopologyObjects from database...");

		long startTime = System.currentTimeMillis();

		Map<TopologyObject, Map<TopologyProperty, Object>> objects = mPersistence
				.loadObjects(this, CoreSchemaConstants.EFFECTIVE_DATE_CURRENT
						.getTime());

		try {
			// Cache change processing stays suspended while the batch is cached, and the finally
			// block turns it back on even if the load throws.
			mSuspendCacheChangeProcessing.set(true);

			for (Map.Entry<TopologyObject, Map<TopologyProperty, Object>> entry : objects
					.entrySet()) {
				TopologyObject obj = entry.getKey();
				try {
					Fqn nodeKey = new Fqn(OBJECT_ROOT, obj.getUniqueId());

					obj = cacheLoadedObject(nodeKey, obj.getVersion(), obj,
							entry.getValue());
				} catch (CacheException ce) {
					handleCacheException(ce);

					CAT.ignoreException(
							"Failed to cache object from batch load.", ce);
				}
			}

		} finally {
			mSuspendCacheChangeProcessing.set(false);
		}

		// Every type is marked loaded only after the whole batch is cached, including when some
		// objects failed to cache.
		for (TypeInstances typeInstances : mObjectsByType.values()) {
			typeInstances.setLoaded(true);
		}

		CAT.debug("Loaded " + objects.size() + " topology objects in "
				+ (System.currentTimeMillis() - startTime) + "ms");

		CAT.log("topologyObjectsLoaded");
	}

	public void saveTypes(String fileName, String cartridgeName)
			throws Exception {
		mTopologyLoader.saveTypes(fileName, cartridgeName);
	}

	/**
	 * Each pass loads the types whose stored effective version is newer than the one held and
	 * removes each entry that succeeds. Passes repeat while entries remain and the last pass
	 * removed at least one. For example, 5 entries with 2 failing, then 2 with 1 failing, then 1
	 * with 1 failing stops with 1 left, and the method throws.
	 */
	public void resyncTypes() {
		Map<String, Integer> effectiveVersions = mPersistence
				.getEffectiveTypeVersions(CoreSchemaConstants.EFFECTIVE_DATE_CURRENT);

		int initialSize;
		do {
			initialSize = effectiveVersions.size();

			Iterator<Map.Entry<String, Integer>> iter = effectiveVersions
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
				try {
					TopologyType type = getType((String) entry.getKey());
					if (type.getVersion() < ((Integer) entry.getValue())
							.intValue()) {
						getType((String) entry.getKey(),
								((Integer) entry.getValue()).intValue());
					}
					iter.remove();
				} catch (Exception e) {
					CAT.ignoreException(
							"Failed to load type " + (String) entry.getKey(), e);
				}
			}

		} while ((!effectiveVersions.isEmpty())
				&& (effectiveVersions.size() < initialSize));

		if (!effectiveVersions.isEmpty())
			throw new RuntimeException("Failed to resync types.");
	}

	/**
	 * The cache is checked first, then persistence. A type is inserted with defaultID only when
	 * persistence returns Long.MIN_VALUE, and only a newly inserted ID is put into the cache here.
	 */
	protected long getTypeID(String name, long defaultID) {
		try {
			Fqn nodeKey = new Fqn(TYPE_ROOT, name);

			Long id = (Long) mCache.get(nodeKey, "TypeID");
			if (id != null) {
				return id.longValue();
			}
			long typeID = mPersistence.getTypeID(name);

			// This constant is Long.MIN_VALUE, the same value createType(String) passes as
			// defaultID.
			if (typeID == -9223372036854775808L) {
				typeID = mPersistence.insertType(name, defaultID);
				try {
					mCache.put(nodeKey, "TypeID", new Long(typeID));
				} catch (CacheException ce) {
					handleCacheException(ce);
					throw new RuntimeException(ce);
				}
			}

			return typeID;
		} catch (CacheException ce) {
			handleCacheException(ce);

			throw new RuntimeException(ce);
		}
	}

	public Integer getPropertyNameId(String propertyName) {
		Pair<String, Integer> nameIdPair = (Pair) mPropertyNameIds
				.get(propertyName);
		return nameIdPair != null ? (Integer) nameIdPair.getSecond() : null;
	}

	/**
	 * Internal IDs count down from 0, so every ID handed out is negative: -1, -2, and so on.
	 * decrementAndGet keeps them unique across threads.
	 */
	private static long getNextInternalId() {
		return sInternalID.decrementAndGet();
	}

	/**
	 * The duplicate check is an assert, so it only runs when assertions are enabled.
	 */
	public void registerVetoingListener(VetoingTopologyChangeListener listener) {
		assert (!mListeners.contains(listener)) : "Listener already registered";

		mListeners.add(listener);
	}

	public void unregisterVetoingListener(
			VetoingTopologyChangeListener listener) {
		assert (mListeners.contains(listener)) : "Listener not registered";

		mListeners.remove(listener);
	}

	/**
	 * Only one adjuster can be attached at a time; a second attach throws until the first is
	 * detached.
	 */
	public void attachObjectMerger(TopologyObjectAdjuster adjuster) {
		if (!mPreMergeAdjuster.compareAndSet(null, adjuster)) {
			throw new IllegalStateException("Pre-resolver already registered");
		}
	}

	/**
	 * Detaching only clears the slot if it holds this same adjuster, so a stale detach cannot
	 * remove a newer one.
	 */
	public void detachObjectMerger(TopologyObjectAdjuster adjuster) {
		mPreMergeAdjuster.compareAndSet(adjuster, null);
	}

	public TopologyType createType(String name) {
		return createType(name, Long.MIN_VALUE);
	}

	/**
	 * The persistent type ID comes from getTypeID, which may insert the type. The per-instance ID
	 * is a fresh negative internal ID, and the version starts at 1, effective from now until
	 * END_OF_TIME.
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
	 * The lookup order is the proxy map, then the cache node's CurrentVersion, then, only when
	 * performLoad is true, the current version from the type history. A loaded type that is
	 * missing throws, while peekType returns null instead.
	 */
	private TopologyType getType(String name, boolean performLoad) {
		assert (name != null);

		try {
			TopologyType type = getTypeProxy(name);
			if (type == null) {
				Fqn nodeKey = new Fqn(TYPE_ROOT, name);
				type = (TopologyType) mCache.get(nodeKey, "CurrentVersion");
				if (type == null && performLoad) {
					// Not cached yet: load the current version
					type = getType(name, (Timestamp) null);
					if (type == null) {
						throw new TopologyTypeNotFoundException(name);
					}
				}
				// Any type found is returned wrapped in a proxy, creating one when none is
				// registered yet.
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

	protected TopologyType getType(String name, Timestamp effectiveDate,
			boolean refreshHistory) {
		// A null date means the current effective date.
		if (effectiveDate == null) {
			effectiveDate = CoreSchemaConstants.EFFECTIVE_DATE_CURRENT;
		}
		int version = getTypeVersionFromDate(name, effectiveDate,
				refreshHistory);
		// Integer.MIN_VALUE means no version is effective at that date, and null is returned.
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
	private static final boolean $assertionsOff = !TopologyService.class
			.desiredAssertionStatus();
	protected transient ClassInstanceAdvisor _instanceAdvisor;
	private static ClassAdvisor aop$classAdvisor$aop;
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
			aop$classAdvisor$aop = AspectManager.instance().getAdvisor(
					Class.forName("com.raldaro.nitro.service.topology.TopologyService"));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
