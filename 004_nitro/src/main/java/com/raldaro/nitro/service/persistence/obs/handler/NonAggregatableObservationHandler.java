package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.persistence.BatchOperationDetails;
import com.raldaro.nitro.service.persistence.DatabaseMonitor;
import com.raldaro.nitro.service.persistence.MoveObservationsOperationDetails;
import com.raldaro.nitro.service.persistence.PersistenceOperation;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Persistence handler for persisted observations.  This handler is responsible for persisting observation
 * properties of non-collection datatypes.  It does NOT allow aggregation of the data (using snapshots that
 * are of a single canonical type).
 */
public abstract class NonAggregatableObservationHandler extends AbstractObservationHandler
{
    private static final LogCategory CAT = LogCategory.getInstance(NonAggregatableObservationHandler.class);

    protected String mObjectIDCol;
    protected String mPropertyIDCol;
    protected String mStartTimeCol;
    protected String mEndTimeCol;
    protected String mSampledPeriodCol;

	/**
	 * Implementation of the rollup operation.  This method will perform
	 * the insert-select to perform the roll-up of the data.
	 * <p>
	 * @param conn The connection to use.
	 * @param partition The partition whose records should be moved.
	 * @param batch The policy batch that is being rolled up.
	 * @param startTime The start time of the roll-up.
	 * @param endTime The end time of the roll-up.
	 * @param fromGeneration The generation to move the data from.
	 * @param toGeneration The generation to move the data to.
	 * @param granularity The granularity of the end-point (if any).
	 * @throws SQLException If an SQL error occurs while attempting the move.
	 */
	protected void performRollup(Connection conn, int partition, PolicyBatch batch, long startTime, long endTime, int fromGeneration, int toGeneration, long granularity) throws SQLException
	{
		// Get the last timeslices of the source and target generations for the period
		ObservationStorage os = getConfiguration();
		List<ObservationGeneration> gens = os.getGenerations();
		ObservationGeneration destGen = gens.get(toGeneration);
		ObservationTimeslice destTimeslice = getLastTimeslice(destGen, startTime, endTime);

		ObservationGeneration fromGen = gens.get(fromGeneration);
		ObservationTimeslice sourceTimeslice = getLastTimeslice(fromGen, startTime, endTime);

        // Exactly one side has a timeslice in the period, so the rollup cannot proceed; this is
        // logged once and skipped.
        if ((destTimeslice == null) ^ (sourceTimeslice == null)) {
            CAT.logOnce("rollupTimesliceMismatch", batch.getPolicy().getName(),
                        batch.getPolicy().getId(), fromGeneration, toGeneration,
                        new Timestamp(startTime), new Timestamp(endTime));
            return;
        }

        else if (destTimeslice == null) {
            // Neither generation has a timeslice in the period, so there is nothing to roll up.
            return;
        }

		// Unless the granularity is more than one day, the destination timeslice must cover the
		// start of the rollup period.
		assert (granularity > 86400000L) || (destTimeslice.getStartTime() <= startTime);

		ObservationTable destTable = destTimeslice.getTable(partition);

		// Build the "restriction" portion of the INSERT-SELECT.
		StringBuilder restrictionSQLBuf = new StringBuilder();
		List<Object> restrictionParams = new ArrayList<Object>();

        // The restriction is built once and reused for every source timeslice in the loop below.
        addRestrictionSQL(conn, batch, mObjectIDCol, mPropertyIDCol, mEndTimeCol, restrictionSQLBuf, restrictionParams);
		String restrictionSQL = restrictionSQLBuf.toString();

		// See if we need to "move" data from one or more timeslices.
        ObservationTimeslice sourceTimeslice1 = sourceTimeslice;
		// This walks back from the last source timeslice through earlier ones until a timeslice
		// ends at or before startTime, so every overlapping timeslice is processed.
		while (sourceTimeslice1 != null && sourceTimeslice1.getEndTime() > startTime)
		{
			assert sourceTimeslice1.getStartTime() < endTime;

			ObservationTable sourceTable = sourceTimeslice1.getTable(partition);
			// A granularity of zero copies rows unchanged; any other value aggregates them into
			// buckets.
			if (granularity == 0)
				copyObservations(conn, batch, startTime, endTime, restrictionSQL, restrictionParams, sourceTable, destTable);
			else
				rollupData(conn, batch, startTime, endTime, granularity, restrictionSQL, restrictionParams, sourceTable, destTable);

			// The next timeslice is looked up by the current one's start time, which is expected
			// to give the one before it.
			sourceTimeslice1 = fromGen.getTimeslice(sourceTimeslice1.getStartTime());
		}
	}

