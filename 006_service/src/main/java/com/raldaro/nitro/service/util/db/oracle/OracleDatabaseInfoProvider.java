/*
 * Gathers storage figures per table and per tablespace for the schema. init first builds lookup
 * maps from all_indexes and all_lobs, linking index names, LOB segment names and LOB index names
 * to their owning table, using the upper-cased database name as the owner. getDatabaseInfo then
 * reads user_segments, user_free_space and user_tables and adds segment sizes into TableStatus and
 * TablespaceStatus objects keyed by name. The maps are null until init completes, so init must run
 * before getDatabaseInfo. The maps are filled only during init, so segments created afterwards are
 * not linked to a table.
 */
package com.raldaro.nitro.service.util.db.oracle;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;
import com.raldaro.nitro.service.util.db.DatabaseAdapterException;
import com.raldaro.nitro.service.util.db.DatabaseInfo;
import com.raldaro.nitro.service.util.db.TableStatus;
import com.raldaro.nitro.service.util.db.TablespaceStatus;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.RowCallbackHandler;

public class OracleDatabaseInfoProvider extends AbstractDatabaseInfoProvider {
	
	private static final LogCategory CAT = LogCategory.getInstance(OracleDatabaseInfoProvider.class);
	
	private static final String SEG_TYPE_TABLE = "TABLE";
	private static final String SEG_TYPE_INDEX = "INDEX";
	private static final String ORA_SEG_TYPE_LOB ="LOBSEGMENT";
	private static final String ORA_SEG_TYPE_LOBINDEX = "LOBINDEX";
	
	/**
	 * Map with all index names owned by the schema, mapping from index name to table name.
	 */
	private Map<String, String> mIndexTableNames;
	
	/**
	 * Map from the LOB segment names used for storing table data outside the table
	 * to the name of the table they belong to.
	 */
	private Map<String,String> mLOBTableNames;
	
	/**
	 * Map from the LOB index names to the name of the table they belong to.
	 * See mLOBTableNames
	 */
	private Map<String,String> mLOBIndexNames;
	
	@Override
	public void init(DataSource ds, String dbName) throws DatabaseAdapterException {
		// The loaders run after super.init. A failure in either loader is wrapped in
		// DatabaseAdapterException.
		super.init(ds, dbName);
		
		try {
			loadOracleIndexNames();
			loadOracleLobInfo();			
		} catch (Exception e) {
			throw new DatabaseAdapterException(e);
		}
	}
	
	
	/**
	 * Loads all the index names from the database and saves a map of them.
	 * The map is keyed by index name and has as value the table name for which the
	 * index was created.
	 */	
	private void loadOracleIndexNames() {
		String sqlIndexes =
			"SELECT index_name, " +
			"table_name " +
			"  FROM all_indexes " +
			" WHERE owner = ?";
		
		// A fresh map is built on each call. The owner filter is the database name upper-cased
		// with the default locale, and if two rows share an index name, the last row read wins.
		mIndexTableNames = new HashMap<String,String>(4);
		getJdbcTemplate().query(
			sqlIndexes,
			new String[]{ getDatabaseName().toUpperCase(Locale.getDefault()) },
			new RowCallbackHandler() {
				public void	processRow(ResultSet rs) throws SQLException {
					mIndexTableNames.put(rs.getString(1), rs.getString(2));
				}
			});
	}

	/**
	 * Loads the LOB segment and LOB index names from the oracle database
	 * and populates mLOBTableNames and mLOBIndexNames.
	 */
	private void loadOracleLobInfo() {
		String sqlLobInfo =
			"SELECT table_name, " +
			"segment_name, " +
			"index_name " +
			"  FROM all_lobs " +
			" WHERE owner = ?";
		
		mLOBTableNames = new HashMap<String,String>(4);
		mLOBIndexNames = new HashMap<String,String>(4);
		
		getJdbcTemplate().query(
			sqlLobInfo,
			new String[] {getDatabaseName().toUpperCase(Locale.getDefault())},
			new RowCallbackHandler() {
				public void processRow(ResultSet rs) throws SQLException {
					String tableName = rs.getString(1);
					mLOBTableNames.put(rs.getString(2), tableName);
					// Each all_lobs row adds an entry to both maps, and both entries point to the
					// same table.
					mLOBIndexNames.put(rs.getString(3), tableName);
				}
			});
	}


	public DatabaseInfo getDatabaseInfo() throws DatabaseAdapterException {
		try {
			DatabaseInfo dbInfo = 
				(DatabaseInfo)getJdbcTemplate().execute(
					new ConnectionCallback() {
						public Object doInConnection(Connection con) throws SQLException,DataAccessException {
							// The work is done by the queries in getOracleTableStatus; the object
							// it returns becomes the result of execute.
							return getOracleTableStatus(con);
						}
			});
			return dbInfo;
		} catch (Exception e) {
			// Any failure, including Spring's DataAccessException, is wrapped in
			// DatabaseAdapterException.
			throw new DatabaseAdapterException(e);
		}
	}


