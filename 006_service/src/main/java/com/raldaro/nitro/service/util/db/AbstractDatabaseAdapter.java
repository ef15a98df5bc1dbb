package com.raldaro.nitro.service.util.db;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

/**
 * Base implementation of the {@link DatabaseAdapter} interface.
 */
public abstract class AbstractDatabaseAdapter implements DatabaseAdapter {

	/**
	 * Used only to log exceptions that are deliberately swallowed while managing temporary tables.
	 */
	private static final LogCategory CAT = LogCategory.getInstance(AbstractDatabaseAdapter.class);

	/**
	 * SQLSTATE reported when CREATE TABLE targets a name that already exists; only this state is
	 * tolerated by createTemporaryTable.
	 */
	private static final String SQLSTATE_TABLE_ALREADY_EXISTS = "42S01";
	
	/**
	 * Descriptive table labels made available to subclasses.
	 */
	protected static final String METADATA_OBS_KEY_TABLE = "Observation Key Table";
	protected static final String METADATA_QUERY_PLAN_TABLE = "Query Plan Table";

	/**
	 * Per-connection table states stored through JDBCHelper connection metadata, keyed by table
	 * name. DROPPED forces a fresh CREATE, CREATED means a SELECT probe is still due, VERIFIED
	 * skips all work.
	 */
	private static final Integer TEMP_TABLE_DROPPED = 0;
	private static final Integer TEMP_TABLE_CREATED = 1;
	private static final Integer TEMP_TABLE_VERIFIED = 2;

	/**
	 * Read once at class load; with the property unset there is no limit, so callers never split
	 * statements by parameter count.
	 */
	private static final int MAX_PARAMETERS = Integer.getInteger(
	        "server.persistence.rollup.max_parameters", Integer.MAX_VALUE); //$NON-NLS-1$

	/*
	 * Controls whether or not temporary tables should be dropped after
	 * emptying.
	 * 
	 * Set to "true" to force dropping; set to "false" or leave the property
	 * unset to truncate the tables instead.
	 */
	protected static final Boolean DROP_TEMPORARY_TABLES = System
			.getProperty("foglight.data.query.drop_temporary_tables") == null ? null
			: Boolean
					.valueOf(Boolean
							.getBoolean("foglight.data.query.drop_temporary_tables"));

