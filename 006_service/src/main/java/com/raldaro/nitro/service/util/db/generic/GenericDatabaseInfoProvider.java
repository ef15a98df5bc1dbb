/*
 * Builds a database snapshot from standard JDBC metadata. getDatabaseInfo calls getTables, which
 * first lists the tables through DatabaseMetaData and then fills in each one's row count with a
 * COUNT(*) query, so discovery must come before counting. Only tables whose schema equals
 * getDatabaseName(), ignoring case, are kept. Tablespaces are not tracked: both getDatabaseInfo
 * and getTablespaces give an empty array.
 */
package com.raldaro.nitro.service.util.db.generic;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;
import com.raldaro.nitro.service.util.db.DatabaseAdapterException;
import com.raldaro.nitro.service.util.db.DatabaseInfo;
import com.raldaro.nitro.service.util.db.TableStatus;
import com.raldaro.nitro.service.util.db.TablespaceStatus;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;

public class GenericDatabaseInfoProvider extends AbstractDatabaseInfoProvider {
    private static final LogCategory CAT = LogCategory.getInstance(GenericDatabaseInfoProvider.class);

    public DatabaseInfo getDatabaseInfo() throws DatabaseAdapterException {
        DatabaseInfo di = new DatabaseInfo();

        di.setTableStatus(getTables());
        di.setTablespacesStatus(new TablespaceStatus[0]);

        return di;
    }

    public TableStatus[] getTables() throws DatabaseAdapterException {
        TableStatus[] status = discoverTables();
        updateRowCounts(status);
        return status;
    }

    private TableStatus[] discoverTables() throws DatabaseAdapterException {
        TableStatus[] results;
        try {
            // extractDatabaseMetaData takes a connection from the data source and hands its
            // metadata to the callback. Failures come back as MetaDataAccessException, which is
            // rethrown as DatabaseAdapterException.
            results = (TableStatus[]) JdbcUtils.extractDatabaseMetaData(getDataSource(), new DatabaseMetaDataCallback() {
                public Object processMetaData(DatabaseMetaData dbmd) throws SQLException, MetaDataAccessException {
                    List<TableStatus> statusList = new ArrayList<TableStatus>();
                    ResultSet rs = null;

                    try {
                        // Null catalog, null schema pattern and null types with the "%" name
                        // pattern ask for every table of every type the driver reports, so the
                        // schema filter below does the narrowing.
                        rs = dbmd.getTables(null, null, "%", null);

                        while (rs.next()) {
                            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
                                CAT.debug("Found table: Catalog=" + rs.getString("TABLE_CAT") + " Schema=" + rs.getString("TABLE_SCHEM") + " Table=" + rs.getString("TABLE_NAME"));

                            String tableSchema = rs.getString("TABLE_SCHEM");
                            // Rows with a null schema are skipped. For example, with database name
                            // "nitro", a table in schema NITRO is kept.
                            if (tableSchema != null && getDatabaseName().equalsIgnoreCase(tableSchema)) {
                                TableStatus status = new TableStatus();
                                status.setTableName(rs.getString("TABLE_NAME"));

                                statusList.add(status);
                            }
                        }
                    } finally {
                        // Closing in finally releases the result set even when reading a row
                        // throws.
                        JdbcUtils.closeResultSet(rs);
                    }

                    return statusList.toArray(new TableStatus[0]);
                }
            });
        } catch (MetaDataAccessException e) {
            throw new DatabaseAdapterException(e);
        }

        return results;
    }

    public TablespaceStatus[] getTablespaces() {
        return new TablespaceStatus[0];
    }

    private void updateRowCounts(TableStatus[] tables) throws DatabaseAdapterException {

        try {
            for (TableStatus tableStatus : tables) {
                // The bare table name is used, without schema or quoting, so it is resolved in the
                // connection's current schema.
                String sql = "SELECT COUNT(*) FROM " + tableStatus.getTableName();
                tableStatus.setNumberRows(getJdbcTemplate().queryForLong(sql));

                if (Debug.DEBUG) CAT.debug("Number rows in table " + tableStatus.getTableName() + "=" + tableStatus.getNumberRows());
            }
        } catch (Exception e) {
            throw new DatabaseAdapterException(e);
        }
    }
}
