package com.raldaro.nitro.service.util.db;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

/**
 * The interface for providing different behaviors based on the JDBC vendor
 * being used by the application. The intent is that vendor-specific code for
 * executing a given statement or calling a method or function can be located
 * separately from the other code and therefore it is not necessary to litter
 * the code with conditionals on the database vendor.
 */
public interface DatabaseAdapter {

	/**
	 * Get the vendor-specific auto-sequence expression, usually meaning an
	 * auto-increment expression, where it appears as a column attribute at
	 * column creation time.
	 *
	 * @return the vendor-specific column auto-sequence expression or null if
	 *         not supported.
	 */
	String getColumnAutoSequenceExpression();

	/**
	 * Asks the vendor-specific JDBC information to provide any diagnostic
	 * information applicable and prints it to the provided PrintStream.
	 *
	 * @param conn the JDBC connection 
	 * @param os the PrintStream
	 */
	void addDiagnosticInfo(Connection conn, PrintStream os);

	/**
	 * Indicates whether or not the vendor-specific JDBC implementation supports
	 * efficient Clob data loading.
	 *
	 * @param conn the JDBC connection 
	 * @return <tt>true</tt> if efficient Clob data loading can be used.
	 */
	boolean supportsEfficientClobLoading(Connection conn);
	
	/**
	 * Get the vendor-specific expression that will cast a CLOB to String
	 * with a maximum given size.
	 *
	 * @param columnName the String column Name 
	 * @param stringSize the String size 
	 * @return the vendor-specific CLOB to String Cast clause.
	 */
	String getClobToStringCastExpression(String columnName, int stringSize);

	/**
	 * Get the vendor-specific clause to compare LOB types.
	 *
	 * @param columnName the String column Name 
	 * @param value the clause 
	 * @return the vendor-specific LOB compare clause
	 */
	String getLobCompareClause(String columnName, String value);

	/**
	 * Get the vendor-specific clause for the LOB size.
	 *
	 * @param columnName the String column Name 
	 * @return the vendor-specific LOB size clause
	 */
	String getLobSizeClause(String columnName);

	/**
	 * Get the current value of status variables of interest as provided by the
	 * vendor-specific JDBC implementation.
	 *
	 * @param conn the JDBC connection 
	 * @return a Map containing the vendor-specific status. If no information
	 *         is available, an empty but non-null collection is returned.
	 */
	Map<String, Double> getStatusSnapshot(Connection conn);

	/**
	 * Truncates the specified table.
	 *
	 * @param conn The connection to use.
	 * @param tableName the table to truncate.
	 * @throws SQLException If the table can't be truncated.
	 */
	void truncateTable(Connection conn, String tableName) throws SQLException;

	/**
	 * The number of statements to batch when performing large operations. A
	 * default implementation is provided that returns the default batch size.
	 * However, the default may not be the best for all vendors.
	 *
	 *
	 * @return the vendor-specific batch size.
	 */
	int getBatchSize();

	/**
	 * Get the vendor-specific expression converting the given expression to
	 * a character string.
	 *
	 * @param expr the String expression 
	 * @return the vendor-specific to Char clause
	 */
	String toChar(String expr);

	/**
	 * Get the fully-qualified name of the vendor-specific hibernate dialect.
	 *
	 * @return the vendor-specific hibernate dialect class name.
	 */
	String getHibernateDialectClassName();

	/**
	 * Indicates whether generated keys should be returned for batch inserts
	 * of the given size.
	 *
	 * @param batchSize the actual batch size.
	 * @return true if the generated keys are returned, false otherwise.
	 */
	boolean isReturningKeys(int batchSize);

	/**
	 * Create a temporary table to use for table size querying on the given
	 * connection.
	 *
	 * @param conn the DataSource Connection 
	 * @return the Object size table name
	 * @throws SQLException If we are unable to create the table
	 */
	String createObjectSizeTable(Connection conn) throws SQLException;

	/**
	 * When a temporary table is used to hold table size information, it is
	 * often necessary to refresh the content periodically.
	 *
	 * @param conn the DataSource Connection 
	 * @throws SQLException If the statement fails
	 */
	void emptyObjectSizeTable(Connection conn) throws SQLException;

