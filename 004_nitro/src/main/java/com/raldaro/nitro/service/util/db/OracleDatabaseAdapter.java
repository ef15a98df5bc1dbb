/*
 * Adapts the generic behaviour to Oracle SQL. LOB values are compared with DBMS_LOB, auto ids come
 * from a named sequence, and to_char wraps expressions. Statements are prepared with explicit
 * generated-column names, and keys are returned only for single-row batches. The temp-table
 * methods just return table names without running any DDL, and the empty methods inherit the
 * no-op.
 */
package com.raldaro.nitro.service.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OracleDatabaseAdapter extends GenericDatabaseAdapter {

	@Override
	public String getLobCompareClause(String columnName, String sqlQuery) {
		// Column "descr" and query "?" give "DBMS_LOB.compare(descr, TO_CLOB(?)) = 0", where
		// compare yields 0 on equal contents.
		final String result = String.format("DBMS_LOB.compare(%s, TO_CLOB(%s)) = 0", columnName, sqlQuery);
		return result;
	}

    @Override
    public String getColumnAutoSequenceExpression()
    {
        return "seq_ptd_id.nextval";
    }

    @Override
	public String toChar(String expr) {
		final String result = String.format("to_char(%s)", expr);
		return result;
	}

	@Override
    public String getHibernateDialectClassName()
    {
        return "com.raldaro.nitro.hibernate.OracleDialect";
    }

	@Override
    public boolean isReturningKeys(final int batchSize)
    {
        // A batch size of 1 or 0 returns true, while 100 returns false.
        return batchSize <= 1;
    }

	@Override
    public String createObjectSizeTable(Connection conn) throws SQLException
    {
        final String OBS_SIZE_TEMP_TABLE_NAME = "temp_mgmt_observation_size";

        return OBS_SIZE_TEMP_TABLE_NAME;
    }

    @Override
    public PreparedStatement prepareStatement(Connection conn, String sql, String[] generatedCols)
        throws SQLException
    {
        // Passes the column names to the driver so it reports those columns as generated keys.
        return conn.prepareStatement(sql, generatedCols);
    }

	@Override
    public String createTempMetricAggregateTable(Connection conn) throws SQLException
    {
        return "temp_metric_aggregate";
    }
}
