/*
 * Derives a topology property by asking every primary remote server of the federation in parallel
 * and returning the first non-null value that gets merged. performDerivation gives each server its
 * own work item and task on that server's deferred executor, then waits up to the configured
 * timeout on a MergeMethod that gathers the results. A returned remote topology object is swapped
 * for its local counterpart. The service adds itself as a derivation handler when it starts. Its
 * call, remote call, error, time and timeout counters are published per interval by
 * prepareServiceabilityMetrics.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService;
import com.raldaro.nitro.service.util.DeferredExecutor;
import com.raldaro.nitro.service.util.DeferredWorkItem;
import com.raldaro.nitro.service.util.SimpleDistributedOperation;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

public class DistributedPropertyDerivationService extends AbstractNitrogenService
        implements DistributedPropertyDerivationServiceMBean, DerivationHandler, CoreSchemaConstants {

    private static final LogCategory CAT = LogCategory.getInstance(DistributedPropertyDerivationService.class);

    private FederationConnectionManager mConnectionManager;
    private TopologyService mLocalTopologyService;
    private TopologyAssociationService mTopologyAssociationService;
    private DistributedAccessThreadPoolService mThreadPoolFactory;
    private PropertyDerivationService mPropertyDerivationService;

    private long mExecTimeout;

    /**
     * Every MetricWrapper adds itself to this list in its constructor, so the list must be
     * declared before the metric fields below. Field initializers run in textual order, and a
     * later declaration would leave the list null while the wrappers are built.
     */
    private final Collection<MetricWrapper> mMetrics = new ArrayList<MetricWrapper>(3);
    private final MetricWrapper mCallCount = new MetricWrapper();
    private final MetricWrapper mRemoteCallCount = new MetricWrapper();
    private final MetricWrapper mRemoteCallErrors = new MetricWrapper();
    private final MetricWrapper mRemoteCallTotalTime = new MetricWrapper();
    /**
     * Counts timed-out derivations and, through reportEvent, decides whether a given timeout is
     * also logged.
     */
    private final EventCounter mTimeoutCounter = new EventCounter();

    public void setConnectionManagerService(FederationConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
    }

    public void setTopologyService(TopologyService topoService) {
        mLocalTopologyService = topoService;
    }
    
    public void setTopologyAssociationService(TopologyAssociationService topoAssocService) {
        mTopologyAssociationService = topoAssocService;
    }

    public void setThreadPoolFactory(DistributedAccessThreadPoolService factory) {
        mThreadPoolFactory = factory;
    }

    public void setPropertyDerivationService(PropertyDerivationService service) {
        mPropertyDerivationService = service;
    }

    public void setExecTimeout(long execTimeout) {
        mExecTimeout = execTimeout;
    }

    public long getExecTimeout() {
        return mExecTimeout;
    }

    @Override
    public String getExpressionType() {
        return "RemoteUnique";
    }

    @Override
    public Object performDerivation(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange, String expression) {
        // Counted once per derivation request, however many servers are asked.
        mCallCount.add(1);
        final Collection<RemoteServer> servers = mConnectionManager.queryPrimaryRemoteServers();
        final MergeMethod op = new MergeMethod(obj, prop);
        final DistributedAccessThreadPoolService poolFactory = mThreadPoolFactory;
        for (final RemoteServer srv : servers) {
            DeferredWorkItem wi = op.newWorkItem();
            Callable call = new Callable() {
                @Override
                public Object call() throws Exception {
                    // Calls the four-argument private overload, not this method. A null answer
                    // skips mapping and is submitted as it is, and MergeMethod.merge decides
                    // whether it counts.
                    Object value = performDerivation(srv, obj, prop, timeRange);
                    if (value != null) {
                        value = mapToLocal(value, prop, srv);
                    }
                    return value;
                }
            };
            // The executor is looked up for each server, keyed by the server and the
            // RemoteTopologyAccessor class.
            DeferredExecutor exec = poolFactory.getDeferredExecutor(srv, RemoteTopologyAccessor.class);
            exec.submit(call, wi);
        }
        try {
            long timeout = mExecTimeout;
            // await returns false when the timeout passes before the work finishes. retrieveResult
            // is still called in that case, and the timeout message is logged only when the
            // counter allows it.
            boolean done = op.await(timeout);
            if (!done && mTimeoutCounter.reportEvent()) {
                CAT.log("performDerivationTimedOut", Long.toString(timeout));
            }
            return op.retrieveResult();
        } catch (InterruptedException e) {
            CAT.log("performDerivationInterrupted", e);
        } catch (Throwable th) {
            CAT.errorUnexpected("Failed to perform distributed property derivation: " + th, th);
        }
        return null;
    }

    /**
     * Asks one server for the value, trying each remote id in the object's sourceIds list in order
     * and returning the first non-null answer. It returns null when the server's version lacks the
     * property derivation feature, when there are no sourceIds, or when every id yields null. A
     * throwing call ends the loop for this server, is logged with the server URL, type and
     * property, and counts one remote error.
     */
    private Object performDerivation(RemoteServer srv, TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange) {
        try {
            if (!srv.getVersion().isFeatureSupported("federation.feature.property.derivation")) {
                return null;
            }
            List<String> remoteTopObjectIds = obj.getList("sourceIds");
            if (remoteTopObjectIds == null) {
                return null;
            }
            // Without a time range, start and end are both Long.MAX_VALUE and granularity and max
            // points are zero, and these values go to the remote call unchanged.
            long startTime = Long.MAX_VALUE;
            long endTime = Long.MAX_VALUE;
            long granularity = 0L;
            int maxPoints = 0;
            if (timeRange != null) {
                startTime = timeRange.getStart().getTime();
                endTime = timeRange.getEnd().getTime();
                granularity = timeRange.getGranularity();
                maxPoints = timeRange.getMaxPoints();
            }
            String propName = prop.getName();
            for (String id : remoteTopObjectIds) {
                // Counted before the call, so calls that throw count as remote calls, but their
                // time is never added to the total.
                mRemoteCallCount.add(1);
                long nanos = System.nanoTime();
                Object value = srv.getRemoteTopologyAccessor().evaluateDerivedProperty(id, propName, startTime, endTime, granularity, maxPoints);
                nanos = System.nanoTime() - nanos;
                mRemoteCallTotalTime.add(nanos);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception ex) {
            CAT.log("derivationFailed", new Object[]{ srv.getJndiURL(), obj.getType().getName(), prop.getName() }, ex);
            mRemoteCallErrors.add(1);
        }
        return null;
    }

    /**
     * Replaces a remote topology object of a reloadable type with the local object associated with
     * its unique id. Other values and objects of non-reloadable types come back unchanged. So does
     * a reloadable object with no local association, after noLocalMatch is logged.
     */
    private Object mapToLocal(Object obj, TopologyProperty prop, RemoteServer srv) {
        if (obj instanceof TopologyObject) {
            TopologyObject remoteObj = (TopologyObject) obj;
            TopologyType type = remoteObj.getTopologyType();
            if (type.isReloadable()) {
                String remoteId = remoteObj.getUniqueId();
                String localId = mTopologyAssociationService.findLocalTopologyObjectId(remoteId);
                if (localId == null) {
                    CAT.log("noLocalMatch", new Object[] {
                            prop.getTopologyType().getName(), prop.getName(), type.getName(), remoteId, srv.getJndiURL()});
                    return obj;
                }
                return mLocalTopologyService.getObject(localId);                    
            }
        }
        return obj;
    }

    @Override
    public void prepareServiceabilityMetrics() {
        // Moves the counts gathered since the previous call into the published deltas and zeroes
        // the running counts. The getters below therefore report the last completed interval, not
        // live totals.
        mTimeoutCounter.resetDelta();
        for (MetricWrapper metric: mMetrics) {
            metric.resetDelta();
        }
    }

    @Override
    public void diagnosticSnapshot(PrintStream ps) {
        ps.println("timeouts: " + mTimeoutCounter);
    }
    
    @Override
    public long getNumTimeouts() {
        return mTimeoutCounter.getDelta();
    }

    @Override
    public long getCallCount() {
        return mCallCount.getDelta();
    }

    @Override
    public long getRemoteCallCount() {
        return mRemoteCallCount.getDelta();
    }

    @Override
    public long getRemoteCallErrors() {
        return mRemoteCallErrors.getDelta();
    }

    @Override
    public long getRemoteCallTotalTime() {
        return mRemoteCallTotalTime.getDelta();
    }

    /**
     * Pairs a running total with the total published at the last resetDelta, and add touches only
     * the running total. Example: add(5) and add(3), then resetDelta, gives getDelta 8 and
     * restarts the total at 0. As an inner class it reaches mMetrics to register itself.
     */
    private final class MetricWrapper {
        private final AtomicLong mValue = new AtomicLong();
        private final AtomicLong mDelta = new AtomicLong();
        
        private MetricWrapper() {
            mMetrics.add(this);
        }
        
        public void add(long delta) {
            mValue.addAndGet(delta);
        }

        public long getDelta() {
            return mDelta.get();
        }
        
        public void resetDelta() {
            long val = mValue.getAndSet(0L);
            mDelta.set(val);
        }
    }
    
    @Override
    protected void startService() throws Exception {
        super.startService();
        // The handler is added only after the base service has started, so the derivation service
        // learns of it in startService and not at construction.
        mPropertyDerivationService.addHandler(this);
    }
    
    /**
     * Keeps the first value submitted by the remote servers.
     */
    private static final class MergeMethod extends SimpleDistributedOperation {

        private final TopologyObject mTopologyObject;
        private final TopologyProperty mProperty;
        private Object mValue;

        public MergeMethod(TopologyObject obj, TopologyProperty prop) {
            mTopologyObject = obj;
            mProperty = prop;
        }
        
        /**
         * Keeps the first non-null value. A null submission leaves mValue null, so a later server
         * can still supply a value. Any submission after a value is stored, null or not, is
         * dropped and reported as tooManyValues, logged once with details at debug level.
         */
        @Override
        protected void merge(Object val, boolean lateSubmission) {
            if (mValue != null) {
                CAT.logOnce("tooManyValues", new Object[]{ mProperty });
                CAT.debug("tooManyValues: " + mProperty + ", obj: " + mTopologyObject);
                return;
            }
            mValue = val;
        }

        @Override
        protected void mergeException(Throwable th, boolean lateSubmission) {
            // Failures are only logged, and getMergedException returns null, so no merged
            // exception is handed to the base operation.
            CAT.errorUnexpected("Distributed property derivation operation failed: " + th, th);
        }

        @Override
        protected Object getMergedValue() {
            return mValue;
        }

        @Override
        protected Throwable getMergedException() {
            return null;
        }
    }

}
