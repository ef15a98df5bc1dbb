/*
 * Keeps baseline computations running for every topology object matched by each baseline
 * configuration, by routing configurations to registered baseline engines. Configurations come
 * from the config service, either when an engine registers (LoadConfigsTask) or through change
 * notifications. Each one is converted into a BaselineConfigImpl and wrapped per id in a
 * BaselineConfigWrapper, whose query result decides which BaselinedObservation entries exist in
 * mBaselines. Each BaselinedObservation has its handler created and destroyed through its engine's
 * serial task pipeline, so all engine work for one engine runs in submission order. Entries that
 * fail conversion wait in mPendingConfigs and are retried by the scheduled execute until a
 * timeout; map state is guarded by mMapIntegrityLock, and engine registration is also serialized
 * on mRegisteredEngines.
 */
package com.raldaro.nitro.service.baseline;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.baseline.BaselineException;
import com.raldaro.nitro.extension.baseline.BaselineKey;
import com.raldaro.nitro.extension.baseline.InvalidBaselineConfigException;
import com.raldaro.nitro.extension.baseline.engine.BaselineDataAccessor;
import com.raldaro.nitro.extension.baseline.engine.BaselineEngine;
import com.raldaro.nitro.extension.baseline.engine.BaselineHandler;
import com.raldaro.nitro.extension.baseline.engine.BaselineThresholdAccessor;
import com.raldaro.nitro.extension.baseline.engine.BaselineType;
import com.raldaro.nitro.extension.baseline.engine.CalibrationAwareHandler;
import com.raldaro.nitro.extension.baseline.engine.CalibrationDataAccessor;
import com.raldaro.nitro.extension.baseline.engine.DataAwareHandler;
import com.raldaro.nitro.extension.baseline.engine.ThresholdAwareHandler;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.query.QueryCacheListener;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.query.errors.MalformedQueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.util.SerialThreadPoolExecutor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Acts at once as the service, its management bean, the JMX listener for config-change
 * notifications and a scheduled job whose execute retries configurations that could not be
 * converted.
 */
