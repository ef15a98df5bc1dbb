/*
 * Adapts the generic behaviour to SQL Server. It dumps the current database's sys.databases row as
 * diagnostics, names a custom Hibernate dialect, and turns off returned generated keys. It builds
 * session temp tables whose names start with '#', and derives case sensitivity from the
 * ComparisonStyle property. Each create method issues a plain CREATE TABLE and its empty
 * counterpart drops that table. Callers must therefore pair every create with the matching empty
 * call before creating again on the same connection.
 */
package com.raldaro.nitro.service.util.db;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MsSqlDatabaseAdapter extends GenericDatabaseAdapter
{

    private static final LogCategory CAT = LogCategory.getInstance(MsSqlDatabaseAdapter.class);

    /**
     * The '#' prefix makes SQL Server treat the table as a local temporary table visible only to
     * the creating session.
     */
    private static final String TEMP_TABLE_NAME = "#temp_metric_aggregate";

    private static final String OBS_SIZE_TEMP_TABLE_NAME = "#temp_mgmt_observation_size";

    /**
     * Bit of the ComparisonStyle value that marks case-insensitive comparison.
     */
    private static final int COMPARISONSTYLE_IGNORE_CASE = 0x00000001;


    @Override
    public void addDiagnosticInfo(Connection conn, PrintStream os)
    {
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            final String query = "SELECT * FROM sys.databases WHERE name = DB_NAME()";
            os.println(query + ":");
            rs = stmt.executeQuery(query);
            final StringBuilder buf = new StringBuilder();
            JDBCHelper.formatResultSet(buf, rs);
            os.println(buf);
            // Closing and clearing rs here means the finally block passes null rather than an
            // already closed result set.
            JDBCHelper.cleanUp(rs);
            rs = null;
        }
        catch(SQLException sqle)
        {
            // Failures are logged rather than thrown, so diagnostics never abort the caller.
            CAT.errorUnexpected("Failed to obtain diagnostic information from the SQL Server database.", sqle);
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }

    @Override
    public String getHibernateDialectClassName()
    {
        return "com.raldaro.nitro.hibernate.SQLServerUnicodeDialect";
    }

    /**
     * Generated keys are never requested for SQL Server, whatever the batch size.
     */
    @Override
    public boolean isReturningKeys(final int batchSize)
    {
        return false;
    }

    @Override
    public String createObjectSizeTable(final Connection conn) throws SQLException
    {
        final String sql = "CREATE TABLE " + OBS_SIZE_TEMP_TABLE_NAME + " ("
                    + " \t\t mos_object_id integer not null,"
                    + " \t\t mos_number_rows integer not null,"
                    + " \t\t mos_total_number_rows integer not null,"
                    + " \t\t primary key (mos_object_id) )";
        JDBCHelper.executeStatement(conn, sql);

        return OBS_SIZE_TEMP_TABLE_NAME;
    }

    @Override
    public void emptyObjectSizeTable(final Connection conn)
            throws SQLException
    {
        // Dropping rather than deleting rows means the next createObjectSizeTable call builds the
        // table afresh.
        JDBCHelper.executeStatement(conn, "drop table " + OBS_SIZE_TEMP_TABLE_NAME);
    }

    @Override
    public String createTempMetricAggregateTable(final Connection conn) throws SQLException
    {
        final String sql = "CREATE TABLE " + TEMP_TABLE_NAME + " ( " +
            "        object_id integer not null, " +
            "        observation_id integer not null, " +
            "        start_time bigint not null, " +
            "        end_time bigint not null, " +
            "        sampled_period bigint not null, " +
            "        metric_count bigint not null, " +
            "        metric_sum float not null, " +
            "        metric_min float not null, " +
            "        metric_max float not null, " +
            "        metric_sum_squares float not null " +
            ")";
        JDBCHelper.executeStatement(conn, sql);
        return TEMP_TABLE_NAME;
    }

    @Override
    public void emptyTempMetricAggregateTable(final Connection conn) throws SQLException
    {
        JDBCHelper.executeStatement(conn, "drop table " + TEMP_TABLE_NAME);
    }

    /**
     * Masks the low bit of ComparisonStyle: a value of 1 gives 1 & 1 = 1 and returns false, while
     * 0 or any even value returns true. A null result, where the property is unavailable, also
     * yields true.
     */
    @Override
    public boolean isCaseSensitiveCollation(Connection conn) throws SQLException
    {
        Integer comparisonStyle = (Integer)JDBCHelper.queryValue(
            conn, "SELECT CAST(DATABASEPROPERTYEX(DB_NAME(), 'ComparisonStyle') AS INT)", null);
        CAT.debug("'ComparisonStyle' database property = " + comparisonStyle);
        if (comparisonStyle != null) {
            int ignoreCase = comparisonStyle & COMPARISONSTYLE_IGNORE_CASE;
            return ignoreCase == 0;
        }
        else {
            return true;  // unknown collation, assuming case-sensitive
        }
    }
}
