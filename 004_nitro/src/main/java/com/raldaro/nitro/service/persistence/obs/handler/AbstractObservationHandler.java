package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.persistence.BatchOperationDetails;
import com.raldaro.nitro.service.persistence.DatabaseMonitor;
import com.raldaro.nitro.service.persistence.InterObjectBatchOperationDetails;
import com.raldaro.nitro.service.persistence.PersistenceOperation;
import com.raldaro.nitro.service.persistence.RetentionPolicyMapEntry;
import com.raldaro.nitro.service.persistence.RollupHelper;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTemporaryTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.ObservationHelper;
import com.raldaro.nitro.service.util.ServiceabilityMetricAccumulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Base of the observation handlers that keep their observations in generations of timeslices.
 * It retrieves observations through the tables of the timeslices, rolls data up from one
 * generation to the next by policy batches, purges expired data and runs batch operations
 * (scale, convert, move) over every table. Subclasses supply the SQL of their own tables.
 */
public abstract class AbstractObservationHandler extends AbstractObservationStorageHandler
implements AbstractObservationHandlerMBean {

    private static final LogCategory CAT = LogCategory.getInstance( AbstractObservationHandler.class );

    /** The largest number of ids placed in one IN list of a restriction. */
    private static final int MAX_IN_LIST = 1000;

    /** The topology service, used to resolve types, properties and objects. */
    protected TopologyServiceMBean mTopologyService;

    private String[] mSupportedTypes = new String[0];

    private ServiceabilityMetricAccumulator mRetrieveTime;
    private ServiceabilityMetricAccumulator mRetrieveLastNValuesTime;
    private ServiceabilityMetricAccumulator mRetrieveEarliestTimeTime;

    /*--------------------------------------------------------------------------------------------
     * Nested types
     *------------------------------------------------------------------------------------------ */

    /**
     * Counts of a rollup run: the time spent for each policy and the policies that failed.
     */
    public static class RollupStatistics {
        private final Map<String, long[]> mSamples = new HashMap<String, long[]>();
        private final Set<String> mFailures = new HashSet<String>();

        /** Records that a rollup step for the policy took the given time in milliseconds. */
        public synchronized void addSample( RetentionPolicy policy, long duration ) {
            long[] sample = mSamples.get( policy.getId() );
            if( sample == null ) {
                sample = new long[2];
                mSamples.put( policy.getId(), sample );
            }
            sample[0]++;
            sample[1] += duration;
        }

        /** Records that a rollup step for the policy failed. */
        public synchronized void addFailure( RetentionPolicy policy ) {
            mFailures.add( policy.getId() );
        }

        public synchronized int getNumSamples() {
            int count = 0;
            for( long[] sample : mSamples.values() ) {
                count += (int) sample[0];
            }
            return count;
        }

        public synchronized long getTotalTime() {
            long total = 0;
            for( long[] sample : mSamples.values() ) {
                total += sample[1];
            }
            return total;
        }

        public synchronized Set<String> getFailedPolicies() {
            return new HashSet<String>( mFailures );
        }

        @Override
        public synchronized String toString() {
            return "RollupStatistics[samples=" + getNumSamples() + ", time=" + getTotalTime() + "ms, failures="
                   + mFailures + "]";
        }
    }

    /**
     * The context of a batch operation run over the tables of one storage.
     */
    public static class OperationContext {
        private final Connection mConnection;
        private final PersistenceOperation<? extends BatchOperationDetails> mOperation;
        private final ObservationStorage mConfiguration;

        public OperationContext( Connection conn, PersistenceOperation<? extends BatchOperationDetails> op,
                                 ObservationStorage configuration ) {
            mConnection = conn;
            mOperation = op;
            mConfiguration = configuration;
        }

        public Connection getConnection() {
            return mConnection;
        }

        public PersistenceOperation<? extends BatchOperationDetails> getOperation() {
            return mOperation;
        }

        public ObservationStorage getConfiguration() {
            return mConfiguration;
        }
    }

    /**
     * One step of a batch operation: the objects of one table of a timeslice, and for operations
     * between objects the table and ids of the objects they map to.
     */
    public static class OperationDetails {
        private final ObservationTimeslice mTimeslice;
        private final ObservationTable mTable;
        private final ObservationTable mTargetTable;
        private final long[] mObjectIds;
        private final long[] mTargetObjectIds;

        public OperationDetails( ObservationTimeslice timeslice, ObservationTable table, ObservationTable targetTable,
                                 long[] objectIds, long[] targetObjectIds ) {
            mTimeslice = timeslice;
            mTable = table;
            mTargetTable = targetTable;
            mObjectIds = objectIds;
            mTargetObjectIds = targetObjectIds;
        }

        public ObservationTimeslice getTimeslice() {
            return mTimeslice;
        }

        public ObservationTable getTable() {
            return mTable;
        }

        public ObservationTable getTargetTable() {
            return mTargetTable;
        }

        public long[] getObjectIds() {
            return mObjectIds;
        }

        public long[] getTargetObjectIds() {
            return mTargetObjectIds;
        }
    }

    /*--------------------------------------------------------------------------------------------
     * Life cycle and configuration
     *------------------------------------------------------------------------------------------ */

    public void setTopologyService( TopologyServiceMBean topologyService ) {
        mTopologyService = topologyService;
    }

    public String[] getSupportedTypes() {
        return mSupportedTypes;
    }

    public void setSupportedTypes( String[] types ) {
        mSupportedTypes = ( types != null ) ? types : new String[0];
    }

    @Override
    protected void startService() throws Exception {
        super.startService();
        mRetrieveTime = new ServiceabilityMetricAccumulator( mCanonicalFactory );
        mRetrieveLastNValuesTime = new ServiceabilityMetricAccumulator( mCanonicalFactory );
        mRetrieveEarliestTimeTime = new ServiceabilityMetricAccumulator( mCanonicalFactory );
        if( mPersistenceService != null ) {
            mPersistenceService.registerHandler( this );
        }
    }

    @Override
    protected void stopService() throws Exception {
        if( mPersistenceService != null ) {
            mPersistenceService.deregisterHandler( this );
        }
        super.stopService();
    }

    @Override
    public synchronized void prepareServiceabilityMetrics() {
        super.prepareServiceabilityMetrics();
        if( mRetrieveTime != null ) {
            mRetrieveTime.prepareMetric();
            mRetrieveLastNValuesTime.prepareMetric();
            mRetrieveEarliestTimeTime.prepareMetric();
        }
    }

    public MetricSummary getRetrieveTime() {
        return ( mRetrieveTime != null ) ? mRetrieveTime.getMetric() : null;
    }

    public MetricSummary getRetrieveLastNValuesTime() {
        return ( mRetrieveLastNValuesTime != null ) ? mRetrieveLastNValuesTime.getMetric() : null;
    }

    public MetricSummary getRetrieveEarliestTimeTime() {
        return ( mRetrieveEarliestTimeTime != null ) ? mRetrieveEarliestTimeTime.getMetric() : null;
    }

    private static void addSample( ServiceabilityMetricAccumulator accumulator, long beginTime ) {
        if( accumulator != null ) {
            accumulator.addSample( System.currentTimeMillis() - beginTime );
        }
    }

    /*--------------------------------------------------------------------------------------------
     * Table layout supplied by the subclasses
     *------------------------------------------------------------------------------------------ */

    /** Returns the name of the object id column of the table. */
    protected abstract String getObjectIdColumn( ObservationTable table );

    /** Returns the name of the observation (property) id column of the table. */
    protected abstract String getObservationIdColumn( ObservationTable table );

    /** Returns the name of the end time column of the table. */
    protected abstract String getEndTimeColumn( ObservationTable table );

    /*--------------------------------------------------------------------------------------------
     * Retrieval
     *------------------------------------------------------------------------------------------ */

    /**
     * Retrieves the observations of the object whose end times fall in (startTime, endTime].
     */
    protected abstract List<ObservedValue> retrieve( Connection conn, TopologyObject obj, String observation,
                                                     Timestamp startTime, Timestamp endTime ) throws SQLException;

    /**
     * Retrieves up to numValues observations of the object from one table, latest first, whose end
     * times are at or before effectiveDate.
     */
    protected abstract List<ObservedValue> retrieveLastNValues( Connection conn, ObservationTable table,
                                                                TopologyObject obj, String observation, int numValues,
                                                                long effectiveDate ) throws SQLException;

    public List<ObservedValue> retrieve( TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime ) {
        long beginTime = System.currentTimeMillis();
        Connection conn = null;
        try {
            conn = getConnection();
            return retrieve( conn, obj, observation, startTime, endTime );
        }
        catch( SQLException sqle ) {
            handleSQLException( sqle );
            throw new RuntimeException( "Failed to retrieve observations of " + observation, sqle );
        }
        finally {
            JDBCHelper.cleanUp( conn );
            addSample( mRetrieveTime, beginTime );
        }
    }

    public ObservedValue retrieveAggregate( TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime ) {
        List<ObservedValue> values = retrieve( obj, observation, startTime, endTime );
        if( values.isEmpty() ) {
            return null;
        }
        return ObservationHelper.aggregate( startTime, endTime, values, mCanonicalFactory );
    }

    public ObservedValue retrieveLatestValue( TopologyObject obj, String observation ) {
        List<ObservedValue> values = retrieveLastNValues( obj, observation, 1, new Timestamp( System.currentTimeMillis() ) );
        return values.isEmpty() ? null : values.get( 0 );
    }

    public List<ObservedValue> retrieveLastNValues( TopologyObject obj, String observation, int numValues,
                                                    Timestamp effectiveDate ) {
        return retrieveLastNValues( getConfiguration(), obj, observation, numValues, effectiveDate );
    }

    /**
     * Retrieves up to numValues observations of the object from the storage, latest first, walking
     * back through the timeslices of each generation from the effective date. The list returned
     * may be changed by the caller.
     */
    protected List<ObservedValue> retrieveLastNValues( ObservationStorage storage, TopologyObject obj,
                                                       String observation, int numValues, Timestamp effectiveDate ) {
        long beginTime = System.currentTimeMillis();
        long effectiveTime = effectiveDate.getTime();
        List<ObservedValue> results = new ArrayList<ObservedValue>();
        Connection conn = null;
        try {
            conn = getConnection();
            // Generations are read finest first; a coarser generation only adds values older than
            // the oldest value found so far, so no period is counted twice.
            for( ObservationGeneration gen : storage.getGenerations() ) {
                if( results.size() >= numValues ) {
                    break;
                }
                long limit = results.isEmpty() ? effectiveTime
                                               : results.get( results.size() - 1 ).getPeriodEnd() - 1;
                ObservationTimeslice timeslice = getLastTimeslice( gen, Long.MIN_VALUE, limit );
                while( timeslice != null && results.size() < numValues ) {
                    if( timeslice.isReadable() ) {
                        ObservationTable table = timeslice.getTable( obj );
                        if( table != null ) {
                            List<ObservedValue> values = retrieveLastNValues( conn, table, obj, observation,
                                                                              numValues - results.size(), limit );
                            for( ObservedValue value : values ) {
                                if( value.getPeriodEnd() <= limit ) {
                                    results.add( value );
                                }
                            }
                            Collections.sort( results, ObservationHelper.OBSVAL_REVERSE_COMPARATOR );
                        }
                    }
                    timeslice = getPreviousTimeslice( gen, timeslice );
                }
            }
        }
        catch( SQLException sqle ) {
            handleSQLException( sqle );
            throw new RuntimeException( "Failed to retrieve the last values of " + observation, sqle );
        }
        finally {
            JDBCHelper.cleanUp( conn );
            addSample( mRetrieveLastNValuesTime, beginTime );
        }
        if( results.size() > numValues ) {
            results = new ArrayList<ObservedValue>( results.subList( 0, numValues ) );
        }
        return results;
    }

    public Timestamp retrieveEarliestTime( TopologyObject obj, String observation ) {
        TopologyProperty property = getObservationProperty( obj, observation );
        if( property == null ) {
            return null;
        }
        return retrieveEarliestTime( getConfiguration(), obj, property.getPropertyID() );
    }

    public Timestamp retrieveEarliestTime( TopologyObject obj ) {
        return retrieveEarliestTime( getConfiguration(), obj, -1L );
    }

    /**
     * Returns the earliest end time of the observations of the object in the storage (of one
     * observation, or of all when observationId is negative). When the storage holds none, the
     * object's effective start date is returned.
     */
    protected Timestamp retrieveEarliestTime( ObservationStorage storage, TopologyObject obj, long observationId ) {
        long beginTime = System.currentTimeMillis();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            // The coarsest generation holds the oldest data, and its earliest timeslices first.
            List<ObservationGeneration> gens = new ArrayList<ObservationGeneration>( storage.getGenerations() );
            Collections.reverse( gens );
            long earliest = Long.MAX_VALUE;
            for( ObservationGeneration gen : gens ) {
                for( ObservationTimeslice timeslice : gen.getTimeslices() ) {
                    if( !timeslice.isReadable() || timeslice.getStartTime() >= earliest ) {
                        continue;
                    }
                    ObservationTable table = timeslice.getTable( obj );
                    if( table == null ) {
                        continue;
                    }
                    StringBuilder sql = new StringBuilder();
                    List<Object> params = new ArrayList<Object>();
                    sql.append( "SELECT MIN(" ).append( getEndTimeColumn( table ) ).append( ") FROM " ).append( table.getName() );
                    sql.append( " WHERE " ).append( getObjectIdColumn( table ) ).append( " = ?" );
                    params.add( Long.valueOf( obj.getObjectID() ) );
                    if( observationId >= 0 ) {
                        sql.append( " AND " ).append( getObservationIdColumn( table ) ).append( " = ?" );
                        params.add( Long.valueOf( observationId ) );
                    }
                    pstmt = conn.prepareStatement( sql.toString() );
                    for( int i = 0; i < params.size(); i++ ) {
                        pstmt.setObject( i + 1, params.get( i ) );
                    }
                    rs = pstmt.executeQuery();
                    if( rs.next() ) {
                        long value = rs.getLong( 1 );
                        if( !rs.wasNull() && value < earliest ) {
                            earliest = value;
                        }
                    }
                    JDBCHelper.cleanUp( pstmt, rs );
                    pstmt = null;
                    rs = null;
                }
            }
            if( earliest != Long.MAX_VALUE ) {
                return new Timestamp( earliest );
            }
        }
        catch( SQLException sqle ) {
            handleSQLException( sqle );
            throw new RuntimeException( "Failed to retrieve the earliest time of object " + obj.getObjectID(), sqle );
        }
        finally {
            JDBCHelper.cleanUp( pstmt, rs );
            JDBCHelper.cleanUp( conn );
            addSample( mRetrieveEarliestTimeTime, beginTime );
        }
        return mTopologyService.getObjectEffectiveStartDate( obj.getUniqueId(), 1 );
    }

    /*--------------------------------------------------------------------------------------------
     * Timeslice navigation
     *------------------------------------------------------------------------------------------ */

    /**
     * Returns the latest timeslice of the generation that overlaps the period (startTime,
     * endTime], or null when none does.
     */
    protected ObservationTimeslice getLastTimeslice( ObservationGeneration gen, long startTime, long endTime ) {
        ObservationTimeslice last = null;
        for( ObservationTimeslice timeslice : gen.getTimeslices() ) {
            if( timeslice.getStartTime() < endTime && timeslice.getEndTime() > startTime ) {
                if( last == null || timeslice.getStartTime() > last.getStartTime() ) {
                    last = timeslice;
                }
            }
        }
        return last;
    }

    /**
     * Returns the timeslice of the generation that comes just before the given one, or null when
     * it is the first.
     */
    protected ObservationTimeslice getPreviousTimeslice( ObservationGeneration gen, ObservationTimeslice timeslice ) {
        ObservationTimeslice previous = null;
        for( ObservationTimeslice candidate : gen.getTimeslices() ) {
            if( candidate.getStartTime() < timeslice.getStartTime() ) {
                if( previous == null || candidate.getStartTime() > previous.getStartTime() ) {
                    previous = candidate;
                }
            }
        }
        return previous;
    }

    /*--------------------------------------------------------------------------------------------
     * Rollup
     *------------------------------------------------------------------------------------------ */

    /**
     * Rolls the data of one policy batch for the period from one generation into another; a
     * granularity of zero copies the rows unchanged.
     */
    protected abstract void performRollup( Connection conn, int partition, PolicyBatch batch, long periodStart,
                                           long periodEnd, int fromGeneration, int toGeneration, long granularity )
        throws SQLException;

    /**
     * Runs the rollup operations of one policy batch for the period, one by one.
     */
    protected void performRollup( Connection conn, int partition, PolicyBatch batch, long periodStart, long periodEnd,
                                  List<RollupHelper.RollupOperation> operations, RollupStatistics statistics )
        throws SQLException {
        for( RollupHelper.RollupOperation op : operations ) {
            long startTime = System.currentTimeMillis();
            performRollup( conn, partition, batch, periodStart, periodEnd, op.getFromGeneration(),
                           op.getToGeneration(), op.getGranularity() );
            statistics.addSample( batch.getPolicy(), System.currentTimeMillis() - startTime );
        }
    }

    /**
     * Rolls up the data of one policy batch of a timeslice into a long-term table.
     */
    protected abstract void rollupLongTermData( Connection conn, ObservationTimeslice timeslice, int partition,
                                                ObservationTable destTable, PolicyBatch batch, long granularity,
                                                RollupStatistics statistics ) throws SQLException;

    /**
     * Rolls up a partition of a long-term timeslice: each batch whose lifecycle has a granularity
     * is rolled into a temporary table, which then replaces the partition's table.
     */
    protected void rollupPartition( Connection conn, Collection<RetentionPolicy> policies, ObservationTimeslice timeslice,
                                    int partition, Map<String, Long> lifecycleGranularities,
                                    RollupStatistics statistics ) throws SQLException {
        ObservationTemporaryTable tempTable = null;
        try {
            tempTable = getStorageManagerService().assignTemporaryTable( timeslice, partition );
            SortedSet<PolicyBatch> batches = getBatches( policies, timeslice.getTables().size(), partition );
            for( PolicyBatch batch : batches ) {
                Long granularity = lifecycleGranularities.get( batch.getPolicy().getLifecycleID() );
                if( granularity == null ) {
                    continue;
                }
                try {
                    rollupLongTermData( conn, timeslice, partition, tempTable.getTable(), batch,
                                        granularity.longValue(), statistics );
                    JDBCHelper.commit( conn );
                }
                catch( Exception e ) {
                    RetentionPolicy policy = batch.getPolicy();
                    CAT.logOnce( "rollupOperationFailed", new Object[] { policy.getName(), policy.getId() }, e );
                    JDBCHelper.rollback( conn );
                    mExceptionCount.incrementAndGet();
                    statistics.addFailure( policy );
                    // The rollup went into the temporary table, so the original data is untouched.
                    throw new RuntimeException( "Rollup of long-term data failed.", e );
                }
            }
            getStorageManagerService().replaceWithTemporaryTable( Collections.singletonList( tempTable ) );
            tempTable = null;
        }
        finally {
            if( tempTable != null ) {
                try {
                    getStorageManagerService().discardTemporaryTable( tempTable );
                }
                catch( Exception e ) {
                    CAT.errorUnexpected( "Error discarding temporary table " + tempTable.getTable().getName(), e );
                }
            }
        }
    }

    /** Called when the rollup of a period is done for a partition. */
    protected void rollupComplete( long periodStart, long periodEnd, int partition ) {
        getStorageManagerService().updateRollupTimestamp( getConfiguration(), periodStart, periodEnd, partition );
    }

    /** Called when the rollup of a period is done for every partition. */
    protected void rollupComplete( long periodStart, long periodEnd, long rollupTimestamp ) {
        boolean isComplete = !mPersistenceService.hasPendingRollupOperations( this, periodEnd );
        getStorageManagerService().updateRollupTimestamp( getConfiguration(), periodStart, periodEnd, rollupTimestamp,
                                                          isComplete );
    }

    /** Marks the timeslices whose rollup still has pending (retried) operations as incomplete. */
    protected void updateRollupCompletionFlags() {
        getStorageManagerService().updateRollupCompletion( getConfiguration(),
                                                           mPersistenceService.getPendingRollupOperations( this ) );
    }

    /**
     * Rolls up, for the policies, every timeslice of the first generation that has ended by the
     * current time and has not been rolled up since, partition by partition and batch by batch. Failed
     * batches are scheduled for retry; progress is recorded so that an interrupted rollup resumes.
     */
    public void rollupData( Collection<RetentionPolicy> policies, long currentTime ) {
        ObservationStorage storage = getConfiguration();
        if( storage == null || storage.getGenerations().size() < 2 ) {
            return;
        }
        long restrictRollupTo = mPersistenceService.getLongTermRollupThreshold();

        // The rollup operations of each lifecycle.
        Map<String, List<RollupHelper.RollupOperation>> operations = new HashMap<String, List<RollupHelper.RollupOperation>>();
        for( RetentionPolicy policy : policies ) {
            if( !operations.containsKey( policy.getLifecycleID() ) ) {
                Lifecycle lifecycle = mPersistenceService.getLifecycle( policy );
                List<RollupHelper.RollupOperation> ops = ( lifecycle != null )
                    ? RollupHelper.getRollupOperations( storage.getConfiguration(), lifecycle, restrictRollupTo )
                    : Collections.<RollupHelper.RollupOperation>emptyList();
                operations.put( policy.getLifecycleID(), ops );
            }
        }

        RollupStatistics statistics = new RollupStatistics();
        ObservationGeneration firstGen = storage.getGenerations().get( 0 );
        List<ObservationTimeslice> timeslices = new ArrayList<ObservationTimeslice>( firstGen.getTimeslices() );
        for( ObservationTimeslice timeslice : timeslices ) {
            // Skipped: timeslices still being written, and those already rolled up (after their
            // end); rollups of these left pending are retried through the persistence service.
            if( timeslice.getEndTime() > currentTime || timeslice.isRollupComplete()
                || timeslice.getRollupTimestamp() >= timeslice.getEndTime() ) {
                continue;
            }
            long periodStart = timeslice.getStartTime();
            long periodEnd = timeslice.getEndTime();
            int partitionCount = timeslice.getTables().size();
            for( int partition = 0; partition < partitionCount; partition++ ) {
                rollupPeriod( policies, operations, periodStart, periodEnd, partitionCount, partition, statistics );
                rollupComplete( periodStart, periodEnd, partition );
            }
            rollupComplete( periodStart, periodEnd, currentTime );
        }
        updateRollupCompletionFlags();
        if( Debug.DEBUG ) {
            CAT.debug( getName() + " rollup: " + statistics );
        }
    }

    private void rollupPeriod( Collection<RetentionPolicy> policies,
                               Map<String, List<RollupHelper.RollupOperation>> operations, long periodStart,
                               long periodEnd, int partitionCount, int partition, RollupStatistics statistics ) {
        Map<String, Long> progress = mPersistenceService.initializeRollupProgress( this, periodStart, periodEnd,
                                                                                    partition, policies );
        Connection conn = null;
        try {
            conn = getConnection();
            for( PolicyBatch batch : getBatches( policies, partitionCount, partition ) ) {
                RetentionPolicy policy = batch.getPolicy();
                Long lastObjectId = ( progress != null ) ? progress.get( policy.getId() ) : null;
                if( lastObjectId != null && lastObjectId.longValue() >= batch.getObjects()[0] ) {
                    long[] objects = batch.getObjects();
                    if( objects[objects.length - 1] <= lastObjectId.longValue() ) {
                        continue; // already rolled up
                    }
                    batch = new PolicyBatch( batch, lastObjectId.longValue() );
                }
                List<RollupHelper.RollupOperation> ops = operations.get( policy.getLifecycleID() );
                if( ops == null || ops.isEmpty() ) {
                    continue;
                }
                try {
                    performRollup( conn, partition, batch, periodStart, periodEnd, ops, statistics );
                    long[] objects = batch.getObjects();
                    mPersistenceService.updateRollupProgress( conn, this, periodStart, partition, policy,
                                                              objects[objects.length - 1] );
                    JDBCHelper.commit( conn );
                }
                catch( Exception e ) {
                    CAT.logOnce( "rollupOperationFailed", new Object[] { policy.getName(), policy.getId() }, e );
                    JDBCHelper.rollback( conn );
                    mExceptionCount.incrementAndGet();
                    statistics.addFailure( policy );
                    mPersistenceService.scheduleRetry( this, periodStart, periodEnd, partition, policy, batch );
                }
            }
            mPersistenceService.clearRollupProgress( this, periodStart, partition );
        }
        finally {
            JDBCHelper.cleanUp( conn );
        }
    }

    /**
     * Builds the batches of the policies for one partition: per policy, one batch of the objects
     * of its types, and one batch per property-specific or object-specific mapping. Only objects
     * of the partition are kept, in ascending id order.
     */
    protected SortedSet<PolicyBatch> getBatches( Collection<RetentionPolicy> policies, int partitionCount,
                                                 int partition ) {
        SortedSet<PolicyBatch> batches = new TreeSet<PolicyBatch>();
        for( RetentionPolicy policy : policies ) {
            List<RetentionPolicyMapEntry> mappings = mPersistenceService.getPolicyMappings( policy );
            if( mappings == null ) {
                continue;
            }
            Set<String> types = new HashSet<String>();
            Set<Long> typeObjects = new TreeSet<Long>();
            for( RetentionPolicyMapEntry entry : mappings ) {
                if( entry.getObjectId() != null ) {
                    Set<Long> ids = new TreeSet<Long>();
                    addIfInPartition( ids, entry.getObjectId().longValue(), partitionCount, partition );
                    PolicyBatch batch = createBatch( policy, ids );
                    if( batch != null ) {
                        batch.setProperty( getProperty( entry ) );
                        batches.add( batch );
                    }
                }
                else if( entry.getTypeName() != null ) {
                    Set<Long> ids = new TreeSet<Long>();
                    long[] instanceIds = mPersistenceService.getInstanceIds( entry.getTypeName() );
                    if( instanceIds != null ) {
                        for( long id : instanceIds ) {
                            addIfInPartition( ids, id, partitionCount, partition );
                        }
                    }
                    if( entry.getPropertyId() != null ) {
                        PolicyBatch batch = createBatch( policy, ids );
                        if( batch != null ) {
                            batch.setProperty( getProperty( entry ) );
                            batch.setHasPropertyOverrides( true );
                            batches.add( batch );
                        }
                    }
                    else {
                        types.add( entry.getTypeName() );
                        typeObjects.addAll( ids );
                    }
                }
            }
            PolicyBatch batch = createBatch( policy, typeObjects );
            if( batch != null ) {
                batch.setTypes( types );
                batches.add( batch );
            }
        }
        return batches;
    }

    private void addIfInPartition( Set<Long> ids, long objectId, int partitionCount, int partition ) {
        if( mPersistenceService.getPartition( partitionCount, objectId ) == partition ) {
            ids.add( Long.valueOf( objectId ) );
        }
    }

    private static PolicyBatch createBatch( RetentionPolicy policy, Set<Long> ids ) {
        if( ids.isEmpty() ) {
            return null;
        }
        long[] objects = new long[ids.size()];
        int i = 0;
        for( Long id : ids ) {
            objects[i++] = id.longValue();
        }
        return new PolicyBatch( policy, objects );
    }

    private TopologyProperty getProperty( RetentionPolicyMapEntry entry ) {
        if( entry.getPropertyName() == null || entry.getTypeName() == null ) {
            return null;
        }
        TopologyType type = mTopologyService.getType( entry.getTypeName() );
        return ( type != null ) ? (TopologyProperty) type.getProperty( entry.getPropertyName() ) : null;
    }

    /**
     * Appends the restriction of a rollup statement to the rows of the batch: its objects, and its
     * property when it has one.
     *
     * @param conn the connection
     * @param batch the batch rolled up
     * @param objectIdCol the object id column
     * @param propertyIdCol the property id column
     * @param endTimeCol the end time column (the caller restricts the period itself)
     * @param sql the buffer the restriction is appended to
     * @param params the list its parameters are appended to
     */
    protected void addRestrictionSQL( Connection conn, PolicyBatch batch, String objectIdCol, String propertyIdCol,
                                      String endTimeCol, StringBuilder sql, List<Object> params ) {
        long[] objects = batch.getObjects();
        sql.append( "(" );
        for( int start = 0; start < objects.length; start += MAX_IN_LIST ) {
            if( start > 0 ) {
                sql.append( " OR " );
            }
            sql.append( objectIdCol ).append( " IN (" );
            int end = Math.min( objects.length, start + MAX_IN_LIST );
            for( int i = start; i < end; i++ ) {
                sql.append( ( i > start ) ? ", ?" : "?" );
                params.add( Long.valueOf( objects[i] ) );
            }
            sql.append( ")" );
        }
        sql.append( ")" );
        if( batch.getProperty() != null ) {
            sql.append( " AND " ).append( propertyIdCol ).append( " = ?" );
            params.add( Long.valueOf( batch.getProperty().getPropertyID() ) );
        }
    }

    /**
     * Logs, in debug mode, the change of the database status since the snapshot.
     */
    protected void logStatusChange( Connection conn, Map<String, Double> oldStatus ) {
        if( oldStatus == null ) {
            return;
        }
        Map<String, Double> change = DatabaseMonitor.getStatusChange( conn, oldStatus );
        CAT.debug( "Database status change: " + change );
    }

    /*--------------------------------------------------------------------------------------------
     * Purging
     *------------------------------------------------------------------------------------------ */

    /**
     * Copies the rows of the source table that end after the effective time into the target table.
     */
    protected abstract void copyEffectiveRows( Connection conn, ObservationTimeslice timeslice, ObservationTable sourceTable,
                                               ObservationTable targetTable, long effectiveTime ) throws SQLException;

    /**
     * Purges the data of the policies older than their lifecycle's purge age: the rows of each
     * policy batch that end before the current time less that age are deleted.
     */
    public void purgeData( Collection<RetentionPolicy> policies, long currentTime ) {
        Map<String, Long> purgeAges = mPersistenceService.getLifecyclePurgeAges();
        ObservationStorage storage = getConfiguration();
        Connection conn = null;
        try {
            conn = getConnection();
            for( ObservationGeneration gen : storage.getGenerations() ) {
                for( ObservationTimeslice timeslice : new ArrayList<ObservationTimeslice>( gen.getTimeslices() ) ) {
                    int partitionCount = timeslice.getTables().size();
                    for( int partition = 0; partition < partitionCount; partition++ ) {
                        ObservationTable table = timeslice.getTable( partition );
                        for( PolicyBatch batch : getBatches( policies, partitionCount, partition ) ) {
                            Long purgeAge = purgeAges.get( batch.getPolicy().getLifecycleID() );
                            if( purgeAge == null || currentTime - purgeAge.longValue() <= timeslice.getStartTime() ) {
                                continue;
                            }
                            StringBuilder sql = new StringBuilder();
                            List<Object> params = new ArrayList<Object>();
                            sql.append( "DELETE FROM " ).append( table.getName() ).append( " WHERE " );
                            addRestrictionSQL( conn, batch, getObjectIdColumn( table ), getObservationIdColumn( table ),
                                               getEndTimeColumn( table ), sql, params );
                            sql.append( " AND " ).append( getEndTimeColumn( table ) ).append( " <= ?" );
                            params.add( Long.valueOf( currentTime - purgeAge.longValue() ) );
                            JDBCHelper.executeUpdateStatement( conn, sql.toString(), params );
                            JDBCHelper.commit( conn );
                        }
                    }
                }
            }
        }
        catch( SQLException sqle ) {
            JDBCHelper.rollback( conn );
            handleSQLException( sqle );
            throw new RuntimeException( "Failed to purge data of " + getName(), sqle );
        }
        finally {
            JDBCHelper.cleanUp( conn );
        }
    }

    public void purgeExpiredData( long expiryTime, long lastPurgeTime, long currentTime ) {
        purgeExpiredData( getConfiguration(), expiryTime, lastPurgeTime, currentTime );
    }

    /**
     * Purges the expired data of the storage. Timeslices that end at or before the expiry time
     * (where every key's purge age has passed) are removed. In a later timeslice that starts before
     * the last purge time (where some keys' purge age may have passed) and was not yet purged up to
     * it, each partition's rows still within their key's purge age at the current time are copied
     * into a temporary table that then replaces the partition's table.
     *
     * @param storage the storage purged
     * @param expiryTime the time at or before which all data has expired
     * @param lastPurgeTime the time before which some data may have expired
     * @param currentTime the time the purge ages are measured from
     */
    protected void purgeExpiredData( ObservationStorage storage, long expiryTime, long lastPurgeTime, long currentTime ) {
        for( ObservationGeneration gen : storage.getGenerations() ) {
            for( ObservationTimeslice timeslice : new ArrayList<ObservationTimeslice>( gen.getTimeslices() ) ) {
                if( timeslice.getEndTime() <= expiryTime ) {
                    getStorageManagerService().removeTimeslice( timeslice.getId() );
                }
                else if( timeslice.getStartTime() < lastPurgeTime && timeslice.getLastPurgeAge() < lastPurgeTime ) {
                    purgeTimeslice( timeslice, lastPurgeTime, currentTime );
                }
            }
        }
    }

    private void purgeTimeslice( ObservationTimeslice timeslice, long lastPurgeTime, long currentTime ) {
        List<ObservationTemporaryTable> tempTables = new ArrayList<ObservationTemporaryTable>();
        Connection conn = null;
        try {
            conn = getConnection();
            for( int partition = 0; partition < timeslice.getTables().size(); partition++ ) {
                ObservationTemporaryTable tempTable = getStorageManagerService().assignTemporaryTable( timeslice, partition );
                tempTables.add( tempTable );
                copyEffectiveRows( conn, timeslice, timeslice.getTable( partition ), tempTable.getTable(), currentTime );
                JDBCHelper.commit( conn );
            }
            getStorageManagerService().replaceWithTemporaryTable( tempTables );
            tempTables.clear();
            getStorageManagerService().updateLastPurgeAge( timeslice, lastPurgeTime );
        }
        catch( SQLException sqle ) {
            JDBCHelper.rollback( conn );
            handleSQLException( sqle );
            CAT.errorUnexpected( "Failed to purge expired data of timeslice " + timeslice.getId(), sqle );
        }
        finally {
            JDBCHelper.cleanUp( conn );
            for( ObservationTemporaryTable tempTable : tempTables ) {
                try {
                    getStorageManagerService().discardTemporaryTable( tempTable );
                }
                catch( Exception e ) {
                    CAT.errorUnexpected( "Error discarding temporary table " + tempTable.getTable().getName(), e );
                }
            }
        }
    }

    /**
     * Deletes every observation of the objects from every table of the storage.
     */
    public void purgeData( Set<TopologyObject> objects ) {
        if( objects == null || objects.isEmpty() ) {
            return;
        }
        Connection conn = null;
        try {
            conn = getConnection();
            for( ObservationGeneration gen : getConfiguration().getGenerations() ) {
                for( ObservationTimeslice timeslice : gen.getTimeslices() ) {
                    Map<ObservationTable, List<Long>> byTable = new HashMap<ObservationTable, List<Long>>();
                    for( TopologyObject obj : objects ) {
                        ObservationTable table = timeslice.getTable( obj );
                        if( table == null ) {
                            continue;
                        }
                        List<Long> ids = byTable.get( table );
                        if( ids == null ) {
                            ids = new ArrayList<Long>();
                            byTable.put( table, ids );
                        }
                        ids.add( Long.valueOf( obj.getObjectID() ) );
                    }
                    for( Map.Entry<ObservationTable, List<Long>> entry : byTable.entrySet() ) {
                        ObservationTable table = entry.getKey();
                        List<Long> ids = entry.getValue();
                        for( int start = 0; start < ids.size(); start += MAX_IN_LIST ) {
                            List<Long> chunk = ids.subList( start, Math.min( ids.size(), start + MAX_IN_LIST ) );
                            StringBuilder sql = new StringBuilder();
                            sql.append( "DELETE FROM " ).append( table.getName() ).append( " WHERE " );
                            sql.append( getObjectIdColumn( table ) ).append( " IN (" );
                            for( int i = 0; i < chunk.size(); i++ ) {
                                sql.append( ( i > 0 ) ? ", ?" : "?" );
                            }
                            sql.append( ")" );
                            JDBCHelper.executeUpdateStatement( conn, sql.toString(), new ArrayList<Object>( chunk ) );
                        }
                    }
                    JDBCHelper.commit( conn );
                }
            }
        }
        catch( SQLException sqle ) {
            JDBCHelper.rollback( conn );
            handleSQLException( sqle );
            throw new RuntimeException( "Failed to purge the data of " + objects.size() + " objects", sqle );
        }
        finally {
            JDBCHelper.cleanUp( conn );
        }
    }

    /*--------------------------------------------------------------------------------------------
     * Batch operations
     *------------------------------------------------------------------------------------------ */

    /**
     * Performs one step of a batch operation on one table.
     */
    protected abstract void performOperation( OperationContext context, OperationDetails opDetails ) throws SQLException;

    /**
     * Runs a batch operation over every table of the context's storage, generation by generation,
     * timeslice by timeslice and partition by partition. After each table the position reached is
     * saved on the operation's details, so an interrupted operation resumes after the last table
     * done.
     */
    protected void performOperationOnAllTables( OperationContext context ) throws SQLException {
        Connection conn = context.getConnection();
        PersistenceOperation<? extends BatchOperationDetails> op = context.getOperation();
        BatchOperationDetails details = op.getDetails();
        String storageType = context.getConfiguration().getStorageType();
        boolean resume = getName().equals( details.getLastHandler() ) && storageType.equals( details.getLastStorageType() );

        long[] objectIds = details.getObjectIds();
        long[] targetIds = objectIds;
        if( details instanceof InterObjectBatchOperationDetails
            && ( (InterObjectBatchOperationDetails) details ).getNewObjectIds() != null ) {
            targetIds = ( (InterObjectBatchOperationDetails) details ).getNewObjectIds();
        }

        for( ObservationGeneration gen : context.getConfiguration().getGenerations() ) {
            if( resume && gen.getGenerationNumber() < details.getLastGeneration() ) {
                continue;
            }
            List<ObservationTimeslice> timeslices = new ArrayList<ObservationTimeslice>( gen.getTimeslices() );
            for( ObservationTimeslice timeslice : timeslices ) {
                if( resume && gen.getGenerationNumber() == details.getLastGeneration()
                    && timeslice.getStartTime() < details.getLastTimeslice() ) {
                    continue;
                }
                int partitionCount = timeslice.getTables().size();
                for( int partition = 0; partition < partitionCount; partition++ ) {
                    if( resume && gen.getGenerationNumber() == details.getLastGeneration()
                        && timeslice.getStartTime() == details.getLastTimeslice()
                        && partition <= details.getLastPartition() ) {
                        continue;
                    }
                    performOperationOnPartition( context, timeslice, partitionCount, partition, objectIds, targetIds );

                    details.setLastHandler( getName() );
                    details.setLastStorageType( storageType );
                    details.setLastGeneration( gen.getGenerationNumber() );
                    details.setLastTimeslice( timeslice.getStartTime() );
                    details.setLastPartition( partition );
                    mPersistenceService.updateOperation( conn, op );
                    JDBCHelper.commit( conn );
                }
            }
        }
    }

    private void performOperationOnPartition( OperationContext context, ObservationTimeslice timeslice, int partitionCount,
                                              int partition, long[] objectIds, long[] targetIds ) throws SQLException {
        // The objects of the partition, grouped by the partition of the objects they map to.
        Map<Integer, List<Integer>> byTarget = new HashMap<Integer, List<Integer>>();
        for( int i = 0; i < objectIds.length; i++ ) {
            if( mPersistenceService.getPartition( partitionCount, objectIds[i] ) != partition ) {
                continue;
            }
            Integer targetPartition = Integer.valueOf( mPersistenceService.getPartition( partitionCount, targetIds[i] ) );
            List<Integer> indexes = byTarget.get( targetPartition );
            if( indexes == null ) {
                indexes = new ArrayList<Integer>();
                byTarget.put( targetPartition, indexes );
            }
            indexes.add( Integer.valueOf( i ) );
        }
        for( Map.Entry<Integer, List<Integer>> entry : byTarget.entrySet() ) {
            List<Integer> indexes = entry.getValue();
            long[] ids = new long[indexes.size()];
            long[] newIds = new long[indexes.size()];
            for( int i = 0; i < ids.length; i++ ) {
                ids[i] = objectIds[indexes.get( i ).intValue()];
                newIds[i] = targetIds[indexes.get( i ).intValue()];
            }
            performOperation( context, new OperationDetails( timeslice, timeslice.getTable( partition ),
                                                             timeslice.getTable( entry.getKey().intValue() ),
                                                             ids, newIds ) );
        }
    }

    /**
     * Performs a batch operation on every table of this handler's storage.
     */
    public void performOperation( PersistenceOperation<?> operation ) {
        if( !( operation.getDetails() instanceof BatchOperationDetails ) ) {
            CAT.debug( "Unsupported operation: " + operation );
            return;
        }
        @SuppressWarnings( "unchecked" )
        PersistenceOperation<? extends BatchOperationDetails> op = (PersistenceOperation<? extends BatchOperationDetails>) operation;
        Connection conn = null;
        try {
            conn = getConnection();
            performOperationOnAllTables( new OperationContext( conn, op, getConfiguration() ) );
        }
        catch( SQLException sqle ) {
            JDBCHelper.rollback( conn );
            throw new RuntimeException( sqle );
        }
        finally {
            JDBCHelper.cleanUp( conn );
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName() + ", types=" + Arrays.toString( mSupportedTypes ) + "]";
    }
}
