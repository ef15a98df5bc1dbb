/*
 * Supplies MySQL-specific SQL text, limits and settings to the shared database adapter layer, and
 * creates and empties the per-connection temporary tables used for object sizes, metric
 * aggregation, topology properties, observation keys and indexes, query plans and object ids. Each
 * create method runs its DDL on the caller's connection and returns the table name, which the
 * caller later hands to the matching empty method. The aggregate and scalar metric DDL strings are
 * built once per instance and then only selected by a partial-aggregates flag. Diagnostic and
 * status methods read SHOW VARIABLES and SHOW STATUS, and table statistics come from a
 * MySqlDatabaseInfoProvider.
 */
package com.raldaro.nitro.service.util.db.mysql;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.db.AbstractDatabaseAdapter;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation to allow access to the MySql Database
 */
public class MySqlDatabaseAdapter extends AbstractDatabaseAdapter
{
    private static final LogCategory CAT = LogCategory.getInstance(MySqlDatabaseAdapter.class);
    private static final String OBS_SIZE_TEMP_TABLE_NAME = "temp_mgmt_observation_size"; //$NON-NLS-1$
    private static final String AGGREGATE_METRIC_TEMP_TABLE = "temp_metric_aggregate"; //$NON-NLS-1$
    /**
     * A schema's default collation name ending in this suffix makes isCaseSensitiveCollation
     * report case-insensitive.
     */
    private static final String CASE_INSENSITIVE_COLLATION_SUFFIX = "_ci"; //$NON-NLS-1$
    private static final String PROP_VAL_TEMP_TABLE = "temp_topology_property_value"; //$NON-NLS-1$
    private static final String OBS_KEY_TEMP_TABLE = "temp_persistence_obs_key"; //$NON-NLS-1$
    private static final String OBS_INDEX_TEMP_TABLE = "temp_persistence_obs_index"; //$NON-NLS-1$
    private static final String QUERY_PLAN_TEMP_TABLE = "temp_query_plan"; //$NON-NLS-1$
    private static final String OMA_AGGREGATE_TEMP_TABLE = "temp_metric_oma_aggregate"; //$NON-NLS-1$
    private static final String OMA_PARTIAL_AGGREGATE_TEMP_TABLE = "temp_metric_oma_partial_agg"; //$NON-NLS-1$
    private static final String OMS_AGGREGATE_TEMP_TABLE = "temp_metric_oms_aggregate"; //$NON-NLS-1$
    private static final String OMS_PARTIAL_AGGREGATE_TEMP_TABLE = "temp_metric_oms_partial_agg"; //$NON-NLS-1$
    private static final String OMS_TIMESTAMP_TEMP_TABLE = "temp_metric_oms_timestamp"; //$NON-NLS-1$
    private static final String TOPOBJ_ID_TEMP_TABLE = "temp_topology_object_id"; //$NON-NLS-1$
    /**
     * The four metric DDL strings are built once per adapter so each create call only picks one;
     * the partial aggregate variant is set by its field initializer, the other three in the
     * constructor, and all builders read only static constants.
     */
    private String mCreateAggregateMetricAggregateTempTableSql;
    private String mCreateAggregateMetricPartialAggregateTempTableSql = createAggregateMetricAggregateTempTableSql( true );
    private String mCreateScalarMetricAggregateTempTableSql;
    private String mCreateScalarMetricPartialAggregateTempTableSql;


    /**
     * Create new instance.
     */
    public MySqlDatabaseAdapter()
    {
        mCreateAggregateMetricAggregateTempTableSql = createAggregateMetricAggregateTempTableSql( false );
        mCreateScalarMetricPartialAggregateTempTableSql = createScalarMetricAggregateTempTableSql( true );
        mCreateScalarMetricAggregateTempTableSql = createScalarMetricAggregateTempTableSql( false );
    }