    /**
     * Shared code for the roll-up insert statements.  This snipet of SQL is used by rollupData() and
     * copyObservations() to insert into the target table.
     *
     * @param rollupSQL The SQL buffer
     * @param params The parameters buffer.
     * @param fromTable the table from which to copy
     * @param toTable the table to which to copy
     */
    protected void addRollupInsert(StringBuilder rollupSQL, List<Object> params, ObservationTable fromTable, ObservationTable toTable)
    {
        rollupSQL.append("INSERT INTO ").append(toTable.getName()).append(" (");
        rollupSQL.append(mObjectIDCol).append(", ");
        rollupSQL.append(mPropertyIDCol).append(", ");
        rollupSQL.append(mStartTimeCol).append(", ");
        rollupSQL.append(mEndTimeCol).append(", ");
        rollupSQL.append(mSampledPeriodCol).append(", ");
        // The value columns follow the five fixed columns, in the same order as the SELECT lists
        // in copyObservations and rollupData.
        addValueColumns(rollupSQL, toTable.getName());
        rollupSQL.append(")");
    }

    /**
     * Override to provide a list of value columns for use when assembling roll-up SQL statements.
     * <p>
     * @param toTable the target table
     * @return the list of value columns
     */
    protected abstract String[] getValueColumns(final String toTable);

    private void addValueColumns(StringBuilder rollupSQL, String toTable)
    {
        for (String valueCol : getValueColumns(toTable))
        {
            rollupSQL.append(valueCol).append(',');
        }
        // This drops the trailing comma. An empty value column list would instead remove the
        // comma-space left by the sampled period column.
        rollupSQL.setLength(rollupSQL.length() - 1);
    }

	/**
	 * Copies observation values from one table to the next.
	 * <p>
	 * @param conn The connection to use.
	 * @param batch The <code>PolicyBatch</code> that is being acted upon.
	 * @param startTime The start time of the copy.
	 * @param endTime The end time of the copy.
     * @param restrictionSQL The SQL statement limiting the rows that are to be copied to only those that have not yet been rolled up.
     * @param restrictionParams Parameters to populate into the restrictionSQL portion of the statement.
	 * @param fromTable The table which we are to move data from.
	 * @param toTable The table we are to move data to.
	 * @throws SQLException If an SQL error occurs during the move.
	 */
	protected void copyObservations(Connection conn, PolicyBatch batch, long startTime, long endTime, String restrictionSQL, List<Object> restrictionParams, ObservationTable fromTable, ObservationTable toTable) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuilder rollupSQL = new StringBuilder();
            List<Object> params = new ArrayList<Object>();

            // INSERT into the target table
            addRollupInsert(rollupSQL, params, fromTable, toTable);

			// SELECT object data
			rollupSQL.append("SELECT ");
			appendOracleIndexHint(rollupSQL, fromTable);
			rollupSQL.append(mObjectIDCol).append(", ");
			rollupSQL.append(mPropertyIDCol).append(", ");
			rollupSQL.append(mStartTimeCol).append(", ");
			rollupSQL.append(mEndTimeCol).append(", ");
			rollupSQL.append(mSampledPeriodCol).append(", ");
			addValueColumns(rollupSQL, fromTable.getName());

			// FROM source table
			rollupSQL.append("  FROM ").append(fromTable.getName());
			appendMySqlIndexHint(rollupSQL, fromTable);

			// Restrict to the batch and the copy period
			rollupSQL.append("    WHERE ");
			rollupSQL.append(restrictionSQL);
            params.addAll(restrictionParams);
			// The window is half-open on end time, (startTime, endTime], so a row ending exactly
			// at a boundary falls into one period only.
			rollupSQL.append("      AND ").append(mEndTimeCol).append(" <= ? ");
			rollupSQL.append("      AND ").append(mEndTimeCol).append(" > ? ");
			// Parameters are added in placeholder order: restriction parameters first, then
			// endTime, then startTime.
			params.add(Long.valueOf(endTime));
			params.add(Long.valueOf(startTime));

