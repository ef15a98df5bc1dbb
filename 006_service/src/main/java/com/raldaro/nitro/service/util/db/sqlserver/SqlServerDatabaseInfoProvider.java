/*
 * Collects table and storage size figures for the current SQL Server database into a DatabaseInfo.
 * getDatabaseInfo first builds per-table entries from partition statistics: rows for the heap or
 * clustered index give data size and row count, and every other index adds to the index size. It
 * then reads the overall database size and unallocated space from sp_spaceused. Both queries run
 * through the inherited JDBC template.
 */
package com.raldaro.nitro.service.util.db.sqlserver;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;
import com.raldaro.nitro.service.util.db.DatabaseAdapterException;
import com.raldaro.nitro.service.util.db.DatabaseInfo;
import com.raldaro.nitro.service.util.db.TableStatus;
import com.raldaro.nitro.service.util.db.TablespaceStatus;
import com.raldaro.nitro.util.MemoryUnit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * This implementation of a MS SQL Server database info provider
 * returns general topology size information (table and table space sizes).
 *
 */
public class SqlServerDatabaseInfoProvider extends AbstractDatabaseInfoProvider {

	private static final LogCategory CAT = LogCategory.getInstance(SqlServerDatabaseInfoProvider.class);

	/**
	 * These are the labels the query writes into its row_type column; getTables compares against
	 * the same constants, so the two must stay in step.
	 */
	private static final String SEG_TYPE_TABLE = "TABLE";
	private static final String SEG_TYPE_INDEX = "INDEX";

	/**
	 * Each result row is one partition of a user table or index. Page counts times 8 give
	 * kilobytes, since SQL Server pages are 8 KB. An index_id of 0 (heap) or 1 (clustered index)
	 * marks the data itself, so only those rows carry a row count.
	 */
	private static final String TABLES_SQL =
		"select s.Name as schema_name " +
		"\t, o.Name as table_name " +
		"\t, coalesce(i.Name, 'HEAP') as index_name " +
		"\t, p.used_page_count * 8 as used " +
		"\t, p.reserved_page_count * 8 as reserved " +
		"\t, case when i.index_id in (0, 1) then p.row_count else 0 end as tbl_rows " +
		"\t, case when i.index_id in (0, 1) then '" + SEG_TYPE_TABLE + "' else '" + SEG_TYPE_INDEX + "' end as row_type " +
		"from sys.dm_db_partition_stats p " +
		"\tinner join sys.objects as o " +
		"\t\ton o.object_id = p.object_id " +
		"\tinner join sys.schemas as s " +
		"\t\ton s.schema_id = o.schema_id " +
		"\tleft outer join sys.indexes as i " +
		"\t\ton i.object_id = p.object_id and i.index_id = p.index_id " +
		"where o.type_desc = 'USER_TABLE' " +
		"\tand o.is_ms_shipped = 0 " +
		"order by   " +
		"\tschema_name, table_name";

	@Override
	public DatabaseInfo getDatabaseInfo() throws DatabaseAdapterException {

		DatabaseInfo di = new DatabaseInfo();

		// Obtain topology tables info
		//
		TableStatus[] stats = getTables();
		di.setTableStatus(stats);

		// Obtain tablespace info
		//
		TablespaceStatus[] tstats = getTableSpaces();
		di.setTablespacesStatus(tstats);

		return di;
	}

	/**
	 * Looks up MS SQL Server table spaces status for the topology schema.
	 *
	 * @return tablespace status info
	 * @throws DatabaseAdapterException unexpected error querying table space info
	 */
	private TablespaceStatus[] getTableSpaces() throws DatabaseAdapterException {
		final String sqlTss = "exec sp_spaceused";

		// queryForObject expects exactly one row from the first result set of sp_spaceused. Any
		// DataAccessException it raises propagates unwrapped, unlike in getTables.
		TablespaceStatus status = (TablespaceStatus) getJdbcTemplate()
				.queryForObject(
					sqlTss,
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							String dbName = rs.getString("database_name");
							String dbSize = rs.getString("database_size");
							String dbFree = rs.getString("unallocated space");

							TablespaceStatus ts = new TablespaceStatus();
							ts.setTablespaceName(dbName);
							// MemoryUnit.parse turns the size strings into bytes, and the result
							// is cast to long.
							ts.setSize((long) MemoryUnit.parse(dbSize, MemoryUnit.Byte));
							ts.setFreeSize((long) MemoryUnit.parse(dbFree, MemoryUnit.Byte));

							return ts;
						}
					}
				);

		return new TablespaceStatus[] {status};
	}

	/**
	 * Looks up MS SQL Server table statuses for the topology schema.
	 *
	 * @return table status info
	 * @throws DatabaseAdapterException unexpected error querying table information
	 */
	private TableStatus[] getTables() throws DatabaseAdapterException {

		// Entries are keyed by table name alone, so the result comes out sorted by name, and
		// same-named tables from different schemas share one entry.
		final Map<String, TableStatus> statuses = new TreeMap<String, TableStatus>();

		try {
			getJdbcTemplate().query(TABLES_SQL, new RowCallbackHandler() {
				public void processRow(ResultSet rs) throws SQLException {
					String segName = rs.getString(2);
					String segType = rs.getString(7);
					// Column 4 is used space in kilobytes. Example: 16 KB gives 16384 bytes, and
					// with 100 rows that gives an average row length of 163.
					long numBytes = rs.getLong(4) * 1024;
					long rowCount = rs.getLong(6);

					TableStatus status = statuses.get(segName);
					if (status == null) {
						status = new TableStatus();
						status.setTableName(segName);

						statuses.put(segName, status);
					}

					// A data row sets the sizes outright, while index rows add up. A table with no
					// rows gets an average length of 0 instead of dividing by zero.
					if (SEG_TYPE_TABLE.equals(segType)) {
						status.setDataLength(numBytes);
						status.setNumberRows(rowCount);
						status.setAvgRowLength(
							status.getNumberRows() > 0 ? status.getDataLength() / status.getNumberRows() : 0);
					} else if (SEG_TYPE_INDEX.equals(segType)) {
						// -1 is treated as unset, so the first index row starts from 0. Example:
						// starting at -1, indexes of 8192 and 4096 bytes give 12288.
						status.setIndexLength((-1 == status.getIndexLength() ? 0 : status.getIndexLength()));
						status.setIndexLength(status.getIndexLength() + numBytes);
					}
				}
			});

			return statuses.values().toArray(new TableStatus[0]);
		} catch (DataAccessException e) {
			// Query failures are rethrown wrapped in DatabaseAdapterException.
			throw new DatabaseAdapterException(e);
		}
	}
}