	/**
	 * Provide an upper bound for the number of parameters supplied to a
	 * single statement.
	 * @return the number of parameters.
	 */
	int getMaxStatementParameters();

	/**
	 * @param conn DataSource Connection
	 * @param sql the sql statement
	 * @param generatedColumns the generated columns
	 * @return the prepared SQL statement
	 * @throws SQLException if the statement cannot be prepared.
	 */
	PreparedStatement prepareStatement(Connection conn, String sql, String[] generatedColumns) throws SQLException;

	/**
	 * Extract the update count from the batch results. This is needed because
	 * some databases return "SUCCESS_NO_INFO" for the update counts instead
	 * of actual values.
	 *
	 * @param stmt the PreparedStatement
	 * @param results the resulting update counts for each batch.
	 * @return the number of total rows inserted, updated, or deleted.
	 */
	int getUpdateCount(PreparedStatement stmt, int[] results);

	/**
	 * Prepares a call to a stored procedure, generating SQL of the form:
	 *
	 * <pre>
	 * {@code
	 *  { call PROCEDURE_NAME(?,?,?) }
	 * }
	 * </pre>
	 *
	 * @param conn the DataSource Connection
	 * @param procedureName the name of the stored procedure
	 * @param numParams the number of parameters included in the request to process.
	 * @return the statement that can execute a stored procedure with the
	 *         desired number of parameters.
	 * @throws SQLException if the statement cannot be prepared.
	 */
    CallableStatement prepareStoredProcedureCall(Connection conn, String procedureName, int numParams) throws SQLException;

    /**
     * Execute the specified stored procedure.
     * @param pstmt the statement that can execute a stored procedure with the
     *        desired number of parameters.
     * @param params the list of parameters to the stored procedure that will
     *        be bound to the positions indicated in the prepared statement.
     * @param rsRef an optional reference that may receive the ResultSet
     *        produced by the stored procedure.
     * @return true if the first result is a ResultSet; false if it is an
     *         update count or there are no results.
     * @throws SQLException if the statement fails to execute.
     */
	boolean callStoredProcedure(CallableStatement pstmt, List<Object> params, AtomicReference<ResultSet> rsRef) throws SQLException;

	/**
	 * Indicates whether temporary tables should be dropped, rather than
	 * truncated, when they are emptied.
	 *
	 * @return true if temporary tables are dropped.
	 */
	boolean shouldDropTemporaryTables();

	/**
	 * Create the MetricObjectAggregate temporary table in which to store basic
	 * metric aggregate information.
	 *
	 * @param conn the DataSource Connection 
	 * @return the temporary Metric Aggregate table name.
	 * @throws SQLException if we are unable to create the specified table
	 */
	String createTempMetricAggregateTable(Connection conn) throws SQLException;

	/**
	 * Truncate the Metric Aggregate table if it exists.
	 *
	 * @param conn the DataSource Connection
	 * @throws SQLException if the statement cannot be executed.
	 */
	void emptyTempMetricAggregateTable(Connection conn) throws SQLException;

	/**
	 * Whether the specified database is treating string comparisons as
	 * case-sensitive.
	 *
	 * @param conn the Connection object to the underlying database
	 * @return true if the database's collation is case sensitive.
	 * @throws SQLException if case-sensitivity cannot be determined.
	 */
	boolean isCaseSensitiveCollation(Connection conn) throws SQLException;

	/**
	 * Create a DatabaseInfoProvider instance for this DatabaseAdapter
	 * 
	 * @param ds the DataSource to query
	 * @param dbName the database name to use when issuing queries
	 * @return a new DatabaseInfoProvider based on this DatabaseAdapter
	 * @throws DatabaseAdapterException if an error occurs
	 */
	DatabaseInfoProvider createInfoProvider(DataSource ds, String dbName) throws DatabaseAdapterException;

    /**
     * Create the TopologyPropertyValuePK temporary table in which to store
     * topology property value information.
     *
     * @param conn the DataSource Connection
     * @return the temporary Topology Property Value table name.
     * @throws SQLException if we are unable to create the specified table
     */
	String createTopologyPropertyValueTempTable(Connection conn) throws SQLException;

