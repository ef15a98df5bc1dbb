/*
 * Gathers per-table statistics from MySQL's SHOW TABLE STATUS through the inherited Spring
 * JdbcTemplate and wraps them in a DatabaseInfo; tablespace status is always returned as an empty
 * array.
 */
package com.raldaro.nitro.service.util.db.mysql;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;
import com.raldaro.nitro.service.util.db.DatabaseAdapterException;
import com.raldaro.nitro.service.util.db.DatabaseInfo;
import com.raldaro.nitro.service.util.db.TableStatus;
import com.raldaro.nitro.service.util.db.TablespaceStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Implementation of {@link com.raldaro.nitro.service.util.db.DatabaseInfoProvider} for the MySQL Database.
 */
public class MySqlDatabaseInfoProvider extends AbstractDatabaseInfoProvider
{
    private static final LogCategory CAT = LogCategory.getInstance(MySqlDatabaseInfoProvider.class);
    private static final String MYSQL_COL_NAME = "Name"; //$NON-NLS-1$
    private static final String MYSQL_COL_ROWS = "Rows"; //$NON-NLS-1$
    private static final String MYSQL_COL_AVG_ROW_LENGTH = "Avg_row_length"; //$NON-NLS-1$
    private static final String MYSQL_COL_INDEX_LENGTH = "Index_length"; //$NON-NLS-1$
    private static final String MYSQL_COL_DATA_LENGTH = "Data_length"; //$NON-NLS-1$


    public DatabaseInfo getDatabaseInfo() throws DatabaseAdapterException
    {
        DatabaseInfo di = new DatabaseInfo();
        di.setTableStatus( getTables() );
        // No tablespace statistics are gathered, so an empty array is set rather than null.
        di.setTablespacesStatus(new TablespaceStatus[0] );
        return di;
    }


    private TableStatus[] getTables() throws DatabaseAdapterException
    {
        try
        {
            // Each SHOW TABLE STATUS row is mapped by column name into a TableStatus; the raw
            // RowMapper means the result list is unchecked.
            List<TableStatus> results = getJdbcTemplate().query( "SHOW TABLE STATUS", new RowMapper()
            {
                public Object mapRow( ResultSet rs, int rowNum ) throws SQLException
                {
                    TableStatus status = new TableStatus();
                    status.setTableName( rs.getString( MYSQL_COL_NAME ) );
                    // JDBC getInt returns 0 for SQL NULL, so a row with no row count is recorded
                    // as 0 rows.
                    status.setNumberRows( rs.getInt( MYSQL_COL_ROWS ) );
                    status.setDataLength( rs.getLong( MYSQL_COL_DATA_LENGTH ) );
                    status.setIndexLength( rs.getLong( MYSQL_COL_INDEX_LENGTH ) );
                    status.setAvgRowLength( rs.getLong( MYSQL_COL_AVG_ROW_LENGTH ) );
                    return status;
                }
            } );

            return results.toArray( new TableStatus[]{} );
        }
        catch (DataAccessException e)
        {
            // Spring's unchecked DataAccessException is wrapped in the adapter layer's own
            // exception.
            throw new DatabaseAdapterException( e );
        }
    }
}
