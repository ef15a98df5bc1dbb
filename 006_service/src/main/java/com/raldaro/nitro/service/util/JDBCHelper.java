package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.db.DatabaseAdapter;
import com.raldaro.nitro.service.util.db.generic.GenericDatabaseAdapter;
import com.raldaro.nitro.service.util.db.mysql.MySqlDatabaseAdapter;
import com.raldaro.nitro.service.util.db.oracle.OracleDatabaseAdapter;
import com.raldaro.nitro.service.util.db.sqlserver.MsSqlDatabaseAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.sql.DataSource;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class JDBCHelper {

	private static final LogCategory CAT = LogCategory.getInstance(JDBCHelper.class);
	
	private static final String DFLT_DATASOURCE = "java:jdbc/nitrogen_proxy";
	private static final String JNDI_TX_MGR = "java:/TransactionManager";
	
	private static final String DB_PROD_MYSQL = "MySQL";
	private static final String DB_PROD_DERBY = "Apache Derby";
	private static final String DB_PROD_ORACLE = "Oracle";
	private static final String DB_PROD_SQLSVR = "Microsoft SQL Server";
	
	private static final boolean PROFILE_LOGGED_SQL = Boolean.getBoolean("foglight.debug.profile_sql");
	
	private static final AtomicReference<TransactionManager> sTxManager = new AtomicReference<TransactionManager>();
	
	private static final Map<String, Map<String, Integer>> sTableMetaData = new ConcurrentHashMap<String, Map<String, Integer>>(4);
	private static final Map<Connection, Map<String, Object>> sConnectionMetaData = Collections.synchronizedMap(new WeakHashMap<Connection, Map<String, Object>>(4));
	private static final Map<Connection, Exception> sOpenConnections = new ConcurrentHashMap<Connection, Exception>(4);
	
	public static DataSource getDataSource(String datasource)
	{
		// A null name falls back to the default JNDI name. A lookup failure is rethrown unchecked.
		if (datasource == null)
			datasource = DFLT_DATASOURCE;
		
		try 
		{
			InitialContext initCtx = new InitialContext();
			return (DataSource)initCtx.lookup(datasource);
		}
		catch (NamingException e) 
		{
			throw new RuntimeException(e);
		}
	}
		
	public static Connection getConnection(DataSource ds) {

        try {
            final Connection conn = ds.getConnection();

            // Connections are always handed out with auto-commit off, so callers must end the work
            // with commit or rollback, for example through cleanUp.
            if (conn.getAutoCommit()) {
                conn.setAutoCommit(false);
            }

            // Allocation stack traces are recorded only above debug level 1. close removes entries
            // only under the same condition, so changing the level at run time can leave stale
            // entries or miss them.
            if (CAT.isDebugEnabled() && CAT.getDebugLevel() > 1) {
                sOpenConnections.put(conn, new Exception());
            }

            return conn;
        } catch (final SQLException e) {
            if (CAT.isDebugEnabled()) {
                listOpenConnections();
            }

            throw new RuntimeException(e);
        }
    }
	
	public static Connection getConnection(String datasource)
	{
		return getConnection(getDataSource(datasource));
	}
	
	/**
	 * Attempts to lookup the global transaction manager via JNDI.  If not running in
	 * a container that supports transaction management, this method will return null.
	 * 
	 * @return The current transaction or null if not running in a container that
	 * supports transaction management.
	 */
	private static Transaction getCurrentTransaction()
	{
		TransactionManager tm;
		
		try 
		{
			// The manager is cached after the first successful lookup. Two threads racing here
			// both look it up, and the last set wins.
			tm = sTxManager.get();
			if (tm == null)
			{
				tm = (TransactionManager)new InitialContext().lookup(JNDI_TX_MGR);
				sTxManager.set(tm);
			}
		}
		catch (NoInitialContextException ignore)
		{
			// Not in an app server.
			CAT.ignoreException("No JNDI initial context", ignore);
			return null;
		}
		catch (NamingException e)
		{
			CAT.errorUnexpected("Error resolving transaction manager.", e);
			return null;
		}
		
		try 
		{
			return tm.getTransaction();
		} 
		catch (SystemException e) 
		{
			CAT.errorUnexpected("Error obtaining current transaction.", e);
			// The cached manager is cleared so that the next call repeats the JNDI lookup.
			sTxManager.set(null);
			return null;
		}
	}
	
	/**
	 * Utility method to release all db resources associated with the provided
	 * Connection.
	 * 
	 * @param conn The Connection to be released.
	 */
	public static void cleanUp(Connection conn) {

		try {
			commit(conn);
		}
		catch (SQLException e) {
			// close still runs in the finally block even when the commit fails.
			throw new RuntimeException("Error committing connection.", e);
		}
		finally {
			close(conn);
		}
	}
	
	/**
	 * Utility method to release all db resources associated with the provided
	 * Statement objects.
	 * 
	 * @param stmt The Statement to be released.
	 */
	public static void cleanUp(Statement stmt) {
	
		try {
			if(stmt != null) stmt.close();
		}
		catch (SQLException sqle) {
			CAT.ignoreException("Error closing Statement.", sqle);
		}
	}
	
	/**
	 * Utility method to release all db resources associated with the provided
	 * ResultSet objects.
	 * 
	 * @param rs The ResultSet to be released.
	 */
	public static void cleanUp(ResultSet rs) {
	
		try {
			if (rs != null) rs.close();
		}
		catch (SQLException sqle) {
			CAT.ignoreException("Error closing ResultSet.", sqle);
		}
	}

	/**
	 * Utility method to release all db resources associated with the provided
	 * Statement and ResultSet objects.
	 * 
	 * @param stmt The Statement to be released.
	 * @param rs The ResultSet to be released.
	 */
	public static void cleanUp(Statement stmt, ResultSet rs) {
		
    	cleanUp(rs);
    	cleanUp(stmt);
	}
	
	/**
	 * Utility method to release all db resources associated with the provided
	 * Connection, Statement and ResultSet objects.
	 * 
	 * @param conn The Connection to be released.
	 * @param stmt The Statement to be released.
	 * @param rs The ResultSet to be released.
	 */
	public static void cleanUp(Connection conn, Statement stmt, ResultSet rs) {
		
    	// Resources are released in reverse order of creation: the result set, then the statement,
    	// then the connection. The connection is committed before it is closed.
    	cleanUp(rs);
    	cleanUp(stmt);
    	cleanUp(conn);
	}
	
	/**
	 * Commits the provided <code>Connection</code>, unless it is enlisted in a
	 * managed (XA) transaction.
	 * 
	 * @param conn The connection to commit, may be null in which case the
	 * operation is ignored.
	 * 
	 * @throws SQLException
	 */
	public static void commit(Connection conn) throws SQLException {
		
		// Inside a container-managed transaction the commit belongs to the transaction manager, so
		// nothing happens here. Auto-commit connections need no commit.
		if (conn != null && getCurrentTransaction() == null && !conn.getAutoCommit())
			conn.commit();
	}
	
	/**
	 * Rolls back the provided <code>Connection</code>, unless it is enlisted in a
	 * managed (XA) transaction.
	 * 
	 * @param conn The connection to roll back, may be null in which case the
	 * operation is ignored.
	 */
	public static void rollback(Connection conn) {
		
		Transaction tx = getCurrentTransaction();
		
		// With an active managed transaction, the whole transaction is only marked for rollback
		// and the connection is left alone. A failure there is rethrown, while a local rollback
		// failure is only logged.
		if (tx != null) 
		{
			try 
			{
				tx.setRollbackOnly();
			} 
			catch (SystemException e) 
			{
				throw new RuntimeException("Error setting rollback only flag.", e);
			}
		}
		else
		{
			try 
			{
				if (conn != null)
					conn.rollback();
			} 
			catch (SQLException sqle) 
			{
				CAT.ignoreException("Error rolling back Connection.", sqle);
			}
		}
	}

	/**
	 * Closes the given <code>Connection</code>, if non-null.
	 * 
	 * @param conn The connection to close, may be null in which case the
	 * operation is ignored.
	 */
	public static void close(Connection conn) {

        if (conn != null) {
            if (CAT.isDebugEnabled() && CAT.getDebugLevel() > 1) {
                sOpenConnections.remove(conn);
            }

            try {
                conn.close();
            } catch (SQLException sqle) {
                CAT.ignoreException("Error closing connection.", sqle);
            }
        }
    }

	public static void listOpenConnections() {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        for (final Iterator<Exception> iter = sOpenConnections.values().iterator(); iter.hasNext();) {
            iter.next().printStackTrace(pw);
        }

        CAT.debug("The following allocated connections are still open:\n" + sw.toString());
    }

	public enum DBType
	{
		MySQL(new MySqlDatabaseAdapter()),
		Oracle(new OracleDatabaseAdapter()),
		SqlSvr(new MsSqlDatabaseAdapter()),
		Unknown(new GenericDatabaseAdapter());
		
		private final DatabaseAdapter mDbAdapter;
		
		private DBType(DatabaseAdapter dbAdapter)
		{
			mDbAdapter = dbAdapter;
		}

		public DatabaseAdapter getDatabaseAdapter()
		{
			return mDbAdapter;
		}
	}
	
	/**
	 * Determines the database type from the provided <code>Connection</code>.
	 * 
	 * @param conn A <code>Connection</code>, must not be null.
	 * 
	 * @return The database type.
	 */
	public static DBType getDBType(Connection conn)
	{
		try 
		{
			String dbProduct = conn.getMetaData().getDatabaseProductName();
			
			// The product name must match exactly, case included. Any other name, Apache Derby
			// among them, maps to Unknown.
			if (dbProduct.equals(DB_PROD_MYSQL)) 
				return DBType.MySQL;
			if (dbProduct.equals(DB_PROD_ORACLE)) 
				return DBType.Oracle;
			if (dbProduct.equals(DB_PROD_SQLSVR)) 
				return DBType.SqlSvr;
			
			return DBType.Unknown;
		} 
		catch (SQLException sqle) 
		{
			CAT.errorUnexpected("Error querying database metadata", sqle);
			return DBType.Unknown;
		}
	}

	/**
	 * Gets a database adapter for the database associated with the provided <code>Connection</code>.
	 *
	 * @param conn A <code>Connection</code> to the database for which the adapter is sought.
	 *
	 * @return The database adapter.
	 */
	public static DatabaseAdapter getDatabaseAdapter(Connection conn)
	{
		try
		{
			String dbProduct = conn.getMetaData().getDatabaseProductName();

			if (dbProduct.equals(DB_PROD_MYSQL))
				return DBType.MySQL.getDatabaseAdapter();
			if (dbProduct.equals(DB_PROD_ORACLE))
				return DBType.Oracle.getDatabaseAdapter();
			if (dbProduct.equals(DB_PROD_SQLSVR))
				return DBType.SqlSvr.getDatabaseAdapter();

			return DBType.Unknown.getDatabaseAdapter();
		}
		catch (SQLException sqle)
		{
			CAT.errorUnexpected("Error querying database metadata", sqle);
			return DBType.Unknown.getDatabaseAdapter();
		}
	}

	/**
	 * Gets the SQL data types from a table definition.  Results are cached
	 * per table name.
	 * 
	 * @param conn A <code>Connection</code> to perform the query through.
	 * @param tableName The name of the table.
	 * 
	 * @return A <code>Map</code> containing the SQL data types for each column in the
	 * table, keyed by lower-case column name.  Will never be null.
	 * 
	 * @throws SQLException 
	 */
	public static Map<String, Integer> getSQLType(Connection conn, String tableName) throws SQLException
	{
		// The cache is keyed by the exact table name string, so names differing only in case are
		// cached separately. Concurrent first calls may each query the table; the last put wins.
		// Entries are never evicted.
		Map<String, Integer> tableMetaData = sTableMetaData.get(tableName);
		if (tableMetaData != null) return tableMetaData;
		
		tableMetaData = new HashMap<String, Integer>(4);
		Statement stmt = null;
		ResultSet rs = null;
		
		try 
		{
			stmt = conn.createStatement();
			stmt.setMaxRows(0);
			// The always-false predicate returns no rows but still gives the column metadata. The
			// table name is concatenated directly into the SQL.
			rs = stmt.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 2");
			ResultSetMetaData rsmd = rs.getMetaData();
			
			for (int i = 1; i <= rsmd.getColumnCount(); i++)
			{
				// Column names are lowercased with the default locale, so lookups must lowercase
				// their keys the same way.
				String colName = rsmd.getColumnName(i).toLowerCase(Locale.getDefault());
				tableMetaData.put(colName, rsmd.getColumnType(i));
			}
		} 
		finally 
		{
			cleanUp(stmt, rs);
		}
		
		sTableMetaData.put(tableName, tableMetaData);
		return tableMetaData;
	}
	
	public static PreparedStatement prepareStatement(Connection conn, String sql, String[] generatedCols)
		throws SQLException
	{
		return getDatabaseAdapter(conn).prepareStatement(conn, sql, generatedCols);
	}

	/**
	 * Formats a ResultSet and appends it to the provided buffer.
	 * 
	 * @param buf This must not be null.  The formatted data will be appended
	 * to this buffer.
	 * @param rs The ResultSet to be formatted. This must not be null.
	 * 
	 * @throws SQLException
	 */
	public static void formatResultSet(StringBuilder buf, ResultSet rs) throws SQLException
	{
		// createResultSetData returns null on failure, so a metadata error here surfaces as a
		// NullPointerException at addRow or at the final append. Rows are consumed from the
		// current cursor position.
		ResultSetData data = createResultSetData(rs);
		
		while (rs.next())
			data.addRow(rs);
		
		data.appendFormattedResultSet(buf);
	}

	/**
	 * A factory method for creating ResultSetData objects.
	 *
	 * @param rs Provides the results to be formatted.
	 *
	 * @return A new ResultSetData object wrapping the specified '<code>rs</code>', or <code>null</code> if the creation fails.
	 */
	public static ResultSetData createResultSetData(ResultSet rs)
	{
		try
		{
			return new ResultSetData(rs);
		}
		catch (SQLException sqle)
		{
			CAT.ignoreException("Failed to create ResultSetData object.", sqle);
			return null;
		}
	}

	/**
	 * A factory method for creating ResultSetData objects.
	 *
	 * @param columns The columns to use as headings for the table.
	 *
	 * @return A new ResultSetData object encapsulating the columns, or <code>null</code> if the creation fails.
	 */
	public static ResultSetData createResultSetData(String[] columns)
	{
		try
		{
			return new ResultSetData(columns);
		}
		catch (SQLException sqle)
		{
			CAT.ignoreException("Failed to create ResultSetData object.", sqle);
			return null;
		}
	}

	//accumulates data so that a resultset can be formatted
	//after its cursors have moved beyond the first row
	public static class ResultSetData
	{
		private int mNumCols;
		private List<String[]> mRows;
		private int[] mColWidths;
		private BitSet mBlobs;
		private final String[] mSeperator = new String[0];

		/**
		 * Throws SQLException if the metadata cannot be read. A null column label becomes an empty
		 * heading of width 0.
		 */
		private ResultSetData(ResultSet rs) throws SQLException
		{
			ResultSetMetaData rsmd = rs.getMetaData();

			mNumCols = rsmd.getColumnCount();
			mRows = new ArrayList<String[]>();
			mColWidths = new int[mNumCols];
			mBlobs = new BitSet(mNumCols);

			String[] header = new String[mNumCols];
			for (int i = 0; i < mNumCols; i++)
			{
				header[i] = rsmd.getColumnLabel(i + 1);
				if (header[i] == null) header[i] = "";
				mColWidths[i] = header[i].length();

				//determine which columns are BLOBs so we don't display them
				int colType = rsmd.getColumnType(i + 1);
				// These binary types are flagged by their 0-based position so that addRow
				// summarises them instead of printing raw bytes.
				if (colType == Types.BLOB || colType == Types.BINARY || colType == Types.VARBINARY ||
					colType == Types.LONGVARBINARY)
					mBlobs.set(i);
			}
			mRows.add(header);
		}

		private ResultSetData(String[] columns) throws SQLException
		{
			mNumCols = columns.length;
			mRows = new ArrayList<String[]>();
			mColWidths = new int[mNumCols];
			mBlobs = new BitSet(mNumCols);
			add(columns);
		}

		/**
		 * Any read failure is recorded as "<ERROR>" in that cell, and the remaining columns are
		 * still read. A null value becomes an empty string before the width is updated.
		 */
		public void addRow(ResultSet rs)
		{
			String[] row = new String[mNumCols];

			for (int i = 0; i < mNumCols; i++)
			{
				try
				{
					if (!mBlobs.get(i))
					{
						// Values are read by their 1-based JDBC index. Binary columns flagged in
						// the constructor are never read as strings; only their size is shown.
						row[i] = rs.getString(i + 1);
					}
					else
					{
						Object blob = rs.getObject(i + 1);

						// wasNull must be called after getObject on the same column, or it reports
						// on the wrong value. A null BLOB prints as an empty cell, while an
						// unknown binary type prints "<BLOB>" with no size.
						if (!rs.wasNull())
						{
							long size = -1;

							if (blob instanceof Blob)
								size = ((Blob)blob).length();
							else if (blob instanceof byte[])
								size = ((byte[])blob).length;
							else if (blob instanceof java.io.InputStream)
							{	
							    try
							    {
							        // available() gives only the bytes readable without blocking,
							        // which may be less than the full stream length. An
							        // IOException leaves size at -1, so no byte count is shown.
							        size = ((InputStream)blob).available();
							    }
							    catch (IOException ioe)
							    {
							        CAT.ignoreException("Exception checking the length of a binary stream.", ioe);
							    }
							}

							row[i] = "<BLOB>" + (size >= 0 ? " (" + size + " bytes)" : "");
						}
						else
							row[i] = "";
					}
				}
				catch (SQLException sqle)
				{
					CAT.debug2("Failed to read result set value for formatted results.", sqle);
					row[i] = "<ERROR>";
				}

				if (row[i] == null)
					row[i] = "";
				if (row[i].length() > mColWidths[i])
					mColWidths[i] = row[i].length();
			}
			mRows.add(row);
		}

		public void addRow(String[] data)
		{
			add(data);
		}

		public void addSeperator()
		{
			mRows.add(mSeperator);
		}

		private void add(String[] row)
		{
			// These checks run only with assertions enabled. Without them, a short row throws
			// ArrayIndexOutOfBoundsException and a null value throws NullPointerException.
			assert (row.length == mNumCols) : "Expected row to have " + mNumCols + " columns.";

			for (int i = 0; i < mNumCols; i++)
			{
				String val = row[i];
				assert(val != null) : "Row data must not contain null strings.";

				if (mColWidths[i] < val.length())
					mColWidths[i] = val.length();
			}

			mRows.add(row);
		}

		public String getFormattedResultSet()
		{
			StringBuilder buf = new StringBuilder();
			appendFormattedResultSet(buf);
			return buf.toString();
		}

		public void appendFormattedResultSet(StringBuilder buf)
		{
			appendHorizontalBorder(buf, mColWidths);

			for (int i = 0; i < mRows.size(); i++)
			{
				String[] row = mRows.get(i);

				// The separator marker is a zero-length array, so Arrays.equals also matches any
				// other empty row. A table with zero columns would print each of its rows as a
				// border line.
				if (Arrays.equals(mSeperator, row))
				{
					appendHorizontalBorder(buf, mColWidths);
					continue;
				}

				buf.append("|");

				for (int col = 0; col < mNumCols; col++)
				{
					String val = (row[col] != null) ? row[col] : "";
					buf.append(" ").append(val);

					//pad rest of column
					int padding = mColWidths[col] - val.length() + 1;
					for (int j = 0; j < padding; j++) buf.append(" ");

					buf.append("|");
				}

				buf.append("\n");

				//if first row, print horizontal border
				if (i == 0) appendHorizontalBorder(buf, mColWidths);
			}

			appendHorizontalBorder(buf, mColWidths);
		}
	}

	private static void appendHorizontalBorder(StringBuilder buf, int[] colWidths)
	{
		buf.append("+");

		for (int col = 0; col < colWidths.length; col++)
		{
			int colWidth = colWidths[col] + 2;
			for (int i = 0; i < colWidth; i++) buf.append("-");
			buf.append("+");
		}

		buf.append("\n");
	}
	
	/**
	 * Executes the SQL script against the specified connection.
	 * 
	 * @param conn A connection with which to execute the SQL statements.
	 * @param script A list of SQL statements to execute.
	 * @param continueOnError If true, execution will continue with the next statement
	 * regardless of whether the current statement fails or not.
	 * 
	 * @return A List containing the SQLExceptions returned by statements in the 
	 * script as it executed.  If all statements complete successfully then this 
	 * method returns an empty List.  Will not return null.
	 *  
	 * @throws SQLException 
	 */
	public static List<SQLException> executeScript(Connection conn, List<String> script, boolean continueOnError) 
		throws SQLException
	{
		List<SQLException> exceptions = null;
		Statement stmt = null;
		
		try 
		{
			stmt = conn.createStatement();
			
			for (String statement : script)
			{
				CAT.log("executingStatement", new Object[] {statement});
				
				boolean result;
				try 
				{
					// One Statement is reused for every script entry. A failed entry is skipped
					// only when continueOnError is true; otherwise the exception propagates after
					// the statement is closed.
					result = stmt.execute(statement);
				}
				catch (SQLException sqle) 
				{
					if (continueOnError == false) 
						throw sqle;
					
					CAT.ignoreException("Continuing with script", sqle);
					CAT.log("statementFailed", new Object[] {String.valueOf(sqle)});
					
					if (exceptions == null)
						exceptions = new ArrayList<SQLException>();
					
					exceptions.add(sqle);
					continue;
				}
				
				if (result == false)
				{
					CAT.log("updateStatementComplete", new Object[] {stmt.getUpdateCount()});
				}
				else 
				{
					StringBuilder buf = new StringBuilder();
					formatResultSet(buf, stmt.getResultSet());
					CAT.log("statementCompleteWithResults", new Object[] {buf.toString()});
				}
				
	            SQLWarning warn = stmt.getWarnings();
	            while (warn != null) 
	            {
	                CAT.log("sqlWarning", warn.getMessage());
	                warn = warn.getNextWarning();
	            }
			}
		} 
		finally 
		{
			cleanUp(stmt);
		}
		
		// The list is created lazily on the first failure. The empty list returned when there were
		// no failures is immutable.
		return exceptions != null ? exceptions : Collections.<SQLException>emptyList();
	}

	/**
	 * Executes the sql statement, with the specified parameters, against the provided <code>Connection</code>.
	 *
	 * @param conn The connection against which the SQL is to be executed.
	 * @param sql The SQL statement to be executed.
	 * @param parameters A <code>List</code> of parameters to be substituted into the statement.  May be empty.
	 *
	 * @return The count associated with the executed statement.  This is determined through
	 * <code>PreparedStatement.executeUpdate()</code>
	 */
	public static int executeUpdateStatement(Connection conn, String sql, List<?> parameters) 
		throws SQLException
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = conn.prepareStatement(sql);
			
			for (int i = 0; i < parameters.size(); i++)
				pstmt.setObject(i+1, parameters.get(i));
			
			return pstmt.executeUpdate();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}
	
	public static void executeStatement(Connection conn, String sql) throws SQLException
	{
		Statement pstmt = null;
		
		try 
		{
			pstmt = conn.createStatement();
			pstmt.execute(sql);
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}
	
	public static void truncateTable(Connection conn, String tableName) throws SQLException
	{		
		getDatabaseAdapter(conn).truncateTable(conn, tableName);
	}

	public static void logSQL(Connection conn, String sql, List<Object> params)
	{
		if (!CAT.isDebugEnabled())
			return;
		
		String statement = replaceParameterPlaceholders(sql, params);
		CAT.debug(statement);
		
		// The EXPLAIN profile runs only with debug logging on, the system property
		// foglight.debug.profile_sql set, and a MySQL connection.
		if (PROFILE_LOGGED_SQL == true && DBType.MySQL.equals(getDBType(conn)))
		{
			StringBuilder buf = new StringBuilder(statement);
			Statement stmt = null;
			ResultSet rs = null;
			
			try
			{
				// Make it an EXPLAIN statement.
				int pos = buf.indexOf("SELECT");
				if (pos >= 0)
				{
					// Everything before the first "SELECT" is replaced, so "INSERT ... SELECT ..."
					// becomes "EXPLAIN SELECT ...". The match is case-sensitive, and a lowercase
					// "select" falls through to the USING check.
					buf.replace(0, pos, "EXPLAIN ");
				}
				else
				{
					// Otherwise explain a select over the tables following USING.
					pos = buf.indexOf("USING");
					if (pos > 0)
					{
						// The 5 is the length of "USING". The text up to and including that
						// keyword is replaced, so the tables after USING become the FROM list. If
						// neither keyword is found, the statement is run unchanged, and a failure
						// is only logged.
						buf.replace(0, pos + 5, "EXPLAIN SELECT * FROM ");
					}
				}
				
				stmt = conn.createStatement();
				rs = stmt.executeQuery(buf.toString());
				
				buf.setLength(0);
				buf.append('\n');
				formatResultSet(buf, rs);
				CAT.debug(buf.toString());
			}
			catch (SQLException sqle)
			{	
				buf.insert(0, "Error performing: ");
				CAT.ignoreException(buf.toString(), sqle);
			}
			finally
			{
				cleanUp(stmt, rs);
			}
		}
	}
	
	public static String replaceParameterPlaceholders(String sql, List<Object> params)
	{
		boolean havePlaceholders = true;
		int pos = 0;
		StringBuilder buf = new StringBuilder(sql);
		
		for (Object param : params)
		{
			String paramVal;
			// Strings are quoted without escaping, so the result is for logging only. Other values
			// use String.valueOf, so null prints as null.
			if (param instanceof String)
				paramVal = '\'' + (String)param + '\'';
			else
				paramVal = String.valueOf(param);
			
			if (havePlaceholders == false)
			{
				buf.append(", ").append(paramVal);
			}
			else
			{
				// The search resumes after the text just inserted, so a "?" inside a substituted
				// value is not taken as the next placeholder. Every "?" counts, including one
				// inside a SQL literal.
				pos = buf.indexOf("?", pos);
				if (pos != -1)
				{
					buf.replace(pos, pos+1, paramVal);
					pos += paramVal.length();
				}
				else
				{
					// Once placeholders run out, the remaining parameters are appended in
					// parentheses. For example, "a=?" with params 1, 2, 3 gives "a=1(2, 3)".
					havePlaceholders = false;
					buf.append("(").append(paramVal);
				}
			}
		}
		
		if (havePlaceholders == false)
			buf.append(')');
		
		return buf.toString();
	}

	public static <T> T queryValue(Connection conn, String sql, List<Object> parameters) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
			pstmt = conn.prepareStatement(sql);
			
			if (parameters != null && !parameters.isEmpty())
			{
				for (int i = 0; i < parameters.size(); i++)
					pstmt.setObject(i+1, parameters.get(i));
			}
			
			rs = pstmt.executeQuery();
			
			// An empty result gives null, as does a SQL NULL in the first column. Only the first
			// column of the first row is read. The cast to T is unchecked, so a wrong type fails
			// at the caller.
			if (!rs.next())
				return null;
			
			final @SuppressWarnings("unchecked")
			T retVal = (T)rs.getObject(1);
			
			return retVal;
		}
		finally
		{
			cleanUp(pstmt, rs);
		}
	}
	
	/**
	 * Retrieves the actual connection from the J2EE container's proxy.
	 * 
	 * @param conn A connection.
	 * 
	 * @return If the given <code>conn</code> is a proxy connection then the 
	 * actual connection is returned.  Otherwise, <code>conn</code> is 
	 * returned unmodified.
	 */
	private static Connection getBaseConnection(Connection conn)
	{
		// getPackage() can be null for some class loaders, which would throw NullPointerException
		// here.
		String packageName = conn.getClass().getPackage().getName();
		
		if (packageName.startsWith("org.jboss.resource.adapter.jdbc"))
			return getWrappedConnection(conn, "getUnderlyingConnection", false);
		
		if (packageName.startsWith("org.apache.commons.dbcp"))
			return getWrappedConnection(conn, "getInnermostDelegate", true);
		
		return conn;
	}
	
	/**
	 * @param conn A connection.
	 * 
	 * @return The result of calling the specified accessor on the given conn.
	 * If the provided object does not contain a method matching the accessor or 
	 * if the method invocation returns something other than a connection, then 
	 * the provided <code>conn</code> is returned unmodified.
	 */
	private static Connection getWrappedConnection(Connection conn, String accessor, boolean force)
	{
		try 
		{
			Method m = conn.getClass().getMethod(accessor);
			
			// setAccessible is applied only in the forced case. Any reflective failure is logged,
			// and the proxy itself is returned.
			if (force)
				m.setAccessible(true);
			
			Object result = m.invoke(conn);
			if (result instanceof Connection == false)
				return conn;
			
			return (Connection)result;
		} 
		catch (Exception e) 
		{
			CAT.ignoreException("Failed to invoke the '" + accessor + "' method on the " 
					+ conn.getClass().getName() + " object.", e);
		}
		
		return conn;
	}
	
	public static <T> T getConnectionMetaData(Connection conn, String parameter)
	{
		Connection connection = getBaseConnection(conn);
		
		// Metadata is keyed by the unwrapped connection, so different proxies over the same
		// physical connection share one entry. Because the map is weak, an entry disappears once
		// that connection is no longer referenced.
		Map<String, Object> metaData = sConnectionMetaData.get(connection);
		
		if (metaData != null)
		{
			final @SuppressWarnings("unchecked")
			T retVal = (T)metaData.get(parameter);
			
			return retVal;
		}
		
		return null;
	}
	
	public static void setConnectionMetaData(Connection conn, String parameter, Object value)
	{
		Connection connection = getBaseConnection(conn);
		
		Map<String, Object> metaData = sConnectionMetaData.get(connection);
		// The get and put are separate calls, so concurrent first writers for the same connection
		// may each create a map, and one of the maps is lost.
		if (metaData == null)
		{
			metaData = new ConcurrentHashMap<String, Object>(4);
			sConnectionMetaData.put(connection, metaData);
		}
		
		metaData.put(parameter, value);
	}
	
	/**
	 * Computes the total row count from the given array of counts.
	 * 
	 * @param rowCounts An array of row counts.
	 * @return The total count of rows in the given array or if every entry 
	 * in the array is not a JDBC row count or JDBC error status, then -1 is 
	 * returned.
	 */
	public static int getTotalRowCount(int[] rowCounts)
	{
		int totalRowCount = -1;
		
		for (int rowCount : rowCounts)
		{
			if (rowCount >= 0)
				totalRowCount = totalRowCount == -1 ? rowCount : totalRowCount + rowCount;
		}
		
		return totalRowCount;
	}
	
	
	
	/**
	 * Determines the SQLState class code from the provided SQLException.
	 * 
	 * @param sqlException A SQLException.
	 * 
	 * @return The SQLState class code or null if the SQLException has a null
	 * SQLState. A null SQL state indicates that the JDBC driver that threw the 
	 * exception does not support SQLState.
	 */
	public static String extractSqlStateClassCode(SQLException sqlException) 
	{
		return determineSqlStateClassCode(extractSqlState(sqlException));
	}
	
	/**
	 * Extract the SQLState from the given SQLException.
	 * 
	 * @param sqlException A SQLException.
	 * 
	 * @return The SQLState code or null if the SQLException has a null
     * SQLState. A null SQL state indicates that the JDBC driver that threw the 
     * exception does not support SQLState.
	 */
	private static String extractSqlState(SQLException sqlException) 
	{
		String sqlState = sqlException.getSQLState();
		SQLException nested = sqlException.getNextException();
		
		// In order to obtain the true SqlState of the exception we
		// must inspect each nested SQLException.
		while ( ( sqlState == null ) && ( nested != null ) ) {
		    sqlState = nested.getSQLState();
		    nested = nested.getNextException();
		}
		
		return sqlState;
	}
	
	/**
	 * Determines the SQLState code class.
	 * 
	 * @param sqlState A SQLState code.
	 * 
	 * @return The SQLState class code or null if the specified SQLState is null. 
	 */
	private static String determineSqlStateClassCode(final String sqlState) 
	{
		// The class code is the first two characters of the state, for example "23" from "23505".
		// A state shorter than two characters is returned as is.
		if ( ( sqlState != null ) && ( sqlState.length() >= 2 ) ) {
			return sqlState.substring(0, 2);
		}
		
		return sqlState;
	}
}
