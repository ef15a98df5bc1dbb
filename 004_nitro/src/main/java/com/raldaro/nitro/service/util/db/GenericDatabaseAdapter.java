/*
 * Supplies the default database behaviour that vendor adapters extend, overriding only what
 * differs for their database. Most methods return a fixed answer (no auto-sequence expression,
 * batch size 1000, keys always returned, case-sensitive collation) or do nothing. The methods that
 * need vendor-specific support either throw, like the Hibernate dialect lookup, or build plain
 * SQL, like truncation and LOB comparison. The temp-table create methods throw, while their
 * matching empty methods do nothing.
 */
package com.raldaro.nitro.service.util.db;

import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

/**
 * Default implementation of DatabaseAdapter.
 */
public class GenericDatabaseAdapter implements DatabaseAdapter
{
    @Override
    public String getColumnAutoSequenceExpression()
    {
        return null;
    }

    @Override
    public void addDiagnosticInfo(Connection conn, PrintStream os)
    {
        // do nothing
    }

    /**
     * Builds plain equality with a trailing space, so column "c" and query "?" yield "c = ? ".
     */
    @Override
    public String getLobCompareClause(String columnName, String sqlQuery)
    {
        return columnName + " = " + sqlQuery + " ";
    }

    @Override
    public Map<String, Double> getStatusSnapshot(Connection conn)
    {
        return Collections.emptyMap();
    }

    /**
     * The table name is concatenated into the SQL text unquoted, and the statement is closed in
     * the finally block even when execution fails.
     */
    @Override
    public void truncateTable(Connection conn, String tableName) throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            stmt.execute("TRUNCATE TABLE " + tableName);

        }
        finally
        {
            JDBCHelper.cleanUp(stmt);
        }
    }

    @Override
    public int getBatchSize()
    {
        return 1000;
    }

    @Override
    public String toChar(String expr)
    {
        return expr;
    }

    /**
     * Subclasses must override this, because the default has no dialect to offer and fails any
     * caller.
     */
    @Override
    public String getHibernateDialectClassName()
    {
        throw new RuntimeException("Unable to determine the Hibernate dialect for this database.");
    }

    /**
     * Ignores batchSize and always reports that generated keys come back.
     */
    @Override
    public boolean isReturningKeys(int batchSize)
    {
        return true;
    }

    @Override
    public String createObjectSizeTable(Connection conn) throws SQLException
    {
        throw new UnsupportedOperationException(
            "Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
    }

    @Override
    public void emptyObjectSizeTable(Connection conn) throws SQLException
    {
        // do nothing
    }

    /**
     * generatedCols is ignored here, and the driver is asked for generated keys in its own default
     * form.
     */
    @Override
    public PreparedStatement prepareStatement(Connection conn, String sql, String[] generatedCols)
        throws SQLException
    {
        return conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    @Override
    public String createTempMetricAggregateTable(Connection conn) throws SQLException
    {
        throw new UnsupportedOperationException(
            "Cannot create temporary table for " + JDBCHelper.getDBType(conn) + " databases.");
    }

    @Override
    public void emptyTempMetricAggregateTable(Connection conn) throws SQLException
    {
        // do nothing
    }

    /**
     * Answers true without querying the connection.
     */
    @Override
    public boolean isCaseSensitiveCollation(Connection conn) throws SQLException
    {
        return true;
    }
}
