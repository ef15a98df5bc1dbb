package com.raldaro.nitro.service.monitor;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.TopologyService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The AbstractMonitor is an AbstractNitrogenService that gets scheduled by the Scheduler and then triggers the monitor()
 * method to collect data. Subclasses need only implement the monitor() method.
 */
public abstract class AbstractMonitor extends AbstractNitrogenService implements AbstractMonitorMBean, Schedulable {
    private static final LogCategory CAT = LogCategory.getInstance(AbstractMonitor.class);

    protected static final String METRIC_PROC_TIME = "Processing Time";

    private static final long MILLISECONDS_IN_SECOND = 1000;

    /**
     * Reference to the {@link com.raldaro.nitro.service.data.DataService} via SL.
     */
    protected DataService mDataService;
    /**
     * Reference to the {@link com.raldaro.nitro.service.topology.TopologyService} via SL.
     */
    protected TopologyService mTopologyService;
    /**
     * Reference to the {@link com.raldaro.nitro.service.scheduler.Scheduler} via SL.
     */
    protected Scheduler mScheduler;

    protected long mMonitorPeriod;

    /**
     * Reference to the {@link NitrogenDataTransformFactory} via SL.
     */
    protected NitrogenDataTransformFactory mCdtFactory;
    protected boolean mSkipConcurrentExecution;

    /**
     * Used to prevent concurrent execution of the monitor if concurrent execution is disabled. If it is {@code true}, it
     * indicates that the monitor is already running, otherwise it is not and the monitor may be executed.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    /**
     * Timestamp, in {@code millis}, of when the current run of the monitor was scheduled.
     */
    protected long mScheduledTime;
    /**
     * Timestamp, in {@code millis}, of when the current run of the monitor started.
     */
    protected long mMonitorTime;

    /**
     * Returns the current monitoring period, in seconds, for the monitor.
     *
     * @return the current monitoring period, in seconds, for the monitor.
     */
    public long getMonitorPeriod() {
        return mMonitorPeriod;
    }

    protected final long getMonitorPeriodMillis() {
        // The period is kept in seconds and the scheduler works in milliseconds. For example, a
        // period of 60 gives 60000 ms.
        return mMonitorPeriod * MILLISECONDS_IN_SECOND;
    }

    /**
     * Sets the monitoring period for the monitor
     *
     * @param period Period for the monitor, in seconds.
     */
    public void setMonitorPeriod(long period) {
        mMonitorPeriod = period;
        // A period change reschedules only when the service state is 3. In any other state the new
        // value is simply picked up by the next scheduleSelf(), for example on start.
        if (getState() == 3) {
            // The monitor is unscheduled before it is scheduled again, so it is not registered
            // twice under two different periods.
            unscheduleSelf();
            scheduleSelf();
        }
    }

    /**
     * Returns whether concurrent execution of the monitor is currently disabled, i.e. if the previous run of the monitor
     * must finish before the next can be started.
     *
     * @return {@code true} if concurrent execution is disabled, otherwise {@code false}.
     */
    public boolean isSkipConcurrentExecution() {
        return mSkipConcurrentExecution;
    }

    /**
     * Sets whether concurrent execution of the monitor is disabled. If it is, this means that the previous run of the
     * monitor must finish before the next can be started.
     *
     * @param skipConcurrentExecution
     *            Whether concurrent execution of the monitor should be disabled.
     */
    public void setSkipConcurrentExecution(boolean skipConcurrentExecution) {
        mSkipConcurrentExecution = skipConcurrentExecution;
    }