            String sql = rollupSQL.toString();
            Map<String, Double> oldStatus = null;
            if (Debug.DEBUG) {
                JDBCHelper.logSQL(conn, sql, params);
                oldStatus = DatabaseMonitor.getStatusSnapshot(conn);
            }
            int nn = JDBCHelper.executeUpdateStatement(conn, sql, params);

            if (Debug.DEBUG) {
                CAT.debug("Inserted " + nn + " rows for policy " + batch.getPolicy().getName());
                logStatusChange(conn, oldStatus);
            }
        }
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Rolls up observation data from one table into the target table.
	 * <p>
	 * @param conn The connection to use.
	 * @param batch The batch which is being rolled up.
	 * @param startTime The start time of the move.
	 * @param endTime The end time of the move.
     * @param granularity The age-based granularity that is being rolled up for the relevant policies.
	 * @param restrictionSQL The SQL statement limiting the rows that are to be copied to only those that have not yet been rolled up.
     * @param restrictionParams Parameters to populate into the restrictionSQL portion of the statement.
	 * @param fromTable The table which we are to move data from.
	 * @param toTable The table we are to move data to.
	 * @throws SQLException If an SQL error occurs during the move.
	 */
	protected void rollupData(Connection conn, PolicyBatch batch, long startTime, long endTime, long granularity, String restrictionSQL, List<Object> restrictionParams, ObservationTable fromTable, ObservationTable toTable) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
            StringBuilder stmtBuf = new StringBuilder();
            List<Object> params = new ArrayList<Object>();
            addRollupInsert(stmtBuf, params, fromTable, toTable);

			// The outer-select selects all of the relevant data from the table
			stmtBuf.append("SELECT ");
			appendOracleIndexHint(stmtBuf, fromTable);
			// These names are the aliases of the inner select, used by the join below to pick one
			// source row per bucket.
			stmtBuf.append(" object_id, \t   observation_id, \t   start_time, \t   end_time, \t   sampled_period, ");
			addValueColumns(stmtBuf, fromTable.getName());
			stmtBuf.append("  FROM ").append(fromTable.getName());
			appendMySqlIndexHint(stmtBuf, fromTable);

			stmtBuf.append(", (SELECT ");
			appendOracleIndexHint(stmtBuf, fromTable);

			// The inner-select groups each object and property into granularity-sized
			// buckets, taking the earliest start time, the latest end time and the
			// total sampled period of each bucket.
			stmtBuf.append(mObjectIDCol).append(" as object_id,");
            stmtBuf.append("          ").append(mPropertyIDCol).append(" as observation_id,");
			stmtBuf.append("          MIN(").append(mStartTimeCol).append(") as start_time,");
			stmtBuf.append("          MAX(").append(mEndTimeCol).append(") as end_time,");
            stmtBuf.append("          SUM(").append(mSampledPeriodCol).append(") as sampled_period");
			stmtBuf.append("     FROM ").append(fromTable.getName());
			appendMySqlIndexHint(stmtBuf, fromTable);

			// Restrict the inner-select to the batch and the roll-up period
			stmtBuf.append("    WHERE ");
			stmtBuf.append(restrictionSQL);
            params.addAll(restrictionParams);

			stmtBuf.append("      AND ").append(mEndTimeCol).append(" <= ? ");
			stmtBuf.append("      AND ").append(mEndTimeCol).append(" > ? ");
			params.add(Long.valueOf(endTime));
			params.add(Long.valueOf(startTime));

			stmtBuf.append("    GROUP BY ").append(mObjectIDCol).append(", ");
            stmtBuf.append(mPropertyIDCol).append(", ");

			// Regroup the data by the granularity to limit the number of records
			// coming out of the inner-select
			stmtBuf.append("          floor((").append(mEndTimeCol).append(" - ?) / ?)");
			stmtBuf.append("  ) max_sample");
            // These two parameters must come after the WHERE parameters because their placeholders
            // appear later in the SQL.
            params.add(startTime + 1);
            params.add(granularity);

			// Now join the data together so that we are guaranteed that we have a
			// single record for each object, property per time period
			stmtBuf.append(" WHERE ").append(mObjectIDCol).append(" = object_id");
			stmtBuf.append("   AND ").append(mPropertyIDCol).append(" = observation_id");
			// Matching on the maximum end time keeps the values of the last row in each bucket,
			// together with the bucket's minimum start and summed sampled period.
			stmtBuf.append("   AND ").append(mEndTimeCol).append(" = end_time");

            String sql = stmtBuf.toString();
            Map<String, Double> oldStatus = null;
            if (Debug.DEBUG) {
                JDBCHelper.logSQL(conn, sql, params);
                oldStatus = DatabaseMonitor.getStatusSnapshot(conn);
            }
            int nn = JDBCHelper.executeUpdateStatement(conn, sql, params);

            if (Debug.DEBUG) {
                CAT.debug("Inserted " + nn + " rows for policy " + batch.getPolicy().getName());
                logStatusChange(conn, oldStatus);
            }
        }
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Rolls up observation data into long term storage.
	 * <p>
	 * @param conn The connection to use.
	 * @param timeslice The timeslice that is to be rolled up.
     * @param partition The partition to retrieve data from.
	 * @param longTermTable The long term table that the data is to be rolled up into.
	 * @param policyBatch The batch which is to be rolled up.
	 * @param granularity The granularity to use for the roll up; zero copies the data unchanged.
	 * @param rs A set of roll-up statistics, which is updated with the time taken.
	 * @throws SQLException An SQL error occurs while attempting the move.
	 */
	protected void rollupLongTermData(Connection conn, ObservationTimeslice timeslice, int partition, ObservationTable longTermTable, PolicyBatch policyBatch, long granularity, RollupStatistics rs) throws SQLException
	{
	    // Build the "restriction" portion of the INSERT-SELECT.
        StringBuilder restrictionSQLBuf = new StringBuilder();
        List<Object> restrictionParams = new ArrayList<Object>();
		addRestrictionSQL(conn, policyBatch, mObjectIDCol, mPropertyIDCol, mEndTimeCol, restrictionSQLBuf, restrictionParams);
        String restrictionSQL = restrictionSQLBuf.toString();

		ObservationTable sourceTable = timeslice.getTable(partition);

		// Only the copy or rollup is timed; building the restriction is not included.
		long now = System.currentTimeMillis();
        if (granularity == 0)
            copyObservations(conn, policyBatch, timeslice.getStartTime(), timeslice.getEndTime(), restrictionSQL, restrictionParams, sourceTable, longTermTable);
        else
            rollupData(conn, policyBatch, timeslice.getStartTime(), timeslice.getEndTime(), granularity, restrictionSQL, restrictionParams, sourceTable, longTermTable);
        rs.addSample(policyBatch.getPolicy(), System.currentTimeMillis() - now);
	}

    public void performOperation(PersistenceOperation<?> operation) {
        // Only the "Move Observations" operation type is handled; all others are ignored silently.
        if (!"Move Observations".equals(operation.getOperationType())) {
            return;
        }

        Object detail = operation.getDetails();
        if (!(detail instanceof BatchOperationDetails)) {
            CAT.debug("Unsupported operation: " + operation);
            return;
        }

        @SuppressWarnings("unchecked")
		PersistenceOperation<? extends BatchOperationDetails> op = (PersistenceOperation<? extends BatchOperationDetails>) operation;
        Connection conn = null;
        try {
            conn = getConnection();
            performOperationOnAllTables(new OperationContext(conn, op,
                getConfiguration()));
        } catch (SQLException sqle) {
            // On SQL failure the work is rolled back and rethrown unchecked; the connection is
            // always released.
            JDBCHelper.rollback(conn);
            throw new RuntimeException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

    @Override
    protected void performOperation(OperationContext context,
        OperationDetails opDetails) throws SQLException {
        if ("Move Observations".equals(context.getOperation().getOperationType())) {
            MoveObservationsOperationDetails details =
                (MoveObservationsOperationDetails) context.getOperation().getDetails();
            List<String> columns = new ArrayList<String>();
            // The moved column list contains the five fixed columns followed by the target table's
            // value columns.
            Collections.addAll(columns, mObjectIDCol, mPropertyIDCol,
                               mStartTimeCol, mEndTimeCol, mSampledPeriodCol);
            Collections.addAll(columns,
                               getValueColumns(opDetails.getTargetTable().getName()));
            PersistenceOperationHelper.moveObservations(context.getConnection(),
                opDetails.getTable().getName(), opDetails.getTargetTable().getName(),
                mObjectIDCol, mPropertyIDCol, columns, opDetails.getObjectIds(),
                opDetails.getTargetObjectIds(), details.getObservationIds(),
                details.getNewObservationIds());
        }
    }
}