	/**
	 * An unset property and an explicit "false" both mean truncate.
	 */
	public boolean shouldDropTemporaryTables() {
		return (DROP_TEMPORARY_TABLES == null) ? false : DROP_TEMPORARY_TABLES;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getColumnAutoSequenceExpression() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void addDiagnosticInfo(Connection conn, PrintStream os) {
		// no additional information is provided
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean supportsEfficientClobLoading(Connection conn) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getClobToStringCastExpression(String columnName, int stringSize) {
		return columnName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLobCompareClause(String columnName, String value) {
		return columnName + " = " + value + " ";
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Map<String, Double> getStatusSnapshot(Connection conn) {
		return Collections.emptyMap();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void truncateTable(Connection conn, String tableName) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			stmt.execute("TRUNCATE TABLE " + tableName);
		}
		finally {
			JDBCHelper.cleanUp(stmt);
		}
	}

	/**
	 * {@inheritDoc} 
	 */
	public int getBatchSize() {
		return 1000;
	}

	/**
	 * {@inheritDoc} 
	 */
	public String toChar(String expr) {
		return expr;
	}

	/**
	 * {@inheritDoc} 
	 */
	public String getHibernateDialectClassName() {
		throw new RuntimeException("Unable to determine the Hibernate dialect for this database.");
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isReturningKeys(int batchSize) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public String createObjectSizeTable(Connection conn) throws SQLException {
		throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void emptyObjectSizeTable(Connection conn) throws SQLException {
        //No-op
    }

	/**
	 * {@inheritDoc}
	 */
	public int getMaxStatementParameters() {
	    return MAX_PARAMETERS;
	}

    /**
     * {@inheritDoc}
     */
	public PreparedStatement prepareStatement(Connection conn, String sql, String[] generatedCols) throws SQLException {
        // The column names are ignored; keys are requested generically, so subclasses that need
        // named columns must override this.
        return conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    /**
     * {@inheritDoc}
     */
	public int getUpdateCount(PreparedStatement pstmt, int[] updateCounts) {
	    // Sums the batch results. EXECUTE_FAILED adds nothing and SUCCESS_NO_INFO counts as one
	    // row, so the total is an estimate. For example {3, SUCCESS_NO_INFO, EXECUTE_FAILED} gives
	    // 4. An empty array gives 0.
	    int rowCount = 0;
        for (int i = 0; i < updateCounts.length; i++) {
            switch (updateCounts[i]) {
            case Statement.EXECUTE_FAILED :
                // no data
                break;
            case Statement.SUCCESS_NO_INFO :
                // unknown data
                rowCount += 1;
                break;
            default :
                rowCount += updateCounts[i];
                break;
            }
        }
        return rowCount;
    }

    /**
     * {@inheritDoc}
     */
	public CallableStatement prepareStoredProcedureCall(Connection conn, String procedureName, int numParams) throws SQLException {
        final StringBuilder sql = new StringBuilder();
        // Uses JDBC escape syntax. For example numParams 3 gives "{ call name(?,?,?) }", and 0
        // gives "{ call name() }".
        sql.append("{ call ").append(procedureName).append('(');
        for (int i = 0; i < numParams; i++) {
            if (i > 0) {
                sql.append(',');
            }
            sql.append('?');
        }
        sql.append(") }");
        return conn.prepareCall(sql.toString());
    }

    /**
     * {@inheritDoc}
     */
	public boolean callStoredProcedure(CallableStatement cstmt, List<Object> parameters, AtomicReference<ResultSet> results) throws SQLException {
        // JDBC parameters are 1-based, so list index i binds to position i + 1. The list size
        // should match the numParams used to prepare the call.
        for (int i = 0; i < parameters.size(); i++) {
            cstmt.setObject(i + 1, parameters.get(i));
        }
        // The hook runs after binding, so subclasses see the bound parameters and can adjust them
        // or register outputs before execution. The results reference is never filled here.
        beforeExecuteStoredProcedure(cstmt, parameters);
        return cstmt.execute();
    }

    /**
     * Method called before executing the given {@link CallableStatement}.  
     *  
     * @param pstmt the {@link CallableStatement}
     * @param params the list of {@link Object} parameters
     * @throws SQLException on error
     */
	@SuppressWarnings("unused")
    protected void beforeExecuteStoredProcedure(CallableStatement pstmt, List<Object> params) throws SQLException {
        // no-op by default
    }

	/**
	 * {@inheritDoc}
	 */
	public String createTempMetricAggregateTable(Connection conn)
			throws SQLException {
		throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
	}

	/**
	 * {@inheritDoc}
	 */
	public void emptyTempMetricAggregateTable(Connection conn)
			throws SQLException {
        //No-op
    }

    /**
     * {@inheritDoc}
     */
	public boolean isCaseSensitiveCollation(Connection conn) throws SQLException {
        return true;
    }

    /**
     * Called once for each createInfoProvider call; it must return a new uninitialized instance,
     * which is then initialized there.
     */
    protected abstract AbstractDatabaseInfoProvider newInfoProvider();

    /**
	 * {@inheritDoc}
	 */
    public DatabaseInfoProvider createInfoProvider(DataSource ds, String dbName) throws DatabaseAdapterException {
        AbstractDatabaseInfoProvider dip = newInfoProvider();
        dip.init(ds, dbName);
        return dip;
    }

    /**
     * {@inheritDoc}
     */
	public String createTopologyPropertyValueTempTable(Connection conn)
			throws SQLException {
		throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
	}

	/**
	 * {@inheritDoc}
	 */
	public void emptyTopologyPropertyValueTempTable(Connection conn)
			throws SQLException {
        //No-op
	}

	/**
	 * Creates a temporary table if it does not already exist based on the
	 * table's name and the template SQL statement that will create the table.
	 * 
	 * @param conn the Connection to execute on.
	 * 
	 * @param tableName the name to be given to the temporary table.
	 * 
	 * @param sql the SQL statement that can be used to create the table.
	 * 
	 * @return boolean true if the table was created, or false if it was not
	 *         necessary and the method had no effect.
	 */
	protected boolean createTemporaryTable(Connection conn, String tableName,
			String sql) throws SQLException {

		// The cached status is only trusted in truncate mode. In drop mode the table goes away
		// after each use, so CREATE always runs.
		if (!shouldDropTemporaryTables()) {
			Integer tableStatus = (Integer) JDBCHelper.getConnectionMetaData(
					conn, tableName);
			if (TEMP_TABLE_VERIFIED.equals(tableStatus)) {
				// The table was created and verified on this connection, so
				// don't lose time re-verifying it
				return false;
			} else if (TEMP_TABLE_CREATED.equals(tableStatus)) {
				// Verify that we are still able to use the table
				try {
					// The probe catches a table that the cached status says exists but that the
					// database no longer has, for example one dropped by the database or by a
					// failed truncate.
					JDBCHelper.executeStatement(conn, "SELECT COUNT(*) FROM "
							+ tableName);
					JDBCHelper.setConnectionMetaData(conn, tableName,
							TEMP_TABLE_VERIFIED);
					return false;
				} catch (SQLException sqle) {
					// Table not found...
					CAT.ignoreException(
							"Failed to read from temporary table that should exist.",
							sqle);
					// The table will be created below. Clear the status in
					// case we fail to create it.
					JDBCHelper.setConnectionMetaData(conn, tableName,
							TEMP_TABLE_DROPPED);
				}
			}
		}

		try {
			JDBCHelper.executeStatement(conn, sql);
		} catch (SQLException sqle) {
			// Catch and ignore SQL exception of table already exists -
			// rethrow any others
			if (SQLSTATE_TABLE_ALREADY_EXISTS.equals(sqle.getSQLState())) {
				CAT.ignoreException("Temporary table already exists.", sqle);
			} else {
				throw sqle;
			}
		}
		// The status is marked CREATED, not VERIFIED, so the next call still probes once before
		// trusting it.
		JDBCHelper.setConnectionMetaData(conn, tableName, TEMP_TABLE_CREATED);
		return true;
	}

	/**
     * Determines the correct SQL DROP TABLE statement for the provided temporary table.
     *
	 * @param tableName the name of the temporary table.
	 *
	 * @return the SQL to drop the table.
	 */
	protected String getDropTemporaryTableStatement(String tableName) {
		return "DROP TABLE " + tableName;
	}
	
	/**
	 * Empties the target temporary table.
	 * 
	 * @param conn
	 *            the Connection on which to execute the necessary SQL.
	 * 
	 * @param tableName
	 *            the name of the temporary table to be emptied.
	 * 
	 */
	protected void emptyTemporaryTable(Connection conn, String tableName)
			throws SQLException {
		boolean droppingTable = shouldDropTemporaryTables();

		// Drop the table when configured to, otherwise truncate it.
		String sql;
		if (droppingTable) {
			sql = getDropTemporaryTableStatement(tableName);
		} else {
			// Truncating keeps the table and its cached VERIFIED status for reuse on this
			// connection.
			sql = "TRUNCATE TABLE " + tableName;
		}

		try {
			JDBCHelper.executeUpdateStatement(conn, sql, Collections.emptyList());
		} catch (SQLException sqle) {
			CAT.ignoreException("Failed to drop/truncate temporary table.", sqle);
			// Only the truncate path falls back to a drop. A failed drop in drop mode is logged
			// and ignored, and the status is left unchanged.
			if (!droppingTable) {
				// The truncate failed, so fall back to dropping the table.
				try {
					JDBCHelper.executeUpdateStatement(conn,
							getDropTemporaryTableStatement(tableName), Collections.emptyList());
				} catch (SQLException sqle2) {
					CAT.ignoreException("Failed to drop the temporary table.",
							sqle2);
				}
				// The status is set to DROPPED even if the fallback drop also failed, so the next
				// createTemporaryTable always reissues CREATE instead of trusting the cache.
				JDBCHelper.setConnectionMetaData(conn, tableName,
						TEMP_TABLE_DROPPED);
			}
		}
	}

	/**
	 * Empties the target temporary table. The number of references is not
	 * used by this implementation.
	 */
	public void emptyTemporaryTable(Connection conn, String tableName, int numReferences) throws SQLException {
		emptyTemporaryTable(conn, tableName);
	}

	/**
	 * {@inheritDoc} 
	 */
	public String getLobSizeClause(String columnName) {
		return null;
	}

	/**
	 * {@inheritDoc} 
	 */
	public boolean supportsMultipleRefsToTempTable() {
		return true;
	}

	/**
	 * {@inheritDoc} 
	 */
	public boolean supportsColumnAliasesInHavingClause() {
		return false;
	}

	/**
	 * {@inheritDoc} 
	 */
	public String getBitwiseAndExpression(String lhsExpr, String rhsExpr) {
		return "(" + lhsExpr + " & " + rhsExpr + ")";
	}

	/**
     * {@inheritDoc}
     */
    public String getLongLiteral(long value) {
    	return String.valueOf(value);
    }

    /**
     * {@inheritDoc}
     */
    public String getNumericToBigintCastExpression(String expression) {
    	return expression;
    }

    /**
     * {@inheritDoc}
     */
    public String getModulusExpression(String lhsExpr, String rhsExpr) {
		return lhsExpr + " % " + rhsExpr;
	}

	/**
     * {@inheritDoc}
     */
    public void applyLimitToDeleteStatement(StringBuilder sql, List<Object> params, int numRows) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	public String createObservationKeyTempTable(Connection conn)
			throws SQLException {
		throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
	}

    /**
     * {@inheritDoc}
     */
	public void analyzeTable(Connection conn, String tableName) throws SQLException {
	    //No-op
	}

	/**
     * {@inheritDoc}
     */
	public String getTopologyActivityUpgradeStatement(int dayNumber) {
		throw new UnsupportedOperationException("Cannot upgrade topology activity details.");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void emptyObservationKeyTempTable(Connection conn) throws SQLException {
		//No-op
	}

	/**
	 * {@inheritDoc}
	 */
	public String createObservationIndexTempTable(Connection conn)
			throws SQLException {
		throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
	}

	/**
	 * {@inheritDoc}
	 */
	public void emptyObservationIndexTempTable(Connection conn)
			throws SQLException {
		// No-op.
	}

	/**
	 * {@inheritDoc}
	 */
	public String createQueryPlanTempTable(Connection conn)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Cannot create temporary table for "
						+ JDBCHelper.getDBType(conn) + " databases.");
	}

	/**
	 * {@inheritDoc}
	 */
	public void emptyQueryPlanTempTable(Connection conn)
			throws SQLException {
		// No-op.
	}

	/**
	 * {@inheritDoc}
	 */
	public String createAggregateMetricAggregateTempTable(Connection conn,
			boolean partialAggregates) throws SQLException {
		throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
	}

	/**
	 * {@inheritDoc}
	 */
	public void emptyAggregateMetricAggregateTempTable(Connection conn,
			boolean partialAggregates) throws SQLException {
		//No-op
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String createScalarMetricAggregateTempTable(Connection conn,
			boolean partialResults) throws SQLException {
		throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
	}

	/**
	 * {@inheritDoc}
	 */
	public void emptyScalarMetricAggregateTempTable(Connection conn,
			boolean partialResults) throws SQLException {
		//No-op
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String createScalarMetricTimestampTempTable(Connection conn) throws SQLException {
		throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
	}

	/**
	 * {@inheritDoc}
	 */
	public void emptyScalarMetricTimestampTempTable(Connection conn) throws SQLException {
	    //No-op
	}
	
    /**
     * {@inheritDoc}
     */
    public String createTopologyObjectIdTempTable(Connection conn) throws SQLException {
    	throw new UnsupportedOperationException("Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
    }

    /**
     * {@inheritDoc}
     */
    public void emptyTopologyObjectIdTempTable(Connection conn) throws SQLException {
    	//No-op
    }
    
    /**
     * {@inheritDoc}
     */
    public String getClassIdentityQuery() {
        // The base implementation returns the last identity value generated on the session.
        // Subclasses for other databases override this.
        return "SELECT @@IDENTITY";
    }
    
    /**
     * {@inheritDoc}
     */
    public String getSidIdentityQuery() {
        return "SELECT @@IDENTITY";
    }
}