public class BaselineManager extends AbstractNitrogenService implements com.raldaro.nitro.service.baseline.spi.BaselineManager
                                                                     , BaselineManagerMBean
                                                                     , NotificationListener
                                                                     , Schedulable {

    private static final LogCategory CAT = LogCategory.getInstance(BaselineManager.class);

    /** Prefix for baseline config queries. */
    private static final String TOPOLOGY_QUERY_PREFIX = "!";

    /** Number of millis in a minute. */
    private static final int MS_IN_MIN = 60000;

    // immutable collaborators.

    private final Executor mThreadPool;

    /**
     * Built on mThreadPool; each engine wrapper takes its own pipeline from it, so tasks submitted
     * for one engine run one after another in submission order.
     */
    private final SerialThreadPoolExecutor mSerialExecutor;

    /**
     * Source of configuration entries: loadConfigs by type when an engine registers, getByID when
     * retrying, and the modified and deleted notifications handled in handleNotification.
     */
    private final BaselineConfigService mBaselineConfigService;

    /**
     * Used both to resolve a config's topology query to a type during conversion and to list the
     * objects the query matches; config wrappers also register with it as query cache listeners.
     */
    private final QueryService mQueryService;

    /**
     * Creates the ObservationKey values that index the outer level of mBaselines.
     */
    private final CanonicalFactory mCanonicalFactory;

    /**
     * Calls execute periodically once startService has scheduled this object.
     */
    private final Scheduler mScheduler;

    // config property members.

    /** Max graceful wait time during shutdown for recalculation tasks. */
    private long mMaxShutdownWaitMillis = 0;

    /**
     * Time window to pend a configuration operation before we give up
     * indefinitely.
     */
    private long mPendingConfigTimeout;

    /** Zero or negative means disabled. */
    private long mPendingConfigRetryPeriod = -1;

    /**
     * This object instance is used to synchronize read/write access to all
     * instance maps. Values are a simple concurrent hash maps.
     */
    private final Object mMapIntegrityLock = new Object();

    // registered engines, keyed by engine name.
    private final SortedMap<String, BaselineEngineWrapper> mRegisteredEngines =
            new TreeMap<String, BaselineEngineWrapper>();

    /**
     * Collection of registered baseline configurations. Map key = semantic key
     * of a config (see #getSemanticId()), value = baseline config
     * wrapper.
     */
    private final Map<String, BaselineConfigWrapper> mConfigs =
            new HashMap<String, BaselineConfigWrapper>(4);

    /** A collection of config entries holder, keyed by their ID. */
    private final ConcurrentHashMap<String, ConfigEntryHolder> mPendingConfigs = new ConcurrentHashMap<String, ConfigEntryHolder>(4);

    /**
     * Main BaselineManager data map.
     */
    private final Map<ObservationKey, Map<BaselineKeyImpl, BaselinedObservation>> mBaselines =
            new ConcurrentHashMap<ObservationKey, Map<BaselineKeyImpl, BaselinedObservation>>(4);

    /**
     * Only stores collaborators; nothing is scheduled or listened to until startService runs.
     */
    public BaselineManager(Executor threadPool,
                           BaselineConfigService baselineConfigService,
                           QueryService queryService,
                           CanonicalFactoryService canonicalFactoryService,
                           Scheduler scheduler) {
        mThreadPool = threadPool;
        mScheduler = scheduler;
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
        // The serial executor is layered on the same pool that runs the load and refresh tasks.
        mSerialExecutor = new SerialThreadPoolExecutor(threadPool);
        mBaselineConfigService = baselineConfigService;
        mQueryService = queryService;
    }

    // dependency injection.

    public void setMaxShutdownWaitMillis(long maxShutdownWaitMillis) {
        this.mMaxShutdownWaitMillis = maxShutdownWaitMillis;
    }

    public void setPendingConfigTimeout(long pendingConfigTimeout) {
        // Millis measured from the first failed conversion of a config id; it is read on every
        // failure, so the id is dropped on the first failure after this window has passed.
        this.mPendingConfigTimeout = pendingConfigTimeout;
    }

    public void setPendingConfigRetryPeriod(long pendingConfigRetryPeriod) {
        // Read only in startService, so changing it after start does not alter the schedule that
        // is already registered.
        this.mPendingConfigRetryPeriod = pendingConfigRetryPeriod;
    }

    @Override
    protected void startService() throws Exception {
        super.startService();
        // this will ensure that we retry every period T. Recall:
        // 1. mPendingConfigRetryPeriod may have been injected now.
        // 2. our init needs to finish before alarm kicks in.
        mScheduler.schedule(this, mPendingConfigRetryPeriod);
        // From here on, modified and deleted events reach refreshConfig and removeConfig on the
        // notifying thread; no filter is given, so handleNotification checks the source itself.
        mBaselineConfigService.addNotificationListener(this, null, null);
    }

    @Override
    protected void stopService() throws Exception {
        // reverse what we have done in init.
        mScheduler.unschedule(this);
        // probably optional, but just do it anyway: 
        mBaselineConfigService.removeNotificationListener(this);
        // Deactivation queues a destroy task on each engine pipeline for every applied handler, so
        // it has to come before the wait below for that wait to cover those tasks.
        removeAllBaselinedObservations();
        // The budget is shared across all engines; with the default of 0, each engine still gets
        // at least 1 ms because of the Math.max in the wait loop.
        waitForAllTasksToComplete(mMaxShutdownWaitMillis);
        super.stopService();
    }

    // -- engine registration.

    @Override
    public void registerBaselineEngine(BaselineEngine engine) {
        // Registration is keyed by engine name only; a second engine with the same name is logged
        // once and otherwise ignored, even when it is a different instance.
        String engineName = engine.getEngineName();
        // Locking mRegisteredEngines serializes registration, unregistration and the shutdown
        // wait; writes to the map also take mMapIntegrityLock, because readers such as
        // getEngineForConfigType hold only that lock.
        synchronized (mRegisteredEngines) {
            BaselineEngineWrapper wrapper = mRegisteredEngines.get(engineName);
            if(wrapper == null) {
                // null means that this engine has not been registered or is already unregistered.
                wrapper = new BaselineEngineWrapper(engine);
                synchronized (mMapIntegrityLock) {
                    mRegisteredEngines.put(engineName, wrapper);
                }
                // we load the initial set of configs asynchronously so that the data-flow 
                // starts as soon as possible.
                mThreadPool.execute(new LoadConfigsTask(wrapper));
            } else {
                CAT.logOnce("engineAlreagyRegistered", engineName);
            }
        }
    }

    @Override
    public void unregisterBaselineEngine(BaselineEngine engine) {
        final String engineName = engine.getEngineName();
        synchronized(mRegisteredEngines) {
            BaselineEngineWrapper wrapper = mRegisteredEngines.get(engineName);
            if(wrapper != null) {
                // deactivate succeeds only for the very instance stored in the wrapper; another
                // instance with the same name leaves the registration and its configs untouched.
                if (wrapper.deactivate(engine)) {
                    synchronized (mMapIntegrityLock) {
                        // Removal happens first, so from now on getEngineForConfigType cannot pick
                        // this wrapper; the wrapper also reports no accepted types after
                        // deactivate.
                        mRegisteredEngines.remove(engineName);
                    }
                    // clean up bookkeeping for any configuration, as well as BaselinedObservations.
                    // engine removal and further cleanup needed synchronization on mMapIntegrityLock.
                    removeBaselinedObservations(wrapper);
                    // Runs after the observations were swept by engine; it drops every config
                    // bound to this wrapper, deregisters their query listeners and clears their
                    // remaining observations by config id.
                    removeConfigs(wrapper);
                }
            } else {
                // can be either because we have processed the original misconfigured one and
                // created a new one, and we have now got two removal requests for the same one.
                // or we have missed an add_engine notification and got a remove_engine notification.
                CAT.logOnce("engineAlreagyUnregistered", engine.getEngineName());
            }
        }
    }


    // -- configuration interpretation.

    public InterpretedBaselineConfig interpret(BaselineConfigEntry configEntry) throws BaselineException {
        // Asks which engine would take the entry and what BaselineType it would create, without
        // registering anything: it returns null when no engine accepts the type or the engine has
        // since gone, and wraps any conversion failure in BaselineException.
        BaselineEngineWrapper engine;
        synchronized (mMapIntegrityLock) {
            // getEngineForConfigType asserts that this lock is held.
            engine = getEngineForConfigType(configEntry.getBaselineType());
        }
        if(engine == null) {
            return null;
        }
        final BaselineConfigImpl config;
        try {
            config = toBaselineConfigImpl(configEntry);
        } catch (Exception ex) {
            // normalization failed, let the caller deal with this. may raise incompatibility message.
            throw new BaselineException(ex);
        }
        // The engine is consulted outside the map lock; its wrapper returns null if the engine was
        // detached after the lookup above.
        final BaselineType type = engine.getBaselineType(config);
        // null if the engine was unregistered in the meantime or yields no type.
        if(type == null) {
            return null;
        }
        return new InterpretedBaselineConfig(config, type);
    }

    /**
     * The query is normalized before lookup, so "Host" and "!Host" resolve to the same definition;
     * a query over anything but topology objects is reported as MalformedQueryException.
     */
    public TopologyType resolveTopologyType(BaselineConfigEntry entry) throws QueryVerificationException {
        String topologyQuery = entry.getTopologyQuery();
        QueryDefinition qd = mQueryService.getQueryDefinition(normalizeTopologyQuery(topologyQuery));
        if(qd.isForTopologyObjects()) {
            return qd.getResolvedTopologyType();
        } else {
            throw new MalformedQueryException("Query is not for topology objects in baseline config " + entry.getId());
        }
    }

    // -- management api for clients (e.g. diag tool).

    public BaselineAccessorWrapper<BaselineDataAccessor> getBaselineDataAccessor(TopologyObject object, String observation) {
        // Takes any observation for this object and name, whatever its config, so when several
        // configs cover one observation the one chosen follows the inner map's iteration order.
        return getAccessor(BaselineDataAccessor.class, object, observation);
    }

    public BaselineAccessorWrapper<BaselineThresholdAccessor> getBaselineThresholdAccessor(TopologyObject object, String observation, String baselineConfigId) {
        // The config id selects exactly one observation, whose key id is built as
        // uniqueId#observation#configId.
        return getAccessor(BaselineThresholdAccessor.class, object, observation, baselineConfigId);
    }

    public BaselineAccessorWrapper<CalibrationDataAccessor> getCalibrationDataAccessor(TopologyObject obj, String observation) {
        // Shares the any-config path with the data accessor lookup.
        return getAccessor(CalibrationDataAccessor.class, obj, observation);
    }

    public Collection<BaselineControl> getBaselines(ObservationKey observationKey) {
        // In theory, the return type could be covariant, but unfortunately
        // that's not possible for List and Collection.
        synchronized (mMapIntegrityLock) {
            // The lookup returns the live values view of the inner map; copying it while still
            // holding the lock gives callers a fixed snapshot that later refreshes do not change.
            Collection<BaselinedObservation> baselines = getAllBaselinedObservations(observationKey);
            return Collections.unmodifiableCollection(new ArrayList<BaselineControl>(baselines));
        }
    }

    // -- private generic accessor code; cast takes place within AccesssorMap only.

    private <T> BaselineAccessorWrapper<T> getAccessor(Class<T> interf, TopologyObject object, String observation) {
        // A null config id routes the lookup to any observation for the pair.
        return getAccessor(interf, object, observation, null);
    }

    /**
     * Returns null in four cases: no observation yet, engine unregistered, handler not created yet
     * (or creation failed), or handler not implementing the awareness interface that matches the
     * requested accessor.
     */
    private <T> BaselineAccessorWrapper<T> getAccessor(Class<T> interf, TopologyObject object, String observation, String configId) {
        BaselinedObservation bo;
        synchronized (mMapIntegrityLock) {
            if(configId == null) {
                bo = getAnyBaselinedObservation(object, observation);
            } else {
                bo = getBaselinedObservation(object, observation, configId);
            }
            if (bo == null) {
                // this is may happen if this query is issued before baseline config processing
                // is making decision about the observation.
                return null;
            }
        }
        // the accessor is resolved outside the map lock.
        T accessor = bo.getAccessor(interf);
        if(accessor == null) {
            return null;
        }
        // The engine name comes from the wrapper, which keeps it even after the engine is
        // detached.
        return new BaselineAccessorWrapper<T>(accessor, bo.getBaselineEngineWrapper().getEngineName());
    }

    // -- testing only.

    int testNumRegisteredEngines() {
        // Locks as registration does, so the count reflects a settled registration state.
        synchronized (mRegisteredEngines) {
            return mRegisteredEngines.size();
        }
    }

    // -- private housekeeping routines.

    private void waitForAllTasksToComplete(long timeout) {
        // Holding mRegisteredEngines blocks registration changes while the pipelines drain.
        synchronized(mRegisteredEngines) {
            long ts = System.currentTimeMillis();
            for (BaselineEngineWrapper wrapper : mRegisteredEngines.values()) {
                try {
                    // Each engine gets what is left of one shared budget: with timeout 1000 and
                    // the first engine's wait taking 700 ms, the second waits max(1, 1000 - 700) =
                    // 300 ms, and any engine after the budget is spent still waits 1 ms.
                    wrapper.waitForCompletion(Math.max(1, timeout - (System.currentTimeMillis() - ts)));
                } catch (InterruptedException ex) {
                    // An interrupt ends the whole wait, so the remaining engines are not waited
                    // for.
                    CAT.ignoreException("Interrupted: " + ex, ex);
                    // shutdown will be attempted forcefully.
                    return;
                }
            }
        }
    }

    /**
     * Runs on the pool through LoadConfigsTask; the map lock must not be held because each
     * refreshConfig call acquires it itself.
     */
    private void refreshConfigs(BaselineEngineWrapper engineWrapper) {
        assert(! Thread.holdsLock(mMapIntegrityLock));
        // If the engine was unregistered before this task ran, the wrapper reports no types and
        // nothing is loaded.
        Collection<String> types = engineWrapper.getAcceptedBaselineTypes();
        for (String type : types) {
            Collection<BaselineConfigEntry> configs = mBaselineConfigService.loadConfigs(type);
            for (BaselineConfigEntry entry : configs) {
                refreshConfig(entry);
            }
        }
    }

    /**
     * Engine lookup and config registration happen within one hold of the map lock, so they see
     * the same engine set that unregisterBaselineEngine changes under this lock.
     */
    private void refreshConfig(BaselineConfigEntry entry, BaselineConfigImpl config) throws Exception {
        assert(! Thread.holdsLock(mMapIntegrityLock));
        synchronized (mMapIntegrityLock) {
            // if no engine is registered to receive the config, we clean up the entire configuration for it.
            BaselineEngineWrapper engine = getEngineForConfigType(config.getBaselineType());
            if(engine != null) {
                refreshConfig(engine, config);
            } else {
                // removeConfig takes the map lock again; Java monitors are reentrant, so this
                // nested acquisition does not block.
                CAT.debug("refreshConfig: no engine, removing config: " + entry.getId());
                // clean up any potential old version of this configuration.
                removeConfig(entry);
            }
        }
    }

    /**
     * Converts the entry and hands it on; when conversion fails, the id is parked in
     * mPendingConfigs and execute retries it later by re-reading the entry from the config
     * service.
     */
    private void refreshConfig(BaselineConfigEntry entry) {
        assert(! Thread.holdsLock(mMapIntegrityLock));
        BaselineConfigImpl config;
        try {
            config = toBaselineConfigImpl(entry);
            // converted, so stop retrying; it is processed below.
            mPendingConfigs.remove(entry.getId());
        } catch (Exception ex) {
            // conversion failed; keep the entry pending so that it is retried later.
            // retry will do new normalization, and keep original entry for logging.
            CAT.debug("Config normalization failed, will retry later: " + entry.getId(), ex);
            ConfigEntryHolder newHolder = new ConfigEntryHolder();
            // putIfAbsent keeps the first holder, so its timestamp stays at the first failure and
            // the retry notice is logged only once per episode.
            ConfigEntryHolder holder = mPendingConfigs.putIfAbsent(entry.getId(), newHolder);
            if (holder == null) {
                holder = newHolder;
                CAT.log("failedToConvertConfigRetry",
                        new Object[]{entry.getId(),
                        entry.getVersionID(),
                        entry.getName(),
                        entry.getCartridgeName(),
                        entry.getCartridgeVersion()});
            }
            // The latest entry is kept so that the give-up and "noConfigToReapply" logs name the
            // newest version seen.
            holder.setBaselineConfigEntry(entry);
            // The count includes this attempt, so the first failure reports 1.
            int retryCount = holder.incrementAndGetRetryCount();
            // Example: with a timeout of 600000 and the first failure at time t, a failure at t +
            // 700000 logs the final failure and drops the id; a new modified notification later
            // starts a new episode with a fresh holder.
            if (holder.getTimestamp() + mPendingConfigTimeout < System.currentTimeMillis()) {
                long timeoutMin = (holder.getTimestamp() - System.currentTimeMillis()) / MS_IN_MIN;
                // we're tired of trying now, give up f/e. We may get a new version later, though.
                CAT.log("failedToConvertConfig",
                        new Object[]{entry.getId(),
                        entry.getVersionID(),
                        entry.getName(),
                        entry.getCartridgeName(),
                        entry.getCartridgeVersion(),
                        retryCount, timeoutMin}, ex);
                // remove the entry so that we stop retrying.
                mPendingConfigs.remove(entry.getId());
            }
            // A failed conversion never reaches an engine, and any earlier applied version of this
            // id in mConfigs stays active.
            return;
        }
        try {
            // Failures after conversion are only logged; they do not park the entry for retry.
            refreshConfig(entry, config);
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to process baseline configuration: " + entry.getBaselineType() + ", id: " + entry.getId() + ", version: " + entry.getVersionID(), ex);
        }
    }

    /**
     * Since mRegisteredEngines is a TreeMap, the first engine in name order that accepts the type
     * wins; for example, if engines "alpha" and "beta" both accept type T, "alpha" is chosen and
     * "beta" is logged once as ignored.
     */
    private BaselineEngineWrapper getEngineForConfigType(String configType) {
        assert(Thread.holdsLock(mMapIntegrityLock));
        Collection<String> ignoredNames = new ArrayList<String>(1);
        BaselineEngineWrapper chosenEngine = null;
        // Engines are put into and removed from mRegisteredEngines under mMapIntegrityLock too.
        for (BaselineEngineWrapper engine : mRegisteredEngines.values()) {
            // should probably be optimized, but quite improbbable since we don't expect many engines.
            Collection<String> types = engine.getAcceptedBaselineTypes();
            // Wrappers whose engine has been detached report no types, so they never match here.
            if (types.contains(configType)) {
                if(chosenEngine == null) {
                    chosenEngine = engine;
                } else {
                    // we have more than one engine having config loaded, but we
                    // cannot throw since we're in production; log a warning once
                    // about this.
                    ignoredNames.add(engine.getEngineName());
                }
            }
        }
        if(! ignoredNames.isEmpty() && chosenEngine != null) {
            CAT.logOnce("multipleEnginesForSameConfig", new Object[]{configType, ignoredNames, chosenEngine.getEngineName()});
        }
        return chosenEngine;
    }

    /**
     * Same id and version keeps the existing wrapper, and with it its engine binding, and only
     * reruns its query; any other case replaces the wrapper and deactivates the old one.
     */
    private void refreshConfig(BaselineEngineWrapper engine, BaselineConfigImpl config) {
        assert(Thread.holdsLock(mMapIntegrityLock));
        final String id = config.getId();
        BaselineConfigWrapper oldConfig = mConfigs.get(id);
        // The version ids are compared with equals on the stored config, so a stored version id
        // must not be null.
        if (oldConfig != null && oldConfig.getConfig().getVersionId().equals(config.getVersionId())) {
            // The configuration was already loaded, and the version is the
            // same. We still need to track the query updates.
            mThreadPool.execute(new RefreshConfigTask(oldConfig));
        } else {
            // Building the wrapper registers it with the query service right away; its
            // observations are only created by the refresh task queued below.
            BaselineConfigWrapper newConfig = new BaselineConfigWrapper(mQueryService, config, engine);
            mConfigs.put(id, newConfig);
            // Old observations use the same keys the new wrapper will create, since keys are built
            // only from object, observation and config id; deactivating the old wrapper now, under
            // the lock and before the queued refresh runs, clears those keys so the refresh builds
            // new observations bound to the new wrapper.
            if (oldConfig != null) {
                // deactivate the previous version for the same config id;
                // a pending refresh of it does nothing once deactivated.
                oldConfig.deactivate();
            }
            // The query runs on the pool, outside this lock, when the task calls refresh.
            mThreadPool.execute(new RefreshConfigTask(newConfig));
        }
    }


    /**
     * Used for delete notifications and when no engine takes a config; an id with no wrapper still
     * has its observations swept, and the missing wrapper is simply skipped.
     */
    private void removeConfig(BaselineConfigEntry entry) {
        synchronized(mMapIntegrityLock) {
            String configId = getSemanticId(entry);
            // we perform a cleanup of the BaselinedObservations upfront.
            removeBaselinedObservations(configId);
            // The wrapper's deactivate deregisters its query listener and marks it inactive, so a
            // refresh already queued for it returns at once.
            BaselineConfigWrapper config = mConfigs.remove(configId);
            if (config != null) {
                config.deactivate();
            }
        }
    }

    /**
     * Wrappers are matched by identity with the engine wrapper, so configs bound to a later
     * registration under the same engine name are not touched.
     */
    private void removeConfigs(BaselineEngineWrapper wrapper) {
        synchronized(mMapIntegrityLock) {
            // we could possibly do the removal of configuration data in background, but since we need this
            // synchronized with config channel, we do it here.
            // we need to remove all configs since we've removed engine of given type.
            Iterator<Map.Entry<String, BaselineConfigWrapper>> it = mConfigs.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, BaselineConfigWrapper> entry = it.next();
                String configId = entry.getKey();
                BaselineConfigWrapper config = entry.getValue();
                if(config.getEngineWrapper() == wrapper) {
                    // Removal goes through the iterator because mConfigs is a plain HashMap being
                    // walked.
                    it.remove();
                    removeBaselinedObservations(configId);
                    config.deactivate();
                }
            }
        }
    }

    // -- notification handling.

    // used for configuration events.
    @Override
    public void handleNotification(Notification notification, Object handback) {
        // only config events from the baseline config service are handled.
        if(! mBaselineConfigService.getServiceName().equals(notification.getSource())) {
            // Notifications from any other source are ignored.
            return;
        }
        if (notification instanceof ConfigChangeNotification) {
            // The user data is cast directly, so a ConfigChangeNotification carrying anything else
            // fails with ClassCastException.
            BaselineConfigEntry config = (BaselineConfigEntry)notification.getUserData();
            if("config.object.modified".equals(notification.getType())) {
                // Runs on the notifying thread: conversion and query lookups happen here, while
                // the per-config refresh is handed to the pool.
                refreshConfig(config);
            } else if ("config.object.deleted".equals(notification.getType())) {
                // Deletion needs only the entry's id, so no conversion is attempted.
                removeConfig(config);
            } else {
                CAT.errorUnexpected("Unexpected notification type: " + notification.getType());
            }
        }
    }

    // -- retry mechanism for pending configurations.

    @Override
    public void execute(long scheduledTime) {
        // Everything is caught so that a failed retry pass is logged instead of propagating into
        // the scheduler.
        try {
            retryPendingConfigs();
        } catch (Exception ex) {
            CAT.errorUnexpected("Failed to retry applying pending baseline configs: " + ex, ex);
        }
    }

    /**
     * Each pending id is re-read from the config service instead of reusing the stored entry, so a
     * newer version is picked up; ConcurrentHashMap iterators tolerate refreshConfig adding or
     * removing ids during the walk.
     */
    public void retryPendingConfigs() {
        Iterator<Map.Entry<String, ConfigEntryHolder>> it = mPendingConfigs.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, ConfigEntryHolder> e = it.next();
            String key = e.getKey();
            CAT.debug("retryPendingConfigs: " + key);
            BaselineConfigEntry entry = (BaselineConfigEntry) mBaselineConfigService.getByID(key);
            // refreshConfig removes the id on success or timeout, or updates its holder on another
            // failure.
            if(entry != null) {
                refreshConfig(entry);
            } else {
                // stop retrying since the configuration is gone.
                it.remove();
                // The stored entry serves only to describe the id that is no longer in the config
                // service.
                entry = e.getValue().getBaselineConfigEntry();
                CAT.log("noConfigToReapply", new Object[]{entry.getId(),
                        entry.getVersionID(),
                        entry.getName(),
                        entry.getCartridgeName(),
                        entry.getCartridgeVersion()});
            }
        }
    }

    // -- diagnostics.

    @Override
    public void diagnosticSnapshot(PrintStream ps) {
        // Pending holders are read without the map lock because mPendingConfigs is concurrent;
        // applied wrappers are copied under the lock and printed outside it.
        ps.println("-- pending baseline configs --");
        for (Map.Entry<String, ConfigEntryHolder> e : mPendingConfigs.entrySet()) {
            ps.println("id: " + e.getKey());
            e.getValue().diagnosticSnapshot(ps);
        }
        ps.println("-- applied baseline configs --");
        Collection<BaselineConfigWrapper> wrappers;
        synchronized(mMapIntegrityLock) {
            wrappers = new ArrayList<BaselineConfigWrapper>(mConfigs.values());
        }
        for (BaselineConfigWrapper wrapper : wrappers) {
            wrapper.diagnosticSnapshot(ps);
        }
        ps.println("-- (end) --");
    }

    // -- private housekeeping of baselined observations.

    private BaselinedObservation getAnyBaselinedObservation(TopologyObject object, String observationName) {
        // Builds the same ObservationKey that BaselineKeyImpl creates, so it finds the inner map
        // that holds all configs for this object and observation.
        assert(Thread.holdsLock(mMapIntegrityLock));
        ObservationKey key = mCanonicalFactory.createObservationKey(object.getUniqueId(), observationName);
        Map<BaselineKeyImpl, BaselinedObservation> map = mBaselines.get(key);
        if(map == null) {
            return null;
        }
        Set<Map.Entry<BaselineKeyImpl, BaselinedObservation>> entries = map.entrySet();
        // Inner maps are never removed from mBaselines, so an empty one is normal after releases
        // and means no observation.
        if(entries.isEmpty()) {
            return null;
        }
        return entries.iterator().next().getValue();
    }

    /**
     * Returns the live values view, not a copy; the caller must copy it before releasing the lock.
     */
    private Collection<BaselinedObservation> getAllBaselinedObservations(ObservationKey key){
        assert(Thread.holdsLock(mMapIntegrityLock));
        Map<BaselineKeyImpl, BaselinedObservation> map = mBaselines.get(key);
        if(map == null) {
            return Collections.emptyList();
        }
        return map.values();
    }

    private BaselinedObservation getBaselinedObservation(TopologyObject object,
                                                         String observationName,
                                                         String configId) {
        assert(Thread.holdsLock(mMapIntegrityLock));
        // A fresh key is built just for the lookup; equality uses only the id string, so it
        // matches the stored key.
        BaselineKeyImpl key = new BaselineKeyImpl(object, observationName, configId);
        Map<BaselineKeyImpl, BaselinedObservation> map = mBaselines.get(key.getObservationKey());
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * Get-or-create in two levels: one inner map per object and observation, holding one
     * observation per config id; the check-then-put steps are atomic only because callers hold
     * mMapIntegrityLock.
     */
    private BaselinedObservation obtainBaselinedObservation(TopologyObject object,
                                                            String observationName,
                                                            BaselineConfigWrapper config,
                                                            BaselineEngineWrapper engineWrapper) {
        assert(Thread.holdsLock(mMapIntegrityLock));
        BaselineKeyImpl key = new BaselineKeyImpl(object, observationName, config.getConfig().getId());
        Map<BaselineKeyImpl, BaselinedObservation> map = mBaselines.get(key.getObservationKey());
        if(map == null) {
            map = new ConcurrentHashMap<BaselineKeyImpl, BaselinedObservation>(4);
            mBaselines.put(key.getObservationKey(), map);
        }
        BaselinedObservation blo = map.get(key);
        if (blo == null) {
            // A new observation starts unapplied; the caller's applyConfig queues the handler
            // creation.
            blo = new BaselinedObservation(object, config, engineWrapper, key);
            map.put(key, blo);
        }
        return blo;
    }

    /**
     * Removes only the map entry; the inner map stays even when empty, and the observation is not
     * deactivated here.
     */
    private void releaseBaselinedObservations(BaselinedObservation blo) {
        assert(Thread.holdsLock(mMapIntegrityLock));
        BaselineKey key = blo.getBaselineKey();
        Map<BaselineKeyImpl, BaselinedObservation> map = mBaselines.get(key.getObservationKey());
        if(map == null) {
            return;
        }
        // Removal works through the BaselineKey interface because the stored BaselineKeyImpl
        // matches by its id string.
        map.remove(key);
    }

    /**
     * Sweeps every inner map, so the cost grows with the total number of observations; each match
     * is deactivated before removal so its handler destroy gets queued.
     */
    private void removeBaselinedObservations(String configId) {
        assert(Thread.holdsLock(mMapIntegrityLock));
        for (Map<BaselineKeyImpl, BaselinedObservation> map : mBaselines.values()) {
            Iterator<Map.Entry<BaselineKeyImpl, BaselinedObservation>> it = map.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<BaselineKeyImpl, BaselinedObservation> entry = it.next();
                BaselinedObservation blo = entry.getValue();
                if(configId.equals(blo.getConfigId())) {
                    blo.deactivate();
                    it.remove();
                    CAT.debug("removed (by config id): " + blo);
                }
            }
        }
    }

    /**
     * Matches the engine wrapper by identity and takes the map lock itself, which also works when
     * the caller already holds it.
     */
    private void removeBaselinedObservations(BaselineEngineWrapper engineWrapper) {
        synchronized (mMapIntegrityLock) {
            for (Map<BaselineKeyImpl, BaselinedObservation> map : mBaselines.values()) {
                Iterator<Map.Entry<BaselineKeyImpl, BaselinedObservation>> it = map.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry<BaselineKeyImpl, BaselinedObservation> entry = it.next();
                    BaselinedObservation blo = entry.getValue();
                    if(engineWrapper == blo.getBaselineEngineWrapper()) {
                        blo.deactivate();
                        it.remove();
                        CAT.debug("removed (by engine): " + blo);
                    }
                }
            }
        }
    }
    
    /**
     * Inner maps are emptied but left in mBaselines; config wrappers still list their
     * observations, which are now deactivated.
     */
    private void removeAllBaselinedObservations() {
        synchronized (mMapIntegrityLock) {
            for(Map<BaselineKeyImpl, BaselinedObservation> map : mBaselines.values()) {
                for(BaselinedObservation blo : map.values()) {
                    blo.deactivate();
                    CAT.debug("removed (all): " + blo);
                }
                map.clear();
            }
        }
    }
    
    // -- static query and config normalization routines.

    private static String getSemanticId(BaselineConfigEntry entry) {
        // the actual ID created by the provider (BaselineConfigService) is used as key.
        return entry.getId();
    }

    /**
     * Trimming comes before the prefix check, so " !Host " becomes "!Host" and "Host" becomes
     * "!Host"; a null query throws NullPointerException.
     */
    private static String normalizeTopologyQuery(String query) {
        query = query.trim();
        if (! query.startsWith(TOPOLOGY_QUERY_PREFIX)) {
            return TOPOLOGY_QUERY_PREFIX + query;
        } else {
            return query;
        }
    }

    /**
     * Any exception here makes refreshConfig retry the entry: an unusable query arrives as
     * IllegalArgumentException, and a property that is not a TopologyProperty fails the cast with
     * ClassCastException.
     */
    private BaselineConfigImpl toBaselineConfigImpl(BaselineConfigEntry entry) {
        TopologyType type;
        try {
            type = resolveTopologyType(entry);
        } catch (QueryVerificationException ex) {
            throw new IllegalArgumentException("Invalid query in baseline config " + entry.getId(), ex);
        }
        TopologyProperty obs = (TopologyProperty) type.getProperty(entry.getObservationName());
        // For duplicate property names, the later value in the list replaces the earlier one.
        Map<String, String> props = new HashMap<String, String>(entry.getProperties().size());
        for(BaselineConfigEntry.Property p : entry.getProperties()) {
            props.put(p.getName(), p.getValue());
        }
        return new BaselineConfigImpl(getSemanticId(entry),
                entry.getVersionID(),
                entry.getBaselineType(),
                entry.getConfigTypeVersion(),
                obs,
                type,
                entry.getTopologyQuery(),
                Collections.unmodifiableMap(props));
    }

    // -- inner class definitions.

    private final class BaselineEngineWrapper {

        /** The name of the wrapped engine. */
        private final String mEngineName;

        /**
         * The baseline engine of this wrapper. This gets set to null (in a
         * thread safe manner), if this BaselineEngineWrapper is removed through
         * unregistration.
         */
        private final AtomicReference<BaselineEngine> mBaselineEngine = new AtomicReference<BaselineEngine>();

        /**
         * The configuration types that this engine accepts. Caching the
         * configuration types means that we don't have to query the actual
         * baseline engine after it has been stopped and removed.
         */
        private final Collection<String> mBaselineTypes;

        /**
         * The pipeline for serializing all baseline tasks wrt to this baseline
         * engine.
         */
        private final SerialThreadPoolExecutor.Pipeline mTaskPipeline = mSerialExecutor.createTaskPipeline();

        // Created only during #registerBaselineEngine.
        private BaselineEngineWrapper(BaselineEngine baselineEngine) {
            // The engine is held only until deactivate swaps it for null; the name and types below
            // outlive it.
            mBaselineEngine.set(baselineEngine);
            mEngineName = baselineEngine.getEngineName();
            // Types are copied once here, so later changes to the engine's accepted types are not
            // seen.
            mBaselineTypes = Collections.unmodifiableSet(new HashSet<String>(baselineEngine.getAcceptedBaselineTypes()));
            CAT.debug("Created engine wrapper: " + mEngineName + ", types: " + mBaselineTypes);
        }

        // Detaches the given engine if it is the one wrapped here; returns whether it was.
        private boolean deactivate(BaselineEngine engine) {
            // compareAndSet lets only the wrapped instance detach, and only once: a second call
            // with the same engine returns false.
            if(mBaselineEngine.compareAndSet(engine, null)) {
                CAT.debug("Deactivated engine wrapper: " + mEngineName);
                return true;
            } else {
                CAT.debug("deactivate: unmatching engine instance for " + mEngineName);
                return false;
            }
        }

        public String getEngineName() {
            return mEngineName;
        }

        /**
         * The event runs on this engine's pipeline, after every earlier task submitted to the same
         * pipeline, including destroy tasks.
         */
        private void submitEvent(final ConfigEvent task) {
            mTaskPipeline.execute(new Runnable() {
                @Override
                public void run() {
                    runTask(task);
                }
            });
        }
        
        private void runTask(ConfigEvent task) {
            // Checked again when the task actually runs, so events queued before unregistration
            // become no-ops.
            BaselineEngine be = mBaselineEngine.get();
            if (be == null) {
                // Engine has been unregistered.
                return;
            }
            // Engine callbacks must run with none of these monitors held by the pipeline thread.
            assert(! Thread.holdsLock(this));
            assert(! Thread.holdsLock(be));
            assert(! Thread.holdsLock(BaselineManager.this));
            try {
                // Failures are logged per engine and do not stop the pipeline from running later
                // tasks.
                task.execute(be);
            } catch (Exception ex) {
                CAT.errorUnexpected("Baseline data management task failed on engine '" + getEngineName() + "'", ex);
            }
        }

        private void waitForCompletion(long timeout) throws InterruptedException {
            mTaskPipeline.waitForCompletion(timeout);
        }

        // Once the engine has been unregistered, no types are accepted anymore.
        private Collection<String> getAcceptedBaselineTypes() {
            // After unregistration this returns empty, so getEngineForConfigType and
            // refreshConfigs skip the wrapper.
            if (mBaselineEngine.get() == null) {
                return Collections.emptyList();
            }
            return mBaselineTypes;
        }

        private <T> T getAccessor(Class<T> accessorInterface, BaselineHandler handler) {
            BaselineEngine be = mBaselineEngine.get();
            // A null handler means createBaseline has not run yet, failed, or the handler was
            // destroyed.
            if(be == null || handler == null) {
                return null;
            }
            // AccessorMap decides by the handler's interfaces whether the requested accessor is
            // available.
            return AccessorMap.getAccessor(handler, accessorInterface);
        }

        private BaselineType getBaselineType(BaselineConfigImpl config) throws BaselineException {
            BaselineEngine engine = mBaselineEngine.get();
            if(engine != null) {
                // The engine may throw BaselineException, which interpret passes on to its caller.
                return engine.createBaselineType(config);
            } else {
                return null;
            }
        }
    }

    /**
     * Static registry that maps each accessor interface to an adapter checking whether a handler
     * implements the matching awareness interface; the unchecked cast to the caller's type is
     * confined here.
     */
    private abstract static class AccessorMap<I> {

        /**
         * Filled only by the static initializer and only read afterwards, so it holds exactly the
         * three entries added below.
         */
        private static final Map<Class, AccessorMap> sMap = new HashMap<Class, AccessorMap>(3);
        
        static {
            addEntry(BaselineDataAccessor.class, new AccessorMap<BaselineDataAccessor>() {
                BaselineDataAccessor getAccessor(BaselineHandler handler) {
                    // A handler that does not implement DataAwareHandler yields null rather than
                    // an error.
                    if(handler instanceof DataAwareHandler) {
                        return ((DataAwareHandler)handler).getBaselineDataAccessor();
                    }
                    return null;
                }
            });
            addEntry(CalibrationDataAccessor.class, new AccessorMap<CalibrationDataAccessor>() {
                CalibrationDataAccessor getAccessor(BaselineHandler handler) {
                    if (handler instanceof CalibrationAwareHandler) {
                        return ((CalibrationAwareHandler)handler).getCalibrationDataAccessor();
                    }
                    return null;
                }
            });
            addEntry(BaselineThresholdAccessor.class, new AccessorMap<BaselineThresholdAccessor>() {
                BaselineThresholdAccessor getAccessor(BaselineHandler handler) {
                    if (handler instanceof ThresholdAwareHandler) {
                        return ((ThresholdAwareHandler)handler).getBaselineThresholdAccessor();
                    }
                    return null;
                }
            });
        }

        private static <T> void addEntry(Class<T> interf, AccessorMap<T> entry) {
            sMap.put(interf, entry);
        }

        @SuppressWarnings("unchecked")
        static <T> T getAccessor(BaselineHandler handler, Class<T> interf) {
            AccessorMap<T> entry = sMap.get(interf);
            if(entry == null) {
                // Requesting an interface that has no adapter is reported as IllegalStateException
                // instead of null.
                throw new IllegalStateException("Unsupported accessor interface: " + interf);
            }
            return entry.getAccessor(handler);
        }
        
        abstract I getAccessor(BaselineHandler handler);
    }

    /**
     * Work that needs a live engine; runTask skips it once the engine has been detached.
     */
    private abstract static class ConfigEvent {
        abstract void execute(BaselineEngine be);
    }

    /**
     * Identity rests on the composite id string; for example, object id "h1", observation "cpu"
     * and config "c7" give "h1#cpu#c7".
     */
    private final class BaselineKeyImpl implements BaselineKey {
        private final ObservationKey mObservationKey;
        private final TopologyObject mTopologyObject;
        private final String mId;

        private BaselineKeyImpl(TopologyObject topologyObject, String observationName, String configId) {
            this.mTopologyObject = topologyObject;
            // This key groups the keys of all configs for one object and observation at the outer
            // level of mBaselines.
            mObservationKey = mCanonicalFactory.createObservationKey(topologyObject.getUniqueId(), observationName);
            mId = topologyObject.getUniqueId() + "#" + observationName + "#" + configId;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public ObservationKey getObservationKey() {
            return mObservationKey;
        }

        @Override
        public TopologyObject obtainTopologyObject() {
            return mTopologyObject;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The exact-class check means only other BaselineKeyImpl instances can be equal.
            if (o == null || getClass() != o.getClass()) return false;
            BaselineKeyImpl that = (BaselineKeyImpl) o;
            if (!mId.equals(that.mId)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return mId.hashCode();
        }

        public String toString() {
            return mId;
        }
    }

    /**
     * Links one config version to its engine and to the observations its query currently matches;
     * the query service calls performNotify when the query's cached result changes, and that
     * schedules a refresh on the pool.
     */
    private final class BaselineConfigWrapper implements QueryCacheListener {
        private final BaselineEngineWrapper mEngineWrapper;
        private final QueryService mQueryService;
        private final BaselineConfigImpl mConfig;
        private final String mQuery;
        // below members require locking on mMapIntegrityLock for integrity.
        /**
         * The set of BaselinedObservations associated with this configuration.
         * List used here since there is no use for duplicate prevention, and we wish to reduce overhead.
         */
        private final Collection<BaselinedObservation> mObservations = new ArrayList<BaselinedObservation>();
        // flag to prevent re-adding id in case of asynchronous deactivate call.
        private boolean mActive = true;
        // helper system to know if we need to remove observation.
        private long mEpoch = 0;

        /**
         * Registration happens in the constructor, so a change notification can arrive before the
         * first queued refresh has run.
         */
        public BaselineConfigWrapper(QueryService queryService, BaselineConfigImpl config, BaselineEngineWrapper engineWrapper) {
            this.mQueryService = queryService;
            this.mConfig = config;
            this.mEngineWrapper = engineWrapper;
            this.mQuery = config.getQuery();
            // refresh() will be performed after this.
            mQueryService.registerQueryCacheListener(this, mQuery, null);
        }

        private BaselineEngineWrapper getEngineWrapper() {
            return mEngineWrapper;
        }

        private BaselineConfigImpl getConfig() {
            return mConfig;
        }

        @Override
        public void performNotify() {
            // Refreshes run on the pool, outside the query service's callback.
            mThreadPool.execute(new RefreshConfigTask(this));
        }

        /**
         * The query runs outside the map lock; an invalid query is logged and leaves the current
         * observations as they are.
         */
        private void refresh() {
            assert(! Thread.holdsLock(mMapIntegrityLock));
            Set<TopologyObject> objects;
            try {
                objects = mQueryService.queryTopologyObjects(mQuery);
            } catch (QueryVerificationException ex) {
                CAT.errorUnexpected("Invalid query: " + mQuery, ex);
                return;
            }
            // this method will do locking as needed.
            refresh(objects);
        }

        /**
         * Mark and sweep by epoch: every matched object's observation is stamped with a new epoch,
         * and any previous observation without it has dropped out of the query; for example,
         * previous {A, B} and result {B, C} stamp B and C with epoch n, leaving A at n - 1, so A
         * is released and deactivated.
         */
        private void refresh(Set<TopologyObject> objects) {
            synchronized (mMapIntegrityLock) {
                // A deactivated wrapper may still have refresh tasks queued; they stop here.
                if(! mActive) {
                    return;
                }
                Collection<BaselinedObservation> current = new ArrayList<BaselinedObservation>(objects.size());
                // The counter only grows, so a stamp from any earlier pass never equals the
                // current one.
                long epoch = ++mEpoch;
                for (TopologyObject object : objects) {
                    BaselinedObservation blo = obtainBaselinedObservation(object, mConfig.getObservationName(), this, this.getEngineWrapper());
                    current.add(blo);
                    blo.setEpoch(epoch);
                }
                // Sized for the case where the match set shrinks; it grows as needed if more
                // entries drop out.
                Collection<BaselinedObservation> removed = new ArrayList<BaselinedObservation>(Math.max(0, mObservations.size() - current.size())); 
                // seek out obsolete entries.
                for(BaselinedObservation blo : mObservations) {
                    if(blo.getEpoch() != epoch) {
                        // release it such that stale value is discarded from consideration.
                        removed.add(blo);
                        releaseBaselinedObservations(blo);
                    }
                }
                // The list is replaced wholesale by the current match set.
                mObservations.clear();
                mObservations.addAll(current);
                for(BaselinedObservation blo : removed) {
                    releaseBaselinedObservations(blo);
                    blo.deactivate();
                }
                // In the example above, only C queues a handler creation; B is already applied, so
                // its compareAndSet fails.
                for(BaselinedObservation blo : current) {
                    // does nothing for observations that already have the config applied.
                    blo.applyConfig();
                }
            }
        }

        /**
         * mActive is cleared under the map lock, so any refresh that runs later returns at once;
         * each observation is released from mBaselines and has its handler destroy queued.
         */
        private void deactivate() {
            mQueryService.deregisterQueryCacheListener(this);
            synchronized (mMapIntegrityLock) {
                mActive = false;
                for(BaselinedObservation blo : mObservations) {
                    releaseBaselinedObservations(blo);
                    blo.deactivate();
                }
                mObservations.clear();
            }
        }

        private void diagnosticSnapshot(PrintStream ps) {
            ps.print(getConfig().getId());
            ps.print(": ");
            ps.print(getConfig().getBaselineType());
            ps.print(", ");
            ps.print(getConfig().getTopologyType());
            ps.print(": ");
            ps.print(getConfig().getObservationName());
            ps.print(", ");
            ps.print(getEngineWrapper().getEngineName());
            ps.println();
            // Observations are copied under the lock and printed after releasing it.
            ArrayList<BaselinedObservation> obs;
            synchronized(mMapIntegrityLock) {
                 obs = new ArrayList<BaselinedObservation>(mObservations);
            }
            for(BaselinedObservation o : obs) {
                ps.print("\t");
                ps.println(o.getBaselineKey());
            }
        }
    }


    /**
     * Represents an observation on a topology object for which baselines are
     * being calculated.
     */
    private final class BaselinedObservation implements BaselineControl {

        private final TopologyObject mTopologyObject;
        private final BaselineKey mBaselineKey;
        private final BaselineConfigWrapper mConfig;
        private final BaselineEngineWrapper mEngineWrapper;

        /**
         * Set by applyConfig and cleared by deactivate; it gates both handler creation and the
         * external commands below.
         */
        private final AtomicBoolean mConfigApplied = new AtomicBoolean(false);

        /**
         * Baseline handler representing this BaselinedObservation. Populated
         * only if and when this gets applied a config.
         */
        private final AtomicReference<BaselineHandler> mHandler = new AtomicReference<BaselineHandler>();

        /**
         * Used internally as marker for reference activity. Both read and write
         * access happen while holding mMapIntegrityLock.
         */
        private long mEpoch = 0;

        /**
         * Built only by obtainBaselinedObservation, under the map lock.
         */
        private BaselinedObservation(TopologyObject topologyObject,
                                     BaselineConfigWrapper config,
                                     BaselineEngineWrapper engineWrapper,
                                     BaselineKey baselineKey) {
            mTopologyObject = topologyObject;
            mConfig = config;
            mEngineWrapper = engineWrapper;
            mBaselineKey = baselineKey;
        }

        // -- methods below will create or destroy the handler when a config is applied or removed. They are called
        // under mMapIntegrityLock; the engine work itself runs in the engine's task pipeline.
        private void deactivate() {
            assert(Thread.holdsLock(mMapIntegrityLock));
            // Only an applied observation queues a destroy, so a second deactivate does nothing.
            if(mConfigApplied.compareAndSet(true, false)) {
                // remove previous handler; this needs no engine, so it also runs after unregistration.
                mEngineWrapper.mTaskPipeline.execute(new Runnable() {
                    @Override
                    public void run() {
                        // getAndSet clears the handler atomically, so destroy runs at most once;
                        // if creation failed, the handler is null and nothing is destroyed.
                        BaselineHandler baselineHandler = mHandler.getAndSet(null);
                        if(baselineHandler == null) {
                            return;
                        }
                        baselineHandler.destroy();
                    }
                });
            }
        }

        private void applyConfig() {
            assert(Thread.holdsLock(mMapIntegrityLock));
            // Creation happens at most once per applied period and goes through submitEvent, so it
            // is skipped if the engine is detached before it runs, and it always precedes a later
            // destroy queued on the same pipeline.
            if(mConfigApplied.compareAndSet(false, true)) {
                // create the handler for the current config.
                mEngineWrapper.submitEvent(new ConfigEvent() {
                    @Override
                    void execute(BaselineEngine be) {
                        final BaselineConfigImpl config = mConfig.getConfig();
                        BaselineHandler handler;
                        try {
                            handler = be.createBaseline(mBaselineKey, config);
                            // The handler becomes visible to accessors and commands only once it
                            // is set here.
                            mHandler.set(handler);
                        } catch (InvalidBaselineConfigException ex) {
                            // Both catch paths leave mHandler null while the observation stays
                            // marked as applied, so commands and accessors get null until it is
                            // deactivated and applied again.
                            CAT.log("invalidConfig",
                                    new Object[]{config.getTopologyType().getName(),
                                    config.getObservationName(),
                                    be.getEngineName(),
                                    config.getBaselineType()}, ex);
                        } catch (Exception ex) {
                            CAT.log("createBaselineFailed",
                                    new Object[]{config.getTopologyType().getName(),
                                    config.getObservationName(),
                                    be.getEngineName(),
                                    config.getBaselineType(),
                                    config.getId()}, ex);
                        }
                    }
                });
            }
        }

        public BaselineEngineWrapper getBaselineEngineWrapper() {
            return mEngineWrapper;
        }

        // -- BaselineControl.
        public BaselineKey getBaselineKey() {
            return mBaselineKey;
        }

        private String getConfigId(){
            return mConfig.getConfig().getId();
        }

        public TopologyObject getTopologyObject() {
            return mTopologyObject;
        }

        /**
         * Read and written only under mMapIntegrityLock, by the config wrapper's refresh.
         */
        public long getEpoch() {
            return mEpoch;
        }

        public void setEpoch(long epoch) {
            this.mEpoch = epoch;
        }

        @Override
        public String toString() {
            return "BaselinedObservation: " + mTopologyObject + ", " + mBaselineKey + ", " + mEngineWrapper.getEngineName() + ", " + mEpoch;
        }

        public <T> T getAccessor(Class<T> accessorInterface) {
            // The handler is read once and passed on, so a concurrent destroy cannot swap it
            // mid-call.
            return mEngineWrapper.getAccessor(accessorInterface, mHandler.get());
        }

        @Override
        public void enableComputation(boolean enable) throws BaselineException {
            // A missing handler makes this a silent no-op rather than an error.
            BaselineHandler baselineHandler = getHandlerForExternalCommand();
            if(baselineHandler == null) {
                return;
            }
            if (enable) {
                baselineHandler.startComputation();
            } else {
                baselineHandler.stopComputation();
            }
        }

        @Override
        public boolean isComputing() {
            BaselineHandler baselineHandler = getHandlerForExternalCommand();
            // An observation without a live handler reports that it is not computing.
            return baselineHandler != null && baselineHandler.isComputing();
        }

        // can return null.
        private BaselineHandler getHandlerForExternalCommand() {
            // we check only config applied.
            if(! mConfigApplied.get()) {
                // An unapplied observation ignores external commands even if a stale handler has
                // not been cleared yet by its destroy task.
                return null;
            }
            return mHandler.get();
        }

        @Override
        public String getEngineName() {
            return mEngineWrapper.getEngineName();
        }

        @Override
        public boolean forceComputation() {
            // load a temporary reference first since it can asynchronously change.
            BaselineHandler baselineHandler = getHandlerForExternalCommand();
            // Without a handler, the forced computation is reported as not done.
            return baselineHandler != null && baselineHandler.forceComputation();
        }

        @Override
        public long getMillisBeforeDataAvailable() {
            BaselineHandler baselineHandler = getHandlerForExternalCommand();
            if(baselineHandler == null) {
                // -1 tells the caller that no handler is available to estimate the wait.
                return -1;
            }
            return baselineHandler.getMillisBeforeDataAvailable();
        }
    }

    // never fails.
    private final class LoadConfigsTask implements Runnable {
        private final BaselineEngineWrapper mEngineWrapper;

        public LoadConfigsTask(BaselineEngineWrapper engineWrapper) {
            mEngineWrapper = engineWrapper;
        }

        @Override
        public void run() {
            try {
                // Loading may be slow, since it queries the config service per accepted type, so
                // it runs on the pool after registration returns.
                refreshConfigs(mEngineWrapper);
            } catch (Exception ex) {
                // Failures are logged with the engine name; the engine stays registered, and
                // notifications can still deliver configs to it later.
                CAT.errorUnexpected("Unable to load baseline configuration for " + mEngineWrapper.getEngineName()
                                    + ": " + ex, ex);
            }
        }
    }

    private final class RefreshConfigTask implements Runnable {
        private final BaselineConfigWrapper mConfigWrapper;

        private RefreshConfigTask(BaselineConfigWrapper configWrapper) {
            mConfigWrapper = configWrapper;
        }

        @Override
        public void run() {
            // Runs the config's query and reconciles its observations; a wrapper deactivated in
            // the meantime returns at once.
            mConfigWrapper.refresh();
        }
    }

    /**
     * Tracks one pending config id: the time of the first failed conversion, how many attempts
     * have failed, and the latest entry seen.
     */
    private static final class ConfigEntryHolder {

        /**
         * Fixed when the holder is created, which happens on the first failed conversion;
         * refreshConfig measures the timeout from this value.
         */
        private final long mTimestamp = System.currentTimeMillis();

        /**
         * Atomic because notification and scheduler threads can both fail on the same id.
         */
        private final AtomicInteger mRetryCount = new AtomicInteger();

        /**
         * Written by refreshConfig and read by retry logging and diagnostics without a lock.
         */
        private BaselineConfigEntry mBaselineConfigEntry;

        private long getTimestamp() {
            return mTimestamp;
        }

        private int incrementAndGetRetryCount() {
            return mRetryCount.incrementAndGet();
        }

        /**
         * @param baselineConfigEntry the most recently retried config entry.
         */
        private void setBaselineConfigEntry(BaselineConfigEntry baselineConfigEntry) {
            mBaselineConfigEntry = baselineConfigEntry;
        }

        public BaselineConfigEntry getBaselineConfigEntry() {
            return mBaselineConfigEntry;
        }

        private void diagnosticSnapshot(PrintStream ps) {
            ps.print("fisrt ts: ");
            ps.print(mTimestamp);
            ps.print(", retries: ");
            ps.print(mRetryCount.get());
            ps.print(", config entry: ");
            // Read once into a local, so the null check and the prints use the same entry.
            BaselineConfigEntry entry = mBaselineConfigEntry;
            if(entry != null) {
                ps.print(entry.getId());
                ps.print(", ");
                ps.print(entry.getVersionID());
                ps.print(", ");
                ps.print(entry.getCartridgeName());
                ps.print(", ");
                ps.print(entry.getCartridgeVersion());
            }
            ps.println();
        }
    }

}