    ///////////////////////////////////////////////////////////////////////////
    // AbstractNitrogenService implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void startService() throws Exception {
        scheduleSelf();
        CAT.debug("AbstractMonitor started.");
    }

    @Override
    protected void stopService() throws Exception {
        unscheduleSelf();
    }

    @Override
    public String getDisplayName() {
        return super.getDisplayName() + " Monitor";
    }

    ///////////////////////////////////////////////////////////////////////////
    // Scheduler interaction
    ///////////////////////////////////////////////////////////////////////////

    protected void scheduleSelf() {
        try {
            // A scheduling failure is only logged, so startService() completes and the monitor
            // stays started even though it will never run.
            mScheduler.schedule(this, getMonitorPeriodMillis());
        } catch (InternalSchedulerException e) {
            CAT.log("errorSchedulingMonitor", new Object[] {getServiceName()}, e);
        }
    }

    protected void unscheduleSelf() {
        try {
            mScheduler.unschedule(this);
        } catch (InternalSchedulerException e) {
            CAT.log("errorUnschedulingMonitor", new Object[] {getServiceName()}, e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Schedulable implementation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Implementation of the Schedulable interface. This is the main entry point for the execution of the Monitor.
     *
     * @param scheduleTime the time at which this run was scheduled
     */
    public void execute(long scheduleTime) {
        // When concurrent execution is allowed this check is skipped entirely, so overlapping runs
        // share mScheduledTime and mMonitorTime. When it is disabled, only the caller that flips
        // the flag from false to true proceeds, and any run that finds it already true returns
        // without touching it.
        if (mSkipConcurrentExecution && !mIsRunning.compareAndSet(false, true)) {
            CAT.log("monitorExecutionSkipped", new Object[] {getDisplayName()});
            return;
        }

        try {
            mScheduledTime = scheduleTime;
            mMonitorTime = System.currentTimeMillis();
            monitor();
        } catch (Throwable t) {
            CAT.log("monitorError", new Object[] {getServiceName()}, t);
        } finally {
            // The flag is cleared after every run, including the runs that never acquired it
            // because concurrent execution was allowed. Turning skipping on while such runs
            // overlap can therefore let the next run start early.
            mIsRunning.set(false);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Monitoring
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The main work method of the Monitor. This method should perform the monitoring specific to the subclass.
     */
    public abstract void monitor();

    ///////////////////////////////////////////////////////////////////////////
    // Utility methods
    ///////////////////////////////////////////////////////////////////////////

    protected TreeDataTransform getTransform() {
        return mCdtFactory.getTransform();
    }

    protected void publish(Node metrics) {
        // With no data service set, the results are silently dropped instead of failing the run.
        if (mDataService != null) {
            CAT.debug("Publishing metrics...");
            mDataService.publish(metrics);
            CAT.debug("Metrics published.");
        }
    }

    protected void publish(DataHolder data) {
        // This cast assumes every DataHolder passed here is a CanonicalDataHolder; any other
        // implementation causes a ClassCastException.
        publish(((CanonicalDataHolder) data).getNode());
    }

    /**
     * Convenience method for processing a metric.
     *
     * @param op
     *            the DataTransform to be used for processing
     * @param metric
     *            the name of the metric
     * @param value
     *            the value for the metric
     */
    protected void addMetric(TreeDataTransform op, String metric, double value, Unit units) {
        // The push and the pop bracket one metric node, so the transform's current path ends up
        // where it was before the call.
        op.pushNode(metric);
        // The sample is stamped with the start time of the current run and with the period in
        // milliseconds, and it carries no string value.
        op.processValue(units, getMonitorPeriodMillis(), mMonitorTime, value, null);
        op.popNode();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Object overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    ///////////////////////////////////////////////////////////////////////////
    // SL interaction
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Service Locator setter. Do not use directly.
     *
     * @param dataService the data service
     */
    public void setDataService(DataService dataService) {
        mDataService = dataService;
    }

    /**
     * Service Locator setter. Do not use directly.
     *
     * @param topologyService the topology service
     */
    public void setTopologyService(TopologyService topologyService) {
        mTopologyService = topologyService;
    }

    /**
     * Service Locator setter. Do not use directly.
     *
     * @param scheduler the scheduler
     */
    public void setScheduler(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    /**
     * Service Locator setter. Do not use directly.
     *
     * @param transformFactory Transform Factory to set
     */
    public void setCdtFactory(NitrogenDataTransformFactory transformFactory) {
        mCdtFactory = transformFactory;
    }
}
