/*
 * Supplies the SQL Server specific SQL and table setup used by the persistence layer. This covers
 * DDL for # temporary tables, typed literal and cast forms, row limits for DELETE, and database
 * property lookups through DATABASEPROPERTYEX. Each create method builds CREATE TABLE text, passes
 * it to the inherited createTemporaryTable and returns the table name, so callers can use that
 * name in later SQL. The matching empty method clears the table through emptyTemporaryTable,
 * except for the object size table, which is created and dropped directly. The database collation
 * is read once and kept in an AtomicReference for later calls, and size statistics come from the
 * SqlServerDatabaseInfoProvider built by newInfoProvider.
 */
package com.raldaro.nitro.service.util.db.sqlserver;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.db.AbstractDatabaseAdapter;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MsSqlDatabaseAdapter extends AbstractDatabaseAdapter {

	private static final LogCategory CAT = LogCategory.getInstance(MsSqlDatabaseAdapter.class);

	/**
	 * Names that start with # are SQL Server local temporary tables: only the session that created
	 * them can see them, and they are dropped when it ends. Each create method returns its
	 * constant, so callers refer to the same name.
	 */
	private static final String METRIC_AGGREGATE_TEMP_TABLE = "#temp_metric_aggregate";

	private static final String OBS_SIZE_TEMP_TABLE_NAME = "#temp_mgmt_observation_size";

	private static final String PROP_VAL_TEMP_TABLE = "#temp_topology_property_value";

	private static final String OBS_KEY_TEMP_TABLE = "#temp_persistence_obs_key";

	private static final String OBS_INDEX_TEMP_TABLE = "#temp_persistence_obs_index";

	private static final String OMA_AGGREGATE_TEMP_TABLE = "#temp_metric_oma_aggregate";

	private static final String OMS_AGGREGATE_TEMP_TABLE = "#temp_metric_oms_aggregate";

	private static final String OMS_TIMESTAMP_TEMP_TABLE = "#temp_metric_oms_timestamp";

	private static final String TOPOBJ_ID_TEMP_TABLE = "#temp_topology_object_id";

	/**
	 * Bit tested in the ComparisonStyle database property; when it is set, string comparisons
	 * ignore case.
	 */
	private static final int COMPARISONSTYLE_IGNORE_CASE = 1;

	/**
	 * Read once when the class loads. The system property overrides the default, and a value that
	 * does not parse as an integer also falls back to 2000.
	 */
	private static final int MAX_PARAMETERS = Integer.getInteger("server.persistence.rollup.max_parameters", 2000);


	/**
	 * Cached database collation
	 */
	private AtomicReference<String> mDbCollation = new AtomicReference<String>();


	/**
	 * Retrieve the collation of the database, either from the cache or by
	 * querying the database. The queried value is cached when it is not null.
	 *
	 * @param conn         database connection
	 * @return the actual value of the 'Collation' database property
	 * @throws SQLException
	 */
	private String getDatabaseCollation(Connection conn) throws SQLException {
		// Only a non-null result is stored, so a lookup that yields null is tried again on the
		// next call. Two threads arriving together may both query, and each stores what it read.
		String collation = mDbCollation.get();
		if (collation == null) {
			// Query the 'Collation' database property
			collation = (String) JDBCHelper.queryValue(conn,
				"SELECT CAST(DATABASEPROPERTYEX(DB_NAME(), 'Collation') AS NVARCHAR(128))", null);
			CAT.debug("'Collation' database property = " + collation);

			if (collation != null) {
				mDbCollation.set(collation);
			}
		}

		return collation;
	}

	@Override
	public void addDiagnosticInfo(Connection conn,
			PrintStream os) {

		// Both start null so the finally block can release whatever was opened before a failure.
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();

			// Log SQL Server database properties
			//
			final String query = "SELECT * FROM sys.databases WHERE name = DB_NAME()";
			// The query text is printed as a heading above its formatted rows.
			os.println(query + ":");
			rs = stmt.executeQuery(query);

			StringBuilder buf = new StringBuilder();
			JDBCHelper.formatResultSet(buf, rs);
			os.println(buf);
			// rs is given to cleanUp here and then nulled, so the finally block passes null rather
			// than the same result set a second time.
			JDBCHelper.cleanUp(rs);
			rs = null;

		} catch (SQLException sqle) {
			// The failure is logged and not rethrown, so the output may end with the heading and
			// no rows.
			CAT.errorUnexpected(
				"Failed to obtain diagnostic information from the SQL Server database.", sqle);

		} finally {
			// Sanity
			JDBCHelper.cleanUp(stmt, rs);
		}
	}

	@Override
	public String getHibernateDialectClassName() {
		return "com.raldaro.nitro.hibernate.SQLServerUnicodeDialect";
	}

	@Override
	public boolean isReturningKeys(int batchSize) {
		// The answer does not depend on batchSize; it is false for every value.
		return false;
	}

	@Override
	public String createObjectSizeTable(Connection conn) throws SQLException {
		// Create object size count table
		final String sql =
			"CREATE TABLE #temp_mgmt_observation_size ( \t\t " +
			"mos_object_id integer not null, \t\t " +
			"mos_number_rows integer not null, \t\t " +
			"mos_total_number_rows integer not null, \t\t " +
			"primary key (mos_object_id) )";

				// This is issued directly rather than through createTemporaryTable. Calling it
				// again on the same connection before emptyObjectSizeTable has dropped the table
				// makes the second CREATE fail, because the # table still exists in that session.
				JDBCHelper.executeStatement(conn, sql);
		return OBS_SIZE_TEMP_TABLE_NAME;
	}

	@Override
	public void emptyObjectSizeTable(Connection conn) throws SQLException {
		// Drop temp table since it is only a connection local temp table
		JDBCHelper.executeStatement(conn, "drop table " + OBS_SIZE_TEMP_TABLE_NAME);
	}

	/**
	 * Maximum number of statement parameters, configurable through the
	 * "server.persistence.rollup.max_parameters" system property.
	 *
	 * @return the maximum number of statement parameters
	 */
	@Override
	public int getMaxStatementParameters() {
			return MAX_PARAMETERS;
	}

	@Override
	public String createTempMetricAggregateTable(Connection conn) throws SQLException {
		// Holds one row per object and observation pair, with count, sum, min, max and sum of
		// squares, the parts from which a mean and a variance can be computed.
		final String sql =
			"CREATE TABLE " + METRIC_AGGREGATE_TEMP_TABLE + " (        " +
			"object_id INTEGER NOT NULL,        " +
			"observation_id INTEGER NOT NULL,        " +
			"start_time BIGINT NOT NULL,        " +
			"end_time BIGINT NOT NULL,        " +
			"sampled_period BIGINT NOT NULL,        " +
			"metric_count BIGINT NOT NULL,        " +
			"metric_sum DOUBLE PRECISION NOT NULL,        " +
			"metric_min DOUBLE PRECISION NOT NULL,        " +
			"metric_max DOUBLE PRECISION NOT NULL,        " +
			"metric_sum_squares DOUBLE PRECISION NOT NULL )";
		// The inherited helper receives the table name as well as the DDL; its boolean result is
		// not used here.
		createTemporaryTable(conn, METRIC_AGGREGATE_TEMP_TABLE, sql);
		return METRIC_AGGREGATE_TEMP_TABLE;
	}

	@Override
	public void emptyTempMetricAggregateTable(Connection conn) throws SQLException {
		emptyTemporaryTable(conn, METRIC_AGGREGATE_TEMP_TABLE);
	}

	@Override
	public boolean isCaseSensitiveCollation(Connection conn)
			throws SQLException {
		// Query the 'ComparisonStyle' database property
		Integer comparisonStyle = (Integer) JDBCHelper.queryValue(conn,
			"SELECT CAST(DATABASEPROPERTYEX(DB_NAME(), 'ComparisonStyle') AS INT)", null);
		CAT.debug("'ComparisonStyle' database property = " + comparisonStyle);

		if (comparisonStyle != null) {
			// Example: a style of 1 gives 1 & 1 = 1, so comparisons ignore case and the method
			// returns false. A style with bit 0 clear gives 0 and returns true.
			int ignoreCase = comparisonStyle & COMPARISONSTYLE_IGNORE_CASE;
			return (ignoreCase == 0);
		}

		// Unable to obtain information for some reason, assume default SQL server behaviour
		return true;
	}

	@Override
	public String getLobSizeClause(String columnName) {
		// DATALENGTH counts bytes, not characters, so for NVARCHAR data the figure is about twice
		// the character count. The trailing space lets callers append the next token directly.
		return "DATALENGTH(" + columnName + ") ";
	}

	@Override
	protected AbstractDatabaseInfoProvider newInfoProvider() {
		return new SqlServerDatabaseInfoProvider();
	}

	@Override
	public String createTopologyPropertyValueTempTable(Connection conn) throws SQLException {

		// Figure out the database collation. If a valid string value
		// is got, then 'COLLATE <coll>' clause is added to the column
		// definition. Otherwise no collation is specified, and SQL
		// server just uses the default collation for the database.
		//
		String coll = getDatabaseCollation(conn);
		String collClause = "";
		if (coll != null) {
			// Example: a collation of Latin1_General_CI_AS yields " COLLATE Latin1_General_CI_AS",
			// which is appended right after the NVARCHAR(MAX) type of ttpv_value.
			collClause = " COLLATE " + coll;
		}

		// Create property value temp table
		final String sql = new StringBuilder()
			.append("CREATE TABLE " + PROP_VAL_TEMP_TABLE + " ( ")
			.append("\t\t ttpv_object INT NOT NULL,")
			.append("\t\t ttpv_property INT NOT NULL,")
			.append("\t\t ttpv_ref_id INT NOT NULL,")
			.append("\t\t ttpv_value NVARCHAR(MAX)")
			.append(collClause)
			.append("\t\t PRIMARY KEY (ttpv_object, ttpv_property, ttpv_ref_id)")
			.append(") ")
			.toString();

		// The composite key of object, property and ref id allows one value per property reference
		// of each object.
		createTemporaryTable(conn, PROP_VAL_TEMP_TABLE, sql);
		return PROP_VAL_TEMP_TABLE;
	}

	@Override
	public void emptyTopologyPropertyValueTempTable(Connection conn) throws SQLException {
		emptyTemporaryTable(conn, PROP_VAL_TEMP_TABLE);
	}

	/**
	 * Example: 5000000000 becomes CAST(5000000000 AS BIGINT), so the literal is typed BIGINT
	 * whatever its size.
	 */
	@Override
	public String getLongLiteral(long value) {
		// SQL Server treats an integer literal in the Long range as a Decimal, resulting in an error.
		// To fix it, must explicitly cast as a Long.
		return "CAST(" + value + " AS BIGINT)";
	}

	@Override
	public String getNumericToBigintCastExpression(String expression) {
		// Example: the expression a / b becomes CAST(a / b AS BIGINT).
		return "CAST(" + expression + " AS BIGINT)";
	}

	@Override
	public void applyLimitToDeleteStatement(StringBuilder sql, List<Object> params, int numRows) {
		// The keyword must sit at offsets 1 to 6, with one leading character before it, as in "
		// DELETE FROM t WHERE x = ?". Shorter text, or anything else at those offsets, is
		// rejected.
		if (sql.length() < 7 || !sql.substring(1, 7).equals("DELETE")) {
			throw new IllegalArgumentException("Expecting a DELETE statement");
		}

		// Offset 7 is just past DELETE, so the example becomes " DELETE TOP (?)  FROM t WHERE x =
		// ?".
		sql.insert(7, " TOP (?) ");
		// The row count is bound first because its placeholder now comes before every placeholder
		// already in params.
		params.add(0, numRows);
	}

	@Override
	public String getTopologyActivityUpgradeStatement(int dayNumber) {
		// dayNumber is written into the SQL as a literal, leaving two placeholders for the
		// inclusive lower and upper ids. UPDATE ... FROM ... JOIN is T-SQL syntax. The
		// to_activity_day_number = 0 filter means rows already set to a nonzero dayNumber drop out
		// of later runs.
		return new StringBuilder()
		.append("UPDATE topology_object ")
		.append("  SET to_activity_day_number = ")
		.append(dayNumber).append(",").append("       to_activity_current_day = tau_activity_current_day,")
		.append("       to_activity_prev_day_0 = tau_activity_prev_day_0,")
		.append("       to_activity_prev_day_1 = tau_activity_prev_day_1,")
		.append("       to_activity_daily = tau_activity_daily,")
		.append("       to_activity_weekly = tau_activity_weekly")
		.append(" FROM topology_object ")
		.append(" JOIN topology_activity_upgrade ")
		.append("   ON to_id = tau_object_id")
		.append(" WHERE to_id BETWEEN ? AND ?")
		.append("   AND to_activity_day_number = 0")
		.toString();
	}

	@Override
	public String createObservationKeyTempTable(Connection conn) throws SQLException {
		// tpok_id is not part of the key. The primary key lets each object and observation pair
		// appear only once, while the row and column values may be NULL.
		final String sql =
			"CREATE TABLE " + OBS_KEY_TEMP_TABLE + " (        " +
			"tpok_id INTEGER NOT NULL,        " +
			"tpok_object_id INTEGER NOT NULL,        " +
			"tpok_observation_id INTEGER NOT NULL,        " +
			"tpok_observation_row INTEGER NULL,        " +
			"tpok_observation_column INTEGER NULL, \t\t " +
			"PRIMARY KEY (tpok_object_id, tpok_observation_id))";

		createTemporaryTable(conn, OBS_KEY_TEMP_TABLE, sql);
		return OBS_KEY_TEMP_TABLE;
	}

	@Override
	public void emptyObservationKeyTempTable(Connection conn) throws SQLException {
		emptyTemporaryTable(conn, OBS_KEY_TEMP_TABLE);
	}

	@Override
	public String createObservationIndexTempTable(Connection conn) throws SQLException {
		// Holds ten TINYINT slots per object row, numbered col0 to col9, the same positions 0 to 9
		// as the obs_ groups of the scalar aggregate table.
		final String sql =
			"CREATE TABLE " + OBS_INDEX_TEMP_TABLE + " (         " +
			"tpoi_id INTEGER NOT NULL,         " +
			"tpoi_object_id INTEGER NOT NULL,         " +
			"tpoi_observation_row INTEGER NOT NULL,         " +
			"tpoi_observation_col0 TINYINT,         " +
			"tpoi_observation_col1 TINYINT,         " +
			"tpoi_observation_col2 TINYINT,         " +
			"tpoi_observation_col3 TINYINT,         " +
			"tpoi_observation_col4 TINYINT,         " +
			"tpoi_observation_col5 TINYINT,         " +
			"tpoi_observation_col6 TINYINT,         " +
			"tpoi_observation_col7 TINYINT,         " +
			"tpoi_observation_col8 TINYINT,         " +
			"tpoi_observation_col9 TINYINT, \t\t  PRIMARY KEY (tpoi_object_id, tpoi_observation_row))";

		createTemporaryTable(conn, OBS_INDEX_TEMP_TABLE, sql);
		return OBS_INDEX_TEMP_TABLE;
	}

	@Override
	public void emptyObservationIndexTempTable(Connection conn) throws SQLException {
		emptyTemporaryTable(conn, OBS_INDEX_TEMP_TABLE);
	}

	@Override
	public String createAggregateMetricAggregateTempTable(Connection conn,
			boolean partialAggregates) throws SQLException {

		// Only complete aggregates are supported: a true flag throws before any SQL runs, and the
		// matching empty method applies the same check.
		if (partialAggregates) {
			throw new IllegalArgumentException(
				"Partial aggregate metric aggregates not supported on SQL Server databases.");
		}

		final String sql =
			"CREATE TABLE " + OMA_AGGREGATE_TEMP_TABLE + " (         " +
			"table_id INTEGER NOT NULL,         " +
			"obs_key_id INTEGER NOT NULL,         " +
			"min_end_time BIGINT NOT NULL,         " +
			"start_time BIGINT NOT NULL,         " +
			"end_time BIGINT NOT NULL,         " +
			"sampled_period BIGINT NOT NULL,         " +
			"metric_count BIGINT NOT NULL,         " +
			"metric_sum DOUBLE PRECISION NOT NULL,         " +
			"metric_min DOUBLE PRECISION NOT NULL,         " +
			"metric_max DOUBLE PRECISION NOT NULL,         " +
			"metric_sum_squares DOUBLE PRECISION NOT NULL,         " +
			"PRIMARY KEY (obs_key_id)) ";

		boolean tableCreated = createTemporaryTable(conn, OMA_AGGREGATE_TEMP_TABLE, sql);

		// The index is created only on this branch, so a call where the helper reports no new
		// table does not try to add a second index named i_toma_end_time.
		if (tableCreated) {
			// Create the index on the end_time column, if the table was created
			//
			JDBCHelper.executeStatement(conn,
				"CREATE INDEX i_toma_end_time ON " + OMA_AGGREGATE_TEMP_TABLE + " (end_time)");
		}

		return OMA_AGGREGATE_TEMP_TABLE;
	}

	@Override
	public void emptyAggregateMetricAggregateTempTable(Connection conn,
			boolean partialAggregates) throws SQLException {

		if (partialAggregates) {
			throw new IllegalArgumentException(
				"Partial aggregate metric aggregates not supported on SQL Server databases.");
		}

		emptyTemporaryTable(conn, OMA_AGGREGATE_TEMP_TABLE);
	}

	@Override
	public String createScalarMetricAggregateTempTable(Connection conn,
			boolean partialAggregates) throws SQLException {

		if (partialAggregates) {
			throw new IllegalArgumentException(
				"Partial scalar metric aggregates not supported on SQL Server databases.");
		}

		// Repeats ten groups, obs_0 to obs_9. Each group mirrors the aggregate metric table's
		// columns other than obs_key_id, so one row per obs_index_id holds up to ten observations.
		// Every column except the key may hold NULL.
		final String sql =
			"CREATE TABLE " + OMS_AGGREGATE_TEMP_TABLE + " ( " +
			"\t\tobs_index_id INTEGER," +
			"\t\tobs_0_table_id INTEGER," +
			"\t\tobs_0_min_end_time BIGINT," +
			"\t\tobs_0_start_time BIGINT," +
			"\t\tobs_0_end_time BIGINT," +
			"\t\tobs_0_sampled_period BIGINT," +
			"\t\tobs_0_count BIGINT," +
			"\t\tobs_0_sum DOUBLE PRECISION," +
			"\t\tobs_0_min DOUBLE PRECISION," +
			"\t\tobs_0_max DOUBLE PRECISION," +
			"\t\tobs_0_sum_squares DOUBLE PRECISION," +
			"\t\tobs_1_table_id INTEGER," +
			"\t\tobs_1_min_end_time BIGINT," +
			"\t\tobs_1_start_time BIGINT," +
			"\t\tobs_1_end_time BIGINT," +
			"\t\tobs_1_sampled_period BIGINT," +
			"\t\tobs_1_count BIGINT," +
			"\t\tobs_1_sum DOUBLE PRECISION," +
			"\t\tobs_1_min DOUBLE PRECISION," +
			"\t\tobs_1_max DOUBLE PRECISION," +
			"\t\tobs_1_sum_squares DOUBLE PRECISION," +
			"\t\tobs_2_table_id INTEGER," +
			"\t\tobs_2_min_end_time BIGINT," +
			"\t\tobs_2_start_time BIGINT," +
			"\t\tobs_2_end_time BIGINT," +
			"\t\tobs_2_sampled_period BIGINT," +
			"\t\tobs_2_count BIGINT," +
			"\t\tobs_2_sum DOUBLE PRECISION," +
			"\t\tobs_2_min DOUBLE PRECISION," +
			"\t\tobs_2_max DOUBLE PRECISION," +
			"\t\tobs_2_sum_squares DOUBLE PRECISION," +
			"\t\tobs_3_table_id INTEGER," +
			"\t\tobs_3_min_end_time BIGINT," +
			"\t\tobs_3_start_time BIGINT," +
			"\t\tobs_3_end_time BIGINT," +
			"\t\tobs_3_sampled_period BIGINT," +
			"\t\tobs_3_count BIGINT," +
			"\t\tobs_3_sum DOUBLE PRECISION," +
			"\t\tobs_3_min DOUBLE PRECISION," +
			"\t\tobs_3_max DOUBLE PRECISION," +
			"\t\tobs_3_sum_squares DOUBLE PRECISION," +
			"\t\tobs_4_table_id INTEGER," +
			"\t\tobs_4_min_end_time BIGINT," +
			"\t\tobs_4_start_time BIGINT," +
			"\t\tobs_4_end_time BIGINT," +
			"\t\tobs_4_sampled_period BIGINT," +
			"\t\tobs_4_count BIGINT," +
			"\t\tobs_4_sum DOUBLE PRECISION," +
			"\t\tobs_4_min DOUBLE PRECISION," +
			"\t\tobs_4_max DOUBLE PRECISION," +
			"\t\tobs_4_sum_squares DOUBLE PRECISION," +
			"\t\tobs_5_table_id INTEGER," +
			"\t\tobs_5_min_end_time BIGINT," +
			"\t\tobs_5_start_time BIGINT," +
			"\t\tobs_5_end_time BIGINT," +
			"\t\tobs_5_sampled_period BIGINT," +
			"\t\tobs_5_count BIGINT," +
			"\t\tobs_5_sum DOUBLE PRECISION," +
			"\t\tobs_5_min DOUBLE PRECISION," +
			"\t\tobs_5_max DOUBLE PRECISION," +
			"\t\tobs_5_sum_squares DOUBLE PRECISION," +
			"\t\tobs_6_table_id INTEGER," +
			"\t\tobs_6_min_end_time BIGINT," +
			"\t\tobs_6_start_time BIGINT," +
			"\t\tobs_6_end_time BIGINT," +
			"\t\tobs_6_sampled_period BIGINT," +
			"\t\tobs_6_count BIGINT," +
			"\t\tobs_6_sum DOUBLE PRECISION," +
			"\t\tobs_6_min DOUBLE PRECISION," +
			"\t\tobs_6_max DOUBLE PRECISION," +
			"\t\tobs_6_sum_squares DOUBLE PRECISION," +
			"\t\tobs_7_table_id INTEGER," +
			"\t\tobs_7_min_end_time BIGINT," +
			"\t\tobs_7_start_time BIGINT," +
			"\t\tobs_7_end_time BIGINT," +
			"\t\tobs_7_sampled_period BIGINT," +
			"\t\tobs_7_count BIGINT," +
			"\t\tobs_7_sum DOUBLE PRECISION," +
			"\t\tobs_7_min DOUBLE PRECISION," +
			"\t\tobs_7_max DOUBLE PRECISION," +
			"\t\tobs_7_sum_squares DOUBLE PRECISION," +
			"\t\tobs_8_table_id INTEGER," +
			"\t\tobs_8_min_end_time BIGINT," +
			"\t\tobs_8_start_time BIGINT," +
			"\t\tobs_8_end_time BIGINT," +
			"\t\tobs_8_sampled_period BIGINT," +
			"\t\tobs_8_count BIGINT," +
			"\t\tobs_8_sum DOUBLE PRECISION," +
			"\t\tobs_8_min DOUBLE PRECISION," +
			"\t\tobs_8_max DOUBLE PRECISION," +
			"\t\tobs_8_sum_squares DOUBLE PRECISION," +
			"\t\tobs_9_table_id INTEGER," +
			"\t\tobs_9_min_end_time BIGINT," +
			"\t\tobs_9_start_time BIGINT," +
			"\t\tobs_9_end_time BIGINT," +
			"\t\tobs_9_sampled_period BIGINT," +
			"\t\tobs_9_count BIGINT," +
			"\t\tobs_9_sum DOUBLE PRECISION," +
			"\t\tobs_9_min DOUBLE PRECISION," +
			"\t\tobs_9_max DOUBLE PRECISION," +
			"\t\tobs_9_sum_squares DOUBLE PRECISION," +
			"\t\tPRIMARY KEY (obs_index_id)) ";

		createTemporaryTable(conn, OMS_AGGREGATE_TEMP_TABLE, sql);
		return OMS_AGGREGATE_TEMP_TABLE;
	}

	@Override
	public void emptyScalarMetricAggregateTempTable(Connection conn,
			boolean partialAggregates) throws SQLException {

		if (partialAggregates) {
			throw new IllegalArgumentException(
				"Partial scalar metric aggregates not supported on SQL Server databases.");
		}

		emptyTemporaryTable(conn, OMS_AGGREGATE_TEMP_TABLE);
	}

	@Override
	public String createScalarMetricTimestampTempTable(Connection conn) throws SQLException {
		// The pair of end_time and obs_index_id must be unique, and because SQL Server clusters a
		// primary key by default, rows are stored in end_time order.
		final String sql =
			"CREATE TABLE " + OMS_TIMESTAMP_TEMP_TABLE + " ( " +
			"\t\tobs_index_id INTEGER," +
			"\t\tend_time BIGINT," +
			"\t\tobject_id INTEGER," +
			"\t\tobservation_row INTEGER," +
			"\t\tPRIMARY KEY (end_time, obs_index_id)) ";

		createTemporaryTable(conn, OMS_TIMESTAMP_TEMP_TABLE, sql);
		return OMS_TIMESTAMP_TEMP_TABLE;
	}

	@Override
	public void emptyScalarMetricTimestampTempTable(Connection conn) throws SQLException {
		emptyTemporaryTable(conn, OMS_TIMESTAMP_TEMP_TABLE);
	}

	@Override
	public String createTopologyObjectIdTempTable(Connection conn) throws SQLException {
		// The key rejects a second copy of the same id, so each topology object id can be inserted
		// only once.
		final String sql =
			"CREATE TABLE " + TOPOBJ_ID_TEMP_TABLE + " ( " +
			"\t\ttopology_object_id INTEGER," +
			"\t\tPRIMARY KEY (topology_object_id)) ";

		createTemporaryTable(conn, TOPOBJ_ID_TEMP_TABLE, sql);
		return TOPOBJ_ID_TEMP_TABLE;
	}

	@Override
	public void emptyTopologyObjectIdTempTable(Connection conn) throws SQLException {
		emptyTemporaryTable(conn, TOPOBJ_ID_TEMP_TABLE);
	}
}
