/*
 * Adapts the generic behaviour to MySQL. For diagnostics it prints SHOW VARIABLES and SHOW STATUS.
 * It turns numeric SHOW STATUS rows into an ordered snapshot map and uses a smaller batch size of
 * 100. Temporary tables use the in-memory engine and are created with IF NOT EXISTS, so repeated
 * creation on one connection succeeds. The matching empty methods drop those tables. Case
 * sensitivity is inferred from the default collation name of the current schema.
 */
package com.raldaro.nitro.service.util.db;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MySqlDatabaseAdapter extends GenericDatabaseAdapter
{

    private static final LogCategory CAT = LogCategory.getInstance(MySqlDatabaseAdapter.class);

    private static final String OBS_SIZE_TEMP_TABLE_NAME = "temp_mgmt_observation_size";

    private static final String TEMP_TABLE_NAME = "temp_metric_aggregate";

    /**
     * MySQL collation names ending in this suffix compare case-insensitively.
     */
    private static final String CASE_INSENSITIVE_COLLATION_SUFFIX = "_ci";


    @Override
    public void addDiagnosticInfo(Connection conn, PrintStream os)
    {
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            // One statement serves both queries, and the first result set is closed and cleared
            // before the second query so only the latest one reaches the finally block.
            stmt = conn.createStatement();
            final String showVarsQuery = "SHOW VARIABLES";
            os.println(showVarsQuery + ":");
            rs = stmt.executeQuery(showVarsQuery);
            StringBuilder buf = new StringBuilder();
            JDBCHelper.formatResultSet(buf, rs);
            os.println(buf);
            JDBCHelper.cleanUp(rs);
            rs = null;

            final String showStatusQuery = "SHOW STATUS";
            os.println("\n" + showStatusQuery + ":");
            rs = stmt.executeQuery(showStatusQuery);
            buf = new StringBuilder();
            JDBCHelper.formatResultSet(buf, rs);
            os.println(buf);
        }
        catch(SQLException sqle)
        {
            // Errors are logged, not rethrown, so a partial dump may already have been printed.
            CAT.errorUnexpected("Failed to obtain diagnostic information from the MySQL database.", sqle);
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }

    @Override
    public Map<String, Double> getStatusSnapshot(Connection conn)
    {
        Statement stmt = null;
        ResultSet rs = null;
        // LinkedHashMap keeps the order in which SHOW STATUS returns its rows.
        Map<String, Double> snapshot = new LinkedHashMap<String, Double>(4);
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SHOW STATUS");
            while(rs.next())
            {
                final String variableName = rs.getString(1);
                final double value;
                try
                {
                    // A row such as "Uptime" with value "3600" is stored as 3600.0. A value like
                    // "ON" fails to parse, gets logged and is skipped by the continue.
                    value = Double.parseDouble(rs.getString(2));
                }
                catch(NumberFormatException nfe)
                {
                    CAT.ignoreException("Non-numeric status variable: " + variableName, nfe);
                    continue;
                }

                snapshot.put(variableName, value);
            }
        }
        catch(SQLException sqle)
        {
            // Unlike addDiagnosticInfo, a database failure here propagates to the caller as an
            // unchecked exception.
            throw new RuntimeException("Failed to obtain status information.", sqle);
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }

        return snapshot;
    }

    @Override
    public int getBatchSize()
    {
        return 100;
    }

    @Override
    public String getHibernateDialectClassName()
    {
        return "com.raldaro.nitro.hibernate.MySQLDialect";
    }

    @Override
    public String createObjectSizeTable(final Connection conn) throws SQLException
    {
        // TEMPORARY tables belong to the current connection and vanish when it closes. IF NOT
        // EXISTS keeps a second call on the same connection from failing.
        final String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + OBS_SIZE_TEMP_TABLE_NAME + " ("
                                    + " \t\t mos_object_id integer not null,"
                                    + " \t\t mos_number_rows integer not null,"
                                    + " \t\t mos_total_number_rows integer not null,"
                                    + " \t\t primary key (mos_object_id) )"
                                    + " ENGINE=MEMORY";
        JDBCHelper.executeUpdateStatement(conn, sql, Collections.<Object>emptyList());

        return OBS_SIZE_TEMP_TABLE_NAME;
    }

    @Override
    public void emptyObjectSizeTable(final Connection conn) throws SQLException
    {
        // Drops the table so a later create starts from an empty one.
        JDBCHelper.executeUpdateStatement(conn, "DROP TEMPORARY TABLE " + OBS_SIZE_TEMP_TABLE_NAME, Collections.<Object>emptyList());
    }

    @Override
    public String createTempMetricAggregateTable(final Connection conn) throws SQLException
    {
        //Engine = MEMORY does not support TEXT or BLOB columns.  BINARY or VARBINARY can be used instead.
        final String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS " + TEMP_TABLE_NAME + " ( " +
            "        object_id integer not null, " +
            "        observation_id integer not null, " +
            "        start_time bigint not null, " +
            "        end_time bigint not null, " +
            "        sampled_period bigint not null, " +
            "        metric_count bigint not null, " +
            "        metric_sum double not null, " +
            "        metric_min double not null, " +
            "        metric_max double not null, " +
            "        metric_sum_squares double not null " +
            ") ENGINE=MEMORY";
        // Closes the statement in finally so it is released even when the CREATE fails.
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        }
        finally
        {
            JDBCHelper.cleanUp(stmt);
        }
        return TEMP_TABLE_NAME;
    }

    @Override
    public void emptyTempMetricAggregateTable(final Connection conn) throws SQLException
    {
        // DROP TEMPORARY TABLE only affects a temporary table, leaving any permanent table of the
        // same name alone.
        JDBCHelper.executeUpdateStatement(conn, "DROP TEMPORARY TABLE " + TEMP_TABLE_NAME, Collections.<Object>emptyList());
    }

    @Override
    public boolean isCaseSensitiveCollation(Connection conn) throws SQLException
    {
        // "utf8mb4_general_ci" ends in "_ci" and returns false, while "utf8mb4_bin" returns true.
        // A missing collation is logged and treated as case-sensitive.
        String collation = (String) JDBCHelper
            .queryValue(
                conn,
                "SELECT DEFAULT_COLLATION_NAME  FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = DATABASE()",
                null);
        if (collation != null) {
            CAT.log("collation", new Object[] { collation });
            if (collation.endsWith(CASE_INSENSITIVE_COLLATION_SUFFIX)) {
                return false;
            }
        }
        else {
            CAT.log("collationNotFound");
        }
        return true;
    }
}