	private DatabaseInfo getOracleTableStatus(Connection conn) {
		
		
		// TreeMaps keep both result arrays sorted by name.
		final Map<String, TableStatus> statuses = new TreeMap<String, TableStatus>();
		final Map<String, TablespaceStatus> oraTSStatues = new TreeMap<String, TablespaceStatus>();
		
		
		
		final String SQL_TABLES = "SELECT tablespace_name, "+
		"\t\t segment_name, "+
		"\t\t segment_type, "+
		"\t\t bytes "+
		" FROM user_segments";

		getJdbcTemplate().query(SQL_TABLES, 
				new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
					
						String tblSpaceName = rs.getString(1);
						String segName = rs.getString(2);
						String segType = rs.getString(3);
						long numBytes = rs.getLong(4);
						TableStatus status; //used if we know the table name
						// TABLE and LOBSEGMENT sizes add to data length, while INDEX and LOBINDEX
						// sizes add to index length. For example, a table segment of 10 MB plus
						// its LOB segment of 4 MB gives a data length of 14 MB. Segments of other
						// types, or with names not found in the maps, count only toward the
						// tablespace size.
						if (SEG_TYPE_TABLE.equals(segType)) {
							status = getTableStatus(statuses, segName);
							status.setDataLength(status.getDataLength() + numBytes);
						} else if (SEG_TYPE_INDEX.equals(segType)) {
							String tableName = mIndexTableNames.get(segName);
							if (tableName != null) {
								status = getTableStatus(statuses, tableName);
								status.setIndexLength(status.getIndexLength() + numBytes);
							}
						} else if (ORA_SEG_TYPE_LOB.equals(segType)) {
							String tableName = mLOBTableNames.get(segName);
							if (tableName != null) {
								status = getTableStatus(statuses, tableName);
								status.setDataLength(status.getDataLength() + numBytes);
							}
						} else if (ORA_SEG_TYPE_LOBINDEX.equals(segType)) {
							String tableName = mLOBIndexNames.get(segName);
							if (tableName != null) {
								status = getTableStatus(statuses, tableName);
								status.setIndexLength(status.getIndexLength() + numBytes);
							}
						}

						//handle also tablespace info
						
						TablespaceStatus tsstat = null;
						// Each segment, whatever its type, adds its bytes to its tablespace total.
						if (!oraTSStatues.containsKey(tblSpaceName)) {
							tsstat = new TablespaceStatus();
							tsstat.setTablespaceName(tblSpaceName);
							oraTSStatues.put(tblSpaceName, tsstat);
						} else {
							tsstat = oraTSStatues.get(tblSpaceName);
						}
						tsstat.setSize(tsstat.getSize() + numBytes);
					}
				}
		);
		
		// get tablespaces free space
		final String SQL_TABLESPACES ="SELECT tablespace_name, "+
		"\t\t sum(bytes) AS FreeBytes "+
		"FROM user_free_space "+
		"GROUP BY tablespace_name ";
		
		getJdbcTemplate().query(SQL_TABLESPACES, 
				new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
					
						String tblSpaceName = rs.getString(1);
						long freeBytes = rs.getLong(2);
						
						TablespaceStatus tsstat = null;
						// Free space is recorded only for tablespaces that already have a segment
						// from the first query; all others are ignored.
						tsstat = oraTSStatues.get(tblSpaceName);
						if (tsstat != null) {
							tsstat.setFreeSize(freeBytes);
						}
					}
				}
		);
		
		final String SQL_ROWS = "SELECT table_name, "+
		"num_rows, "+
		"avg_row_len "+
		"  FROM user_tables";
		
		getJdbcTemplate().query(SQL_ROWS,
				new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
						// This creates a status for every listed table, including tables with no
						// segment. Null statistics are read as 0 by getLong.
						TableStatus status = getTableStatus(statuses,rs.getString(1));
						status.setNumberRows(rs.getLong(2));
						status.setAvgRowLength(rs.getLong(3));
					}
				}
		);
		
		DatabaseInfo dbInfo = new DatabaseInfo();
		dbInfo.setTableStatus(statuses.values().toArray(new TableStatus[0]));
		dbInfo.setTablespacesStatus(oraTSStatues.values().toArray(new TablespaceStatus[0]));
		return dbInfo;
	}

	/**
	 * Returns the existing status for the name, or creates one, stores it in the map and returns
	 * it.
	 */
	private TableStatus getTableStatus(Map<String, TableStatus> statuses, String tableName) {
		TableStatus status = statuses.get(tableName);
		if (status == null) {
			status = new TableStatus();
			status.setTableName(tableName);
			statuses.put(tableName, status);
		}
		return status;
	}	

}
