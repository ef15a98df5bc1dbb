/*
 * Tracks observers of derived topology property values, re-derives those values on a schedule and
 * notifies observers when a value changes. Each subscription is keyed by object id and property
 * name and holds an ObserverState. Subscriptions with the same derivation timeout share one
 * scheduled task, which mScheduledTasks keys by that timeout. Each task run collects its
 * subscriptions into batches and hands each batch to the thread pool, where reevaluate asks the
 * derivation service for a fresh value. addObserver and removeObserver can run at the same time as
 * task runs, so both maps are concurrent and observer lists are replaced instead of changed in
 * place.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryServiceMBean;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.DynamicPropertyObserver;
import com.raldaro.nitro.service.util.MetricHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class DynamicPropertyMonitorService extends AbstractNitrogenService implements DynamicPropertyMonitorServiceMBean {
    private static final LogCategory CAT = LogCategory.getInstance(DynamicPropertyMonitorService.class);

    /**
     * Shared sentinel compared by identity: an ObserverState whose observer list is this instance
     * has lost all its observers and accepts no new ones.
     */
    private static final Collection<DynamicPropertyObserver> OBSOLETE = new ArrayList<DynamicPropertyObserver>(0);

    private static final int BATCH_SIZE = 100;
    /**
     * Lower bound on the scheduling period, read from a system property with a default of 30 *
     * 1000 = 30000; a timeout of 10000 is scheduled at 30000, and one of 60000 at 60000.
     */
    private static final long MIN_REEVALUATION_PERIOD = Long.getLong("foglight.topology.dynprop.monitor.min_period", 30L * 1000L);
    /**
     * A subscription whose derivation returns null this many times in a row is dropped by the
     * batch runner.
     */
    private static final int MAX_FAILURES = 10;

    private PropertyDerivationServiceMBean mPropertyDerivationService;
    private CanonicalFactory mCanonicalFactory; // Canonical Factory used to create ObservationKeys.
    private Scheduler mScheduler; // Scheduler used for scheduling Tasks to re-evaluate dynamic properties.
    private UtilityThreadPoolServiceMBean mThreadPool;
    /**
     * One task per distinct derivation timeout, so all subscriptions with equal timeouts are
     * re-derived by the same periodic run.
     */
    private ConcurrentMap<Long, Schedulable> mScheduledTasks = new ConcurrentHashMap<Long, Schedulable>(4);
    private ConcurrentMap<ObservationKey, ObserverState> mSubscriptions = new ConcurrentHashMap<ObservationKey, ObserverState>(4);

    /**
     * Added to by pool threads after each batch and drained by prepareServiceabilityMetrics.
     */
    private AtomicLong mNumPropertyEvaluations = new AtomicLong();
    private AtomicLong mEvaluationTime = new AtomicLong(); // in nanoseconds
    /**
     * Last summary built by prepareServiceabilityMetrics; null until that method first runs.
     */
    private MetricSummary mEvaluationTimeSnapshot;

    public PropertyDerivationServiceMBean getPropertyDerivationService() {
        return mPropertyDerivationService;
    }

    public void setPropertyDerivationService(PropertyDerivationServiceMBean propertyDerivationService) {
        mPropertyDerivationService = propertyDerivationService;
    }

    public void setCanonicalFactoryService(CanonicalFactoryServiceMBean canonicalFactoryService) {
        // Only the factory is kept, not the service that supplied it.
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
    }

    public Scheduler getScheduler() {
        return mScheduler;
    }

    public void setScheduler(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    public UtilityThreadPoolServiceMBean getThreadPool() {
        return mThreadPool;
    }

    public void setThreadPool(UtilityThreadPoolServiceMBean threadPool) {
        mThreadPool = threadPool;
    }

    public MetricSummary getPropertyEvaluationTime() {
        return mEvaluationTimeSnapshot;
    }

    /**
     * Unschedules the task for each period; the concurrent map's iterator tolerates the removals
     * that unscheduleTask makes. Entries in mSubscriptions are left in place.
     */
    protected void stopService() throws Exception {
        for (Long period : mScheduledTasks.keySet()) {
            unscheduleTask(period);
        }
    }

    @Override
    public void addObserver(TopologyObject obj, TopologyProperty prop, DynamicPropertyObserver observer) {
        // Key, timeout and starting value are computed once, before the loop, so a retry reuses
        // them; the starting value is the baseline that the first re-derivation is compared
        // against.
        ObservationKey key = mCanonicalFactory.createObservationKey(obj.getUniqueId(), prop.getName());
        final Long derivationTimeout = mPropertyDerivationService.getTimeoutDuration(prop);
        final Object currentValue = obj.get(prop);

        while (true) {
            // Locate or create the state
            ObserverState state = mSubscriptions.get(key);
            if (state == null) {
                state = new ObserverState(derivationTimeout, currentValue);
                // putIfAbsent makes concurrent callers for the same key end up with one state; a
                // caller that loses the race adopts the winner's state.
                ObserverState origVal = mSubscriptions.putIfAbsent(key, state);
                if (origVal != null) {
                    state = origVal;
                }
            }

            // Add the observer
            try {
                // Throws when the state became obsolete after it was fetched. removeObserver drops
                // an obsolete state from the map only while the key still maps to it, so a later
                // pass finds no state and creates one, or finds a newer state.
                state.addObserver(observer);
            }
            catch (RuntimeException e) {
                // This ObserverState has become obsolete recently, try again.
                CAT.ignoreException("Obsolete.  Retrying...", e);
                continue;
            }

            // Schedule task for the first observer.
            scheduleTask(derivationTimeout);

            // Exit
            return;
        }
    }

    /**
     * Removes the observer as a subscriber from the dynamic property.
     *
     * @param obj      topology object providing the value for the dynamic property.
     * @param prop     dynamic property whose value changes are monitored.
     * @param observer observer to stop monitoring.
     */
    public void removeObserver(TopologyObject obj, TopologyProperty prop, DynamicPropertyObserver observer) {
        ObservationKey key = mCanonicalFactory.createObservationKey(obj.getUniqueId(), prop.getName());
        ObserverState state = mSubscriptions.get(key);
        if (state != null) {
            state.removeObserver(observer);
            // Removal by key and state leaves alone a fresh state that a concurrent addObserver
            // has already put under the same key.
            if (state.isObsolete()) {
                mSubscriptions.remove(key, state);
            }
        }
    }

    /**
     * Creates and schedules a task only when none is registered for this timeout; later observers
     * with the same timeout reuse it. putIfAbsent lets only one thread schedule per timeout, and a
     * scheduler error removes the entry so a later addObserver can try again.
     */
    private void scheduleTask(final Long derivationTimeout) {
        Schedulable task = mScheduledTasks.get(derivationTimeout);
        if (task == null) {
            task = new Schedulable() {
                public void execute(long scheduledTime) {
                    // Execute and automatically unscheduled if no properties are monitored for the specified re-evaluation period.
                    int numPropsEvaluated = reevaluateProperties(derivationTimeout.longValue());
                    // A run that finds no subscription with its timeout unschedules itself; the
                    // next addObserver with that timeout schedules a new task.
                    if (numPropsEvaluated == 0)
                        unscheduleTask(derivationTimeout);
                }
            };

            Schedulable origTask = mScheduledTasks.putIfAbsent(derivationTimeout, task);
            if (origTask == null) {
                // Scheduling new task
                try {
                    // The period is the larger of the timeout and MIN_REEVALUATION_PERIOD.
                    mScheduler.schedule(task, derivationTimeout.longValue() > MIN_REEVALUATION_PERIOD ? derivationTimeout.longValue() : MIN_REEVALUATION_PERIOD);
                }
                catch (InternalSchedulerException e) {
                    CAT.log("scheduleTaskFailed", e);
                    mScheduledTasks.remove(derivationTimeout);
                }
            }
        }
    }

    /**
     * The map entry is removed whether or not the scheduler call succeeds; on success it is
     * removed only if it still maps to the same task.
     */
    private void unscheduleTask(Long derivationTimeout) {
        Schedulable task = mScheduledTasks.get(derivationTimeout);
        if (task != null) {
            try {
                mScheduler.unschedule(task);
                mScheduledTasks.remove(derivationTimeout, task);
            }
            catch (InternalSchedulerException e) {
                CAT.log("unscheduleTaskFailed", e);
                mScheduledTasks.remove(derivationTimeout);
            }
        }
    }


    /**
     * Re-evaluates monitored properties with a specified re-evaluation period.
     *
     * @param derivationTimeout re-evaluation period.
     *
     * @return number of re-evaluated properties.
     */
    public int reevaluateProperties(long derivationTimeout) {
        Map<ObservationKey, ObserverState> batch = new HashMap<ObservationKey, ObserverState>(BATCH_SIZE);
        int numPropsEvaluated = 0;

        // Evaluate and collect properties with the given interval.
        for (Map.Entry<ObservationKey, ObserverState> entry : mSubscriptions.entrySet()) {
            // Only subscriptions whose timeout equals the argument are taken, in groups of
            // BATCH_SIZE. For example, 250 matches give batches of 100, 100 and 50, three pool
            // submissions and a return of 250. The count is taken at submission, before any
            // evaluation has run.
            if (entry.getValue().getDerivationTimeout() == derivationTimeout) {
                batch.put(entry.getKey(), entry.getValue());
                ++numPropsEvaluated;

                // Submit the batch to the thread pool.
                if (batch.size() == BATCH_SIZE) {
                    reevaluateProperties(batch);
                    // A new map is needed because the one just submitted is read later by a pool
                    // thread.
                    batch = new HashMap<ObservationKey, ObserverState>(BATCH_SIZE);
                }
            }
        }

        // Submit the batch to the thread pool.
        if (!batch.isEmpty()) {
            reevaluateProperties(batch);
        }

        return numPropsEvaluated;
    }

    /**
     * All entries of one batch run in a single pool task. A RuntimeException skips only the entry
     * that threw. Elapsed nanoseconds and the batch size are added to the metric counters at the
     * end.
     */
    private void reevaluateProperties(final Map<ObservationKey, ObserverState> properties) {
        mThreadPool.submit(new Runnable() {
            public void run() {
                long startTime = System.nanoTime();

                for (Map.Entry<ObservationKey, ObserverState> entry : properties.entrySet()) {
                    try {
                        ObservationKey obsKey = entry.getKey();
                        ObserverState state = entry.getValue();

                        reevaluate(obsKey, state);

                        // If failed MAX_FAILURES in a row.
                        if (state.getFailureCount() >= MAX_FAILURES) {
                            // Unsubscribe
                            CAT.log("monitoringDisabled", new Object[]{obsKey});
                            // Removes by key alone, so whatever state the key maps to at that
                            // moment is dropped; the key is re-derived again only if addObserver
                            // registers it anew.
                            mSubscriptions.remove(obsKey);
                        }
                    }
                    catch (RuntimeException re) {
                        CAT.errorUnexpected("Failed to evaluate dynamic property.", re);
                    }
                }

                long processingTime = System.nanoTime() - startTime;
                mNumPropertyEvaluations.addAndGet(properties.size());
                mEvaluationTime.addAndGet(processingTime);
            }
        });
    }


    /**
     * Asks the derivation service for a fresh value by object id and property name. A null result
     * counts as a failure and leaves the stored value unchanged. Any non-null result resets the
     * count, even when the value it carries is null.
     */
    private void reevaluate(ObservationKey key, ObserverState state) {
        DynamicPropertyValue propVal = mPropertyDerivationService.reevaluatePropertyValue(key.getTopologyObjectID(), key.getObservationName());

        if (propVal == null) {
            // New value is still unknown
            state.incrementFailureCount();
            return;
        }

        state.resetFailureCount();
        Object newVal = propVal.getValue();

        // Notify observers if the value has changed
        if ((newVal == null && state.getCurrentValue() != null) || (newVal != null && !newVal.equals(state.getCurrentValue()))) {
            // Broadcast new value
            for (DynamicPropertyObserver observer : state.getObservers()) {
                try {
                    // Observers receive the stored value as old and the derived one as new: stored
                    // 5 and derived 7 gives update(obj, prop, 5, 7), while derived null with
                    // stored null gives no call. A failing observer is logged so the rest are
                    // still notified.
                    observer.update(propVal.getObject(), propVal.getProperty(), state.getCurrentValue(), newVal);
                }
                catch (RuntimeException re) {
                    CAT.errorUnexpected("Dynamic property observer failed to process callback.", re);
                }
            }
        }

        // Stored after notification so the observers above saw the previous value; this runs even
        // when the value is unchanged.
        state.setCurrentValue(newVal);
    }

    /**
     * Per-subscription state: a fixed timeout, the observer list, the last known value and the
     * count of consecutive failures. The observer list is written under the instance lock and is
     * volatile, so getObservers reads it without locking. A null list means no observer was ever
     * added; OBSOLETE means all were removed.
     */
    private static class ObserverState {
        private final long mDerivationTimeout;
        private volatile Collection<DynamicPropertyObserver> mObservers;

        private Object mCurrentValue;
        private int mNumFailures;

        public ObserverState(long derivationTimeout, Object initialValue) {
            mDerivationTimeout = derivationTimeout;
            mCurrentValue = initialValue;
        }

        public long getDerivationTimeout() {
            return mDerivationTimeout;
        }

        public Collection<DynamicPropertyObserver> getObservers() {
            return mObservers == null ? Collections.<DynamicPropertyObserver>emptyList() : mObservers;
        }

        /**
         * Add observer to this state.
         *
         * @param observer observer to add.
         */
        public synchronized void addObserver(DynamicPropertyObserver observer) {
            if (mObservers == null) {
                // A lone observer is held in an immutable singleton list; lists are only ever
                // replaced, never modified in place.
                mObservers = Collections.singletonList(observer);
            }
            else if (mObservers == OBSOLETE) {
                throw new RuntimeException("Obsolete");
            }
            else {
                // A new list is built so that a reader iterating the old one in reevaluate sees it
                // unchanged.
                List<DynamicPropertyObserver> newVal = new ArrayList<DynamicPropertyObserver>(mObservers.size() + 1);
                newVal.addAll(mObservers);
                newVal.add(observer);
                mObservers = newVal;
            }
        }

        /**
         * Removes observer as a subscriber from this state.
         *
         * @param observer observer to be removed from this state.
         */
        public synchronized void removeObserver(DynamicPropertyObserver observer) {
            // Removing from a state that was never filled, or is already obsolete, does nothing.
            // Removing an observer that is absent just yields a copy with the same contents.
            if (mObservers == OBSOLETE || mObservers == null)
                return;

            List<DynamicPropertyObserver> newVal = new ArrayList<DynamicPropertyObserver>(mObservers);
            newVal.remove(observer);

            // Once empty, the state stays obsolete: addObserver throws for it, and the service's
            // removeObserver drops it from the map.
            if (newVal.isEmpty())
                mObservers = OBSOLETE;
            else if (newVal.size() == 1)
                mObservers = Collections.singletonList(newVal.get(0));
            else
                mObservers = newVal;
        }

        public boolean isObsolete() {
            return mObservers == OBSOLETE;
        }

        public Object getCurrentValue() {
            return mCurrentValue;
        }

        public void setCurrentValue(Object currentValue) {
            mCurrentValue = currentValue;
        }

        public void incrementFailureCount() {
            ++mNumFailures;
        }

        public int getFailureCount() {
            return mNumFailures;
        }

        public void resetFailureCount() {
            mNumFailures = 0;
        }
    }

    /**
     * Drains both counters with getAndSet(0), so each snapshot covers only evaluations since the
     * previous call. Nanoseconds become milliseconds: 5,000,000 ns over 2 evaluations gives count
     * 2 and sum 5.0, and MetricHelper fills in the remaining fields. With no evaluations, every
     * statistical field is set to zero.
     */
    public void prepareServiceabilityMetrics() {
        long count = mNumPropertyEvaluations.getAndSet(0);
        double time = mEvaluationTime.getAndSet(0); // in nanoseconds

        MetricSummary metric = mCanonicalFactory.createMetricSummary();
        if (count > 0) {
            metric.setCount(count);
            metric.setSum(time / 1000 / 1000); // in milliseconds
            MetricHelper.populateMissingFields(metric);
        }
        else {
            metric.setMin(0);
            metric.setMax(0);
            metric.setSum(0);
            metric.setSumSquares(0);
            metric.setAvg(0);
            metric.setStdDev(0);
        }

        // Published by a single reference assignment; getPropertyEvaluationTime returns this
        // object.
        mEvaluationTimeSnapshot = metric;
    }
}
