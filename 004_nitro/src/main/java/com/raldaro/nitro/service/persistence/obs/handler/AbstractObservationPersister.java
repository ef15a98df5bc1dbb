package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryServiceMBean;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.cache.CacheServiceMBean;
import com.raldaro.nitro.service.persistence.PersistenceCache;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.ServiceabilityMetricAccumulator;
import com.raldaro.nitro.service.util.TimerServiceHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.timer.Timer;
import javax.sql.DataSource;

/**
 * This class represents the abstract logic of an ObservationPersister.
 *
 */
public abstract class AbstractObservationPersister extends AbstractNitrogenService 
implements AbstractObservationPersisterMBean, NotificationListener {
    private static final LogCategory CAT = LogCategory.getInstance(AbstractObservationPersister.class);

    private static final int DFLT_BATCH_SIZE = 100;
    private static final int DEFAULT_TIMER_PERIOD = 30;

    /** maximum number of retries */
    private static final int RETRY_MAX_ATTEMPTS = 3;

    /** retry delay in ms (default to 12 minutes) */
    private static final int RETRY_DELAY = 720000;

    private static final int RETRY_DELAY_PERSIST = 60000;

    protected static final Comparator<ObservationData> OBSERVATION_COMPARATOR = new Comparator<ObservationData>() {
        public int compare( ObservationData o1, ObservationData o2 ) {

            // Orders by topology object id, then by property id, so rows reach the database in a
            // stable key order. The cast assumes "topologyObjectId" is always present as a Long; a
            // missing value fails here with a NullPointerException.
            int result =
                ( (Long) o1.getTopologyObject().get( "topologyObjectId" ) ).compareTo( (Long) o2
                                                                                       .getTopologyObject().get( "topologyObjectId" ) );
            if( result == 0 ) {
                long prop1Id = o1.getObservationProperty().getPropertyID();
                long prop2Id = o2.getObservationProperty().getPropertyID();
                // Compared explicitly instead of subtracting, since the difference of two longs
                // can overflow and flip the sign.
                result = prop1Id < prop2Id ? -1 : ( prop1Id == prop2Id ? 0 : 1 );
            }
            return result;
        }
    };

    /** The persistence service.*/
    protected PersistenceServiceMBean mPersistenceService;

    /** The CanonicalFactory for creating the various model entities. */
    protected CanonicalFactory mCanonicalFactory;

    protected TimerServiceHelper mTimerServiceHelper;

    protected DataSource mDataSource;
    /** The type of database currently in use. */
    protected JDBCHelper.DBType mDBType;

    /** The thread pool for asynchronous persistence work.*/
    protected UtilityThreadPoolServiceMBean mThreadPool;

    protected ObjectName mDataCacheName;

    /** The cache service in which we wish to insert observations as they are written. */
    protected CacheServiceMBean mCacheService;

    protected PersistenceCache mDataCache;

    protected Scheduler mScheduler;

    /** The number of observations to batch up before performing the persistence. */
    protected int mBatchSize = DFLT_BATCH_SIZE;

    /** The current set of observations to write to the database. */
    protected List<ObservationData> mBatch = new ArrayList<ObservationData>( mBatchSize );

    private Object mBatchMutex = new Object();

    /** The time of the last write. */
    protected long mLastWrite = 0;

    /** The metric accumulator used to track value persistence times. */
    protected ServiceabilityMetricAccumulator mPersistTime;

    protected AtomicLong mNumObservationsPersisted;

    protected long mNumObservationsPersistedMetric;

    protected AtomicLong mNumObservationsDiscarded;

    protected long mNumObservationsDiscardedMetric;

    protected AtomicInteger mExceptionCount = new AtomicInteger( 0 );

    protected int mExceptionCountMetric;

    public AbstractObservationPersister() {
        mTimerServiceHelper = new TimerServiceHelper();
        mTimerServiceHelper.setTimerPeriod( DEFAULT_TIMER_PERIOD );
        mTimerServiceHelper.setHandler( this );
    }

    /** @see com.raldaro.nitro.service.persistence.obs.handler.AbstractObservationPersisterMBean#prepareServiceabilityMetrics() */
    public synchronized void prepareServiceabilityMetrics() {
        mPersistTime.prepareMetric();
        // getAndSet publishes the count since the last call and restarts it at zero, so each
        // reported value covers one reporting interval.
        mNumObservationsPersistedMetric = mNumObservationsPersisted.getAndSet( 0 );
        mNumObservationsDiscardedMetric = mNumObservationsDiscarded.getAndSet( 0 );
        mExceptionCountMetric = mExceptionCount.getAndSet( 0 );
    }

    /** @see com.raldaro.nitro.service.persistence.obs.handler.AbstractObservationPersisterMBean#getPersistTime() */
    public MetricSummary getPersistTime() {
        return mPersistTime.getMetric();
    }

    /** @see com.raldaro.nitro.service.persistence.obs.handler.AbstractObservationPersisterMBean#getNumObservationsPersisted() */
    public long getNumObservationsPersisted() {
        return mNumObservationsPersistedMetric;
    }

    /** @see com.raldaro.nitro.service.persistence.obs.handler.AbstractObservationPersisterMBean#getNumObservationsDiscarded() */
    public long getNumObservationsDiscarded() {
        return mNumObservationsDiscardedMetric;
    }

    @Override
    protected void startService() throws Exception {
        super.startService();

        // The connection is opened only to detect the database type, which the hint helpers in
        // subclasses depend on.
        Connection conn = null;
        try {
            conn = getConnection();
            mDBType = JDBCHelper.getDBType( conn );
        }
        finally {
            JDBCHelper.cleanUp( conn );
        }

        // Start listening for timer notifications for the persister.
        CAT.debug( "Initializing timer..." );
        mTimerServiceHelper.start();

        // Initialize metric accumulators
        CAT.debug( "Initializing metric accumulators..." );
        // Accumulators are created only here; calling the metric getters before startService fails
        // with a NullPointerException.
        mPersistTime = new ServiceabilityMetricAccumulator( mCanonicalFactory );
        mNumObservationsPersisted = new AtomicLong( 0 );
        mNumObservationsDiscarded = new AtomicLong( 0 );

        mDataCache = mPersistenceService.getPersistenceCache();

        CAT.debug( "Service started." );
    }

    @Override
    protected void stopService() throws Exception {
        // Execute any outstanding batch runs.
        flushBatch();

        // Wait for all outstanding tasks to complete
        if( mThreadPool != null ) {
            mThreadPool.waitForAllTasksToComplete();
        }

        super.stopService();
    }

    /**
     * Sets the canonical factory for this persistence store.
     *
     * @param canonicalFactoryService the canonical factory service for this persistence store.
     */
    public void setCanonicalFactoryService( CanonicalFactoryServiceMBean canonicalFactoryService ) {
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
    }

    /**
     * Sets the timer service for this persistence store.
     *
     * @param name the timer service for this persistence store.
     */
    public void setTimerService( Timer name ) {
        mTimerServiceHelper.setTimer( name );
    }

    public ObjectName getDataCacheName() {
        return mDataCacheName;
    }

    public void setDataCacheName( ObjectName dataCacheName ) {
        mDataCacheName = dataCacheName;
    }

    public void setScheduler( Scheduler schedulerName ) {
        mScheduler = schedulerName;
    }

    /** Sets the CacheService that will receive observations. */
    public void setCacheService( CacheServiceMBean serviceName ) {
        mCacheService = serviceName;
    }

    /** Returns the configured batch size. */
    public int getBatchSize() {
        return mBatchSize;
    }

    /** Sets the batch size. */
    public void setBatchSize( int batchSize ) {
        mBatchSize = batchSize;
    }

    /**
     * Returns the configured timer period.
     *
     * @return the configured timer period.
     */
    public int getTimerPeriod() {
        return (int) mTimerServiceHelper.getTimerPeriod();
    }

    /**
     * Sets the configured timer period.
     *
     * @param period the configured timer period.
     */
    public void setTimerPeriod( int period ) {
        mTimerServiceHelper.setTimerPeriod( period );
    }

    /** @see com.raldaro.nitro.service.persistence.obs.handler.AbstractObservationPersisterMBean#getNumExceptions() */
    public int getNumExceptions() {
        return mExceptionCountMetric;
    }

    /**
     * Returns a connection to the database.
     *
     * @return A database connection.
     */
    protected Connection getConnection() {
        return JDBCHelper.getConnection( mDataSource );
    }

    /** Returns the TopologyProperty based on the name.  Return null if no property of that name is found. */
    protected TopologyProperty getObservationProperty( TopologyObject obj, String observation ) {
        return (TopologyProperty) obj.getType().getProperty( observation );
    }

    protected abstract ObservationStorage getConfiguration();

    /**
     * Persists a value to the persistence store.
     *
     * @param obj the topology object to which this observation pertains.
     * @param observation the name of the observation for which we wish to persist the specified value.
     * @param value the value for which we wish to persist.
     */
    public void persist( TopologyObject obj, String observation, ObservedValue value ) {
        assert value != null : "ObservedValue is null";
        // Create an observation value and add it to the current batch.
        ObservationData obs =
            new ObservationData( obj, (TopologyProperty) obj.getType().getProperty( observation ), value );

        // If the batch is at capacity, then process it.
        List<ObservationData> completeBatch = null;
        // The batch is swapped for a fresh list while holding the lock, so the full list handed to
        // persistObservations is never touched again by persist() callers.
        synchronized( mBatchMutex ) {
            mBatch.add( obs );
            if( mBatch.size() >= mBatchSize ) {
                completeBatch = mBatch;
                mBatch = new ArrayList<ObservationData>( mBatchSize );
                // mLastWrite only changes when a batch fills, so a full batch delays the
                // timer-driven flush by at least one more timer period.
                mLastWrite = System.currentTimeMillis();
            }
        }

        // If we have a complete batch, send it for persistence and start a new one.
        if( completeBatch != null ) {
            persistObservations( completeBatch );
        }
    }

    /**
     * This method receives a notification from the timer notification listener.
     *
     * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
     */
    public void handleNotification( Notification notification, Object handback ) {
        // Flush the batch if more than one timer period has passed since the last write.
        long timerPeriod = mTimerServiceHelper.getTimerPeriod() * 1000;
        boolean flushRequired = false;
        synchronized( mBatchMutex ) {
            flushRequired = System.currentTimeMillis() - mLastWrite > timerPeriod;
        }
        if( flushRequired ) {
            flushBatch();
        }
    }

    /**
     * Persists all observations in the current batch, then resets the batch.
     */
    public Future flushBatch() {
        // Get the observations that must be persisted and reset the batch.
        List<ObservationData> flushBatch = null;
        synchronized( mBatchMutex ) {
            // An empty batch returns null, which flushBatchAndWait relies on to wait for running
            // tasks instead.
            if( !mBatch.isEmpty() ) {
                flushBatch = mBatch;
                mBatch = new ArrayList<ObservationData>( mBatchSize );
            }
        }

        // If we have outstanding observations to persist, then persist them.
        if( flushBatch != null ) {
            return persistObservations( flushBatch );
        }
        return null;
    }

    /**
     * Flushes the current batch and waits for its persistence; if there was nothing to flush, waits for the
     * current tasks to complete.
     */
    public void flushBatchAndWait() {
        Future future = flushBatch();
        if( future != null ) {
            try {
                future.get();
            }
            catch( Exception e ) {
                CAT.ignoreException( "Ignoring batch persistence exception.", e );
            }
        }
        else {
            // If there were no observations to persist, just wait for current tasks to complete
            mThreadPool.waitForCurrentTasks();
        }
    }

    /**
     * Performs the actual persistence.  If we have a thread pool, then we send the batch persistence
     * work to the thread pool.
     *
     * @param observations the observations to persist.
     */
    protected Future persistObservations( final List<ObservationData> observations ) {
        if( mThreadPool != null ) {
            // Attempt to execute in a thread
            try {
                return mThreadPool.submit( new Runnable() {
                    public void run() {
                        doPersistObservations( observations );
                    }
                } );
            }
            catch( RejectedExecutionException ree ) {
                CAT.ignoreException( "Unable to perform asynchronous write.", ree );
                // Just execute in the current thread.
                doPersistObservations( observations );
            }
        }
        else {
            doPersistObservations( observations );
        }

        // The Future from the pool is returned only when the work was queued; synchronous runs,
        // including after a rejected submit, return null because the work is already done.
        return null;
    }

    /**
     * Performs the persistence for a single batch.
     *
     * @param observations the observations to persist as a batch.
     */
    protected void doPersistObservations( List<ObservationData> observations ) {
        Map<ObservationTable, List<ObservationData>> partitionedObs = partitionObservations( observations );
        Connection conn = null;
        try {
            conn = getConnection();

            // Each destination table is committed separately, so one table's failure rolls back
            // and retries only its own observations.
            for( Map.Entry<ObservationTable, List<ObservationData>> entry : partitionedObs.entrySet() ) {
                sortBatch( entry.getValue() );
                try {
                    doPersistObservations( conn, entry.getKey(), entry.getValue() );
                    JDBCHelper.commit( conn );
                }
                catch( SQLException sqle ) {
                    // Log the exception, roll back the transaction and schedule a retry of this task
                    JDBCHelper.rollback( conn );
                    mExceptionCount.incrementAndGet();
                    CAT.ignoreException( "Failed to persist observations.  Scheduling for retry...", sqle );
                    // The retried list is the same list already sorted above, so a retry keeps the
                    // order that update-count matching depends on.
                    scheduleTask( new PersistRetryTask( entry.getKey(), entry.getValue() ), RETRY_DELAY_PERSIST );
                }
            }
        }
        finally {
            JDBCHelper.close( conn );
        }

    }

    private Map<ObservationTable, List<ObservationData>> partitionObservations( List<ObservationData> observations ) {
        // Partition the batch by destination table.
        Map<ObservationTable, List<ObservationData>> partitionedObs =
            new HashMap<ObservationTable, List<ObservationData>>( 4 );

        ObservationStorage configuration = getConfiguration();
        // Generation 0 holds the current timeslices; the last entry of the list is treated as the
        // oldest generation throughout this class.
        ObservationGeneration firstGen = configuration.getGenerations().get( 0 );
        for( ObservationData obs : observations ) {
            long timestamp = obs.getValue().getPeriodEnd();

            // find the appropriate timeslice
            ObservationTimeslice timeslice = firstGen.getTimeslice( timestamp );
            // A missing timeslice is only created when the persistence service allows it, and only
            // after checking the last generation, so that a timestamp already covered by a
            // rolled-up timeslice is not given a duplicate one.
            if( timeslice == null && mPersistenceService.isCreateMissingTimeslices() ) {
                // verify timeslice is not in a rolled up generation
                List<ObservationGeneration> gens = getConfiguration().getGenerations();
                ObservationGeneration oldGen = gens.get( gens.size() - 1 );
                timeslice = oldGen.getTimeslice( timestamp );
                if( timeslice == null ) {
                    timeslice = createTimeslice( timestamp );
                }
            }
            if( timeslice != null ) {
                addObservation( partitionedObs, timeslice, obs.getTopologyObject(), obs );

                // if observation timestamp is before a rollup generation, then write to old generation also
                if( timeslice.getRollupTimestamp() >= timestamp && timeslice.getGeneration().getGenerationNumber() == 0 ) {
                    List<ObservationGeneration> gens = getConfiguration().getGenerations();
                    ObservationGeneration oldGen = gens.get( gens.size() - 1 );
                    timeslice = oldGen.getTimeslice( timestamp );
                    addObservation( partitionedObs, timeslice, obs.getTopologyObject(), obs );
                }
            }
            else {
                // just log that the timeslice was not found.
                if( Debug.DEBUG ) {
                    CAT.debug( "Timeslice not found for observation: " + obs );
                }
                // the message "noTimesliceFound" is logged with the value of obs.getValue().getEndTime().
                CAT.log( "noTimesliceFound", new Object[] { obs.getValue().getEndTime() } );
            }
        }

        return partitionedObs;
    }

    private void addObservation( Map<ObservationTable, List<ObservationData>> partitionedObs,
                                 ObservationTimeslice timeslice, TopologyObject obj, ObservationData obs ) {
        // Partition to the appropriate partition
        ObservationTable partition = timeslice.getTable( obs.getTopologyObject() );
        List<ObservationData> partitionData = partitionedObs.get( partition );
        if( partitionData == null ) {
            partitionData = new ArrayList<ObservationData>();
            partitionedObs.put( partition, partitionData );
        }
        partitionData.add( obs );
    }

    protected abstract ObservationTimeslice createTimeslice( long timestamp );

    protected void sortBatch( List<ObservationData> batch ) {
        Collections.sort( batch, OBSERVATION_COMPARATOR );
    }

    /**
     * This method performs the actual work of observation persistence.
     *
     * @param conn the connection over which to perform the work.
     * @param table the table to which the observations are written.
     * @param observations the observations to be persisted.
     * @throws SQLException
     */
    protected void doPersistObservations( Connection conn, ObservationTable table, List<ObservationData> observations )
    throws SQLException {

        try {
            // Perform the batched observations and track the time taken to execute the operation.
            long beginTime = System.currentTimeMillis();

            persistObservations( conn, table, observations );

            // Track metrics.
            mPersistTime.addSample( System.currentTimeMillis() - beginTime );
            mNumObservationsPersisted.addAndGet( observations.size() );

            evictCachedData( observations );
        }
        catch( BatchUpdateException bue ) {
            CAT.ignoreException( "Batch insert failed.  Excluding failed values.", bue );
            JDBCHelper.rollback( conn );
            mExceptionCount.incrementAndGet();
            // get the status codes; re-persist those that did not fail and discard those that did
            int[] statusCodes = bue.getUpdateCounts();
            // A BatchUpdateException is only caught when the driver reports per-statement counts;
            // entries are matched to observations by index, so observations must reach the JDBC
            // batch in the same sorted order as this list. Rows that did not fail are fed back
            // through persist() into a new batch rather than retried here, since the whole
            // transaction was rolled back above.
            for( int i = 0; i < statusCodes.length; i++ ) {
                ObservationData data = observations.get( i );
                if( statusCodes[i] != Statement.EXECUTE_FAILED ) {
                    persist( data.getTopologyObject(), data.getObservationProperty().getName(), data.getValue() );
                }
                else {
                    mNumObservationsDiscarded.incrementAndGet();
                    evictCachedData( data );
                }
            }

            // attempt to persist values for which no status was returned
            if( statusCodes.length < observations.size() ) {
                for( int i = statusCodes.length; i < observations.size(); i++ ) {
                    ObservationData data = observations.get( i );
                    persist( data.getTopologyObject(), data.getObservationProperty().getName(), data.getValue() );
                }
            }
        }
    }

    private void evictCachedData( List<ObservationData> observations ) {
        for( ObservationData data : observations ) {
            evictCachedData( data );
        }
    }

    /**
     * Runs for persisted and discarded observations alike, so the data cache never keeps an entry
     * for a value that has left the batch.
     */
    private void evictCachedData( ObservationData data ) {
        mDataCache.evict( data.mTopologyObject, data.mObservationProperty.getName() );
        mCacheService.observationPersisted(
            data.getTopologyObject(), data.getObservationProperty().getName(), data.getValue() );
    }

    /**
     * When extended, this method performs the actual batched observation persistence.
     *
     * @param conn the connection used in persisting the observations.  Note that a create connection method is not
     * provided as this would result in multiple connections used per batch and cause
     *                  JDBCHelper.commit() to be flawed.
     * @param table the table to which the observations are written.
     * @param observations the observations to persist.
     *
     * @throws SQLException when an exception occurs persisting an observation.
     */
    protected abstract void persistObservations( Connection conn, ObservationTable table,
                                                 List<ObservationData> observations )
    throws SQLException;

    /**
     * Internal implementation of the RetryTask.
     */
    private class PersistRetryTask extends RetryTask {
        final ObservationTable mTable;
        final List<ObservationData> mObservations;

        public PersistRetryTask( ObservationTable table, List<ObservationData> observations ) {
            mTable = table;
            mObservations = observations;
        }

        /** @see com.raldaro.nitro.service.persistence.obs.handler.AbstractObservationPersister.RetryTask#performTask(java.sql.Connection) */
        @Override
        protected void performTask( Connection conn ) throws Exception {
            doPersistObservations( conn, mTable, mObservations );
            JDBCHelper.commit( conn );
        }

        /** @see com.raldaro.nitro.service.persistence.obs.handler.AbstractObservationPersister.RetryTask#getRetryDelay() */
        @Override
        protected long getRetryDelay() {
            return RETRY_DELAY_PERSIST;
        }

        /** @see com.raldaro.nitro.service.persistence.obs.handler.AbstractObservationPersister.RetryTask#onFail(java.lang.Exception) */
        @Override
        protected void onFail( Exception e ) {
            CAT.log( "errorPersistingObservations", e );

            // After the final attempt the whole table group is counted as discarded and evicted,
            // whatever caused the failure.
            mNumObservationsDiscarded.addAndGet( mObservations.size() );
            evictCachedData( mObservations );
        }
    }

    /**
     * Always throws; callers should treat it as not returning.
     */
    protected void handleSQLException( SQLException sqle ) {
        // log the exception
        mExceptionCount.incrementAndGet();
        CAT.errorUnexpected( sqle.getMessage(), sqle );

        // re-throw as runtime exception (to report error back to client).
        throw new RuntimeException( sqle );
    }

    /**
     * Helper method for scheduling a RetryTask
     *
     * @param task
     */
    private void scheduleTask( RetryTask task, long delay ) {
        try {
            mScheduler.scheduleOnce( task.getJobName(), task, System.currentTimeMillis() + delay );
        }
        catch( InternalSchedulerException se ) {
            CAT.log( "retryScheduleFailed", se );
        }
    }

    /**
     * Base retry task that reschedules a failed task until the attempt count reaches RETRY_MAX_ATTEMPTS,
     * then calls onFail.
     */
    protected abstract class RetryTask implements Schedulable {
        private final String mJobPrefix;

        private long mNumAttempts = 1;

        public RetryTask() {
            mJobPrefix = this.getClass().getSimpleName() + ":" + UUID.randomUUID().toString() + ":";
        }

        /** @see com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable#execute(long) */
        public void execute( long scheduledTime ) {
            Connection conn = null;
            try {
                conn = getConnection();
                performTask( conn );
            }
            catch( Exception e ) {
                JDBCHelper.rollback( conn );
                mExceptionCount.incrementAndGet();
                // mNumAttempts starts at 1 and is incremented before the check, so with
                // RETRY_MAX_ATTEMPTS of 3 the task is rescheduled once (attempt 2) and onFail runs
                // after the second scheduled failure; counting the first direct attempt in
                // doPersistObservations, a batch gets three tries in total.
                if( ++mNumAttempts < RETRY_MAX_ATTEMPTS ) {
                    // Retry again
                    scheduleTask( this, getRetryDelay() );
                }
                else {
                    onFail( e );
                }
            }
            finally {
                JDBCHelper.cleanUp( conn );
            }
        }

        /** Performs the task represented by this retry task. */
        protected abstract void performTask( Connection conn ) throws Exception;

        /** Returns the amount of delay between retries. */
        protected long getRetryDelay() {
            return RETRY_DELAY;
        }

        /** Gets called when the task fails after RETRY_MAX_ATTEMPTS. */
        protected abstract void onFail( Exception e );

        /** @see com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable#getJobName() */
        public String getJobName() {
            // The job name includes the attempt count so each reschedule gets a distinct name from
            // the previous run, while the UUID prefix keeps separate retry tasks from colliding in
            // the scheduler.
            return mJobPrefix + mNumAttempts;
        }
    }

    /** Returns the data source of the persistent store. */
    public DataSource getDataSource() {
        return mDataSource;
    }

    /** Sets the data source of the persistent store. */
    public void setDataSource( DataSource dataSource ) {
        mDataSource = dataSource;
    }

    /**
     * Sets the persistence service.
     *
     * @param persistenceService the persistence service.
     */
    public void setPersistenceService( PersistenceServiceMBean persistenceService ) {
        mPersistenceService = persistenceService;
    }

    /**
     * Returns the thread pool used for asynchronous persistence.
     *
     * @return the thread pool.
     */
    public UtilityThreadPoolServiceMBean getThreadPool() {
        return mThreadPool;
    }

    /**
     * Sets the thread pool to use for asynchronous persistence.
     *
     * @param threadPool the tread pool to use for asynchronous persistence.
     */
    public void setThreadPool( UtilityThreadPoolServiceMBean threadPool ) {
        mThreadPool = threadPool;
    }
}