    @Override
    public boolean shouldDropTemporaryTables()
    {
        // An unset (null) inherited DROP_TEMPORARY_TABLES means MySQL temp tables are dropped by
        // default; a non-null Boolean decides instead.
        return DROP_TEMPORARY_TABLES == null ? true : DROP_TEMPORARY_TABLES.booleanValue();
    }


    @Override
    protected String getDropTemporaryTableStatement( String tableName )
    {
        // The TEMPORARY keyword limits the drop to a temporary table of this connection, so a
        // permanent table of the same name is not touched.
        return "DROP TEMPORARY TABLE " + tableName;
    }


    @Override
    public void addDiagnosticInfo( Connection conn, PrintStream os )
    {
        // Writes SHOW VARIABLES and then SHOW STATUS to the stream, each with a heading and
        // formatted by JDBCHelper; a SQLException is logged rather than thrown, so the stream may
        // already hold the first section when the second fails.
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = conn.createStatement();
            String showVarsQuery = "SHOW VARIABLES"; //$NON-NLS-1$
            os.println( showVarsQuery + ":" ); //$NON-NLS-1$
            rs = stmt.executeQuery( showVarsQuery );
            StringBuilder buf = new StringBuilder();
            JDBCHelper.formatResultSet( buf, rs );
            os.println( buf );

            // close the results so we can re-use the statement
            JDBCHelper.cleanUp( rs );
            // Cleared so that, if the second query fails, the finally block is not handed the
            // result set already closed above.
            rs = null;

            String showStatusQuery = "SHOW STATUS"; //$NON-NLS-1$
            os.println( "\n" + showStatusQuery + ":" ); //$NON-NLS-1$
            rs = stmt.executeQuery( showStatusQuery );
            buf = new StringBuilder();
            JDBCHelper.formatResultSet( buf, rs );
            os.println( buf );
        }
        catch (SQLException sqle)
        {
            CAT.errorUnexpected( "Failed to obtain diagnostic information from the MySQL database.", sqle ); //$NON-NLS-1$
        }
        finally
        {
            JDBCHelper.cleanUp( stmt, rs );
        }
    }


    @Override
    public Map<String, Double> getStatusSnapshot( Connection conn )
    {
        Statement stmt = null;
        ResultSet rs = null;
        // A LinkedHashMap keeps the variables in the order the server returns them; the capacity
        // of 4 is only a starting size.
        Map<String, Double> snapshot = new LinkedHashMap<String, Double>( 4 );
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery( "SHOW STATUS" ); //$NON-NLS-1$
            while( rs.next() )
            {
                String variableName = rs.getString( 1 );
                double value;
                try
                {
                    // The second column holds the value as text; "1234" becomes 1234.0, while a
                    // value that Double.parseDouble rejects, such as "ON", is logged at debug
                    // level and left out of the snapshot.
                    value = Double.parseDouble( rs.getString( 2 ) );
                }
                catch (NumberFormatException nfe)
                {
                    CAT.debug2( "Non-numeric status variable: " + variableName, nfe ); //$NON-NLS-1$
                    continue;
                }
                snapshot.put( variableName, value );
            }
        }
        catch (SQLException sqle)
        {
            // Unlike addDiagnosticInfo, a failure here is surfaced to the caller as an unchecked
            // exception instead of being only logged.
            throw new RuntimeException( "Failed to obtain status information.", sqle ); //$NON-NLS-1$
        }
        finally
        {
            JDBCHelper.cleanUp( stmt, rs );
        }
        return snapshot;
    }


    @Override
    public int getBatchSize()
    {
        // Fixed batch size for this dialect, independent of the connection.
        return 100;
    }


    @Override
    public String getHibernateDialectClassName()
    {
        return "com.raldaro.nitro.hibernate.MySQLDialect"; //$NON-NLS-1$
    }


    /**
     * Creates the object size table using the MEMORY table type.
     */
    @Override
    @SuppressWarnings("nls")
    public String createObjectSizeTable( Connection conn ) throws SQLException
    {
        // MEMORY engine keeps the rows in RAM; IF NOT EXISTS lets repeated calls on the same
        // connection reuse the table, and the primary key allows one row per object id.
        String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + OBS_SIZE_TEMP_TABLE_NAME + " ( \t\t mos_object_id integer not null, \t\t mos_number_rows integer not null, \t\t mos_total_number_rows integer not null, \t\t primary key (mos_object_id) ) ENGINE=MEMORY";
        JDBCHelper.executeUpdateStatement( conn, sql, Collections.emptyList() );
        return OBS_SIZE_TEMP_TABLE_NAME;
    }


    @Override
    public void emptyObjectSizeTable( Connection conn ) throws SQLException
    {
        // Emptying drops the table outright, whatever shouldDropTemporaryTables says; the next
        // createObjectSizeTable call recreates it.
        JDBCHelper.executeUpdateStatement( conn, "DROP TEMPORARY TABLE " + OBS_SIZE_TEMP_TABLE_NAME, Collections.emptyList() );
    }


    @Override
    public String createTempMetricAggregateTable( Connection conn ) throws SQLException
    {
        // No primary key or index, so the same object and observation may appear in several rows;
        // it runs through executeStatement rather than the inherited createTemporaryTable helper.
        String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + AGGREGATE_METRIC_TEMP_TABLE + " (         object_id integer NOT NULL,         observation_id integer NOT NULL,         start_time bigint NOT NULL,         end_time bigint NOT NULL,         sampled_period bigint NOT NULL,         metric_count bigint NOT NULL,         metric_sum double NOT NULL,         metric_min double NOT NULL,         metric_max double NOT NULL,         metric_sum_squares double NOT NULL ) ";
        JDBCHelper.executeStatement( conn, sql );
        return AGGREGATE_METRIC_TEMP_TABLE;
    }


    @Override
    public void emptyTempMetricAggregateTable( Connection conn ) throws SQLException
    {
        // Like the object size table, this one is always dropped rather than cleared.
        JDBCHelper.executeUpdateStatement( conn, "DROP TEMPORARY TABLE " + AGGREGATE_METRIC_TEMP_TABLE, Collections.emptyList() );
    }


    /**
     * Case insensitivity is controlled by the default collation of the schema. A collation ending with _ci is
     * considered case insensitive; any other collation, or a missing one, is considered case sensitive.
     */
    @Override
    public boolean isCaseSensitiveCollation( Connection conn ) throws SQLException
    {
        // DATABASE() is the connection's current schema, so the answer follows whichever schema
        // the connection uses; for example "utf8mb4_general_ci" yields false and "utf8mb4_bin"
        // yields true.
        String collation = (String) JDBCHelper.queryValue( conn, "SELECT DEFAULT_COLLATION_NAME " + " FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = DATABASE()", null ); //$NON-NLS-1$
        if( collation != null )
        {
            CAT.log( "collation", new Object[]{ collation } ); //$NON-NLS-1$ //$NON-NLS-2$
            if( collation.endsWith( CASE_INSENSITIVE_COLLATION_SUFFIX ) )
            {
                return false;
            }
        }
        else
        {
            CAT.log( "collationNotFound" ); //$NON-NLS-1$
        }

        return true;
    }


    @Override
    public String getLobSizeClause( String columnName )
    {
        // MySQL's LENGTH returns the size in bytes; the trailing space lets callers append the
        // next SQL token directly.
        return "LENGTH(" + columnName + ") "; //$NON-NLS-1$ //$NON-NLS-2$
    }


    @Override
    protected AbstractDatabaseInfoProvider newInfoProvider()
    {
        return new MySqlDatabaseInfoProvider();
    }


    /**
     * {@inheritDoc}
     * 
     * <p>
     * The property value column is created as TEXT.
     * </p>
     */
    @Override
    public String createTopologyPropertyValueTempTable( Connection conn ) throws SQLException
    {
        // The composite key allows one value per object, property and reference id; the value
        // column itself may be NULL.
        String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + PROP_VAL_TEMP_TABLE + " ( \t\t ttpv_object INTEGER NOT NULL," + "\t\t ttpv_property INTEGER NOT NULL," + "\t\t ttpv_ref_id INTEGER NOT NULL," + "\t\t ttpv_value TEXT," + "\t\t PRIMARY KEY (ttpv_object, ttpv_property, ttpv_ref_id)) "; //$NON-NLS-1$
        JDBCHelper.executeStatement( conn, sql );
        return PROP_VAL_TEMP_TABLE;
    }


    @Override
    public void emptyTopologyPropertyValueTempTable( Connection conn ) throws SQLException
    {
        // Dropped outright, like the other tables created through executeStatement here.
        JDBCHelper.executeUpdateStatement( conn, "DROP TEMPORARY TABLE " + PROP_VAL_TEMP_TABLE, Collections.emptyList() ); //$NON-NLS-1$
    }


    @Override
    public boolean supportsMultipleRefsToTempTable()
    {
        // MySQL does not let one query refer to the same temporary table more than once, so
        // callers must use separate tables; emptyTemporaryTable takes a reference count for that
        // case.
        return false;
    }


    @Override
    public boolean supportsColumnAliasesInHavingClause()
    {
        return true;
    }


    @Override
    public void applyLimitToDeleteStatement( StringBuilder sql, List<Object> params, int numRows )
    {
        // MySQL accepts LIMIT on DELETE; the placeholder goes at the very end of the SQL and its
        // value at the end of params, so both must be complete, with no clause that must follow
        // LIMIT, before this is called.
        sql.append( " LIMIT ?" ); //$NON-NLS-1$
        params.add( Integer.valueOf( numRows ) );
    }


    @Override
    @SuppressWarnings("nls")
    public String getTopologyActivityUpgradeStatement( int dayNumber )
    {
        StringBuilder sql = new StringBuilder();

        // Multi-table UPDATE with JOIN copies the upgrade row's activity columns onto the matching
        // object; dayNumber is an int and is written as a literal, the two placeholders bound the
        // object id range, and rows whose day number is already nonzero are left untouched on a
        // rerun.
        sql.append( "UPDATE topology_object " + " JOIN topology_activity_upgrade " + "    ON to_id = tau_object_id " + "  SET to_activity_day_number = " ).append( dayNumber ).append( "," ).append(
                "       to_activity_current_day = tau_activity_current_day," ).append( "       to_activity_prev_day_0 = tau_activity_prev_day_0," ).append( "       to_activity_prev_day_1 = tau_activity_prev_day_1," ).append( "       to_activity_daily = tau_activity_daily," )
                .append( "       to_activity_weekly = tau_activity_weekly" ).append( " WHERE to_id BETWEEN ? AND ?" ).append( "   AND to_activity_day_number = 0" );

        return sql.toString();
    }


    @Override
    public void emptyTemporaryTable( Connection conn, String tableName, int numRefs ) throws SQLException
    {
        // With more than one reference the server-side procedure empty_temp_tables handles the
        // table, given the name, the count minus one and the drop flag as 1 or 0; for example
        // numRefs 3 passes 2. A count of 1 or less falls back to the inherited single-table
        // method.
        if( numRefs > 1 )
        {
            CallableStatement cstmt = null;
            try
            {
                cstmt = conn.prepareCall( "{call empty_temp_tables(?, ?, ?)}" ); //$NON-NLS-1$
                cstmt.setString( 1, tableName );
                cstmt.setInt( 2, numRefs - 1 );
                cstmt.setInt( 3, shouldDropTemporaryTables() ? 1 : 0 );
                cstmt.execute();
            }
            finally
            {
                // The callable statement is closed even when execute throws; the SQLException
                // still propagates to the caller.
                JDBCHelper.cleanUp( cstmt );
            }
        }
        else
        {
            super.emptyTemporaryTable( conn, tableName );
        }
    }


    @Override
    @SuppressWarnings({ "nls"})
    public String createObservationKeyTempTable( Connection conn ) throws SQLException
    {
        // The key allows one row per object and observation; row and column may be NULL.
        String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + OBS_KEY_TEMP_TABLE + " (         tpok_id INTEGER NOT NULL,         tpok_object_id INTEGER NOT NULL,         tpok_observation_id INTEGER NOT NULL,         tpok_observation_row INTEGER,         tpok_observation_column INTEGER, \t\t  PRIMARY KEY (tpok_object_id, tpok_observation_id)) ";
        createTemporaryTable( conn, OBS_KEY_TEMP_TABLE, sql );
        return OBS_KEY_TEMP_TABLE;
    }


    @Override
    public void emptyObservationKeyTempTable( Connection conn ) throws SQLException
    {
        emptyTemporaryTable( conn, OBS_KEY_TEMP_TABLE );
    }


    @Override
    @SuppressWarnings({ "nls"})
    public String createObservationIndexTempTable( Connection conn ) throws SQLException
    {
        // Ten nullable BOOLEAN flags, col0 to col9, per object and observation row, with one row
        // allowed per object and row.
        String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + OBS_INDEX_TEMP_TABLE + " (         tpoi_id INTEGER NOT NULL,         tpoi_object_id INTEGER NOT NULL,         tpoi_observation_row INTEGER NOT NULL,         tpoi_observation_col0 BOOLEAN,         tpoi_observation_col1 BOOLEAN,         tpoi_observation_col2 BOOLEAN,         tpoi_observation_col3 BOOLEAN,         tpoi_observation_col4 BOOLEAN,         tpoi_observation_col5 BOOLEAN,         tpoi_observation_col6 BOOLEAN,         tpoi_observation_col7 BOOLEAN,         tpoi_observation_col8 BOOLEAN,         tpoi_observation_col9 BOOLEAN, \t\t  PRIMARY KEY (tpoi_object_id, tpoi_observation_row)) ";
        createTemporaryTable( conn, OBS_INDEX_TEMP_TABLE, sql );
        return OBS_INDEX_TEMP_TABLE;
    }


    @Override
    public void emptyObservationIndexTempTable( Connection conn ) throws SQLException
    {
        emptyTemporaryTable( conn, OBS_INDEX_TEMP_TABLE );
    }


    @Override
    @SuppressWarnings({ "nls"})
    public String createQueryPlanTempTable( Connection conn ) throws SQLException
    {
        // Unlike the other tables here, the DDL has no IF NOT EXISTS clause.
        String sql = "CREATE TEMPORARY TABLE " +
        		QUERY_PLAN_TEMP_TABLE +
        		" (        table_id INTEGER NOT NULL,        table_name VARCHAR(30) NOT NULL,        start_time BIGINT NOT NULL,        end_time BIGINT NOT NULL,        PRIMARY KEY (table_id) )"; //$NON-NLS-1$
        createTemporaryTable( conn, QUERY_PLAN_TEMP_TABLE, sql );
        return QUERY_PLAN_TEMP_TABLE;
    }


    @Override
    public void emptyQueryPlanTempTable( Connection conn ) throws SQLException
    {
        emptyTemporaryTable( conn, QUERY_PLAN_TEMP_TABLE );
    }


    @Override
    public String createAggregateMetricAggregateTempTable( Connection conn, boolean partialAggregates ) throws SQLException
    {
        // The table name and the cached DDL are chosen by the same flag and must stay paired,
        // since the DDL embeds that name.
        String tableName = partialAggregates ? OMA_PARTIAL_AGGREGATE_TEMP_TABLE : OMA_AGGREGATE_TEMP_TABLE;
        String sql = partialAggregates ? mCreateAggregateMetricPartialAggregateTempTableSql : mCreateAggregateMetricAggregateTempTableSql;
        createTemporaryTable( conn, tableName, sql );
        return tableName;
    }


    @SuppressWarnings({ "nls"})
    private String createAggregateMetricAggregateTempTableSql( boolean partialAggregates )
    {
        String tableName = partialAggregates ? OMA_PARTIAL_AGGREGATE_TEMP_TABLE : OMA_AGGREGATE_TEMP_TABLE;
        StringBuilder sql = new StringBuilder();
        // Builds the DDL for either aggregate table; the full table keys on obs_key_id alone, so
        // it holds one row per observation key.
        sql.append( "CREATE TEMPORARY TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "         table_id INTEGER NOT NULL,         obs_key_id INTEGER NOT NULL," ).append( "         min_end_time BIGINT NOT NULL," ).append( "         start_time BIGINT NOT NULL,         end_time BIGINT NOT NULL,         sampled_period BIGINT NOT NULL," ).append(
                "         metric_count BIGINT NOT NULL," ).append( "         metric_sum DOUBLE NOT NULL,         metric_min DOUBLE NOT NULL,         metric_max DOUBLE NOT NULL," ).append( "         metric_sum_squares DOUBLE NOT NULL," ).append( "         PRIMARY KEY (obs_key_id" );
        // partial aggregate tables also include the table id in the primary key
        if( partialAggregates )
        {
            // Adding table_id lets the partial table hold one row per key per source table; for
            // partial the clause ends "PRIMARY KEY (obs_key_id, table_id), KEY (end_time)".
            sql.append( ", table_id" );
        }
        // The secondary index on end_time is created in both variants.
        sql.append( ")," ).append( "\t\t KEY (end_time) ) " );

        return sql.toString();
    }


    @Override
    public void emptyAggregateMetricAggregateTempTable( Connection conn, boolean partialAggregates ) throws SQLException
    {
        String tableName = partialAggregates ? OMA_PARTIAL_AGGREGATE_TEMP_TABLE : OMA_AGGREGATE_TEMP_TABLE;
        // Delegates to the inherited two-argument helper with the table picked by the same flag as
        // at creation.
        emptyTemporaryTable( conn, tableName );
    }


    @Override
    public String createScalarMetricAggregateTempTable( Connection conn, boolean partialAggregates ) throws SQLException
    {
        // As in the aggregate case, DDL and table name are both picked by the partial flag.
        String sql = partialAggregates ? mCreateScalarMetricPartialAggregateTempTableSql : mCreateScalarMetricAggregateTempTableSql;
        String tableName = partialAggregates ? OMS_PARTIAL_AGGREGATE_TEMP_TABLE : OMS_AGGREGATE_TEMP_TABLE;
        createTemporaryTable( conn, tableName, sql );
        return tableName;
    }

    @SuppressWarnings({ "nls"})
    private String createScalarMetricAggregateTempTableSql( boolean partialAggregates )
    {
        String tableName = partialAggregates ? OMS_PARTIAL_AGGREGATE_TEMP_TABLE : OMS_AGGREGATE_TEMP_TABLE;
        StringBuilder sql = new StringBuilder();
        // Builds 101 columns: obs_index_id followed by ten groups obs_0 to obs_9, each with the
        // same ten table id, time, count, sum, min, max and sum of squares columns; the last group
        // ends with a comma so the key clause can follow.
        sql.append( "CREATE TEMPORARY TABLE IF NOT EXISTS " ).append( tableName ).append( " ( \t\tobs_index_id INTEGER," ).append( "\t\tobs_0_table_id INTEGER," ).append( "\t\tobs_0_min_end_time BIGINT," ).append( "\t\tobs_0_start_time BIGINT," ).append( "\t\tobs_0_end_time BIGINT," ).append( "\t\tobs_0_sampled_period BIGINT," ).append( "\t\tobs_0_count BIGINT," ).append( "\t\tobs_0_sum DOUBLE," ).append(
                "\t\tobs_0_min DOUBLE," ).append( "\t\tobs_0_max DOUBLE," ).append( "\t\tobs_0_sum_squares DOUBLE," ).append( "\t\tobs_1_table_id INTEGER," ).append( "\t\tobs_1_min_end_time BIGINT," ).append( "\t\tobs_1_start_time BIGINT," ).append( "\t\tobs_1_end_time BIGINT," ).append( "\t\tobs_1_sampled_period BIGINT," ).append(
                "\t\tobs_1_count BIGINT," ).append( "\t\tobs_1_sum DOUBLE," ).append( "\t\tobs_1_min DOUBLE," ).append( "\t\tobs_1_max DOUBLE," ).append( "\t\tobs_1_sum_squares DOUBLE," ).append( "\t\tobs_2_table_id INTEGER," ).append( "\t\tobs_2_min_end_time BIGINT," ).append(
                "\t\tobs_2_start_time BIGINT," ).append( "\t\tobs_2_end_time BIGINT," ).append( "\t\tobs_2_sampled_period BIGINT," ).append( "\t\tobs_2_count BIGINT," ).append( "\t\tobs_2_sum DOUBLE," ).append( "\t\tobs_2_min DOUBLE," ).append(
                "\t\tobs_2_max DOUBLE," ).append( "\t\tobs_2_sum_squares DOUBLE," ).append( "\t\tobs_3_table_id INTEGER," ).append( "\t\tobs_3_min_end_time BIGINT," ).append( "\t\tobs_3_start_time BIGINT," ).append( "\t\tobs_3_end_time BIGINT," ).append(
                "\t\tobs_3_sampled_period BIGINT," ).append( "\t\tobs_3_count BIGINT," ).append( "\t\tobs_3_sum DOUBLE," ).append( "\t\tobs_3_min DOUBLE," ).append( "\t\tobs_3_max DOUBLE," ).append( "\t\tobs_3_sum_squares DOUBLE," ).append(
                "\t\tobs_4_table_id INTEGER," ).append( "\t\tobs_4_min_end_time BIGINT," ).append( "\t\tobs_4_start_time BIGINT," ).append( "\t\tobs_4_end_time BIGINT," ).append( "\t\tobs_4_sampled_period BIGINT," ).append( "\t\tobs_4_count BIGINT," ).append(
                "\t\tobs_4_sum DOUBLE," ).append( "\t\tobs_4_min DOUBLE," ).append( "\t\tobs_4_max DOUBLE," ).append( "\t\tobs_4_sum_squares DOUBLE," ).append( "\t\tobs_5_table_id INTEGER," ).append( "\t\tobs_5_min_end_time BIGINT," ).append( "\t\tobs_5_start_time BIGINT," ).append(
                "\t\tobs_5_end_time BIGINT," ).append( "\t\tobs_5_sampled_period BIGINT," ).append( "\t\tobs_5_count BIGINT," ).append( "\t\tobs_5_sum DOUBLE," ).append( "\t\tobs_5_min DOUBLE," ).append( "\t\tobs_5_max DOUBLE," ).append( "\t\tobs_5_sum_squares DOUBLE," ).append(
                "\t\tobs_6_table_id INTEGER," ).append( "\t\tobs_6_min_end_time BIGINT," ).append( "\t\tobs_6_start_time BIGINT," ).append( "\t\tobs_6_end_time BIGINT," ).append( "\t\tobs_6_sampled_period BIGINT," ).append( "\t\tobs_6_count BIGINT," ).append(
                "\t\tobs_6_sum DOUBLE," ).append( "\t\tobs_6_min DOUBLE," ).append( "\t\tobs_6_max DOUBLE," ).append( "\t\tobs_6_sum_squares DOUBLE," ).append( "\t\tobs_7_table_id INTEGER," ).append( "\t\tobs_7_min_end_time BIGINT," ).append( "\t\tobs_7_start_time BIGINT," ).append(
                "\t\tobs_7_end_time BIGINT," ).append( "\t\tobs_7_sampled_period BIGINT," ).append( "\t\tobs_7_count BIGINT," ).append( "\t\tobs_7_sum DOUBLE," ).append( "\t\tobs_7_min DOUBLE," ).append( "\t\tobs_7_max DOUBLE," ).append( "\t\tobs_7_sum_squares DOUBLE," ).append(
                "\t\tobs_8_table_id INTEGER," ).append( "\t\tobs_8_min_end_time BIGINT," ).append( "\t\tobs_8_start_time BIGINT," ).append( "\t\tobs_8_end_time BIGINT," ).append( "\t\tobs_8_sampled_period BIGINT," ).append( "\t\tobs_8_count BIGINT," ).append(
                "\t\tobs_8_sum DOUBLE," ).append( "\t\tobs_8_min DOUBLE," ).append( "\t\tobs_8_max DOUBLE," ).append( "\t\tobs_8_sum_squares DOUBLE," ).append( "\t\tobs_9_table_id INTEGER," ).append( "\t\tobs_9_min_end_time BIGINT," ).append( "\t\tobs_9_start_time BIGINT," ).append(
                "\t\tobs_9_end_time BIGINT," ).append( "\t\tobs_9_sampled_period BIGINT," ).append( "\t\tobs_9_count BIGINT," ).append( "\t\tobs_9_sum DOUBLE," ).append( "\t\tobs_9_min DOUBLE," ).append( "\t\tobs_9_max DOUBLE," ).append( "\t\tobs_9_sum_squares DOUBLE," );
        // The full table gets PRIMARY KEY (obs_index_id), one row per index id; the partial table
        // gets a plain KEY, so several rows may share an index id, for example "obs_9_sum_squares
        // DOUBLE, KEY (obs_index_id ) )".
        if( !partialAggregates )
        {
            sql.append( " PRIMARY " );
        }
        sql.append( " KEY (obs_index_id ) )" );

        return sql.toString();
    }


    @Override
    public void emptyScalarMetricAggregateTempTable( Connection conn, boolean partialAggregates ) throws SQLException
    {
        String tableName = partialAggregates ? OMS_PARTIAL_AGGREGATE_TEMP_TABLE : OMS_AGGREGATE_TEMP_TABLE;
        emptyTemporaryTable( conn, tableName );
    }


    @Override
    @SuppressWarnings({ "nls"})
    public String createScalarMetricTimestampTempTable( Connection conn ) throws SQLException
    {
        // end_time leads the primary key, so rows are unique per end time and index id and the key
        // can serve lookups by end time.
        String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + OMS_TIMESTAMP_TEMP_TABLE + " ( \t\tobs_index_id INTEGER," + "\t\tend_time BIGINT," + "\t\tobject_id INTEGER," + "\t\tobservation_row INTEGER," + "\t\tPRIMARY KEY (end_time, obs_index_id)) ";
        createTemporaryTable( conn, OMS_TIMESTAMP_TEMP_TABLE, sql );
        return OMS_TIMESTAMP_TEMP_TABLE;
    }


    @Override
    public void emptyScalarMetricTimestampTempTable( Connection conn ) throws SQLException
    {
        emptyTemporaryTable( conn, OMS_TIMESTAMP_TEMP_TABLE );
    }


    @Override
    @SuppressWarnings({ "nls"})
    public String createTopologyObjectIdTempTable( Connection conn ) throws SQLException
    {
        // The single-column primary key holds each topology object id at most once.
        String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + TOPOBJ_ID_TEMP_TABLE + " ( \t\ttopology_object_id INTEGER," + "\t\tPRIMARY KEY (topology_object_id)) ";
        createTemporaryTable( conn, TOPOBJ_ID_TEMP_TABLE, sql );
        return TOPOBJ_ID_TEMP_TABLE;
    }


    @Override
    public void emptyTopologyObjectIdTempTable( Connection conn ) throws SQLException
    {
        emptyTemporaryTable( conn, TOPOBJ_ID_TEMP_TABLE );
    }
}
