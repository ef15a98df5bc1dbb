/*
 * Supplies the Oracle-specific SQL fragments and JDBC behaviour that the shared adapter base asks
 * for: LOB comparison, casting and length, BITAND and MOD calls, ROWNUM delete limits, sequence
 * and identity queries, and a table-statistics call. The temp-table methods issue no SQL; each
 * returns a fixed table name, and emptyTemporaryTable does nothing. Stored procedure support works
 * in three steps: prepareStoredProcedureCall reserves one placeholder after the caller's
 * parameters, beforeExecuteStoredProcedure registers that slot as a cursor OUT parameter, and
 * callStoredProcedure reads the cursor back into the caller's reference. The database major
 * version is kept in an instance field once a metadata read succeeds.
 */
package com.raldaro.nitro.service.util.db.oracle;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.db.AbstractDatabaseAdapter;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class OracleDatabaseAdapter extends AbstractDatabaseAdapter {

    private static final LogCategory CAT = LogCategory.getInstance(OracleDatabaseAdapter.class);

    private static final String PROPERTY_VALUE_TEMP_TABLE = "temp_topology_property_value";
    private static final String OBS_KEY_TEMP_TABLE = "temp_persistence_obs_key";
    private static final String OBS_INDEX_TEMP_TABLE = "temp_persistence_obs_index";
    private static final String OMA_AGGREGATE_TEMP_TABLE = "temp_metric_oma_aggregate";
    private static final String OMS_AGGREGATE_TEMP_TABLE = "temp_metric_oms_aggregate";
    private static final String OMS_TIMESTAMP_TEMP_TABLE = "temp_metric_oms_timestamp";
    private static final String TOPOBJ_ID_TEMP_TABLE = "temp_topology_object_id";

    /**
     * The default statement gathers statistics through DBMS_STATS, and a system property can
     * replace it. analyzeTable swaps the {schema} and {table} tokens wherever they appear, and any
     * other text is executed exactly as written.
     */
    private static final String TABLE_ANALYSIS_STATEMENT = System.getProperty("foglight.database.table_analysis_statement", "{call DBMS_STATS.GATHER_TABLE_STATS('{schema}', '{table}')}");

    // Used to disable batches calling getUpdateCount.
    private static final boolean DISABLE_BATCH_UPDATE_COUNT =
        Boolean.getBoolean("server.database.disable_batch_update_count");

    // Database major version; can be preset by a system property, otherwise read lazily from the connection metadata.
    private int mDbMajorVersion = Integer.getInteger("foglight.db.version", 0);

    public OracleDatabaseAdapter() {
        super();
    }

    @Override
    public String getLobCompareClause(String columnName, String value) {
        // The value is inserted verbatim, so callers pass a SQL expression or a placeholder. For
        // example, ("c", "?") yields "DBMS_LOB.compare(c, TO_CLOB(?)) = 0".
        return String.format("DBMS_LOB.compare(%s, TO_CLOB(%s)) = 0", columnName, value);
    }

    @Override
    public boolean supportsEfficientClobLoading(Connection conn) {
        // A version of 0 means unknown. If the metadata read fails, the error is logged, the field
        // stays 0, the method returns false, and the next call tries again.
        if (mDbMajorVersion == 0) {
            try {
                mDbMajorVersion = conn.getMetaData().getDatabaseMajorVersion();
            } catch (SQLException sqle) {
                CAT.errorUnexpected("Failed to read database metadata.", sqle);
            }
        }

        // A server reporting 12 gives true; one reporting 10 gives false.
        return mDbMajorVersion >= 11;
    }

    @Override
    public String getClobToStringCastExpression(String columnName, int stringSize) {
        // The arguments are amount, then offset. For example, ("c", 4000) yields
        // DBMS_LOB.substr(c, 4000, 1), which takes up to 4000 characters starting at the first
        // one.
        return "DBMS_LOB.substr(" + columnName + ", " + stringSize + ", 1)";
    }

    @Override
    public String getLobSizeClause(String columnName) {
        return "dbms_lob.getlength(" + columnName + ") ";
    }

    @Override
    public String getColumnAutoSequenceExpression() {
        return "seq_ptd_id.nextval";
    }

    @Override
    public String toChar(String expr) {
        return String.format("to_char(%s)", expr);
    }

    @Override
    public String getHibernateDialectClassName() {
        return "com.raldaro.nitro.hibernate.OracleDialect";
    }

    @Override
    public boolean isReturningKeys(int batchSize) {
        // Generated keys are requested only for batches of 0 or 1 rows; a batch size of 2 gives
        // false.
        return (batchSize <= 1);
    }

    @Override
    public String createObjectSizeTable(Connection conn) throws SQLException {
        // No table is created here; the connection is unused and the fixed name is returned.
        final String OBS_SIZE_TEMP_TABLE_NAME = "temp_mgmt_observation_size";
        return OBS_SIZE_TEMP_TABLE_NAME;
    }

    @Override
    @FindbugsSuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="Only used to prepare internally generated SQL.")
    public PreparedStatement prepareStatement(Connection conn, String sql, String[] generatedCols) throws SQLException {
        // The driver returns the values of the named generated columns after execution.
        return conn.prepareStatement(sql, generatedCols);
    }

    @Override
    public int getUpdateCount(PreparedStatement pstmt, int[] updateCounts) {
        int updateCount;

        // When the system property is set, the driver's count is skipped entirely and only the
        // base calculation from updateCounts is used.
        if (!DISABLE_BATCH_UPDATE_COUNT) {
            try {
                updateCount = pstmt.getUpdateCount();
                // A negative value means the driver has no count to report. That case, and a
                // SQLException, both fall through to the base implementation.
                if (updateCount >= 0) {
                    return updateCount;
                }
            } catch (SQLException sqle) {
                CAT.errorUnexpected("Failed to determine update count.", sqle);

                // Fall back to base implementation.
            }
        }

        return super.getUpdateCount(pstmt, updateCounts);
    }

    @Override
    public CallableStatement prepareStoredProcedureCall(Connection conn,
        String procedureName, int numParams) throws SQLException {
        // One extra placeholder is reserved for the cursor OUT parameter. For example, 2 caller
        // parameters produce 3 placeholders, and the cursor takes position 3.
        return super.prepareStoredProcedureCall(conn, procedureName, numParams + 1);
    }

    @Override
    public boolean callStoredProcedure(CallableStatement cstmt, List<Object> parameters,
        AtomicReference<ResultSet> results) throws SQLException {
        // The cursor is read from position parameters.size() + 1, the same slot reserved in
        // prepareStoredProcedureCall and registered in beforeExecuteStoredProcedure.
        boolean haveResultSet = super.callStoredProcedure(cstmt, parameters, results);

        // The result set comes back through the OUT parameter registered after the parameter list.
        ResultSet rs = ((ResultSet) cstmt.getObject(parameters.size() + 1));
        // The reference is set whether or not haveResultSet is true.
        results.set(rs);

        // The returned flag comes from the base execution, not from the cursor.
        return haveResultSet;
    }

    @Override
    protected void beforeExecuteStoredProcedure(CallableStatement cstmt, List<Object> parameters)
        throws SQLException {
        super.beforeExecuteStoredProcedure(cstmt, parameters);

        // Stored procedures return their result set as a cursor OUT parameter registered after the parameter list.
        // -10 is the Oracle cursor type.
        cstmt.registerOutParameter(parameters.size() + 1, -10);
    }

    @Override
    public String createTempMetricAggregateTable(Connection conn) throws SQLException {
        // The name is fixed and no SQL is issued.
        return "temp_metric_aggregate";
    }

    /**
     * Because this overrides the base behaviour with a no-op, calls to empty a temp table leave
     * its rows untouched.
     */
    @Override
    protected void emptyTemporaryTable(Connection conn, String tableName) throws SQLException {
        // Nothing to do on Oracle.
    }

    @Override
    protected AbstractDatabaseInfoProvider newInfoProvider() {
        return new OracleDatabaseInfoProvider();
    }

    @Override
    public String createTopologyPropertyValueTempTable(Connection conn)
    		throws SQLException {
    	// The name is fixed and no SQL is issued.
    	return PROPERTY_VALUE_TEMP_TABLE;
    }

	@Override
	public String getBitwiseAndExpression(String lhsExpr, String rhsExpr) {
		// Built as a function call rather than an infix operator. For example, ("a", "8") yields
		// BITAND(a, 8).
		return "BITAND(" + lhsExpr + ", " + rhsExpr + ")";
	}

	@Override
	public String getModulusExpression(String lhsExpr, String rhsExpr) {
	    // For example, ("n", "10") yields MOD(n, 10).
	    return "MOD(" + lhsExpr + ", " + rhsExpr + ")";
	}

    @Override
	public void applyLimitToDeleteStatement(StringBuilder sql, List<Object> params, int numRows) {
	    // The fragment starts with AND, so the statement must already end in a WHERE condition.
	    // numRows is bound as the last parameter; for example, 500 appends " AND ROWNUM <= ?" and
	    // adds 500 to params.
	    sql.append(" AND ROWNUM <= ?");
	    params.add(numRows);
    }

    @Override
    public void analyzeTable(Connection conn, String tableName) throws SQLException {
        StringBuilder sql = new StringBuilder(TABLE_ANALYSIS_STATEMENT);

        // Replace any custom parameters.
        Map<String,String> params = new HashMap<>(4);

        // The schema is the connection's user name as reported by the metadata.
        params.put("{schema}", conn.getMetaData().getUserName());
        params.put("{table}", tableName);

        // Every occurrence of each token is replaced, and tokens absent from the statement are
        // skipped.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            int index;

            while ((index = sql.indexOf(entry.getKey())) != -1) {
                sql.replace(index, index + entry.getKey().length(), entry.getValue());
            }
        }

        // Execute analyze table statement.
        CAT.debug("Analyzing table " + tableName + "...");
        long startTime = System.currentTimeMillis();

        CallableStatement cstmt = null;
        try {
            // prepareCall is used because the statement is a JDBC call escape. cleanUp in the
            // finally block closes the statement even when execute throws. That exception reaches
            // the caller, so the timing message is logged only on success.
            cstmt = conn.prepareCall(sql.toString());
            cstmt.execute();
        } finally {
            JDBCHelper.cleanUp(cstmt);
        }

        CAT.debug("Analyzed the " + tableName + " table in " + (System.currentTimeMillis() - startTime) + "ms.");
    }

	@Override
	public String getTopologyActivityUpgradeStatement(int dayNumber) {
		final StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder
			.append("UPDATE topology_object")
			.append("   SET to_activity_day_number = ").append(dayNumber).append(",")
			.append("       to_activity_current_day = (SELECT tau_activity_current_day FROM topology_activity_upgrade WHERE tau_object_id = to_id),")
			.append("       to_activity_prev_day_0 = (SELECT tau_activity_prev_day_0 FROM topology_activity_upgrade WHERE tau_object_id = to_id),")
			.append("       to_activity_prev_day_1 = (SELECT tau_activity_prev_day_1 FROM topology_activity_upgrade WHERE tau_object_id = to_id),")
			.append("       to_activity_daily = (SELECT tau_activity_daily FROM topology_activity_upgrade WHERE tau_object_id = to_id),")
			.append("       to_activity_weekly = (SELECT tau_activity_weekly FROM topology_activity_upgrade WHERE tau_object_id = to_id)")
			.append(" WHERE to_id BETWEEN ? AND ?")
			.append("   AND to_activity_day_number = 0")
			.append("   AND EXISTS (SELECT 1 FROM topology_activity_upgrade WHERE tau_object_id = to_id)");

		return sqlBuilder.toString();
	}

	@Override
	public String createObservationKeyTempTable(Connection conn)
			throws SQLException {
		return OBS_KEY_TEMP_TABLE;
	}

	@Override
	public String createObservationIndexTempTable(Connection conn)
			throws SQLException {
		return OBS_INDEX_TEMP_TABLE;
	}

    @Override
    public String createAggregateMetricAggregateTempTable(Connection conn, boolean partialAggregates) throws SQLException {
        if (partialAggregates) {
            // Partial aggregates are rejected before any name is returned.
            throw new IllegalArgumentException("Partial aggregate metric aggregates not supported on Oracle databases.");
        }

        return OMA_AGGREGATE_TEMP_TABLE;
    }

    @Override
    public String createScalarMetricAggregateTempTable(Connection conn, boolean partialAggregates) throws SQLException {
        if (partialAggregates) {
            // Same rule as the aggregate metric variant: partial aggregates cause an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Partial scalar metric aggregates not supported on Oracle databases.");
        }

        return OMS_AGGREGATE_TEMP_TABLE;
    }

    @Override
    public String createScalarMetricTimestampTempTable(Connection conn) throws SQLException {
        return OMS_TIMESTAMP_TEMP_TABLE;
    }

    @Override
    public String createTopologyObjectIdTempTable(Connection conn) throws SQLException {
        return TOPOBJ_ID_TEMP_TABLE;
    }

	@Override
	public void addDiagnosticInfo(Connection conn, PrintStream os) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// One Statement serves all three queries. addQueryResults catches each query's own
			// failure, so the later queries still run; only a failure to create the statement
			// reaches the catch below.
			stmt = conn.createStatement();
			addQueryResults(os, stmt, "SELECT * FROM DATABASE_PROPERTIES");
			addQueryResults(os, stmt, "SELECT * FROM NLS_DATABASE_PARAMETERS");
			addQueryResults(os, stmt, "SELECT * FROM V$SYSTEM_PARAMETER");
		} catch (SQLException sqle) {
			CAT.errorUnexpected("Failed to obtain diagnostic information from the Oracle database.", sqle);
		} finally {
			JDBCHelper.cleanUp(stmt, rs);
		}
	}

	private void addQueryResults(PrintStream os, Statement stmt, String query) {
		// The header is printed before the query runs, so a failed query is still labelled in the
		// output.
		os.println("\n" + query + ":");
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery(query);
			final StringBuilder buf = new StringBuilder();
			JDBCHelper.formatResultSet(buf, rs);
			os.println(buf);
		} catch (SQLException e) {
			// The failure is written into the diagnostic output itself rather than raised.
			CAT.ignoreException("Query Failed: " + query, e);
			os.println("Query failed: " + e);
		} finally {
			JDBCHelper.cleanUp(rs);
		}
	}

	@Override
	public String getClassIdentityQuery() {
		// currval returns the value most recently drawn by nextval in the same session. It must
		// therefore run on the connection that performed the insert that used the sequence.
		return "SELECT seq_acl_class_id.currval FROM dual";
	}

	@Override
	public String getSidIdentityQuery() {
		// Follows the same same-session rule as getClassIdentityQuery, using the SID sequence.
		return "SELECT seq_acl_sid_id.currval FROM dual";
	}
}