	/**
	 * Truncate the Topology Property Value table if it exists.
	 *
	 * @param conn the DataSource Connection 
	 * @throws SQLException if the statement cannot be executed.
	 */
	void emptyTopologyPropertyValueTempTable(Connection conn) throws SQLException;
    
	/**
	 * Indicates whether or not the database supports having multiple
	 * references to temp tables in the FROM clause of queries.
	 *
	 * @return <tt>true</tt> if multiple temp table references are allowed, or
	 *         <tt>false</tt> if they are not.
	 */
	boolean supportsMultipleRefsToTempTable();
	
	/**
	 * Indicates whether or not the database supports using column aliases in
	 * the HAVING clause of a SELECT statement.
	 *
	 * @return <tt>true</tt> if column aliases are allowed in the HAVING clause,
	 *         or <tt>false</tt> if they are not.
	 */
	boolean supportsColumnAliasesInHavingClause();
	
	/**
	 * Get a database-specific expression for doing a bitwise AND operation.
	 *
	 * @param lhsExpr the Left-hand expression
	 * @param rhsExpr the Right-hand expression
	 * @return the bitwise AND expression
	 */
	String getBitwiseAndExpression(String lhsExpr, String rhsExpr);

	/**
	 * Get a database-specific expression for doing a modulus operation.
	 *
	 * @param lhsExpr the Left-hand expression
	 * @param rhsExpr the Right-hand expression
	 * @return the modulus operation expression
	 */
	String getModulusExpression(String lhsExpr, String rhsExpr);

	/**
	 * Render a bigint literal in a format that is database-dependent.
	 * 
	 * @param value the value to render as a literal
	 * @return a String with a literal representation of the value
	 */
	String getLongLiteral(long value);
	
	/**
	 * Get an expression for conversion of numeric data to bigint.
	 * 
	 * @param expression the numeric-valued expression to cast to bigint
	 * @return the cast expression
	 */
	String getNumericToBigintCastExpression(String expression);
	
	/**
	 * Apply a database vendor-specific LIMIT clause to the end of the
	 * provided SQL DELETE statement.
	 *
	 * @param sql the StringBuilder of the SQL that requires the limitation
	 * @param params the complete prepared statement parameters
	 * @param numRows the maximum number of rows
	 * @throws UnsupportedOperationException if this action is unsupported
	 */
	void applyLimitToDeleteStatement(StringBuilder sql, List<Object> params, int numRows);

	/**
     * Analyze the table.
     * @param conn the DataSource Connection 
     * @param tableName the table name
     * @throws SQLException if the table cannot be analyzed.
     */
	void analyzeTable(Connection conn, String tableName) throws SQLException;

	/**
     * Provides the database-specific statement to use for upgrading topology
     * activity details.
     * 
     * @param dayNumber the day number
     * @return the database-specific SQL to execute
     * @throws UnsupportedOperationException if not supported on this database
     */
	String getTopologyActivityUpgradeStatement(int dayNumber);
	
	/**
     * Create the temporary table in which to store observation keys.
     *
     * @param conn the DataSource Connection 
     * @return the temporary Observation Key table name.
     * @throws SQLException if we are unable to create the specified table
     */
	String createObservationKeyTempTable(Connection conn) throws SQLException;

	/**
	 * Empties the target temporary table.
	 *
	 * @param conn the DataSource Connection
	 * @param tableName the name of the temporary table
	 * @param numReferences the number of references to the table
	 * @throws SQLException if the statement cannot be executed.
	 */
	void emptyTemporaryTable(Connection conn, String tableName, int numReferences) throws SQLException;

	/**
     * Delete the contents of the temporary table holding observation keys if
     * it exists.
	 * @param conn the DataSource Connection 
     * @throws SQLException if the statement cannot be executed.
     */
	void emptyObservationKeyTempTable(Connection conn) throws SQLException;

