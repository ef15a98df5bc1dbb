package com.raldaro.nitro.service.util.db;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Abstraction of methods that vary across databases.
 */
public interface DatabaseAdapter
{
    /**
     * Returns the SQL expression that yields the next value of an auto-sequence column, or null if none is needed.
     */
    String getColumnAutoSequenceExpression();

    /**
     * Writes database-specific diagnostic output to the stream; implementations may write nothing.
     */
    void addDiagnosticInfo(Connection conn, PrintStream os);

    String getLobCompareClause(String columnName, String sqlQuery);

    /**
     * Returns status values keyed by name; the default returns an empty map.
     */
    Map<String, Double> getStatusSnapshot(Connection conn);

    void truncateTable(Connection conn, String tableName) throws SQLException;

    int getBatchSize();

    String toChar(String expr);

    String getHibernateDialectClassName();

    /**
     * Tells whether generated keys can be read back for a statement batch of the given size.
     */
    boolean isReturningKeys(int batchSize);

    /**
     * Creates or locates the observation-size work table and returns the name callers must use in
     * SQL.
     */
    String createObjectSizeTable(Connection conn) throws SQLException;

    void emptyObjectSizeTable(Connection conn) throws SQLException;

    /**
     * Prepares a statement that reports generated keys, either by flag or by the listed column
     * names.
     */
    PreparedStatement prepareStatement(Connection conn, String sql, String[] generatedCols) throws SQLException;

    String createTempMetricAggregateTable(Connection conn) throws SQLException;

    void emptyTempMetricAggregateTable(Connection conn) throws SQLException;

    /**
     * Tells whether string comparisons should be performed case sensitive by default.
     *
     * @return true if string comparisons should be performed case sensitive;
     */
    boolean isCaseSensitiveCollation(Connection conn) throws SQLException;
}
