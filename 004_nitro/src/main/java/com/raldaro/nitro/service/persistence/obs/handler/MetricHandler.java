/*
 * Routes metric observations between two sub-handlers, one for aggregate storage and one for
 * scalar storage, and presents them to the persistence layer as a single observation handler.
 * Writes are split by sample count. Reads build one SQL query per storage and merge the rows
 * through a shared ObservationQueryPlan. Rollups union source rows from both storages' timeslices
 * into one INSERT ... SELECT, which writes into aggregate storage. Long-term rollups are staged in
 * temporary tables that are swapped in only after every policy batch succeeds. Both sub-handlers
 * must be injected through the setters before any other method is called, because nearly every
 * method dereferences both of them.
 */
package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.persistence.BatchOperationDetails;
import com.raldaro.nitro.service.persistence.ConvertMetricToRateOperationDetails;
import com.raldaro.nitro.service.persistence.DatabaseMonitor;
import com.raldaro.nitro.service.persistence.MoveObservationsOperationDetails;
import com.raldaro.nitro.service.persistence.PersistenceOperation;
import com.raldaro.nitro.service.persistence.RollupHelper;
import com.raldaro.nitro.service.persistence.ScaleMetricsOperationDetails;
import com.raldaro.nitro.service.persistence.TimeRange;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTemporaryTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.ObservationHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.Future;

/**
 * Several inherited hooks that assume a single storage throw UnsupportedOperationException here.
 * Those are getIndexName, persistObservations, the generation-based performRollup and the
 * timeslice-only rollupLongTermData; the work goes through the two-storage overloads instead.
 */
public class MetricHandler extends AbstractObservationHandler implements MetricHandlerMBean
{
    private static final LogCategory CAT = LogCategory.getInstance(MetricHandler.class);

    /**
     * These strings are matched against a table storage's getStorageType() in getHandler.
     * STORAGE_TYPE_SCALAR is also compared with the last storage type recorded on a batch
     * operation, which lets a resumed operation skip aggregate storage.
     */
    private static final String STORAGE_TYPE_AGGREGATE = "AggregateMetric";
    private static final String STORAGE_TYPE_SCALAR = "ScalarMetric";

    private static final String TEMP_TABLE_NAME_DERBY = "SESSION.temp_metric_aggregate";
    private static final String TEMP_TABLE_NAME = "temp_metric_aggregate";

    /**
     * Boolean.getBoolean reads the system property once, when the class loads, and yields true
     * only for the text "true" in any letter case. When it is true, sub-day rollups always take
     * the direct aggregation path, even when several of them share one period.
     */
    protected static final boolean DISABLE_TEMPORARY_TABLES = Boolean.getBoolean("foglight.persistence.observation.rollup.disable_temp_tables");

    /**
     * Assigned only through setAggregateMetricHandler and setScalarMetricHandler; a call made
     * before both are set fails with a NullPointerException.
     */
    private AggregateMetricHandlerMBean mAggregateMetricHandler;
    private ScalarMetricHandlerMBean mScalarMetricHandler;
    
    protected boolean mDBSupportsGeneratedKeys;
    
    AggregateMetricHandlerMBean getAggregateMetricHandlerMBean()
    {
        return mAggregateMetricHandler;
    }
    
    ScalarMetricHandlerMBean getScalarMetricHandlerMBean()
    {
        return mScalarMetricHandler;
    }

    /**
     * Only the aggregate storage's configuration is exposed here. Code that needs the scalar
     * configuration reaches it through mScalarMetricHandler.
     */
    @Override
    public ObservationStorage getConfiguration()
    {
        return mAggregateMetricHandler.getConfiguration();
    }

    @Override
    protected String getObjectIdColumn(ObservationTable table)
    {
        return getHandler(table).getObjectIdColumnName(table);
    }

    @Override
    protected String getObservationIdColumn(ObservationTable table)
    {
        return getHandler(table).getObservationIdColumnName(table);
    }

    @Override
    protected String getEndTimeColumn(ObservationTable table)
    {
        return getHandler(table).getEndTimeColumnName(table);
    }

    /**
     * Chooses the sub-handler by the storage type of the table's storage. Any type other than the
     * two constants throws IllegalArgumentException instead of falling back to one side.
     */
    private MetricSubHandler getHandler(ObservationTable table)
    {
        if (STORAGE_TYPE_AGGREGATE.equals(table.getStorage().getStorageType()))
            return mAggregateMetricHandler;
        else if (STORAGE_TYPE_SCALAR.equals(table.getStorage().getStorageType()))
            return mScalarMetricHandler;
        else
            throw new IllegalArgumentException("Unknown storage type for table: " + table);
    }

    @Override
    protected String getIndexName(ObservationTable table)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The value must hold a MetricSummary, otherwise the cast throws ClassCastException.
     */
    @Override
    public void persist(TopologyObject obj, String observation, ObservedValue value)
    {
        MetricSummary metric = (MetricSummary) value.getValue();
        // Only a count of exactly one goes to scalar storage. Any other count goes to aggregate
        // storage, including zero and negative counts: count 1 is stored as scalar, while counts 0
        // and 5 are stored as aggregate.
        if (metric.getCount() == 1L)
            mScalarMetricHandler.persist(obj, observation, value);
        else
            mAggregateMetricHandler.persist(obj, observation, value);
    }
    
    @Override
    protected void persistObservations(Connection conn, ObservationTable table, List<ObservationData> batch) throws SQLException
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns null rather than a Future, so a caller cannot wait on it. Pending batches are
     * flushed only by flushBatchAndWait, which flushes the aggregate sub-handler first and then
     * the scalar one.
     */
    @Override
    public Future flushBatch()
    {
        return null;
    }

    @Override
    public void flushBatchAndWait()
    {
        mAggregateMetricHandler.flushBatchAndWait();
        mScalarMetricHandler.flushBatchAndWait();
    }

