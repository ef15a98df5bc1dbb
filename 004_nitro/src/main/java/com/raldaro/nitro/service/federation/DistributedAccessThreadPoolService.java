/*
 * Keeps one thread pool per remote server (or the local server) and accessor interface, in a
 * data-oriented and a time-oriented flavor, and hands callers the OverloadableExecutor that wraps
 * each pool. Pools are created lazily under the lock on mExecutors, which every reader and writer
 * of that map takes; removeRemoteServer shuts a server's pools down. Each monitor pass gathers
 * per-pool call times and disruption counts into stats grouped by interface and flavor, publishes
 * them as metrics, and resets the per-pool maxima and counts. Diagnostic operations print the
 * pools, reset or disrupt chosen ones and return the text. Pool settings must be set before the
 * first pool is created, because each pool reads them once.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.util.DeferredExecutor;
import com.raldaro.nitro.service.util.MBeanRef;
import com.raldaro.nitro.service.util.OverloadableExecutor;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.management.ObjectName;

public class DistributedAccessThreadPoolService extends AbstractMonitor
        implements DistributedAccessThreadPoolServiceMBean, DiagnosticListener {

    private static final LogCategory CAT = LogCategory.getInstance(DistributedAccessThreadPoolService.class);
    /**
     * Shared across all instances, so every pool's thread name prefix gets a distinct number.
     */
    private static final AtomicInteger sPoolNumber = new AtomicInteger();

    private final MBeanRef<FederationConnectionManager> mConnectionManager = new MBeanRef<FederationConnectionManager>();
    /**
     * Keyed by "serverId#interfaceName#Data" or "...#Time", and guarded by its own monitor in
     * every method that reads or changes it.
     */
    private final Map<String,ExecutorHolder> mExecutors = new HashMap<String, ExecutorHolder>(4);
    private int mCorePoolSize;
    private int mMaxPoolSize;
    private int mKeepAliveMillis;
    private int mMaxQueueSize;
    /**
     * How long, in ms, a disrupted executor stays broken before shouldRecover allows recovery.
     */
    private long mBrokenStateTimeout;
    /**
     * Threshold for disrupting a time-oriented pool: the estimated time, in ms, to work off its
     * queue.
     */
    private long mExpectedMaxQueueCleanUpTimeMillis;
    /**
     * Replaced as a whole on each collectStats call; it stays null until a collection finds at
     * least one pool.
     */
    private Map<String, ExecutorStats> mExecutorStatsMap;
    /**
     * Volatile, so getNumDisruptions reads the latest total without taking the lock.
     */
    private volatile int mNumDisruptions;

    /**
     * Data-oriented executor: its pool has an unbounded queue, and its holder never asks for
     * disruption.
     */
    public DeferredExecutor getExecutor(RemoteServer remoteServer, Class accessorInterface) {
        return getExecutor(remoteServer, accessorInterface, true);
    }

    /**
     * A null remote server is recorded under the id "[local]".
     */
    public DeferredExecutor getExecutorForLocalServer(Class accessorInterface) {
        return getExecutor(null, accessorInterface);
    }

    /**
     * Time-oriented executor: its pool has a bounded queue and is disrupted when that queue is
     * estimated to take too long to drain.
     */
    public DeferredExecutor getDeferredExecutor(RemoteServer remoteServer, Class accessorInterface) {
        return getExecutor(remoteServer, accessorInterface, false);
    }

    private DeferredExecutor getExecutor(RemoteServer remoteServer, Class accessorInterface, boolean dataOriented) {
        String type = dataOriented? "Data" : "Time";
        String remoteServerId = remoteServer == null ? "[local]" : remoteServer.getJndiURL();
        String id = remoteServerId + "#" + accessorInterface.getName() + "#" + type;
        OverloadableExecutor deferredExecutor;
        synchronized (mExecutors) {
            ExecutorHolder holder = mExecutors.get(id);
            if (holder == null) {
                String threadNamePrefix = accessorInterface.getSimpleName() + "-" +
                        sPoolNumber.incrementAndGet() + "-" + remoteServerId + "-" + type;
                holder = new ExecutorHolder(remoteServerId, accessorInterface, threadNamePrefix, dataOriented);
                mExecutors.put(id, holder);
            }
            deferredExecutor = holder.getDeferredExecutor();
        }
        return deferredExecutor;
    }

    /**
     * Drops every pool whose server id equals this server's JNDI URL. shutdownNow interrupts
     * running tasks, and the queued tasks it returns are never run. Removing through the iterator
     * lets the map change while it is being walked.
     */
    final void removeRemoteServer(RemoteServer remoteServer) {
        synchronized (mExecutors) {
            for (Iterator<Map.Entry<String, ExecutorHolder>> it = mExecutors.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, ExecutorHolder> entry = it.next();
                if (entry.getValue().getRemoteServerId().equals(remoteServer.getJndiURL())) {
                    ThreadPoolExecutor pool = entry.getValue().getExecutor();
                    pool.shutdownNow();
                    it.remove();
                }
            }
        }
    }

    /**
     * The stats map and the total are collected and read under the lock, and the metrics are built
     * outside it. If no pools exist, collectStats keeps the previous stats and total, so they are
     * published again.
     */
    @Override
    public void monitor() {
        Map<String, ExecutorStats> statsMap;
        int totalDisruptions;
        synchronized (mExecutors) {
            collectStats();
            statsMap = mExecutorStatsMap;
            totalDisruptions = mNumDisruptions;
        }

        TreeDataTransform transform = getTransform();
        mCdtFactory.pushRootContext(transform);
        mCdtFactory.pushServiceContext(transform, getName(), getServiceName());
        addMetric(transform, "NumDisruptions", totalDisruptions, Unit.COUNT);
        if (statsMap != null) {
            for (ExecutorStats stats : statsMap.values()) {
                // This average covers all pools that share the interface simple name and flavor,
                // whatever their server.
                addMetric(transform, stats.getName() + "_AvgWeightedCallTime", stats.getAvgWeightedCallTime(), Unit.MILLISECOND);
                addMetric(transform, stats.getName() + "_MaxCallTime", stats.getMaxCallTime(), Unit.MILLISECOND);
                addMetric(transform, stats.getName() + "_NumDisruptions", stats.getNumDisruptions(), Unit.COUNT);
                addMetric(transform, stats.getName() + "_Count", stats.getCount(), Unit.COUNT);
            }
        }
        mCdtFactory.popServiceContext(transform);
        mCdtFactory.popRootContext(transform);

        publish(transform.getResults());
    }

    /**
     * Adds each pool to its group's stats, then resets that pool's max call time and disruption
     * count, so each pass reports only what happened since the previous one. The values must be
     * read before they are reset, or the pass would report zeros.
     */
    private void collectStats() {
        synchronized (mExecutors) {
            if (mExecutors.isEmpty()) {
                return;
            }
            Map<String, ExecutorStats> statsMap = new HashMap<String, ExecutorStats>(4);
            int overallDisruptionCount = 0;
            for (ExecutorHolder holder : mExecutors.values()) {
                OverloadableExecutor executor = holder.getDeferredExecutor();
                ExecutorStats stats = getStats(holder, statsMap);
                stats.include(holder);
                executor.resetMaxCallTime();
                overallDisruptionCount += executor.getDisruptionCount();
                executor.resetDisruptionCount();
            }
            mNumDisruptions = overallDisruptionCount;
            mExecutorStatsMap = statsMap;
        }
    }

    /**
     * Groups by simple name and flavor, e.g. "Foo_Time"; the same interface name on different
     * servers shares one entry.
     */
    private static ExecutorStats getStats(ExecutorHolder holder,
                                          Map<String, ExecutorStats> statsMap) {
        String metricName = holder.getAccessorInterface().getSimpleName() + "_" +
                (holder.isDataOriented()? "Data" : "Time");
        ExecutorStats stats = statsMap.get(metricName);
        if (stats == null) {
            stats = new ExecutorStats(metricName);
            statsMap.put(metricName, stats);
        }
        return stats;
    }

    public int getNumDisruptions() {
        return mNumDisruptions;
    }

    /**
     * Everything before "-- end --" is printed under the lock, so the map cannot change
     * mid-report. The stats section shows the last collection and is empty before the first one.
     */
    public void diagnosticSnapshot(PrintStream os) {
        synchronized (mExecutors) {
            os.println("num pools: " + mExecutors.size());
            os.println("num disruptions: " + mNumDisruptions);
            for (Map.Entry<String, ExecutorHolder> entry : mExecutors.entrySet()) {
                os.println("-- distributed access thread pool --");
                os.println("id: " + entry.getKey());
                os.println("server: " + entry.getValue().getRemoteServerId());
                os.println("interf: " + entry.getValue().getAccessorInterface());
                os.println("thread name prefix: " + entry.getValue().getThreadNamePrefix());
                OverloadableExecutor deferredExecutor = entry.getValue().getDeferredExecutor();
                os.println("executor: " + deferredExecutor);
                os.println("disruption count: " + deferredExecutor.getDisruptionCount());
                os.println("weighted call time (ms): " + deferredExecutor.getWeightedCallTime());
                os.println("max call time (ms): " + deferredExecutor.getMaxCallTime());
                BlockingQueue queue = entry.getValue().getQueue();
                os.println("queue size: " + queue.size());
                os.println("queue capacity remaining: " + queue.remainingCapacity());
                ThreadPoolExecutor executor = entry.getValue().getExecutor();
                os.println("active threads: " + executor.getActiveCount());
                os.println("thread pool size: " + executor.getPoolSize());
                os.println("task count: " + executor.getTaskCount());
                os.println("completed task count: " + executor.getCompletedTaskCount());
            }
            os.println("---- current stats ----");
            Map<String, ExecutorStats> statsMap = mExecutorStatsMap;
            if (statsMap != null) {
                for (ExecutorStats stats : statsMap.values()) {
                    os.print(stats.getName());
                    os.print(": disruptions = " + stats.getNumDisruptions());
                    os.print(", avg. weighted call time = " + stats.getAvgWeightedCallTime());
                    os.print(", max call time = " + stats.getMaxCallTime());
                    os.println();
                }
            }
        }
        os.println("-- end --");
    }

    /**
     * Resets each executor whose full id matches the regex. With updatePoolSizes it also applies
     * the current core, max and keep-alive settings to the live pool; queue capacity was fixed
     * when the pool was created and is not changed. Each affected id is printed with the
     * executor's toString.
     */
    public String diagnosticResetExecutor(String idRegEx, boolean updatePoolSizes) {
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter(wr);
        try {
            Pattern regex = Pattern.compile(idRegEx);
            synchronized (mExecutors) {
                for (Map.Entry<String, ExecutorHolder> entry : mExecutors.entrySet()) {
                    String id = entry.getKey();
                    if (regex.matcher(id).matches()) {
                        OverloadableExecutor executor = entry.getValue().getDeferredExecutor();
                        executor.reset();
                        if (updatePoolSizes) {
                            ThreadPoolExecutor pool = entry.getValue().getExecutor();
                            pool.setCorePoolSize(getCorePoolSize());
                            pool.setMaximumPoolSize(getMaxPoolSize());
                            pool.setKeepAliveTime(getKeepAliveMillis(), TimeUnit.MILLISECONDS);
                        }
                        pw.print(id);
                        pw.print(" : ");
                        pw.println(executor);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(pw);
        }
        pw.close();
        return wr.toString();
    }

    /**
     * Forces matching executors into the disrupted state, and with drainQueue it also empties each
     * matching pool's queue.
     */
    public String diagnosticDisruptExecutor(String idRegEx, boolean drainQueue) {
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter(wr);
        try {
            Pattern regex = Pattern.compile(idRegEx);
            synchronized (mExecutors) {
                for (Map.Entry<String, ExecutorHolder> entry : mExecutors.entrySet()) {
                    String id = entry.getKey();
                    if (regex.matcher(id).matches()) {
                        OverloadableExecutor executor = entry.getValue().getDeferredExecutor();
                        executor.disrupt();
                        if (drainQueue) {
                            // The drained tasks go into a throwaway list and are never run;
                            // getMaxQueueSize only sizes that list.
                            entry.getValue().getExecutor().getQueue().drainTo(new ArrayList(getMaxQueueSize()));
                        }
                        pw.print(id);
                        pw.print(" : ");
                        pw.println(executor);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(pw);
        }
        pw.close();
        return wr.toString();
    }

    public void setCorePoolSize(int corePoolSize) {
        mCorePoolSize = corePoolSize;
    }

    public int getCorePoolSize() {
        return mCorePoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        mMaxPoolSize = maxPoolSize;
    }

    public int getMaxPoolSize() {
        return mMaxPoolSize;
    }

    public void setKeepAliveMillis(int keepAliveMillis) {
        mKeepAliveMillis = keepAliveMillis;
    }

    public int getKeepAliveMillis() {
        return mKeepAliveMillis;
    }

    public void setMaxQueueSize(int maxQueueSize) {
        mMaxQueueSize = maxQueueSize;
    }

    public int getMaxQueueSize() {
        return mMaxQueueSize;
    }

    public void setBrokenStateTimeout(long brokenStateTimeout) {
        mBrokenStateTimeout = brokenStateTimeout;
    }

    public long getExpectedMaxQueueCleanUpTimeMillis() {
        return mExpectedMaxQueueCleanUpTimeMillis;
    }

    public void setExpectedMaxQueueCleanUpTimeMillis(long expectedMaxQueueCleanUpTimeMillis) {
        mExpectedMaxQueueCleanUpTimeMillis = expectedMaxQueueCleanUpTimeMillis;
    }

    public void setConnectionManagerService(ObjectName service) {
        mConnectionManager.setObjectName(service);
    }

    /**
     * Owns one pool, its queue and the OverloadableExecutor around them. It also serves as that
     * executor's state-change listener, disruption policy and recovery policy, reading the
     * service's current threshold and timeout on each call.
     */
    private final class ExecutorHolder implements OverloadableExecutor.StateChangeListener, OverloadableExecutor.DisruptionPolicy, OverloadableExecutor.RecoveryPolicy {

        private final String mRemoteServerId;
        private final Class mAccessorInterface;
        private final String mThreadNamePrefix;
        private final ThreadPoolExecutor mExecutor;
        private final BlockingQueue mQueue;
        private final OverloadableExecutor mDeferredExecutor;
        private final boolean mDataOriented;

        private ExecutorHolder(String remoteServerId, Class accessorInterface, String threadNamePrefix, boolean dataOriented) {
            mRemoteServerId = remoteServerId;
            mAccessorInterface = accessorInterface;
            mDataOriented = dataOriented;
            // Data pools get an unbounded deque; ThreadPoolExecutor adds threads beyond the core
            // only when its queue refuses a task, which this deque never does. Time pools get a
            // queue bounded by the max queue size read now, and once it is full and max threads
            // are busy, the pool rejects new tasks.
            mQueue = dataOriented? new LinkedBlockingDeque<Runnable>() : new ArrayBlockingQueue<Runnable>(getMaxQueueSize());
            mExecutor = new ThreadPoolExecutor(getCorePoolSize(), getMaxPoolSize(), getKeepAliveMillis(),
                    TimeUnit.MILLISECONDS, mQueue, new ThreadFactoryImpl(threadNamePrefix));
            // Passing this three times wires the listener and both policies to this holder.
            mDeferredExecutor = new OverloadableExecutor(mExecutor, this, this, this);
            mThreadNamePrefix = threadNamePrefix;
        }

        /**
         * Estimated drain time is queue length times weighted call time: 20 queued tasks at 50 ms
         * give 1000 ms, which disrupts when the threshold is 1000 ms or less. Data pools never
         * trigger disruption here.
         */
        public boolean shouldDisrupt() {
            if (mDataOriented) {
                return false;
            }
            double ct = mDeferredExecutor.getWeightedCallTime();
            long cleanUpTime = (long)( mQueue.size() * ct );
            return cleanUpTime >= mExpectedMaxQueueCleanUpTimeMillis;
        }

        /**
         * Recovery is allowed once the broken state has lasted at least mBrokenStateTimeout ms by
         * the wall clock.
         */
        public boolean shouldRecover(long brokenTimestamp) {
            return System.currentTimeMillis() - brokenTimestamp >= mBrokenStateTimeout;
        }

        public void executorDisrupted(long disruptionTimestamp) {
            CAT.log("executorDisrupted", new Object[]{mRemoteServerId, mAccessorInterface.getSimpleName(),
                    Long.valueOf(mBrokenStateTimeout)});
        }

        public void executorRecovered(long disruptionTimestamp) {
            CAT.log("executorRecovered", new Object[]{mRemoteServerId, mAccessorInterface.getSimpleName()});
        }

        public String getRemoteServerId() {
            return mRemoteServerId;
        }

        public OverloadableExecutor getDeferredExecutor() {
            return mDeferredExecutor;
        }

        public ThreadPoolExecutor getExecutor() {
            return mExecutor;
        }

        public BlockingQueue getQueue() {
            return mQueue;
        }

        public Class getAccessorInterface() {
            return mAccessorInterface;
        }

        public String getThreadNamePrefix() {
            return mThreadNamePrefix;
        }

        public boolean isDataOriented() {
            return mDataOriented;
        }
    }

    /**
     * Threads are numbered from 1 within each factory, so each pool's threads are numbered on
     * their own.
     */
    private static final class ThreadFactoryImpl implements ThreadFactory {

        private final AtomicInteger mThreadNumber = new AtomicInteger();
        private final String mNamePrefix;

        ThreadFactoryImpl(String namePrefix) {
            mNamePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, mNamePrefix + "-" + mThreadNumber.incrementAndGet());
            // Daemon threads do not keep the JVM from exiting.
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY);
            // Sets this class's loader as the context class loader instead of inheriting the
            // loader of whichever thread made the pool start a thread.
            t.setContextClassLoader(getClass().getClassLoader());
            return t;
        }
    }

    /**
     * Accumulator for one metric group within a single collectStats pass.
     */
    private static final class ExecutorStats {
        private final String mName;
        private int mCount;
        private long mMaxCallTime;
        private int mDisruptions;
        private double mWeightedCallTimeSum;

        private ExecutorStats(String name) {
            mName = name;
        }

        private String getName() {
            return mName;
        }

        /**
         * mCount is at least 1 here, because getStats creation is always followed at once by
         * include. The result is the plain mean of the pools' weighted call times.
         */
        private double getAvgWeightedCallTime() {
            return mWeightedCallTimeSum / (double)mCount;
        }

        private int getNumDisruptions() {
            return mDisruptions;
        }

        private long getMaxCallTime() {
            return mMaxCallTime;
        }

        private int getCount() {
            return mCount;
        }

        private void include(ExecutorHolder holder) {
            mCount += 1;
            OverloadableExecutor executor = holder.getDeferredExecutor();
            mWeightedCallTimeSum += executor.getWeightedCallTime();
            mDisruptions += executor.getDisruptionCount();
            mMaxCallTime = Math.max(mMaxCallTime, executor.getMaxCallTime());
        }
    }
}