	/**
     * Create the temporary table in which to store observation indexes.
     *
     * @param conn the DataSource Connection 
     * @return the temporary Observation Index table name.
     * @throws SQLException if we are unable to create the specified table
     */
	String createObservationIndexTempTable(Connection conn) throws SQLException;

	/**
     * Delete the contents of the temporary table holding observation indexes
     * if it exists.
	 * @param conn the DataSource Connection 
     * @throws SQLException if the statement cannot be executed.
     */
	void emptyObservationIndexTempTable(Connection conn) throws SQLException;

	/**
	 * Create the temporary table in which to store observation query plan 
	 * keys.
	 *
	 * @param conn the DataSource Connection 
	 * @return the temporary query plan table name.
	 * @throws SQLException if we are unable to create the specified table
	 */
	String createQueryPlanTempTable(Connection conn) throws SQLException;

	/**
	 * Truncate the temporary table holding observation query plan keys if it
	 * exists.
	 * 
	 * @param conn
	 *            the DataSource Connection
	 * @throws SQLException
	 *             if the statement cannot be executed.
	 */
	void emptyQueryPlanTempTable(Connection conn) throws SQLException;
    
	/**
     * Creates a temporary table for storing flushed and partial basic aggregates for
     * discrete metric calculations.
     * @param conn the DataSource Connection 
     * @param partialAggregates true if creating the table to use for partial aggregates.
     * @return the name of the temporary discrete metric aggregate temporary table.
     * @throws SQLException If the table can't be created.
     */
	String createAggregateMetricAggregateTempTable(Connection conn, boolean partialAggregates) throws SQLException;

	/**
     * Truncates any table designed to hold either full or partial aggregates for
     * aggregate metrics.
     * @param conn the DataSource Connection 
     * @param partialAggregates true if emptying the table used for partial aggregates.
     * @throws SQLException If the table can't be truncated.
     */
	void emptyAggregateMetricAggregateTempTable(Connection conn, boolean partialAggregates) throws SQLException;
	
	/**
     * Creates a temporary table for storing flushed and partial scalar metric results 
     * when rolling up to a non-root bucket.
     * @param conn the DataSource Connection 
     * @param partialResults true if creating the table to use for partial results.
     * @return the name of the temporary metric aggregate table.
     * @throws SQLException If the table can't be created.
     */
	String createScalarMetricAggregateTempTable(Connection conn, boolean partialResults) throws SQLException;

	/**
     * Truncates any table designed to hold either full or partial scalar results.
     * @param conn the DataSource Connection 
     * @param partialResults true if emptying the table used for partial results.
     * @throws SQLException If the table can't be truncated.
     */
	void emptyScalarMetricAggregateTempTable(Connection conn, boolean partialResults) throws SQLException;

	/**
     * Creates a temporary table for storing timestamps where scalar metrics 
     * occurred during a bucket/rollup.
     * @param conn the DataSource Connection 
     * @return the name of the temporary metric timestamp table.
     * @throws SQLException If the table can't be created.
     */
	String createScalarMetricTimestampTempTable(Connection conn) throws SQLException;

	/**
     * Truncates any table designed to hold scalar timestamps.
     * @param conn the DataSource Connection 
     * @throws SQLException If the table can't be truncated.
     */
	void emptyScalarMetricTimestampTempTable(Connection conn) throws SQLException;
	
    /**
     * Create the temporary table in which to store topology object ids.
     *
     * @param conn the DataSource Connection 
     * @return the temporary topology object id table name.
     * @throws SQLException if we are unable to create the specified table
     */
	String createTopologyObjectIdTempTable(Connection conn) throws SQLException;

	/**
     * Delete the contents of the temporary table holding topology object ids
     * if it exists.
	 * @param conn the DataSource Connection 
     * @throws SQLException if the statement cannot be executed.
     */
	void emptyTopologyObjectIdTempTable(Connection conn) throws SQLException;
	
	/**
     * Get the sql statement for getting the identity column value.
     * @return the sql statement for getting the identity column value
     */
    String getClassIdentityQuery();

    /**
     * Get the sql statement for getting the identity column value of a SID.
     * 
     * @return the sql statement for getting the identity column value
     */
    String getSidIdentityQuery();
}