    @Override
    protected List<ObservedValue> retrieve(Connection conn, TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime) throws SQLException
    {
        // Converts both Timestamps to epoch milliseconds. A null filter leaves the plan's default
        // generation filter in place.
        ObservationQueryPlan queryPlan = getQueryPlan(obj, startTime.getTime(), endTime.getTime(), null);
        return retrieve(conn, obj, observation, queryPlan);
    }
    
    /**
     * The plan is updated with both storages' configurations, so one plan holds the candidate
     * tables from aggregate and scalar storage for the same object and time range.
     */
    protected ObservationQueryPlan getQueryPlan(TopologyObject obj, long startTime, long endTime, boolean[] filter)
    {
        ObservationQueryPlan queryPlan = new ObservationQueryPlan();
        
        if (filter != null)
            queryPlan.setGenerationFilter(filter);
        
        queryPlan.updateQueryPlan(mAggregateMetricHandler.getConfiguration(), obj, startTime, endTime);
        queryPlan.updateQueryPlan(mScalarMetricHandler.getConfiguration(), obj, startTime, endTime);
                    
        return queryPlan;
    }
    
    /**
     * Runs at most two queries, aggregate first and then scalar. In each result row the first
     * column is the table sequence number, which the plan uses to file the value. The returned
     * list is whatever the plan has collected across both queries.
     */
    protected List<ObservedValue>  retrieve(Connection conn, TopologyObject obj, String observation, ObservationQueryPlan queryPlan) throws SQLException
    {
        // Generate SQL for the retrieve based on aggregate values
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        TopologyProperty property = getObservationProperty(obj, observation);
        
        List<ObservationQueryPlan.QueryTable> aggregateTables = queryPlan.getTables(mAggregateMetricHandler.getConfiguration().getStorageType());
        if (!aggregateTables.isEmpty())
        {
            mAggregateMetricHandler.appendRetrieveSql(conn, obj, property, aggregateTables, sql, params);
            addResults(queryPlan, conn, mAggregateMetricHandler, sql.toString(), params);
        }
        
        // Generate SQL for the retrieve based on scalar values
        sql.setLength(0);
        params.clear();
        List<ObservationQueryPlan.QueryTable> scalarTables = queryPlan.getTables(mScalarMetricHandler.getConfiguration().getStorageType());
        if (!scalarTables.isEmpty()) {
            mScalarMetricHandler.appendRetrieveSql(conn, obj, property, scalarTables, sql, params);
            // The scalar sub-handler may append no SQL even when the plan lists scalar tables; in
            // that case no statement is prepared. The aggregate branch executes without this
            // check.
            if (sql.length() > 0)
                addResults(queryPlan, conn, mScalarMetricHandler, sql.toString(), params);
        }
        
        return queryPlan.getResults();
    }
    
    /**
     * Parameters are bound by position, starting at 1 in list order, so the list must match the
     * order of the placeholders in sql. Column 1 of each row is read as the table sequence number,
     * and the sub-handler reads the rest of the row. On SQLException the statement and its
     * parameters are logged before the exception is rethrown; the statement and result set are
     * released in finally either way.
     */
    private void addResults(ObservationQueryPlan queryPlan, Connection conn, MetricSubHandler subHandler, String sql, List<Object> params) throws SQLException
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            pstmt = conn.prepareStatement(sql);
            for (int param = 0; param < params.size(); param++)
                pstmt.setObject(param + 1, params.get(param));
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                int tableSeqNo = rs.getInt(1);
                ObservedValue val = subHandler.readObservedValue(rs);
                
