package com.raldaro.nitro.service.data;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.extension.ExtensionRegistrationListener;
import com.raldaro.nitro.extension.data.DataListener;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.NodeWrapper;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;
import com.raldaro.nitro.service.load.LoadEstimator;
import com.raldaro.nitro.service.load.LoadMetric;
import com.raldaro.nitro.service.load.LoadSensor;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigService;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.util.MetricHelper;
import com.raldaro.nitro.service.util.ObservationHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.nitro.util.DebugUtils;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jboss.ha.framework.interfaces.HAPartition;
import org.jboss.ha.framework.server.ClusterPartitionMBean;
import org.jboss.ha.framework.server.HAPartitionImpl;
import org.jboss.mx.util.MBeanProxyExt;
import org.springframework.util.StringUtils;

/**
 * Provides all of the services necessary for collecting and storing data.
 */
public class DataService extends AbstractNitrogenService implements DataServiceMBean,
        HAPartition.HAMembershipListener, Schedulable, NitrogenBroadcastingService, 
        ExtensionRegistrationListener<DataListener> {

    private final static LogCategory CAT = LogCategory.getInstance(DataService.class);

    /**
     * Name of the notification that gets sent when a diagnostic session is started.
     */
    public static final String NOTIFY_SESSION_START = "diagnostic.session.start";
    /** 
     * Name of the notification that gets sent when a diagnostic session ends.
     */
    public static final String NOTIFY_SESSION_END = "diagnostic.session.end";
    /**
     * Name of the notification that gets sent when the maximum future delta time changes.
     */
    public static final String NOTIFY_MAX_FUTURE = "dataservice.max.future.delta";
    /**
     * Name of the notification that gets sent when the maximum past delta time changes.
     */
    public static final String NOTIFY_PAST_FUTURE = "dataservice.max.past.delta";
    
    /**
     * Default server instance name used when there is no HAPartition to indicate a server name.
     */
    public static final String DFLT_SERVER_NAME = "Foglight";
    
    private static final boolean DISABLE_ADAPTIVE_QUEUE_CHECK = Boolean.getBoolean("foglight.data_service.disable_adaptive_queue_check"); 
    private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");
    
    private static final String LAST_N_SUBSCRIPTION_ID = "Last N Subscription"; 
    
    private UtilityThreadPoolServiceMBean mThreadPool;
    private UtilityThreadPoolServiceMBean mExternalThreadPool;
    private LoadEstimator mLoadEstimator;
    private final DataServiceLoadSensor mLoadSensor;
    private CanonicalFactory mCanonicalFactory;
    private DataAccessor mPersistence;
    private DataAccessor mPersistenceService;
    private DataAccessor mDistributedPersistenceService;
    private String mClusterPartitionName;
    private ClusterPartitionMBean mClusterPartition;
    private DataAccessor mCacheService;
    private List<DataListener> mListeners;
    private FoglightExtensionRegistry mExtensionRegistry;
    private final List<DataListener> mExternalListeners = new CopyOnWriteArrayList<DataListener>();
    private int mPriorityListenerIndex;
    private PersistenceConfigService mPersistenceConfigService;

    private ObservationInitializer mObservationInitializer;
    
    /**
     * The maximum amount of time in the future that a sample may have.
     */
    private long mMaxFutureTimestampDelta = 10 * 60 * 1000; 
    
    /**
     * The maximum amount of time in the past that a sample may have.
     */
    private long mMaxPastTimestampDelta = 60 * 60 * 1000; 
    
    private volatile boolean mIsPrimary;
    private long mMaxQueueLength;
    private long mHealthCheckPeriod;
    private long mMaxQueuedPeriod;
    private List<Long> mTaskCounts;
    private QuartzSchedulerServiceMBean mScheduler;
    
    private Boolean[] mDefaultRetrievalOptions;
    private SessionFactory mSessionFactory;
    
    /**
     * Cached list of the stored diagnostic sessions.
     */
    private List<DiagnosticSession> mDiagnosticSessions;    

    /**
     * Sequence number for diagnostic session notifications.
     */
    private AtomicLong mChangeSeqNum;

    /**
     * Count of batches processed since the service was started.
     */
    private AtomicLong mBatchesProcessedCount;
    
    /**
     * Count of batches discarded because of max queue length.
     */
    private AtomicLong mBatchesDiscardedCount;

    /**
     * Count of batches to be published to external listeners discarded because of max queue length.
     */
    private AtomicLong mExternalBatchesDiscardedCount;
    
    /**
     * Count of metrics processed since the service was started.
     */
    private AtomicLong mMetricCount;
    
    /**
     * The total amount of time spent transforming metrics since the service was started.
     */
    private AtomicLong mTotalTransformTime;

    /**
     * The total amount of time spent processing metrics since the service was started.
     */
    private AtomicLong mTotalProcessingTime;
    
    /**
     * Count of metrics discarded because of an out-of-date timestamp.
     */
    private AtomicLong mMetricsDiscardedCount;
    
    /**
     * Count of batches processed since last call to prepareServiceabilityMetrics().
     */
    private long mBatchesProcessedCountDelta;

    /**
     * Count of batches discarded since last call to prepareServiceabilityMetrics().
     */
    private long mBatchesDiscardedCountDelta;

    /**
     * Count of batches received to be published to external listeners and discarded since 
     * last call to prepareServiceabilityMetrics().
     */
    private long mExternalBatchesDiscardedCountDelta;
    
    /**
     * Count of metrics processed since last call to prepareServiceabilityMetrics().
     */
    private long mMetricCountDelta;

    /**
     * Total transform time until last call to prepareServiceabilityMetrics().
     */
    private long mPreviousTransformTime;

    /**
     * The total amount of time spent transforming metrics since last call to 
     * prepareServiceabilityMetrics().
     */
    private long mTotalTransformTimeDelta;

    /**
     * Total processing time until last call to prepareServiceabilityMetrics().
     */
    private long mPreviousProcessingTime;

    /**
     * The total amount of time spent processing metrics since last call to 
     * prepareServiceabilityMetrics().
     */
    private long mTotalProcessingTimeDelta;
    
    /**
     * Count of metrics discarded because of an out-of-date timestamp, 
     * since last call to prepareServiceabilityMetrics().
     */
    private long mMetricsDiscardedCountDelta;
    
    private int mLoadSensorTargetQueueTime = 15 * 60 * 1000;
    private int mLoadSensorNegligibleQueueSize = 10000;
    private int mLoadSensorMinExecTimeChange = 5 * 60 * 1000;

    /**
     * Default constructor
     */
    public DataService() {
        mTaskCounts = new ArrayList<Long>();
        mBatchesProcessedCount = new AtomicLong(0);
        mBatchesDiscardedCount = new AtomicLong(0);
        mExternalBatchesDiscardedCount = new AtomicLong(0);
        mMetricCount = new AtomicLong(0);
        mTotalTransformTime = new AtomicLong(0);
        mTotalProcessingTime = new AtomicLong(0);
        mMetricsDiscardedCount = new AtomicLong(0);
        mChangeSeqNum = new AtomicLong(0);
        mLoadSensor = new DataServiceLoadSensor();
        // The three flags are passed to RetrievalOptionsImpl in order. The remote calls build
        // (true, false, false) in the same order, meaning cache only.
        mDefaultRetrievalOptions = new Boolean[] { true, true, true };
    }

    @Override
    public String getServerInstanceName() {
        String nodeName = null;
        
        if(mClusterPartition != null)
            nodeName = mClusterPartition.getNodeName();
        
        // The fallback name is used when there is no partition or the partition reports no node
        // name.
        return (nodeName == null ? DFLT_SERVER_NAME : nodeName);
    }
    
    public boolean isPrimary() {
        return mIsPrimary;
    }

    /**
     * The target amount of time that we want messages to sit in the queue before
     * running.
     * 
     * @see LoadSensor
     * @return The target queue time in milliseconds.
     */
    public int getLoadSensorTargetQueueTime() {
        return mLoadSensorTargetQueueTime;
    }

    public void setLoadSensorTargetQueueTime(int loadSensorTargetQueueTime) {
        mLoadSensorTargetQueueTime = loadSensorTargetQueueTime;
    }

    /**
     * If the message queue size is below this threshold, then the load
     * estimation will not go above zero.
     * 
     * @see LoadSensor
     * @return The negligible queue size.
     */
    public int getLoadSensorNegligibleQueueSize() {
        return mLoadSensorNegligibleQueueSize;
    }

    public void setLoadSensorNegligibleQueueSize(int loadSensorNegligibleQueueSize) {
        mLoadSensorNegligibleQueueSize = loadSensorNegligibleQueueSize;
    }

    /**
     * The minimum amount of new execution time that must occur before
     * recalculating the estimated processing time for messages in the queue.
     * Otherwise, we will just continue to use the previous estimate.
     * 
     * @see LoadSensor
     * @return The execution time change in milliseconds.
     */
    public int getLoadSensorMinExecTimeChange() {
        return mLoadSensorMinExecTimeChange;
    }

    public void setExtensionRegistry(FoglightExtensionRegistry extensionRegistry) {
        mExtensionRegistry = extensionRegistry;
    }

    public void setLoadSensorMinExecTimeChange(int loadSensorMinExecTimeChange) {
        mLoadSensorMinExecTimeChange = loadSensorMinExecTimeChange;
    }

    /**
     * The maximum amount of time in the future that a sample may have.
     * Samples with timestamps farther in the future than that (relative to 
     * the internal clock) are ignored.  Expressed as a number of milliseconds.
     */
    public long getMaxFutureTimestampDelta() {
        return mMaxFutureTimestampDelta;
    }

    /**
     * The maximum amount of time in the future that a sample may have.
     * Samples with timestamps farther in the future than that (relative to 
     * the internal clock) are ignored.
     * @param maxFutureTimestampDelta the time in milliseconds
     */
    @Override
    public void setMaxFutureTimestampDelta(long maxFutureTimestampDelta) {
        mMaxFutureTimestampDelta = maxFutureTimestampDelta;
        Notification notification = new Notification(NOTIFY_MAX_FUTURE, this, 0);
        notification.setUserData(mMaxFutureTimestampDelta);
        sendNotification(notification);
    }

    /**
     * The maximum amount of time in the past that a sample may have.
     * Samples with timestamps farther in the past than that (relative to 
     * the internal clock) are ignored.  Expressed as a number of milliseconds.
     * @return the milliseconds defining the maximum past that a sample may have.
     */
    public long getMaxPastTimestampDelta() {
        return mMaxPastTimestampDelta;
    }

    /**
     * The maximum amount of time in the past that a sample may have.
     * Samples with timestamps farther in the past than that (relative to 
     * the internal clock) are ignored.
     * @param maxPastTimestampDelta the time in milliseconds
     */
    @Override
    public void setMaxPastTimestampDelta(long maxPastTimestampDelta) {
        mMaxPastTimestampDelta = maxPastTimestampDelta;
        Notification notification = new Notification(NOTIFY_PAST_FUTURE, this, 0);
        notification.setUserData(mMaxPastTimestampDelta);
        sendNotification(notification);
    }

    public long getMaxQueueLength() {
        return mMaxQueueLength;
    }

    public void setMaxQueueLength(long maxQueueLength) {
        mMaxQueueLength = maxQueueLength;
    }

    public long getHealthCheckPeriod() {
        return mHealthCheckPeriod;
    }
    public void setHealthCheckPeriod(long healthCheckPeriod) {
        mHealthCheckPeriod = healthCheckPeriod;
        // A state value of 3 is taken here to mean the service is started. Only then is the health
        // check rescheduled; otherwise the new period takes effect at the next start.
        if (getState() == 3) {
            try {
                mScheduler.unschedule(this);
                mScheduler.schedule(this, mHealthCheckPeriod);
            } catch (InternalSchedulerException e) {
                CAT.errorUnexpected("Unable to reschedule data service health check", e);
            }
        }
    }
    
    public long getMaxQueuedPeriod() {
        return mMaxQueuedPeriod;
    }
    public void setMaxQueuedPeriod(long maxQueuedPeriod) {
        mMaxQueuedPeriod = maxQueuedPeriod;
    }
    
    @Override
    protected void startService() throws Exception {
        // Create and populate the list of listeners.
        // Since this list is traversed more often than it is modified, we use a 
        // CopyOnWriteArrayList to eliminate thread contention without resorting
        // to explicit synchronization.
        mListeners = new CopyOnWriteArrayList<DataListener>();
        
        // The listener list is created here, so the register methods may only be called after
        // startService.
        if (mCacheService instanceof DataListener) {
            registerCallback((DataListener)mCacheService);
        }
        // Keep track of the index of the first listener so that we know
        // where to place any listeners added with registerPriorityCallback.
        mPriorityListenerIndex = mListeners.size();
        if (mPersistenceService instanceof DataListener) {
            registerCallback((DataListener)mPersistenceService);
        }
        
        // Reads go to the distributed accessor only when the federation system property is set.
        // The local persistence service is still the registered listener either way.
        if (sIsFederation) {
            mPersistence = mDistributedPersistenceService;
        } else {
            mPersistence = mPersistenceService;
        }
        
        if (StringUtils.hasText(mClusterPartitionName)) {
            // Obtain the cluster partition through a JMX proxy.
            mClusterPartition = (ClusterPartitionMBean) MBeanProxyExt.create(
                    ClusterPartitionMBean.class, mClusterPartitionName);
         
            mClusterPartition.getHAPartition().registerRPCHandler(getServiceName().getCanonicalName(), this);
            mClusterPartition.getHAPartition().registerMembershipListener(this);
            // Called after the membership listener is registered, so a change that happens
            // immediately afterwards still updates mIsPrimary.
            determineWhetherPrimary();
        } else {
            // With no partition configured, this node always acts as primary and processes every
            // batch locally.
            mIsPrimary = true;
        }
        CAT.debug("isPrimary=" + mIsPrimary);
        
        mLoadEstimator.registerLoadSensor(mLoadSensor);
        
        // Close any diagnostic session that was left open by a previous run.
        endDiagnosticSession();
        
        // Place a special named property here so that it can be found via property alias.
        System.setProperty(DataService.class.getName() + ".serverInstanceName", getServerInstanceName());

        // schedule the health check.
        mScheduler.schedule(this, mHealthCheckPeriod);
        
        // Register as a DataListener to get data published to external DataListeners
        mExtensionRegistry.subscribe(DataListener.class, this);
    }
    
    @Override
    protected void stopService() throws Exception {
        mLoadEstimator.unregisterLoadSensor(mLoadSensor);
        mScheduler.unschedule(this);
        // This will wait until all messages have been processed.
        mThreadPool.waitForAllTasksToComplete();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void membershipChanged(Vector deadMembers, Vector newMembers, Vector allMembers) {
        determineWhetherPrimary();
    }

    protected void determineWhetherPrimary() {
        mIsPrimary = ((HAPartitionImpl)mClusterPartition.getHAPartition()).isCurrentNodeCoordinator();
    }
    
    
    // DataListener contract
    
    @Override
    public void registerCallback(DataListener listener) {
        assert (listener != null) : "Cannot register null DataListener";
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        } else {
            CAT.log("listenerAlreadyRegistered", new Object[] { listener.getClass().getName() });
        }
    }

    /**
     * A priority listener is placed before the persistence listener.
     */
    @Override
    public void registerPriorityCallback(DataListener listener) {
        assert (listener != null) : "Cannot register null DataListener";
        if (!mListeners.contains(listener)) {
            // The insertion point is fixed at start, so each later priority listener goes ahead of
            // earlier ones at the same index.
            mListeners.add(mPriorityListenerIndex, listener);
        } else {
            CAT.log("listenerAlreadyRegistered", new Object[] { listener.getClass().getName() });
        }
    }

    @Override
    public void deregisterCallback(DataListener listener) {
        assert (listener != null) : "Cannot deregister null DataListener";
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        } else {
            CAT.log("listenerNotRegistered", new Object[] { listener.getClass().getName() });
        }
    }

    @Override
    public void publish(Node node) {
        if (node == null) 
            return;
        if (Debug.DEBUG && Debug.DEBUG_LEVEL >= 2) {
            // The checks use assert, so they have an effect only when assertions are enabled as
            // well as at debug level 2.
            validateNode(node);
        }
        enqueue(new PublishMetricsTask(node));
    }

    @Override
    public void publish(NodeWrapper data)
    {
        enqueue(new PublishMetricsTask(data));
    }

    private void validateNode(Node node) {
        if (node.getObservations().size() > 0) {
            assert node.getTopologyObject() != null;
            String objID = node.getTopologyObject().getUniqueId();
            for (Observation obs : node.getObservations()) {
                assert obs.getObservationKey() != null;
                assert objID.equals(obs.getObservationKey().getTopologyObjectID());
                assert obs.getObservationKey().getObservationName() != null;
                assert obs.getValue() != null;
            }
        }
        
        for (Node child : node.getChildren()) {
            validateNode(child);
        }
    }
    
    @Override
    public String getClusterPartitionName() {
        return mClusterPartitionName;
    }

    @Override
    public void setClusterPartitionName(String name) {
        mClusterPartitionName = name;
    }

    /**
     * Get an iterator over the list of DataListeners known to this service.
     */
    private Iterator<DataListener> getListeners() {
        return mListeners.iterator();
    }
    
    // End DataListener contract
    
    /**
     * Add a task to the queue.
     * 
     * This method should only be called from com.raldaro.nitro.service.data
     * classes.  It is only separated out to improve readability.
     */
    protected void enqueue(Runnable task) {
        try {
            mThreadPool.submit(task);
        } catch (RejectedExecutionException ree) {
            // A rejected submit is counted as a discarded batch and is not retried.
            CAT.ignoreException("Max queue length exceeded.  Discarding batch.", ree);
            mBatchesDiscardedCount.incrementAndGet();
        }
    }
    
    public void prepareServiceabilityMetrics() {
        // getAndSet resets the counters, so the getters below report per-interval values between
        // calls, not running totals.
        mBatchesProcessedCountDelta = mBatchesProcessedCount.getAndSet(0);
        mBatchesDiscardedCountDelta = mBatchesDiscardedCount.getAndSet(0);
        mExternalBatchesDiscardedCountDelta = mExternalBatchesDiscardedCount.getAndSet(0);
        mMetricCountDelta = mMetricCount.getAndSet(0);
        mMetricsDiscardedCountDelta = mMetricsDiscardedCount.getAndSet(0);

        // The time totals are never reset, because the load sensor reads them as cumulative.
        // Deltas come from the previous snapshot instead.
        long transformTime = mTotalTransformTime.get();
        mTotalTransformTimeDelta = transformTime - mPreviousTransformTime;
        mPreviousTransformTime = transformTime;
        
        long processingTime = mTotalProcessingTime.get();
        mTotalProcessingTimeDelta = processingTime - mPreviousProcessingTime;
        mPreviousProcessingTime = processingTime;
    }
    
    @Override
    public synchronized long getBatchesProcessedCount() {
        return mBatchesProcessedCountDelta;
    }

    @Override
    public synchronized long getBatchesDiscardedCount() {
        return mBatchesDiscardedCountDelta;
    }

    /**
     * Gets the number of batches received to be published to external listeners and discarded 
     * due to the queue length being exceeded.
     * @return The number of batches discarded.
     */
    public synchronized long getExternalBatchesDiscardedCount() {
        return mExternalBatchesDiscardedCountDelta;
    }
    
    @Override
    public long getMetricCount() {
        return mMetricCountDelta;
    }

    @Override
    public long getMetricsDiscardedCount() {
        return mMetricsDiscardedCountDelta;
    }

    /**
     * Returns the total amount of time spent transforming metrics into canonical form
     * <br><br>
     * <strong>This method is exposed for the benefit of MBeans.</strong>
     * <br>
     * <strong>If you use this method in your code then you are probably doing something wrong.</strong>
     * 
     * @return value in milliseconds
     */
    @Override
    public long getTotalTransformTime() {
        return mTotalTransformTimeDelta;
    }

    /**
     * Returns the total amount of time spent processing events (in all listeners).
     * Processing consumes all Observation values from a Node (including any
     * decorated children of the Node).
     * <br><br>
     * <strong>This method is exposed for the benefit of MBeans.</strong>
     * <br>
     * <strong>If you use this method in your code then you are probably doing something wrong.</strong>
     * 
     * @return value in milliseconds
     */
    @Override
    public long getTotalProcessingTime() {
        return mTotalProcessingTimeDelta;
    }

    /**
     * Get an estimate for the average amount of time it takes to fully process
     * all messages currently in the processing queue.
     * 
     * @return The estimate in seconds.
     */
    @Override
    public double getEstimatedQueueProcessingTime() {
        long queueSize = mThreadPool.getQueueLength();
        if (queueSize == 0) {
            return 0;
        }
        double processingTime = mLoadSensor.estimateProcessingTime(queueSize);
        if (Double.isNaN(processingTime)) {
            // Reached only when the queue is non-empty but the load sensor has not yet met its
            // minimum exec-time change. Callers must handle this exception.
            throw new IllegalStateException("Estimate not available");
        }
        // Num threads could possibly be 0 depending on the timing of how
        // the state is measured.
        int numThreads = Math.max(1, mThreadPool.getActiveCount());
        // Example: 1800 queued messages at 500 ms each is 900000 ms. With 3 active threads that
        // gives 900000 / 3000 = 300 seconds.
        return processingTime / (numThreads * 1000);
    }
    
    private void preprocessObservations(Node node, long currentTime) {
        BatchStatistics stats = new BatchStatistics();
        preprocessObservations(stats, node, currentTime);
        mMetricCount.addAndGet(stats.mNumMetrics);
        mMetricsDiscardedCount.addAndGet(stats.mNumDiscarded);
    }

    private static class BatchStatistics {
        int mNumMetrics;
        int mNumDiscarded;
        BatchStatistics () {
            mNumMetrics = 0;
            mNumDiscarded = 0;
        }
    }

    private void preprocessObservations(BatchStatistics stats, Node node, long currentTime) {
        TopologyObject obj = node.getTopologyObject();
        stats.mNumMetrics += node.getObservations().size();
        // Observations that have no topology object are all dropped before the loop. Because the
        // list is then empty, the loop below never dereferences a null obj.
        if (obj == null && !node.getObservations().isEmpty()) {
            CAT.logOnce("discardedObservationsFromUnknownObject", new Object[] { 
                node.getObservations().iterator().next().getObservationKey().getTopologyObjectID()
            });
            stats.mNumDiscarded += node.getObservations().size();
            node.getObservations().clear();
        }
        // Read once into a local so the whole batch uses a single initializer even if the setter
        // runs concurrently.
        ObservationInitializer obsInit = mObservationInitializer;
        Iterator<Observation> obsIter = node.getObservations().iterator();
        while (obsIter.hasNext()) {
            Observation obs = obsIter.next();
            ObservedValue obsVal = obs.getValue();
            // The window is asymmetric: with the defaults, a sample may end up to 10 minutes ahead
            // of this node's clock or up to 60 minutes behind it. Samples outside it are removed
            // from the node, so no listener ever sees them.
            long delta = obsVal.getPeriodEnd() - currentTime;
            if (!(delta <= mMaxFutureTimestampDelta && delta >= -mMaxPastTimestampDelta)) {
                // Log a message only once per batch of messages
                if (stats.mNumDiscarded == 0) {
                    TopologyObject host = (TopologyObject)obj.get("monitoredHost");
                    if (host != null) {
                        CAT.logOnce("discardedValueFromHost", new Object[] { 
                                obs.getObservationKey().getObservationName(), obj.get("longName"), 
                                obj.getUniqueId(), new Date(obsVal.getPeriodEnd()),
                                new Date(currentTime), host.get("name")
                            });
                    } else {
                        CAT.logOnce("discardedValue", new Object[] { 
                            obs.getObservationKey().getObservationName(), obj.get("longName"), 
                            obj.getUniqueId(), new Date(obsVal.getPeriodEnd()), new Date(currentTime)
                        });
                    }
                }
                obsIter.remove();
                stats.mNumDiscarded++;
            } else if (obsInit != null) {
                // Initialization runs only for observations that are kept, after they pass the
                // window check.
                obsInit.initialize(obj, obs.getObservationKey().getObservationName(), obs.getValue());
            }
        }
        
        for (Node child : node.getChildren()) {
            preprocessObservations(stats, child, currentTime);
        }
    }
    
    private class PublishMetricsTask implements Runnable {
        
        private Node mNode;
        private NodeWrapper mNodeWrapper;
        
        public PublishMetricsTask(Node node) {
            mNode = node;
        }
        
        public PublishMetricsTask(NodeWrapper nodeWrapper) {
            mNodeWrapper = nodeWrapper;
        }

        @Override
        public void run() {
            // The wrapper is converted lazily on a pool thread. Its cost is counted as transform
            // time, separately from processing time.
            if (mNode == null && mNodeWrapper != null) {
                long startTime = System.currentTimeMillis();
                mNode = mNodeWrapper.getNode();
                mTotalTransformTime.addAndGet(System.currentTimeMillis() - startTime);
            }
            
            if (mNode == null)
                return;
                        
            // Secondary nodes do no processing of their own. Every batch is forwarded to the
            // coordinator over RPC, and a failed call is logged and the batch dropped.
            if (!mIsPrimary) {
                try {
                    mClusterPartition.getHAPartition().callMethodOnCoordinatorNode(
                            getServiceName().getCanonicalName(), "publish", 
                            new Object[] { mNode }, 
                            new Class[] { Node.class }, true);
                } catch (Exception e) {
                    CAT.log("cannotPublishToCoordinator", e);
                }
            } else {
                long startTime = System.currentTimeMillis();
                // Preprocessing must run before any listener sees the node, because it removes
                // out-of-range observations from the shared Node in place.
                preprocessObservations(mNode, startTime);
                for (DataListener listener : mListeners) {
                    callProtected(listener);
                }
                mBatchesProcessedCount.incrementAndGet();
                mTotalProcessingTime.addAndGet(System.currentTimeMillis() - startTime);

                // If there are any external listeners, propagate the batch of metrics to them 
                // in a separate thread. 
                if (mExternalListeners.size() > 0) {
                    try {
                    mExternalThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            for (DataListener listener : mExternalListeners) {
                                callProtected(listener);
                            }
                        }
                    });
                    } catch (RejectedExecutionException ree) {
                        CAT.ignoreException("Cannot publish data to external listeners, max queue length exceeded. "
                            + "Discarding batch.", ree);
                        mExternalBatchesDiscardedCount.incrementAndGet();
                    }
                }
            }
        }

        private void callProtected(DataListener listener) {
            try {
                listener.process(mNode);
            } catch (Throwable t) {
                // Catch to ensure that if one listener throws up it won't 
                // prevent processing for other listeners
                CAT.errorUnexpected("DataListener failed to process data: " + t, t);
            }
        }
    }

    /**
     * Provides a strategy for creating CanonicalObject and CanonicalProperty instances and
     * ensuring that they are used in a consistent fashion throughout Nitrogen.
     * 
     * @return A CanonicalFactory service which is known to be consistent with other
     * CanonicalFactory's used in the Nitrogen server.
     */
    public CanonicalFactory getCanonicalFactory() {
        return mCanonicalFactory;
    }
    
    protected RetrievalOptionsImpl getRetrievalOptions() {
        Boolean[] flags = mDefaultRetrievalOptions;
        return new RetrievalOptionsImpl(flags[0], flags[1], flags[2]);
    }
    
    // Begin DataServiceMBean implementation

    @Override
    public ObservedValue retrieveLatestValue(TopologyObject obj, 
            String observation) {
        return retrieveLatestValue(obj, observation, null);
    }
    
    @Override
    public ObservedValue retrieveLatestValue(TopologyObject obj, 
            String observation, 
            RetrievalOptionsImpl options) {
                
        if (options == null) {
            options = getRetrievalOptions();
        }
        
        ObservedValue latestValue = null;
        
        if (options.searchCache() && mCacheService != null && mIsPrimary) {
            latestValue = mCacheService.retrieveLatestValue(obj, observation);
            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                CAT.debug("Latest value from cache for " + obj.getUniqueId() + ":" + observation + " = " + latestValue);
            }
        }
        
        if (options.searchCluster() && mClusterPartition != null && !mIsPrimary) {
            try {
                //Make sure we never go any deeper once we reach the primary
                RetrievalOptionsImpl opts = new RetrievalOptionsImpl(true, false, false);
                List values = mClusterPartition.getHAPartition().callMethodOnCoordinatorNode(
                        getServiceName().getCanonicalName(), "retrieveLatestValue", 
                        new Object[] { obj, observation, opts },
                        new Class[] { TopologyObject.class, String.class, RetrievalOptionsImpl.class },
                        true);
                if (values != null && values.size() > 0) {
                    Iterator iter = values.iterator();
                    // If several results come back, the last ObservedValue in the list wins.
                    while (iter.hasNext()) {
                        Object result = iter.next();
                        if (result instanceof ObservedValue) {
                            latestValue = (ObservedValue)result;
                            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                                CAT.debug("Latest value from primary node for " + obj.getUniqueId() + ":" + observation + " = " + latestValue);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CAT.log("queryFailed", new Object [] { "retrieveLatestValue" }, e);
            }           
        } 
        
        // The outer condition only matters together with the inner null check. In effect, the
        // database is searched only when neither the cache nor the coordinator returned a value.
        if (latestValue == null 
                || (latestValue.getPeriodEnd() + latestValue.getSampledPeriod()) >= System.currentTimeMillis()) 
        {
            if (latestValue == null && options.searchDatabase() && mPersistence != null) {
                latestValue = mPersistence.retrieveLatestValue(obj, observation);
                if (Debug.DEBUG && Debug.DEBUG_LEVEL > 2) {
                    CAT.debug("Latest value from database for " + obj.getUniqueId() + ":" + observation + " = " + latestValue);
                }
            }

        }
        
        return latestValue;
    }

    @Override
    public List<ObservedValue> retrieve(TopologyObject obj, String observation, 
            Timestamp startTime, Timestamp endTime, long granularity) {
        // A granularity of zero or less means raw values. Long.MAX_VALUE means a single aggregate
        // over the whole range. Anything else means timeslices.
        if (granularity <= 0) {
            return retrieve(obj, observation, startTime, endTime, null);
        }
        if (granularity == Long.MAX_VALUE) {
            ObservedValue agg = retrieveAggregate(obj, observation, startTime, endTime, null /* options */);
            if (agg != null) {
                return Collections.singletonList(agg);
            } else {
                return Collections.emptyList();
            }
        }
        return retrieveAggregated(obj, observation, startTime, endTime, granularity); 
    }

    public List<ObservedValue> retrieveCachedValues(TopologyObject obj, String observation, 
            Timestamp startTime, Timestamp endTime, RetrievalOptionsImpl options) {
        
        List<ObservedValue> results = null;
        if (options.searchCache() && mCacheService != null && mIsPrimary) {
            results = mCacheService.retrieve(obj, observation, startTime, endTime);
        }
        
        if (options.searchCluster() && mClusterPartition != null && !mIsPrimary) {
            try {
                //Make sure we never go any deeper once we reach the primary
                RetrievalOptionsImpl opts = new RetrievalOptionsImpl(true, false, false);
                List values = mClusterPartition.getHAPartition().callMethodOnCoordinatorNode(
                        getServiceName().getCanonicalName(), "retrieveCachedValues", 
                        new Object[] { obj, observation, startTime, endTime, opts },
                        new Class[] { TopologyObject.class, String.class, Timestamp.class, Timestamp.class, RetrievalOptionsImpl.class },
                        true);
                if (values != null && values.size() > 0) {
                    Iterator iter = values.iterator();
                    while (iter.hasNext()) {
                        Object result = iter.next();
                        // The first List among the RPC results is taken and any others are
                        // ignored.
                        if (result instanceof List) {
                            results = (List)result;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                CAT.log("queryFailed", new Object [] { "retrieve" }, e);
            }   

            // Only values fetched from the coordinator are initialized here. Values from the local
            // cache are handled by preprocessObservations during publish.
            if (results != null && mObservationInitializer != null) {
                mObservationInitializer.initialize(obj, observation, results);
            }
        }
        

        return results != null ? results : new ArrayList<ObservedValue>();
    }
    
    @Override
    public List<ObservedValue> retrieve(TopologyObject obj, String observation, 
            Timestamp startTime, Timestamp endTime) {
        return retrieve(obj, observation, startTime, endTime, null);
    }

    public List<ObservedValue> retrieve(TopologyObject obj, String observation, 
            Timestamp startTime, Timestamp endTime, RetrievalOptionsImpl options) {
        
        if (options == null) {
            options = getRetrievalOptions();
        }
        
        List<ObservedValue> results = retrieveCachedValues(obj, observation, startTime, endTime, options);
        
        if (options.searchDatabase() && mPersistence != null) {
            List<ObservedValue> dbResults = mPersistence.retrieve(obj, observation, startTime, endTime);
            if (dbResults != null && !dbResults.isEmpty()) {
                // The list is copied before any cached values are appended, so the accessor's
                // returned list is never modified.
                dbResults = new ArrayList<ObservedValue>(dbResults);
                long latestTime = Long.MIN_VALUE;
                for (ObservedValue val : dbResults) {
                    if (latestTime < val.getPeriodEnd()) {
                        latestTime = val.getPeriodEnd();
                    }
                }
                // Cached values are added only when they are newer than the newest database value,
                // so the overlap between the two sources is not duplicated.
                for (ObservedValue val : results) {
                    if (val.getPeriodEnd() > latestTime) {
                        dbResults.add(val);
                    }
                }
                results = dbResults;
            }
        }
        // The result is always sorted, whichever source supplied it.
        Collections.sort(results, ObservationHelper.OBSVAL_COMPARATOR);
        return results;
    }

    @Override
    public ObservedValue retrieveAggregate(TopologyObject obj, String observation, 
            Timestamp startTime, Timestamp endTime) {
        return retrieveAggregate(obj, observation, startTime, endTime, null);
    }

    public ObservedValue retrieveAggregate(TopologyObject obj, String observation, 
            Timestamp startTime, Timestamp endTime, RetrievalOptionsImpl options) {

        if (options == null) {
            options = getRetrievalOptions();
        }

        List<ObservedValue> values = retrieveCachedValues(obj, observation, startTime, endTime, options);
                
        if (options.searchDatabase() && mPersistence != null) {
            ObservedValue dbResult = mPersistence.retrieveAggregate(obj, observation, startTime, endTime);
            if (dbResult != null) {
                Iterator iter = values.iterator();
                while (iter.hasNext()) {
                    ObservedValue val = (ObservedValue)iter.next();
                    // Cached values covered by the database aggregate's end time are removed, so
                    // they are not counted twice.
                    if (val.getPeriodEnd() <= dbResult.getPeriodEnd()) {
                        iter.remove();
                    }
                }
                values.add(dbResult);
            }
        }        
        
        // The aggregator is chosen from the type of the first value. The empty case goes to
        // MetricHelper.
        if (values.isEmpty() || values.get(0).getValue() instanceof MetricSummary) {
            return MetricHelper.aggregate(startTime, endTime, values, mCanonicalFactory);
        } else {
            return ObservationHelper.aggregate(
                    startTime, endTime, values, mCanonicalFactory);        
        }
    }


    @Override
    public List<ObservedValue> retrieveAggregated(TopologyObject obj,
            String observation, Timestamp startTime, Timestamp endTime,
            long granularity) {
        
        List<ObservedValue> values = retrieve(obj, observation, startTime, endTime, null);
        // Metrics and other observations are aggregated differently, so look up
        // the declared type of the observation property.
        boolean isMetric;
        try {
            isMetric = (((Property)obj.getTopologyType()
                    .getProperty(observation))
                    .getType())
                    .getName()
                    .equals("Metric");
        } catch (IllegalArgumentException iae) {
            // Thrown if the observation is not defined on the object's type.
            CAT.ignoreException("Observation not defined on type", iae);
            // An observation that is not defined on the object's type yields an empty list rather
            // than an error.
            return Collections.emptyList();
        }
        
        List<ObservedValue> timeslices; 
        if (isMetric) {
            timeslices = MetricHelper.aggregateIntoTimeslices(
                startTime, endTime, granularity, values, mCanonicalFactory);
        } else {
            timeslices = ObservationHelper.aggregateIntoTimeslices(
                    startTime, endTime, granularity, values, mCanonicalFactory);
        }

        return timeslices;
    }
    
    /**
     * Give the latest N values for the given observation.
     * @param obj topology object.
     * @param observation name of the observation to return the values for.
     * @param numValues numvalues
     * @return latest values
     */
    @Override
    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues) {
        return retrieveLastNValues(obj, observation, numValues, new Timestamp(System.currentTimeMillis()), (RetrievalOptionsImpl)null);
    }

    @Override
    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues, Timestamp effectiveDate) {
        return retrieveLastNValues(obj, observation, numValues, effectiveDate, (RetrievalOptionsImpl)null);
    }

    @Override
    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues, 
            Timestamp effectiveDate, RetrievalOptionsImpl options) {
        
        if (options == null) {
            options = getRetrievalOptions();
        }
        
        List<ObservedValue> results = null;
        if (options.searchCache() && mCacheService != null && mIsPrimary) {
            results = mCacheService.retrieveLastNValues(obj, observation, numValues, effectiveDate);
        }
        if (options.searchCluster() && mClusterPartition != null && !mIsPrimary) {
            try {
                // Make sure we never go any deeper once we reach the primary
                RetrievalOptionsImpl opts = new RetrievalOptionsImpl(true, false, false);
                List values = mClusterPartition.getHAPartition().callMethodOnCoordinatorNode(
                        getServiceName().getCanonicalName(), "retrieveLastNValues", 
                        new Object[] { obj, observation, numValues, effectiveDate, opts },
                        new Class[] { TopologyObject.class, String.class, int.class, Timestamp.class, RetrievalOptionsImpl.class },
                        true);
                if (values != null && values.size() > 0) {
                    Iterator iter = values.iterator();
                    while (iter.hasNext()) {
                        Object result = iter.next();
                        if (result instanceof List) {
                            results = (List)result;
                            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                                CAT.debug("Last N values from primary node for " + obj.getUniqueId() + ":" + observation + " = " + results);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CAT.log("queryFailed", new Object [] { "retrieveLatestValue" }, e);
            }           
        }

        if (results == null) {
            results = new ArrayList<ObservedValue>();
        } else if (results.size() >= numValues) {
            return results;
        } else {
            // The list is copied so that adding database values cannot change the cache's own
            // list.
            results = new ArrayList<ObservedValue>(results);
        }
        
        if (options.searchDatabase() && mPersistence != null) {
            List<ObservedValue> dbValues = mPersistence.retrieveLastNValues(obj, observation, 
                    numValues, effectiveDate);
            long oldestCachedValue = Long.MAX_VALUE;
            if (!results.isEmpty()) {
                // The cache list is taken to be newest-first, so its last element is the oldest
                // cached value. Only database values older than that are added.
                oldestCachedValue = results.get(results.size() - 1).getPeriodEnd();
            }
            for (ObservedValue dbVal : dbValues) {
                if (dbVal.getPeriodEnd() < oldestCachedValue) {
                    results.add(dbVal);
                }
            }
        }
        Collections.sort(results, ObservationHelper.OBSVAL_REVERSE_COMPARATOR);
        if (results.size() > numValues) {
            // subList returns a view backed by the larger sorted list.
            results = results.subList(0, numValues);
        }       
        return results;
    }
    
    @Override
    public Timestamp retrieveEarliestTime(TopologyObject obj, String observation) {
        Timestamp earliestTime = mPersistence.retrieveEarliestTime(obj, observation);
        if (Debug.DEBUG && Debug.DEBUG_LEVEL > 2) {
            CAT.debug("Earliest time from database for " + obj.getUniqueId() + ":" 
                    + observation + " = " + earliestTime);
        }
        return earliestTime;
    }

    @Override
    public Timestamp retrieveEarliestTime(TopologyObject obj) {
        Timestamp earliestTime = mPersistence.retrieveEarliestTime(obj);
        if (Debug.DEBUG && Debug.DEBUG_LEVEL > 2) {
            CAT.debug("Earliest time from the persitence service for " + obj.getUniqueId() + " = " + earliestTime);
        }
        return earliestTime;
    }
    
    // End DataServiceMBean implementation
    
    public String subscribe(ObservationKey key, long collectionWindow) 
    {
        // A zero collection window creates no retention policy. Every such caller gets the same
        // shared id, and unsubscribe treats that id as a no-op.
        if(collectionWindow == 0L) {
            //If collectionWindow is zero, then just return the internal last-n subscription without creating a retention policy
            return LAST_N_SUBSCRIPTION_ID;
        }
        else {
            //Else, create and save a transient retention policy
            RetentionPolicy policy = mPersistenceConfigService.createRetentionPolicy();
            policy.setTopologyObject(key.getTopologyObjectID());
            policy.setObservationProperty(key.getObservationName());
            policy.setCacheDuration(collectionWindow);
            // The policy is marked transient, and the saved copy's id is the one returned, since
            // that is the id the save produced.
            policy.setTransientPolicy(true);
            policy = mPersistenceConfigService.saveRetentionPolicy(policy);
        
            return policy.getId();
        }
    }

    public void unsubscribe(String subscriptionID) 
    {
        if(LAST_N_SUBSCRIPTION_ID.equals(subscriptionID)) {
            //Internal last-n subscription has no retention policy, so just return...
            return;
        }
        else {
            //Else, locate and delete the transient retention policy
            RetentionPolicy policy = mPersistenceConfigService.getRetentionPolicy(subscriptionID);
            if (policy != null) {
                mPersistenceConfigService.deleteRetentionPolicy(policy);
            }
            else {
                CAT.debug("No transient retention policy found for subscription ID: " + subscriptionID);
            }
        }
    }
    
    // Schedulable contract
    public void execute(long scheduledTime) {

        long taskCount = mThreadPool.getTotalTaskCount();
        
        // The pool's total task count is expected to only grow. A smaller reading means the
        // history no longer lines up with the counter, so the whole window is discarded rather
        // than allowed to produce a negative or distorted submission rate.
        if (!mTaskCounts.isEmpty() && taskCount < mTaskCounts.get(mTaskCounts.size() - 1)) {
            // The task count went backwards, so the earlier samples no longer apply.
            // We reset here to avoid letting anomalous readings affect our calculation.
            mTaskCounts.clear();
        }
        
        // Long.MAX_VALUE means "no adaptive limit", so the Math.min below falls back to
        // mMaxQueueLength alone. This holds during ramp-up, when the system property disables the
        // check, and when no tasks were submitted over the window.
        long tasksInPeriod = Long.MAX_VALUE;
        /*
         * To allow for ramp-up, we don't adjust the queue length until more
         * than 10 samples have been collected.  DISABLE_ADAPTIVE_QUEUE_CHECK
         * leaves mMaxQueueLength in effect at all times.
         */
        if (mTaskCounts.size() > 10 && !DISABLE_ADAPTIVE_QUEUE_CHECK) {
            long earliestTaskCount = mTaskCounts.get(0);
            long tasksSubmitted = taskCount - earliestTaskCount;
            // Average the submission rate over the recorded health check periods and
            // scale it to mMaxQueuedPeriod to get the number of tasks that may be queued.
            if (tasksSubmitted > 0) {
                // Example: with 20 recorded samples, a 60000 ms health check period, 12000 tasks
                // submitted since the oldest sample and a 300000 ms max queued period, the limit
                // is 12000 * 300000 / (20 * 60000) = 3000 tasks. The divisor uses the sample
                // count, not the number of intervals between samples, so the rate comes out
                // slightly low.
                tasksInPeriod = (tasksSubmitted * mMaxQueuedPeriod) / (mTaskCounts.size() * mHealthCheckPeriod);
            }
        }
        
        mTaskCounts.add(taskCount);
        // The window holds at most 40 samples, so the adaptive rate always reflects only the most
        // recent health check periods.
        if (mTaskCounts.size() > 40) {
            mTaskCounts.remove(0);
        }
        
        // The queue is emptied completely, not trimmed down to maxLength. Every drained batch
        // counts as discarded and is lost.
        long maxLength = Math.min(tasksInPeriod, mMaxQueueLength); 
        if (mThreadPool.getQueueLength() > maxLength) {
            Collection<Runnable> tasks = mThreadPool.drainQueue();
            mBatchesDiscardedCount.addAndGet(tasks.size());
            CAT.log("drainedQueue", new Object[] { tasks.size() } );

            // Print the full thread dump instead of just a stack trace 
            // for potential post-mortem debugging
            String threadDump = DebugUtils.produceThreadDump();
            CAT.log("threadDump", new Object[] { threadDump });
        }
    }
    
    /**
     * Estimates the load from the processing queue length and the observed
     * processing time per message.
     */
    private class DataServiceLoadSensor implements LoadSensor {
        
        private long       mLastCompletedCount = 0; 
        private long       mLastExecTime       = 0; 
        private double     mEstimatedDequeuesPerInterval = 0; 
        /**
         * Stays NaN until calculateLoad has produced its first estimate.
         * getEstimatedQueueProcessingTime treats NaN as "no estimate yet".
         */
        private double     mEstimatedProcessingTimePerMessage = Double.NaN;
        
        @Override
        public synchronized double calculateLoad() {

            long completedCount = mThreadPool.getTotalCompletedTaskCount();
            long completedDelta = completedCount - mLastCompletedCount;
            long execTime = mTotalTransformTime.get() + mTotalProcessingTime.get();
            long execTimeDelta = execTime - mLastExecTime;
            
            // The estimate is refreshed only once enough execution time has built up and at least
            // one task has completed. Short or idle intervals keep the previous figures, and the
            // completed > 0 check also keeps the division from being by zero. The baselines
            // advance only when an update happens, so time from skipped intervals carries forward
            // into the next one.
            if (execTimeDelta >= mLoadSensorMinExecTimeChange && completedDelta > 0) {
                // Example: 300000 ms of execution spread over 600 completed tasks gives 500 ms per
                // message. With the default 15-minute target, 900000 / 500 = 1800 dequeues per
                // interval.
                mEstimatedProcessingTimePerMessage = ((double)execTimeDelta) / completedDelta;
                mEstimatedDequeuesPerInterval = ((double)mLoadSensorTargetQueueTime)
                        / mEstimatedProcessingTimePerMessage;
                mLastCompletedCount = completedCount;
                mLastExecTime = execTime;
                if (Debug.DEBUG && Debug.DEBUG_LEVEL >= 2) {
                    CAT.debug("new avg deq val: " + mEstimatedDequeuesPerInterval);
                }
            }
            
            long queueSize = mThreadPool.getQueueLength();
            double load = 0.0;
            // Below the negligible size the load stays 0 whatever the estimate is. Before the
            // first estimate, mEstimatedDequeuesPerInterval is 0, so both slope bounds are 0.
            if (queueSize > mLoadSensorNegligibleQueueSize) {
                load = LoadMetric.slopedStep(queueSize,
                        0.1 * mEstimatedDequeuesPerInterval, 0.0, 2.4 * mEstimatedDequeuesPerInterval, 1.0);
            } 
            if (Debug.DEBUG && Debug.DEBUG_LEVEL >= 2) {
                CAT.debug("load: " + load + ", Q size: " + queueSize + ", avg deq: " 
                        + mEstimatedDequeuesPerInterval);
            }
            return load;
        }
        
        public synchronized double estimateProcessingTime(long queueSize) {
            return queueSize * mEstimatedProcessingTimePerMessage;
        }
    }

    /**
     * Emits a snapshot of the service and its load sensor to the provided stream.
     */
    @Override
    public void diagnosticSnapshot(PrintStream os) {
        super.diagnosticSnapshot(os);
        os.print("Load Sensor:");
        os.print(" last-time:"+mLoadSensor.mLastExecTime);
        os.print(" last-count:"+mLoadSensor.mLastCompletedCount);
        os.print(" estimated-rate:"+mLoadSensor.mEstimatedDequeuesPerInterval);
        os.print("\n");
    }

    
    // Spring dependency injection points only below here
    
    public void setThreadPool(UtilityThreadPoolServiceMBean threadPool) {
        mThreadPool = threadPool;
    }
    
    public void setExternalThreadPool(UtilityThreadPoolServiceMBean threadPool) {
        mExternalThreadPool = threadPool;
    }
    
    public void setLoadEstimator(LoadEstimator loadEstimator) {
        mLoadEstimator = loadEstimator;
    }
    
    public void setCanonicalFactoryService(
            CanonicalFactoryService canonicalFactoryService) {
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
    }

    public void setPersistenceService(DataAccessor persistenceService) {
        mPersistenceService = persistenceService;
    }
    
    public void setDistributedPersistenceService(DataAccessor distributedPersistenceService) {
        mDistributedPersistenceService = distributedPersistenceService;
    }

    public void setCacheService(DataAccessor cacheService) {
        mCacheService = cacheService;
    }
    
    public void setPersistenceConfigService( PersistenceConfigService persistenceConfigService) 
    {
        mPersistenceConfigService = persistenceConfigService;
    }
    
    public void setObservationInitializer(ObservationInitializer observationInitializer) {
        mObservationInitializer = observationInitializer;
    }

    public void setScheduler(QuartzSchedulerServiceMBean scheduler) {
        mScheduler = scheduler;
    }
    
    /**
     * A SessionFactory to be used exclusively for the retrieval of DiagnosticSession
     * objects and the logic for beginning/ending diagnostic sessions.  
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        mSessionFactory = sessionFactory;
    }
    
    public void beginDiagnosticSession(String sessionName) {
        DiagnosticSession diagnosticSession = new DiagnosticSession();
        diagnosticSession.setName(sessionName);
        diagnosticSession.setStartTime(System.currentTimeMillis());
        diagnosticSession.setEndTime(TopologyType.END_OF_TIME);

        Session session = mSessionFactory.openSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.save(diagnosticSession);
            tx.commit();
            // tx is cleared after commit so the finally block rolls back only when the commit was
            // never reached.
            tx = null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (tx != null) {
                tx.rollback();
            }
            session.close();
        }
        // The cache is reloaded only after a successful commit, because a failure throws before
        // reaching this line.
        mDiagnosticSessions = loadDiagnosticSessions();
        
        Notification notification = new Notification(DataService.NOTIFY_SESSION_START,
                getServiceName(), mChangeSeqNum.incrementAndGet());
        notification.setUserData(diagnosticSession);
        sendNotification(notification);
    }

    /**
     * Closes every diagnostic session that is still open.
     */
    public void endDiagnosticSession() {
        Session session = mSessionFactory.openSession();
        Transaction tx = null;
        DiagnosticSession closedSession = null;
        try {
            tx = session.beginTransaction();
            Query query = session.createQuery("from DiagnosticSession where mEndTime = ?");
            List<DiagnosticSession> openSessions = query.setLong(0, TopologyType.END_OF_TIME.getTime()).list();
            for (DiagnosticSession diagnosticSession : openSessions) {
                diagnosticSession.setEndTime(System.currentTimeMillis());
                session.save(diagnosticSession);
                // When several sessions are closed, the notification carries only the last one.
                closedSession = diagnosticSession;
            }
            tx.commit();
            tx = null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (tx != null) {
                tx.rollback();
            }
            session.close();
        }
        mDiagnosticSessions = loadDiagnosticSessions();

        // No notification is sent when no session was open.
        if (closedSession != null) {
            Notification notification = new Notification(DataService.NOTIFY_SESSION_END,
                    getServiceName(), mChangeSeqNum.incrementAndGet());
            notification.setUserData(closedSession);
            sendNotification(notification);
        }
    }

    public List<DiagnosticSession> getDiagnosticSessions() {
        // The list is loaded lazily and then replaced after each begin, end or delete made through
        // this service.
        if (mDiagnosticSessions == null) {
            mDiagnosticSessions = loadDiagnosticSessions();
        }
        return mDiagnosticSessions;
    }

    private List<DiagnosticSession> loadDiagnosticSessions() {
        Session session = mSessionFactory.openSession();
        try {
            return session.createQuery("from DiagnosticSession").list();
        } finally {
            session.close();
        }
    }
    
    @Override
    public void deleteDiagnosticSession(String sessionName) {
        Session session = mSessionFactory.openSession();
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            Query query = session.createQuery("from DiagnosticSession where mName = ?");
            List<DiagnosticSession> sessions = query.setString(0, sessionName).list();
            if (sessions != null && !sessions.isEmpty()) {
                CAT.debug("Deleting diagnostic session: " + sessionName);
                // Only the first session with this name is deleted if there are duplicates.
                session.delete(sessions.get(0));
            }
            tx.commit();
            tx = null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (tx != null) {
                tx.rollback();
            }
            session.close();
        }
        
        mDiagnosticSessions = loadDiagnosticSessions();
        
    }

    @Override
    public void extensionRegistered(DataListener listener) {
        mExternalListeners.add(listener);
    }

    @Override
    public void extensionUnregistered(DataListener listener) {
        mExternalListeners.remove(listener);
    }
}