                queryPlan.addObservedValue(tableSeqNo, val);
            }
        }
        catch (SQLException sqle)
        {
            JDBCHelper.logSQL(conn, sql, params);
            throw sqle;
        }
        finally
        {
            JDBCHelper.cleanUp(pstmt, rs);
        }
    }
    
    @Override
    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues, Timestamp effectiveDate)
    {
        // Each storage returns up to numValues rows. The combined list is sorted with
        // ObservationHelper.OBSVAL_REVERSE_COMPARATOR and cut to numValues. For example, with
        // numValues 3, three aggregate rows and two scalar rows make five sorted values, of which
        // the first three are returned. subList returns a view backed by the merged list, not a
        // copy.
        List<ObservedValue> results = retrieveLastNValues(mAggregateMetricHandler.getConfiguration(), obj, observation, numValues, effectiveDate);
        results.addAll(retrieveLastNValues(mScalarMetricHandler.getConfiguration(), obj, observation, numValues, effectiveDate));
        
        Collections.sort(results, ObservationHelper.OBSVAL_REVERSE_COMPARATOR);
        if (results.size() > numValues)
            results = results.subList(0, numValues);
        
        return results;
    }
    
    /**
     * Picks aggregate storage only when the table's storage type equals the aggregate
     * sub-handler's type; every other type is treated as scalar, with no error as in getHandler.
     * When the sub-handler builds no SQL, Collections.emptyList() is returned, and that list
     * cannot be modified.
     */
    @Override
    protected List<ObservedValue> retrieveLastNValues(Connection conn, ObservationTable table, TopologyObject obj, String observation, int numValues, long effectiveDate)
            throws SQLException 
    {
        MetricSubHandler subHandler;
        if (table.getStorage().getStorageType().equals(mAggregateMetricHandler.getStorageType()))
            subHandler = mAggregateMetricHandler;
        else
            subHandler = mScalarMetricHandler;
        
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        
        subHandler.appendRetrieveLastNValuesSql(conn, obj, observation, numValues, effectiveDate, table, sql, params);
        
        if (sql.length() == 0)
        	return Collections.emptyList();
         
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            pstmt = conn.prepareStatement(sql.toString());
            // Caps the result at numValues rows at the driver level, whatever the generated SQL
            // itself limits.
            pstmt.setMaxRows(numValues);
            for (int param = 0; param < params.size(); param++)
                pstmt.setObject(param + 1, params.get(param));
            
            rs = pstmt.executeQuery();
            
            List<ObservedValue> observations = new ArrayList<ObservedValue>();
            while (rs.next())
            {
                // Column 1 holds the table sequence number, as in addResults. Only the query plan
                // path uses it, so here it is read and discarded.
                rs.getInt(1); // Not required here.
                ObservedValue val = subHandler.readObservedValue(rs);
                observations.add(val);
            }
            return observations;
        }
        finally
        {
            JDBCHelper.cleanUp(pstmt, rs);
        }
    }

    /**
     * Returns the earlier of the two storages' earliest times. When they are equal, the scalar
     * time is returned.
     */
    @Override
    public Timestamp retrieveEarliestTime(TopologyObject obj, String observation)
    {
        TopologyProperty property = getObservationProperty(obj, observation);
        
        Timestamp earliestAggregateTime = retrieveEarliestTime(mAggregateMetricHandler, obj, property);
        Timestamp earliestScalarTime = retrieveEarliestTime(mScalarMetricHandler, obj, property);
       
        return (earliestAggregateTime.before(earliestScalarTime)) ? earliestAggregateTime : earliestScalarTime; 
    }
    
    /**
     * A negative property id from the sub-handler means that storage has no id for the property.
     * The earliest time then falls back to the object's effective start date from the topology
     * service, rather than to a stored time.
     */
    private Timestamp retrieveEarliestTime(MetricSubHandler subHandler, TopologyObject obj, TopologyProperty property)
    {
        int observationId = subHandler.getObservationPropertyId(property);
        
        if(observationId >= 0)
        {
            return retrieveEarliestTime(subHandler.getConfiguration(), obj, observationId);
        }
        else
        {
            return mTopologyService.getObjectEffectiveStartDate(obj.getUniqueId(), 1);
        }
    }

    /**
     * Each operation resolves the last timeslice covering the period in the destination generation
     * and in both source generations. Granularity 0 copies rows unchanged. A granularity below one
     * day is aggregated either through the shared temporary table or directly. Larger
     * granularities are always aggregated directly. Each operation's elapsed time is added to
     * statistics.
     */
    @Override
    protected void performRollup(Connection conn, int partition, PolicyBatch batch, long periodStart,
        long periodEnd, List<RollupHelper.RollupOperation> operations, AbstractObservationHandler.RollupStatistics statistics)
        throws SQLException
    {
        // First, count the number of rollup operations of at most one day.
        // If there are more than one, we'll create our own temporary
        // table so that we don't have to process the complicated select
        // query once for every rollup operation.
        // If there is only one, we will just do the rollup directly.
        int numSubDayRollups = 0;
        // The count covers every granularity up to and including 86400000 ms (one day), including
        // 0. The temporary table, however, is used only for granularities strictly between 0 and
        // one day. For example, operations with granularities 0 and 300000 count as two, so the
        // single 300000 operation goes through the temporary table.
        for (int i = 0; i < operations.size(); i++)
        {
            RollupHelper.RollupOperation op = operations.get(i);
            if (op.getGranularity() <= 86400000L)
                numSubDayRollups++;
        }
        
        String tempTableName = null;
        try
        {
            for (int i = 0; i < operations.size(); i++)
            {
                RollupHelper.RollupOperation op = operations.get(i);
                long startTime = System.currentTimeMillis();
                int fromGeneration = op.getFromGeneration();
                int toGeneration = op.getToGeneration();
                long granularity = op.getGranularity();
                
                ObservationStorage aggregateConfig = mAggregateMetricHandler.getConfiguration();
                // The destination generation always comes from the aggregate configuration, so
                // aggregated rows from both storages land in aggregate tables. The copy branch
                // below switches to the scalar configuration for the scalar rows.
                ObservationGeneration destGen =  aggregateConfig.getGenerations().get(toGeneration);
                ObservationTimeslice destTimeslice = getLastTimeslice(destGen, periodStart, periodEnd);
                
                ObservationGeneration aggregateSourceGen = aggregateConfig.getGenerations().get(fromGeneration);
                ObservationTimeslice aggregateSourceTimeslice = getLastTimeslice(aggregateSourceGen, periodStart, periodEnd);
                
                ObservationStorage scalarConfig = mScalarMetricHandler.getConfiguration();
                ObservationGeneration scalarSourceGen = scalarConfig.getGenerations().get(fromGeneration);
                ObservationTimeslice scalarSourceTimeslice = getLastTimeslice(scalarSourceGen, periodStart, periodEnd);
                
                // XOR is true when exactly one side is missing: a destination exists but neither
                // source does, or a source exists but no destination. The return abandons the
                // remaining operations for this period; the temporary table is still emptied by
                // the finally block.
                if (destTimeslice == null ^ (aggregateSourceTimeslice == null && scalarSourceTimeslice == null))
                {
                    // Something has gone wrong.  It should never be the case that we have a source timeslice
                    // but no destination timeslice, or vice versa.
                    CAT.logOnce("rollupTimesliceMismatch", new Object[] { batch.getPolicy().getName(), batch.getPolicy().getId(), 
                                                                          fromGeneration, toGeneration,
                                                                          new Timestamp(periodStart), new Timestamp(periodEnd) });
                    return;
                }
                
                // Neither a destination nor any source exists for this period. Returning also
                // skips any later operations in the list.
                if (destTimeslice == null)
                    return;
                
                // Sanity check - make sure the timeslice really is the last timeslice for this time period.
                assert ((granularity > 86400000L || destTimeslice.getStartTime() <= periodStart));
               
                ObservationTable destTable = destTimeslice.getTable(partition);
                
                if (granularity == 0)
                {
                    // If the granularity is 0, we just copy the rows
                    // from the source table directly to the destination table.
                    copyObservations(conn, partition, batch, periodStart, periodEnd, mAggregateMetricHandler, aggregateSourceGen, aggregateSourceTimeslice, destTable);
                    
                    // For a plain copy, scalar rows stay in scalar storage. The destination is
                    // therefore re-resolved from the scalar generation with the same generation
                    // number before the second copy.
                    destGen =  scalarConfig.getGenerations().get(toGeneration);
                    destTimeslice = getLastTimeslice(destGen, periodStart, periodEnd);
                    destTable = destTimeslice.getTable(partition);
                    
                    copyObservations(conn, partition, batch, periodStart, periodEnd, mScalarMetricHandler, scalarSourceGen, scalarSourceTimeslice, destTable);
                    
                }
                else if (granularity < 86400000L)
                {
                    // Make sure we have a temporary table for when we need it.
                    if ((numSubDayRollups > 1) && (!DISABLE_TEMPORARY_TABLES))
                    {
                        // The temporary table is created and filled only for the first qualifying
                        // operation, using that operation's granularity and source timeslices.
                        // Later sub-day operations regroup the same stored rows into their own
                        // destination tables.
                        if (tempTableName == null) 
                        {
                            tempTableName = createTemporaryTable(conn);
                            populateTemporaryTable(conn, partition, batch, periodStart, periodEnd, granularity,
                                tempTableName, aggregateSourceGen, aggregateSourceTimeslice, scalarSourceGen, scalarSourceTimeslice);
                        }
                        rollupTemporaryTable(conn, partition, batch, periodStart, periodEnd,
                            granularity, tempTableName, destTable.getName());
                    }
                    else
                    {
                        performRollup(conn, partition, batch, periodStart, periodEnd, op.getGranularity(), destTable.getName(), 
                            aggregateSourceGen, aggregateSourceTimeslice, scalarSourceGen, scalarSourceTimeslice);
                    }
                }
                else
                {
                    // For larger granularities, just do the aggregation directly.
                    performRollup(conn, partition, batch, periodStart, periodEnd, op.getGranularity(), destTable.getName(),
                        aggregateSourceGen, aggregateSourceTimeslice, scalarSourceGen, scalarSourceTimeslice);
                }
                
                statistics.addSample(batch.getPolicy(), System.currentTimeMillis() - startTime);
            }
        }
        finally
        {
            // Runs on normal completion, early return or exception. It empties the temporary table
            // rather than dropping it, and only when one was created during this call.
            if (tempTableName != null)
            {
                emptyTemporaryTable(conn);
            }
        }
    }

    /**
     * Builds a single INSERT ... SELECT that aggregates the UNION ALL of both storages' source
     * selects. Rows are grouped per object, observation and time bucket, and the SELECT columns
     * must follow the order of the aggregate handler's column list. Counts, sums, sums of squares
     * and sampled periods are added together; the minimum of the mins and maximum of the maxes are
     * kept; start and end times widen to cover the whole bucket.
     */
    protected void performRollup(Connection conn, int partition, PolicyBatch batch,
            long periodStart, long periodEnd, long granularity, String destTable, ObservationGeneration aggregateSourceGen, 
            ObservationTimeslice aggregateSourceTimeslice, ObservationGeneration scalarSourceGen, ObservationTimeslice scalarSourceTimeslice)
            throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        sql.append("INSERT INTO ").append(destTable).append(" (");
        mAggregateMetricHandler.appendColumnList(sql);
        sql.append(")");
        sql.append("SELECT object_id, ");
        sql.append("       observation_id, ");
        sql.append("       MIN(start_time), ");
        sql.append("       MAX(end_time),");
        sql.append("       SUM(sampled_period),");
        sql.append("       SUM(metric_count),");
        sql.append("       SUM(metric_sum),");
        sql.append("       MIN(metric_min),");
        sql.append("       MAX(metric_max),");
        sql.append("       SUM(metric_sum_squares)");
        sql.append("  FROM (");
        
        boolean isFirst = addRollupSelect(conn, partition, batch, periodStart, periodEnd, granularity, 
                mAggregateMetricHandler, aggregateSourceGen, aggregateSourceTimeslice, sql, params, true);
        isFirst = addRollupSelect(conn, partition, batch, periodStart, periodEnd, granularity, 
                mScalarMetricHandler, scalarSourceGen, scalarSourceTimeslice, sql, params, isFirst);
        // Neither storage contributed a select, so no insert is issued.
        if (isFirst)
            return;
        
        // Gives the union subquery the alias "metric"; several databases reject a derived table in
        // FROM without one.
        sql.append(") metric");
        
        sql.append(" GROUP BY object_id, ");
        sql.append("          observation_id, ");
        // The bucket is floor((end_time - (periodStart + 1)) / granularity). With periodStart 0
        // and granularity 300000, an end_time of 300000 gives floor(299999 / 300000) = 0, and
        // 300001 gives 1. End times in (0, 300000] therefore share bucket 0, so a row ending
        // exactly on a boundary falls in the bucket that ends there.
        sql.append("          floor((end_time - ?) / ?) ");
        // These two values are added after every parameter from the union selects, matching the
        // order of the placeholders in the SQL.
        params.add(periodStart + 1);
        params.add(granularity);
        
        sql.append(" ORDER BY object_id, ");
        sql.append("          observation_id ");
        
        executeInsert(conn, sql.toString(), params, destTable, batch);
    }
    
    /**
     * Copies the union of both storages' rollup selects into the temporary table with no outer
     * aggregation. The selects must yield columns in the order given in the explicit column list.
     */
    protected void populateTemporaryTable(Connection conn, int partition, PolicyBatch batch,
            long periodStart, long periodEnd, long granularity, String tempTableName,
            ObservationGeneration aggregateSourceGen, ObservationTimeslice aggregateSourceTimeslice, ObservationGeneration scalarSourceGen, ObservationTimeslice scalarSourceTimeslice)            throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        sql.append("INSERT INTO ").append(tempTableName)
                .append(" (    object_id,")
                .append("    observation_id,")
                .append("    start_time,")
                .append("    end_time,")
                .append("    sampled_period,")
                .append("    metric_count,")
                .append("    metric_sum,")
                .append("    metric_min,")
                .append("    metric_max,")
                .append("    metric_sum_squares")
                .append(")");
        
        boolean isFirst = addRollupSelect(conn, partition, batch, periodStart, periodEnd, granularity, 
                mAggregateMetricHandler, aggregateSourceGen, aggregateSourceTimeslice, sql, params, true);
        isFirst = addRollupSelect(conn, partition, batch, periodStart, periodEnd, granularity, 
                mScalarMetricHandler, scalarSourceGen, scalarSourceTimeslice, sql, params, isFirst);
        if (isFirst)
            return;
        
        executeInsert(conn, sql.toString(), params, tempTableName, batch);
    }

    /**
     * batch may be null, as copyEffectiveRows passes; the debug message then leaves out the policy
     * name. In debug mode the statement and a database status snapshot are logged before
     * execution, and the row count and status change afterwards.
     */
    private void executeInsert(Connection conn, String statement, List<Object> params, String tableName, PolicyBatch batch) throws SQLException
    {
        Map<String,Double> statusSnapshot = null;
        if (Debug.DEBUG)
        {
            JDBCHelper.logSQL(conn, statement, params);
            statusSnapshot = DatabaseMonitor.getStatusSnapshot(conn);
        }
        
        int rowCount = JDBCHelper.executeUpdateStatement(conn, statement, params);
        if (Debug.DEBUG)
        {
            CAT.debug("Inserted " + rowCount + " rows into table " + tableName + ((batch != null) ? " for policy " + batch.getPolicy().getName() : ""));
            logStatusChange(conn, statusSnapshot);
        }
    }
    
    /**
     * Uses the same aggregation and bucket formula as the direct performRollup, but reads the
     * temporary table. The temporary table is not cleared between operations, so each call
     * regroups every row loaded by populateTemporaryTable.
     */
    protected void rollupTemporaryTable(Connection conn, int partition, PolicyBatch batch,
            long periodStart, long periodEnd, long granularity, String tempTableName, String destTable)
            throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        sql.append("INSERT INTO ").append(destTable).append(" (");
        mAggregateMetricHandler.appendColumnList(sql);
        sql.append(") ");
        sql.append("SELECT object_id, ");
        sql.append("       observation_id, ");
        sql.append("       MIN(start_time), ");
        sql.append("       MAX(end_time),");
        sql.append("       SUM(sampled_period),");
        sql.append("       SUM(metric_count),");
        sql.append("       SUM(metric_sum),");
        sql.append("       MIN(metric_min),");
        sql.append("       MAX(metric_max),");
        sql.append("       SUM(metric_sum_squares)");
        sql.append("  FROM ").append(tempTableName);
        sql.append(" GROUP BY object_id, "); 
        sql.append("          observation_id, ");
        sql.append("          floor((end_time - ?) / ?) ");
        params.add(periodStart + 1);
        params.add(granularity);

        executeInsert(conn, sql.toString(), params, destTable, batch);
    }

    @Override
    protected void performRollup(Connection conn, int partition, PolicyBatch batch,
            long periodStart, long periodEnd, int fromGeneration, int toGeneration, long granularity)
            throws SQLException
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Walks backwards from the given timeslice through earlier timeslices of the same generation.
     * The walk continues while a timeslice still ends after periodStart, and each pass appends one
     * sub-handler select, joined by UNION ALL. The incoming isFirst lets two calls share one
     * union: if the aggregate call adds a select it returns false, so the scalar call's first
     * select is prefixed with UNION ALL.
     */
    private boolean addRollupSelect(Connection conn, int partition, PolicyBatch batch,
            long periodStart, long periodEnd, long granularity, MetricSubHandler handler,
            ObservationGeneration generation, ObservationTimeslice timeslice,
            StringBuilder sql, List<Object> params, boolean isFirst) throws SQLException
    {
        StringBuilder restrictionSqlBuf = new StringBuilder();
        List<Object> restrictionParams = new ArrayList<Object>();
        // The restriction SQL is built once per call and handed to every per-table select. Column
        // names are requested with a null table.
        addRestrictionSQL(conn, batch, handler.getObjectIdColumnName(null), handler.getRollupPropertyIdColumnName(), handler.getEndTimeColumnName(null), restrictionSqlBuf, restrictionParams);
        String restrictionSql = restrictionSqlBuf.toString();
        
        while (timeslice != null && timeslice.getEndTime() > periodStart ) {

            assert (timeslice.getStartTime() < periodEnd);

            // Saved so that a " UNION ALL " written for a table that contributes no select can be
            // removed again.
            int startingLength = sql.length();
            if (!isFirst)
                sql.append(" UNION ALL ");
            
            ObservationTable table = timeslice.getTable(partition);
            boolean addedSql = handler.appendRollupSelect(conn, table, batch, periodStart, periodEnd, granularity, 
                    restrictionSql, restrictionParams, sql, params);
            
            if (!addedSql)
            {
                // Truncating leaves the builder exactly as it was before this timeslice, so
                // isFirst stays unchanged and no dangling UNION ALL is left.
                sql.setLength(startingLength);
            }
            else
            {
                isFirst = false;
            }
            
            timeslice = getPreviousTimeslice(generation, timeslice);
        }
        
        // The result stays true when neither this call nor an earlier one added any select. A
        // caller that still sees true after both sub-handlers runs no insert.
        return isFirst;
    }
    
    /**
     * Uses the same backwards timeslice walk as addRollupSelect but calls appendCopySelect and
     * aggregates nothing. The handler's column list serves for both the INSERT target and the
     * outer SELECT, so the columns line up one to one. When no table contributes a select, no
     * statement is run. The debug message reads batch.getPolicy() and so requires a non-null
     * batch.
     */
    protected void copyObservations(Connection conn, int partition, PolicyBatch batch,
            long periodStart, long periodEnd, MetricSubHandler handler, ObservationGeneration sourceGen, ObservationTimeslice sourceTimeslice, ObservationTable destTable)
            throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        sql.append("INSERT INTO ").append(destTable.getName()).append(" (");
        handler.appendColumnList(sql);
        sql.append(") ");
        sql.append("SELECT ");
        
        handler.appendColumnList(sql); 
        sql.append("  FROM (");
        
        StringBuilder restrictionSqlBuf = new StringBuilder();
        List<Object> restrictionParams = new ArrayList<Object>();
        addRestrictionSQL(conn, batch, handler.getObjectIdColumnName(null), handler.getRollupPropertyIdColumnName(), handler.getEndTimeColumnName(null), restrictionSqlBuf, restrictionParams);
        String restrictionSql = restrictionSqlBuf.toString();
        
        boolean isFirst = true;
        ObservationTimeslice timeslice = sourceTimeslice;
        
        while (timeslice != null && timeslice.getEndTime() > periodStart ) {

            assert (timeslice.getStartTime() < periodEnd);

            int startingLength = sql.length();
            if (!isFirst)
                sql.append(" UNION ALL ");
            
            ObservationTable table = timeslice.getTable(partition);
            boolean addedSql = handler.appendCopySelect(conn, table, batch, periodStart, periodEnd, restrictionSql, restrictionParams, sql, params);
            
            if (!addedSql)
            {
                sql.setLength(startingLength);
            }
            else
            {
                isFirst = false;
            }
            
            timeslice = getPreviousTimeslice(sourceGen, timeslice);
        }
        if (isFirst)
            return;
        
        sql.append(") metric");
        // Sorts the copied rows by the handler's object id and observation id columns.
        sql.append(" ORDER BY ").append(handler.getObjectIdColumnName(null)).append(", ");
        sql.append(handler.getObservationIdColumnName(null));
        
        String statement = sql.toString();
        Map<String,Double> statusSnapshot = null;
        if (Debug.DEBUG)
        {
            JDBCHelper.logSQL(conn, statement, params);
            statusSnapshot = DatabaseMonitor.getStatusSnapshot(conn);
        }
        
        int rowCount = JDBCHelper.executeUpdateStatement(conn, statement, params);
        if (Debug.DEBUG)
        {
            CAT.debug("Inserted " + rowCount + " rows for policy " + batch.getPolicy().getName());
            logStatusChange(conn, statusSnapshot);
        }
    }

    @Override
    protected void rollupComplete(long periodStart, long periodEnd, int partition) 
    {
        // Records the rollup timestamp for the partition on both configurations, so aggregate and
        // scalar storage report the same progress.
        getStorageManagerService().updateRollupTimestamp(mAggregateMetricHandler.getConfiguration(), periodStart, periodEnd, partition);
        getStorageManagerService().updateRollupTimestamp(mScalarMetricHandler.getConfiguration(), periodStart, periodEnd, partition);
    }
    
    @Override
    protected void rollupComplete(long periodStart, long periodEnd, long rollupTimestamp)
    {
        // isComplete is true only when the persistence service reports no pending rollup
        // operations for this handler up to periodEnd. Both configurations receive the same flag.
        boolean isComplete = !mPersistenceService.hasPendingRollupOperations(this, periodEnd);
        getStorageManagerService().updateRollupTimestamp(mAggregateMetricHandler.getConfiguration(), periodStart, periodEnd, rollupTimestamp, isComplete);
        getStorageManagerService().updateRollupTimestamp(mScalarMetricHandler.getConfiguration(), periodStart, periodEnd, rollupTimestamp, isComplete);
    }
    
    @Override
    protected void updateRollupCompletionFlags()
    {
        // One set of pending time ranges is applied to both storages' completion flags.
        Set<TimeRange> incompleteRollups = mPersistenceService.getPendingRollupOperations(this);
        
        getStorageManagerService().updateRollupCompletion(mAggregateMetricHandler.getConfiguration(), incompleteRollups);
        getStorageManagerService().updateRollupCompletion(mScalarMetricHandler.getConfiguration(), incompleteRollups);
    }
    
    private String createTemporaryTable(Connection conn) throws SQLException
    {
    	// The database adapter creates the table and returns its name. That name is placed into
    	// later SQL text verbatim.
    	return mDBType.getDatabaseAdapter().createTempMetricAggregateTable(conn);
    }
    
    private void emptyTemporaryTable(Connection conn) throws SQLException
    {
    	mDBType.getDatabaseAdapter().emptyTempMetricAggregateTable(conn);
    }
    
    @Override
    protected void rollupLongTermData(Connection conn, ObservationTimeslice timeslice, int partition,
            ObservationTable destTable, PolicyBatch batch, long granularity, AbstractObservationHandler.RollupStatistics statistics)
            throws SQLException
    {
        throw new UnsupportedOperationException();
    }
 
    /**
     * The scalar timeslice is looked up by the aggregate timeslice's generation number and end
     * time. It must match in start time, end time and table count, otherwise nothing is rolled up.
     * Each policy batch is rolled into newly assigned temporary tables and committed separately.
     * Only after every batch succeeds are both temporary tables swapped in with a single call.
     */
    @Override
    protected void rollupPartition(Connection conn, Collection<RetentionPolicy> policies,
        ObservationTimeslice aggregateTimeslice, int partition, Map<String, Long> lifecycleGranularities, 
        AbstractObservationHandler.RollupStatistics statistics) throws SQLException
    {
        ObservationGeneration aggregateGen = aggregateTimeslice.getGeneration();
        assert (aggregateGen.getStorage().getStorageType().equals(mAggregateMetricHandler.getStorageType()));
        
        ObservationGeneration scalarGen = mScalarMetricHandler.getConfiguration().getGenerations().get(aggregateGen.getGenerationNumber());
        ObservationTimeslice scalarTimeslice = scalarGen.getTimeslice(aggregateTimeslice.getEndTime());
        
        if (scalarTimeslice == null || scalarTimeslice.getStartTime() != aggregateTimeslice.getStartTime() 
                || scalarTimeslice.getEndTime() != aggregateTimeslice.getEndTime() 
                || scalarTimeslice.getTables().size() != aggregateTimeslice.getTables().size())
        {
            // Returns before any temporary table is assigned, so the partition's data is left as
            // it is.
            CAT.log("timesliceConfigurationMismatch", new Object[] { aggregateTimeslice });
            return; 
        }
        
        ObservationTemporaryTable aggregateTempTable = null;
        ObservationTemporaryTable scalarTempTable = null;
        try
        {
            ObservationTable aggregateTable = aggregateTimeslice.getTables().get(partition);
            aggregateTempTable = getStorageManagerService().assignTemporaryTable(aggregateTimeslice, partition);
            
            ObservationTable scalarTable = scalarTimeslice.getTables().get(partition);
            scalarTempTable = getStorageManagerService().assignTemporaryTable(scalarTimeslice, partition);
            
            SortedSet<PolicyBatch> batches = getBatches(policies, aggregateTimeslice.getTables().size(), partition);
            for (PolicyBatch batch : batches)
            {
                // Batches whose lifecycle id has no granularity in the map are skipped, and their
                // rows are not written to the temporary tables.
                Long granularity = lifecycleGranularities.get(batch.getPolicy().getLifecycleID());
                if (granularity != null)
                {
                    try
                    {
                        rollupLongTermData(conn, aggregateGen, aggregateTimeslice, scalarGen, scalarTimeslice,
                                partition, batch, granularity.longValue(), aggregateTempTable.getTable(), scalarTempTable.getTable(),
                                statistics);
                        JDBCHelper.commit(conn);
                    }
                    catch (Exception e)
                    {
                        RetentionPolicy policy = batch.getPolicy();
                        CAT.logOnce("rollupOperationFailed", new Object[] { policy.getName(), policy.getId() }, e);
                        JDBCHelper.rollback(conn);
                        
                        mExceptionCount.incrementAndGet();
                        statistics.addFailure(batch.getPolicy());
                        
                        // We will throw a RuntimeException all the way up so that we
                        // exit the whole rollup operation.  The rollup was done into
                        // temporary tables, so none of the original data has been removed.
                        throw new RuntimeException("Rollup of long-term data failed.", e);
                    }
                }
            }
            
            // Nulling the references after the swap tells the finally block that the tables are
            // now in use and must not be discarded.
            getStorageManagerService().replaceWithTemporaryTable(Arrays.asList(
                aggregateTempTable, scalarTempTable));
            aggregateTempTable = null;
            scalarTempTable = null;
        }
        finally
        {
            // Reached with non-null references only when the swap did not happen, for example
            // after a failed batch or a failed assignment. Whichever temporary tables were already
            // assigned are then discarded.
            discardTemporaryTable(aggregateTempTable);
            discardTemporaryTable(scalarTempTable);
        }
    }
    
    /**
     * Does nothing for null. Failures are logged and not rethrown, so the second discard still
     * runs and an exception already leaving rollupPartition is not replaced.
     */
    private void discardTemporaryTable(ObservationTemporaryTable tempTable)
    {
        if (tempTable == null)
            return;
        try
        {
            getStorageManagerService().discardTemporaryTable(tempTable);
        }
        catch (Exception e)
        {
            // Just log the error if there is one here.
            CAT.errorUnexpected("Error discarding temporary table " + tempTable.getTable().getName(), e);
        }
    }

    /**
     * The rollup period is the whole source timeslice. With granularity 0, each storage is copied
     * into its own destination table. Otherwise both storages are aggregated into the aggregate
     * destination only, and the scalar destination receives no rows from this call.
     */
    protected void rollupLongTermData(Connection conn, ObservationGeneration aggregateGen, ObservationTimeslice aggregateTimeslice,
            ObservationGeneration scalarGen, ObservationTimeslice scalarTimeslice, int partition, PolicyBatch batch, long granularity,
            ObservationTable aggregateDest, ObservationTable scalarDest, AbstractObservationHandler.RollupStatistics statistics)
            throws SQLException
    {
        long periodStart = aggregateTimeslice.getStartTime();
        long periodEnd = aggregateTimeslice.getEndTime();
        
        long startTime = System.currentTimeMillis();
        if (granularity == 0)
        {
            // If the granularity is 0, we just copy the rows instead of aggregating them.
            copyObservations(conn, partition, batch, periodStart, periodEnd, mAggregateMetricHandler, aggregateGen, aggregateTimeslice, aggregateDest);
            copyObservations(conn, partition, batch, periodStart, periodEnd, mScalarMetricHandler, scalarGen, scalarTimeslice, scalarDest);
        }
        else
        {
            performRollup(conn, partition, batch, periodStart, periodEnd, granularity, aggregateDest.getName(), 
                    aggregateGen, aggregateTimeslice, scalarGen, scalarTimeslice);
        }
        statistics.addSample(batch.getPolicy(), System.currentTimeMillis() - startTime);
    }    

    @Override
    public void purgeExpiredData(long startTime, long endTime, long effectiveTime)
    {
        // Both storages are purged with the same time bounds, aggregate first.
        purgeExpiredData(mAggregateMetricHandler.getConfiguration(), startTime, endTime, effectiveTime);
        purgeExpiredData(mScalarMetricHandler.getConfiguration(), startTime, endTime, effectiveTime);
    }

    @Override
    protected void copyEffectiveRows(Connection conn, ObservationTimeslice timeslice,
            ObservationTable sourceTable, ObservationTable targetTable, long effectiveTime) throws SQLException
    {
        // The sub-handler is chosen from the source table's storage type, so an unknown type
        // throws before any SQL is built.
        MetricSubHandler handler = getHandler(sourceTable);
         
        StringBuilder sql = new StringBuilder();
        List<Object> sqlParams = new ArrayList<Object>();
        
        handler.appendCopyEffectiveRowsSql(conn, timeslice, sourceTable, targetTable, effectiveTime, sql, sqlParams); 
        
        // Passes a null batch, so executeInsert leaves the policy name out of its debug message.
        executeInsert(conn, sql.toString(), sqlParams, targetTable.getName(), null);
    }

    /**
     * Handles only operations whose details are BatchOperationDetails; anything else is
     * debug-logged and ignored. A SQLException causes a rollback and is rethrown wrapped in a
     * RuntimeException, and the connection is released in finally on every path.
     */
    public void performOperation(PersistenceOperation<?> operation) 
    {
        if (!(operation.getDetails() instanceof BatchOperationDetails))
        {
            CAT.debug("Unsupported operation: " + operation);
            return;
        }
        
        // The instanceof check above tests only the details object, so this cast of the
        // operation's type parameter is unchecked.
        @SuppressWarnings("unchecked")
        PersistenceOperation<? extends BatchOperationDetails> op = (PersistenceOperation<? extends BatchOperationDetails>) operation;
        BatchOperationDetails details = (BatchOperationDetails) operation.getDetails();
        
        Connection conn = null;
        try
        {
            conn = getConnection();
            
            // The last recorded storage type makes a repeated run resumable. If it is anything
            // other than scalar, such as null, aggregate tables are processed, scalar is recorded,
            // and then scalar tables are processed. If scalar was already recorded, the aggregate
            // tables are not touched again.
            if (!STORAGE_TYPE_SCALAR.equals(details.getLastStorageType()))
            {
                performOperationOnAllTables(new MetricOperationContext(conn, op, mAggregateMetricHandler));
                details.setLastStorageType(mScalarMetricHandler.getStorageType());
                performOperationOnAllTables(new MetricOperationContext(conn, op, mScalarMetricHandler));
            }
            else
            {
                performOperationOnAllTables(new MetricOperationContext(conn, op, mScalarMetricHandler));
            }
            
        }
        catch (SQLException sqle)
        {
            JDBCHelper.rollback(conn);
            throw new RuntimeException(sqle);
        }
        finally
        {
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * Carries the sub-handler alongside the base context, so performOperation(context, opDetails)
     * can call storage-specific SQL. The superclass receives that sub-handler's configuration,
     * which ties each table walk to one storage.
     */
    private static class MetricOperationContext extends OperationContext
    {
        private final MetricSubHandler mHandler;

        private MetricOperationContext(Connection conn, PersistenceOperation<? extends BatchOperationDetails> op, MetricSubHandler handler)
        {
            super(conn, op, handler.getConfiguration());
            mHandler = handler;
        }
        
        public MetricSubHandler getHandler()
        {
            return mHandler;
        }
    }
    
    /**
     * Dispatches on the operation type string, and types other than the three listed do nothing.
     * The context must be a MetricOperationContext, or the cast throws ClassCastException. Each
     * branch passes the operation's start time only when it falls before the timeslice's end, and
     * 0 otherwise: a start of 1000 with a timeslice ending at 5000 passes 1000, while a timeslice
     * ending at 800 passes 0.
     */
    @Override
    protected void performOperation(OperationContext context, OperationDetails opDetails) throws SQLException
    {
        Connection conn = context.getConnection();
        PersistenceOperation<? extends BatchOperationDetails> op = context.getOperation();
        
        MetricSubHandler handler = ((MetricOperationContext) context).getHandler();
        
        if ("Scale Metrics".equals(op.getOperationType()))
        {
            ScaleMetricsOperationDetails details = (ScaleMetricsOperationDetails) op.getDetails();
            handler.scaleMetrics(conn, opDetails.getTable().getName(), details.getObjectIds(), details.getObservationIds(), details.getScale(), 
                    (op.getStartTime() < opDetails.getTimeslice().getEndTime()) ? op.getStartTime() : 0);
        }
        else if ("Convert Metrics To Rates".equals(op.getOperationType()))
        {
            ConvertMetricToRateOperationDetails details = (ConvertMetricToRateOperationDetails) op.getDetails();
            handler.convertMetricsToRates(conn, opDetails.getTable().getName(), details.getObjectIds(), op.getDetails().getObservationIds(), details.getRatePeriod(), 
                    (op.getStartTime() < opDetails.getTimeslice().getEndTime()) ? op.getStartTime() : 0);
        }
        else if ("Move Observations".equals(op.getOperationType()))
        {
            MoveObservationsOperationDetails details = (MoveObservationsOperationDetails) op.getDetails();
            // Source and target tables and object ids come from the per-table opDetails.
            // Observation ids, new ids and destination properties come from the operation's own
            // details.
            handler.moveObservations(conn, opDetails.getTable(), opDetails.getTargetTable(), opDetails.getObjectIds(), opDetails.getTargetObjectIds(),
                details.getObservationIds(), details.getNewObservationIds(), details.getDestinationProperties(), 
                (op.getStartTime() < opDetails.getTimeslice().getEndTime()) ? op.getStartTime() : 0);
        }
    }

    /**
     * Must be called, together with setScalarMetricHandler, before any other method; there is no
     * check for null or for a second assignment.
     */
    public void setAggregateMetricHandler(AggregateMetricHandlerMBean aggregateMetricHandler) 
    {
        mAggregateMetricHandler = aggregateMetricHandler;
    }

    public void setScalarMetricHandler(ScalarMetricHandlerMBean scalarMetricHandler) 
    {
        mScalarMetricHandler = scalarMetricHandler;
    }

}
