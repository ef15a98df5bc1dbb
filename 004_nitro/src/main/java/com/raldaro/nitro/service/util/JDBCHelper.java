/*
 * Looks up a JNDI DataSource, hands out connections with auto-commit turned off, and later
 * commits, rolls back or closes them, deferring to a container-managed transaction when one is
 * active. A caller gets a connection from getConnection, runs work through executeUpdateStatement,
 * queryValue, executeScript or the adapter-backed prepareStatement and truncateTable, and finishes
 * with cleanUp, which commits and then closes. The static state shared across calls is a lazily
 * resolved TransactionManager, a per-table cache of column types and, at debug level above 1, a
 * map from each open connection to the stack trace of where it was opened. Database-specific work
 * is sent to the adapter held by the DBType whose product name matches the connection's metadata.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.util.db.DatabaseAdapter;
import com.raldaro.nitro.service.util.db.GenericDatabaseAdapter;
import com.raldaro.nitro.service.util.db.MsSqlDatabaseAdapter;
import com.raldaro.nitro.service.util.db.MySqlDatabaseAdapter;
import com.raldaro.nitro.service.util.db.OracleDatabaseAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.sql.DataSource;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * A collection of JDBC helper methods.
 */
public class JDBCHelper {
    private static final LogCategory CAT = LogCategory.getInstance(JDBCHelper.class);
    private static final String DFLT_DATASOURCE = "java:jdbc/nitrogen";
    private static final String JNDI_TX_MGR = "java:/TransactionManager";

    // Database type names.
    private static final String DB_PROD_MYSQL = "MySQL";
    private static final String DB_PROD_DERBY = "Apache Derby";
    private static final String DB_PROD_ORACLE = "Oracle";
    private static final String DB_PROD_SQLSVR = "Microsoft SQL Server";

    /**
     * Read once at class load from a system property; it only has an effect inside logSQL, where
     * Debug.DEBUG is also on and the connection is MySQL.
     */
    private static final boolean PROFILE_LOGGED_SQL = Boolean.getBoolean("foglight.debug.profile_sql");

    /**
     * Resolved on first use and cleared after a SystemException, so the next call looks the
     * manager up again instead of reusing one that failed.
     */
    private static final AtomicReference<TransactionManager> sTxManager = new AtomicReference<>();
    /**
     * Keyed by the table name exactly as passed, so "Users" and "users" are cached separately;
     * entries are never removed for the life of the class.
     */
    private static final Map<String,Map<String,Integer>> sTableMetaData = new ConcurrentHashMap<>(4);

    /**
     * The Exception values are never thrown; each one only records the stack at the moment its
     * connection was opened, for listOpenConnections to print.
     */
    private static final Map<Connection,Exception> sOpenConnections = new ConcurrentHashMap<>(4);

    /**
     * A null name falls back to the default JNDI name, and a new InitialContext is created on
     * every call; a NamingException is rethrown unchecked.
     */
    public static DataSource getDataSource(String datasource) {
        if (datasource == null)
            datasource = DFLT_DATASOURCE;
        try {
            InitialContext initCtx = new InitialContext();
            return (DataSource)initCtx.lookup(datasource);
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
    }

    public static Connection getConnection(DataSource ds) {
        try {
            Connection conn = ds.getConnection();
            // Auto-commit is forced off so that commit and cleanUp decide when work is committed;
            // commit skips any connection still in auto-commit mode.
            if (conn.getAutoCommit())
                conn.setAutoCommit(false);
            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
                sOpenConnections.put(conn, new Exception());
            return conn;
        } catch (SQLException e) {
            // When the pool cannot supply a connection, the opening stacks of the connections
            // still tracked are logged before the failure is rethrown unchecked.
            if (Debug.DEBUG)
                listOpenConnections();
            throw new RuntimeException(e);
        }
    }

    public static Connection getConnection(String datasource) {
        return getConnection(getDataSource(datasource));
    }

    /**
     * Returns null instead of throwing when there is no JNDI context, the manager cannot be
     * resolved or the transaction cannot be read; commit and rollback treat null as running
     * outside a managed transaction.
     */
    private static Transaction getCurrentTransaction() {
        // See if we're inside a Jboss managed transacion.
        TransactionManager tm;
        try {
            tm = sTxManager.get();
            if (tm == null) {
                tm = (TransactionManager)new InitialContext().lookup(JNDI_TX_MGR);
                sTxManager.set(tm);
            }
        } catch (NoInitialContextException e) {
            CAT.ignoreException("No JNDI initial context", e);
            return null;
        } catch (NamingException e) {
            CAT.errorUnexpected("Error resolving transaction manager.", e);
            return null;
        }
        try {
            return tm.getTransaction();
        } catch (SystemException e) {
            CAT.errorUnexpected("Error obtaining current transaction.", e);
            sTxManager.set(null);
            return null;
        }
    }

    /**
     * Closing happens in finally, so the connection is released even when the commit fails, and
     * that failure is then rethrown unchecked; a null connection passes through both steps
     * untouched.
     */
    public static void cleanUp(Connection conn) {
        try {
            commit(conn);
        } catch (SQLException e) {
            throw new RuntimeException("Error committing connection.", e);
        } finally {
            close(conn);
        }
    }

    /**
     * Close a Statement/PreparedStatement/ResultSet without throwing an exception.  An SQLException at this point 
     * is troubling, but unrecoverable.
     * @param stmt
     */
    public static void cleanUp(Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();
        } catch (SQLException sqle) {
            CAT.ignoreException("Error closing Statement.", sqle);
        }
    }

    public static void cleanUp(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException sqle) {
            CAT.ignoreException("Error closing ResultSet.", sqle);
        }
    }

    /**
     * The result set is closed before the statement that produced it.
     */
    public static void cleanUp(Statement stmt, ResultSet rs) {
        cleanUp(rs);
        cleanUp(stmt);
    }

    /**
     * Closes in dependency order (result set, statement, then connection), and the connection is
     * committed before it is closed.
     */
    public static void cleanUp(Connection conn, Statement stmt, ResultSet rs) {
        cleanUp(rs);
        cleanUp(stmt);
        cleanUp(conn);
    }

    /**
     * The transaction lookup runs before getAutoCommit, so a JNDI lookup happens on every commit
     * of a non-null connection.
     */
    public static void commit(Connection conn) throws SQLException {
        // If we're inside a transaction, let the transaction manager decide 
        // when the transaction is committed.  Otherwise, we must commit it
        // ourselves.
        if (conn != null && getCurrentTransaction() == null && !conn.getAutoCommit())
            conn.commit();
    }

    /**
     * Inside a managed transaction only the rollback-only flag is set and the connection is left
     * untouched; outside one, conn must be non-null, and a failed rollback is logged rather than
     * thrown.
     */
    public static void rollback(Connection conn) {
        // If we're inside a transaction, do a rollback only.  Otherwise, we'll 
        // perform a simple rollback.
        Transaction tx = getCurrentTransaction();
        if (tx != null) {
            try {
                tx.setRollbackOnly();
                return;
            } catch (SystemException e) {
                throw new RuntimeException("Error setting rollback only flag.", e);
            }
        }
        try {
            conn.rollback();
        } catch (SQLException sqle) {
            CAT.ignoreException("Error rolling back Connection.", sqle);
        }
    }

    /**
     * The tracking entry is removed before closing, so a connection whose close fails is still no
     * longer reported as open.
     */
    public static void close(Connection conn) {
        if (conn != null) {
            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
                sOpenConnections.remove(conn);
            try {
                conn.close();
            } catch (SQLException sqle) {
                CAT.ignoreException("Error closing connection.", sqle);
            }
        }
    }

    /**
     * Prints one stack trace per tracked connection; because entries are added only at debug level
     * above 1, at lower levels the logged list is always empty.
     */
    public static void listOpenConnections() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        for (Iterator iter = sOpenConnections.values().iterator(); iter.hasNext();)
            ((Exception)iter.next()).printStackTrace(pw);
        CAT.debug("The following allocated connections are still open:\n" + sw.toString());
    }

    /**
     * Each constant holds one adapter instance created when the enum is initialised and shared by
     * every caller.
     */
    public enum DBType {
        MySQL(new MySqlDatabaseAdapter()),
        Oracle(new OracleDatabaseAdapter()),
        SqlSvr(new MsSqlDatabaseAdapter()),
        Unknown(new GenericDatabaseAdapter());

        private final DatabaseAdapter mDbAdapter;

        DBType(DatabaseAdapter dbAdapter) {
            mDbAdapter = dbAdapter;
        }

        public DatabaseAdapter getDatabaseAdapter() {
            return mDbAdapter;
        }
    }

    /**
     * The product name is matched exactly and case-sensitively, so any other product, Derby
     * included, maps to Unknown; a metadata failure is logged and also yields Unknown.
     */
    public static DBType getDBType(Connection conn) {
        try {
            String dbProduct = conn.getMetaData().getDatabaseProductName();
            if (dbProduct.equals(DB_PROD_MYSQL))
                return DBType.MySQL;
            else if (dbProduct.equals(DB_PROD_ORACLE))
                return DBType.Oracle;
            else if (dbProduct.equals(DB_PROD_SQLSVR))
                return DBType.SqlSvr;
            else
                return DBType.Unknown;
        } catch (SQLException sqle) {
            CAT.errorUnexpected("Error querying database metadata", sqle);
            return DBType.Unknown;
        }
    }

    /**
     * Uses the same product-name matching as getDBType and returns the adapter of the matching
     * constant, with the Unknown adapter both for unmatched names and for metadata errors.
     */
    public static DatabaseAdapter getDatabaseAdapter(Connection conn) {
        try {
            String dbProduct = conn.getMetaData().getDatabaseProductName();
            if (dbProduct.equals(DB_PROD_MYSQL))
                return DBType.MySQL.getDatabaseAdapter();
            else if (dbProduct.equals(DB_PROD_ORACLE))
                return DBType.Oracle.getDatabaseAdapter();
            else if (dbProduct.equals(DB_PROD_SQLSVR))
                return DBType.SqlSvr.getDatabaseAdapter();
            else
                return DBType.Unknown.getDatabaseAdapter();
        } catch (SQLException sqle) {
            CAT.errorUnexpected("Error querying database metadata", sqle);
            return DBType.Unknown.getDatabaseAdapter();
        }
    }

    /**
     * Return a map of column names to SQL types.
     * @param conn
     * @param tableName
     * @return Map<String,Integer>
     */
    public static Map<String,Integer> getSQLType(Connection conn, String tableName) throws SQLException {
        // Check our cache first.
        Map<String,Integer> tableMetaData = sTableMetaData.get(tableName);
        // On a hit the cached map instance itself is returned, so any change a caller makes to it
        // is seen by every later caller for that table.
        if (tableMetaData != null)
            return tableMetaData;

        // Not in cache.  Must query the DB.
        tableMetaData = new HashMap<String,Integer>(4);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            // Connect to DB and retrieve table metadata.
            stmt = conn.createStatement();
            // Zero means no row limit in JDBC; the always-false WHERE 1 = 2 clause already ensures
            // no rows come back, so only the column metadata is read.
            stmt.setMaxRows(0);
            // tableName is concatenated into the SQL text as is, so it must be a valid table
            // reference for the connected database.
            rs = stmt.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 2");

            ResultSetMetaData rsmd = rs.getMetaData();
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                // Keys are lower-cased with the default locale, so a column USER_ID is stored as
                // "user_id" and lookups must use lower-case names.
                String colName = rsmd.getColumnName(i).toLowerCase(Locale.getDefault());
                tableMetaData.put(colName, rsmd.getColumnType(i));
            }
        } finally {
            cleanUp(stmt, rs);
        }

        // Reached only when the query succeeded, because any SQLException propagates first; two
        // threads that miss at the same time both query, and the later put replaces the earlier
        // map.
        sTableMetaData.put(tableName, tableMetaData);

        return tableMetaData;
    }

    /**
     * The adapter chosen from the connection's product name decides how the statement is prepared
     * and how the generatedCols are requested.
     */
    public static PreparedStatement prepareStatement(Connection conn, String sql, String[] generatedCols) throws SQLException {
        return getDatabaseAdapter(conn).prepareStatement(conn, sql, generatedCols);
    }

    /**
     * Format the contents of a ResultSet in a tabular format.  Useful for debugging purposes.
     * @param buf The buffer to which the formatted value will be appended.
     * @param rs The ResultSet to evaluate.
     * @throws SQLException 
     */
    public static void formatResultSet(StringBuilder buf, ResultSet rs) throws SQLException {
        // Example: columns id and name with rows (1, "bob") and (22, null) give widths 2 and 4, a
        // border of +----+------+ and a header line of | id | name |. The whole result set is
        // consumed, but it is not closed here.
        ResultSetMetaData rsmd = rs.getMetaData();
        int numCols = rsmd.getColumnCount();

        // Read the result set into memory so we can scan the entire data set
        // in order to format the results with spacing that allows each column
        // to be fit.
        List<String[]> rows = new ArrayList<String[]>();
        // Each width starts at its header length and grows to the longest value seen in that
        // column.
        int[] colWidths = new int[numCols];

        String[] header = new String[numCols];
        for (int i = 0; i < numCols; i++) {
            header[i] = rsmd.getColumnLabel(i+1);  // 1-based
            // Null labels and null values become empty strings, so their lengths can be measured
            // and they print as blank cells.
            if (header[i] == null)
                header[i] = "";
            colWidths[i] = header[i].length();
        }
        rows.add(header);

        while (rs.next()) {
            String[] row = new String[numCols];
            for (int i = 0; i < numCols; i++) {
                row[i] = rs.getString(i+1);  // 1-based
                if (row[i] == null)
                    row[i] = "";
                if (row[i].length() > colWidths[i])
                    colWidths[i] = row[i].length();
            }
            rows.add(row);
        }

        // The output is a top border, the header row, a border under the header (when i is 0), the
        // data rows, and a closing border.
        appendHorizontalBorder(buf, colWidths);
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            buf.append("|");
            for (int col = 0; col < numCols; col++) {
                String val = row[col] != null ? row[col] : "";
                buf.append(" ").append(val);
                // With width 4 and value "bob", the padding is 4 - 3 + 1 = 2 spaces, which
                // together with the leading space fills width + 2 characters per cell.
                int padding = colWidths[col] - val.length() + 1;  // plus 1 for space between columns
                for (int j = 0; j < padding; j++)
                    buf.append(" ");
                buf.append("|");
            }
            buf.append("\n");
            if (i == 0)
                appendHorizontalBorder(buf, colWidths);
        }
        appendHorizontalBorder(buf, colWidths);
    }

    /**
     * Each column gets its width plus 2 dashes, matching the one space before and after each cell
     * in formatResultSet.
     */
    private static void appendHorizontalBorder(StringBuilder buf, int[] colWidths) {
        buf.append("+");
        for (int col = 0; col < colWidths.length; col++) {
            int colWidth = colWidths[col] + 2;  // plus 2 for spaces on left and right
            for (int i = 0; i < colWidth; i++)
                buf.append("-");
            buf.append("+");
        }
        buf.append("\n");
    }

    /**
     * Given a script and a connection, execute each statement and log any warnings.  Return any errors
     * encountered to the caller.
     * @param conn
     * @param statements A list of SQL statements to execute.
     * @param continueOnError If true, the scrip will continue to execute in the presence of errors.  Otherwise,
     * an exception will be thrown.
     */
    public static List<SQLException> executeScript(Connection conn, List<String> statements, boolean continueOnError) throws SQLException {
        // Created only on the first failure; when no statement fails, the shared immutable empty
        // list is returned instead.
        List<SQLException> exceptions = null;
        Statement stmt = null;
        try {
            // A single Statement is reused for every script entry and closed once in finally, even
            // when a failure aborts the loop.
            stmt = conn.createStatement();
            for (String statement : statements) {
                CAT.log("executingStatement", new Object[]{statement});
                boolean result;
                try {
                    result = stmt.execute(statement);
                } catch (SQLException sqle) {
                    // With continueOnError false, the first failure propagates and stops the
                    // script; with it true, the failure is recorded, and that statement's result
                    // and warnings are skipped.
                    if (!continueOnError)
                        throw sqle;
                    CAT.ignoreException("Continuing with script", sqle);
                    CAT.log("statementFailed");
                    if (exceptions == null)
                        exceptions = new ArrayList<SQLException>();
                    exceptions.add(sqle);
                    continue;
                }
                // execute returns false for an update count or no result, and only the count is
                // logged; true means a result set, which is read fully into the log.
                if (!result)
                    CAT.log("updateStatementComplete", new Object[]{stmt.getUpdateCount()});
                else {
                    StringBuilder buf = new StringBuilder();
                    formatResultSet(buf, stmt.getResultSet());
                    CAT.log("statementCompleteWithResults", new Object[]{buf.toString()});
                }
                // JDBC clears a statement's warnings when it is executed again, so each pass of
                // the loop logs only the warnings of the current statement.
                SQLWarning warn = stmt.getWarnings();
                while (warn != null) {
                    CAT.log("sqlWarning", warn.getMessage());
                    warn = warn.getNextWarning();
                }
            }
        } finally {
            cleanUp(stmt);
        }
        return exceptions != null ? exceptions : Collections.EMPTY_LIST;
    }

    /**
     * Execute a prepared update statement and return its count.
     * @param conn
     * @param sql
     * @param parameters
     * @return int
     */
    public static int executeUpdateStatement(Connection conn, String sql, List<?> parameters) throws SQLException {
        // Parameters are bound in list order to placeholders 1..n; the list must be non-null and
        // its size must match the number of placeholders in sql.
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < parameters.size(); i++)
                pstmt.setObject(i + 1, parameters.get(i));
            return pstmt.executeUpdate();
        } finally {
            cleanUp(pstmt);
        }
    }

    /**
     * Execute a non-parameterized statement.
     * @param conn
     * @param sql
     * @throws SQLException 
     */
    public static void executeStatement(Connection conn, String sql) throws SQLException {
        // Nothing is committed here; the caller must still call commit or cleanUp on the
        // connection.
        Statement pstmt = null;
        try {
            pstmt = conn.createStatement();
            pstmt.execute(sql);
        } finally {
            cleanUp(pstmt);
        }
    }

    /**
     * Truncation is left to the adapter for the connection's product, which decides the SQL used.
     */
    public static void truncateTable(Connection conn, String tableName) throws SQLException {
        getDatabaseAdapter(conn).truncateTable(conn, tableName);
    }

    /**
     * Converts a preparred SQL statement and parameters into a fully formatted SQL statement 
     * with parameters replaced and logged at debug level.
     * @param conn The connection.
     * @param sql The prepared SQL statement.
     * @param params The paramters.
     */
    public static void logSQL(Connection conn, String sql, List<Object> params) {
        // Nothing is formatted, logged or explained unless Debug.DEBUG is set.
        if (!Debug.DEBUG)
            return;

        StringBuilder buf = new StringBuilder(sql);
        // Search after the last substituted value so a '?' inside a parameter is not replaced.
        int searchFrom = 0;
        // Example: for "... WHERE a = ? AND b = ?" with params ["x?", 5], the first ? becomes 'x?'
        // and the search resumes after the inserted text, so the ? inside it is skipped and the
        // second placeholder gets 5. Strings are wrapped in single quotes, and every other value
        // is written with String.valueOf.
        for (Object param : params) {
            String paramVal;
            if (param instanceof String)
                paramVal = "'" + (String)param + "'";
            else
                paramVal = String.valueOf(param);
            int pos = buf.indexOf("?", searchFrom);
            buf.replace(pos, pos + 1, paramVal);
            searchFrom = pos + paramVal.length();
        }

        CAT.debug(buf.toString());

        // Write a query execution plan, if requested.
        if (PROFILE_LOGGED_SQL && DBType.MySQL.equals(getDBType(conn))) {
            Statement stmt = null;
            ResultSet rs = null;
            try {
                // The match is case-sensitive: text before the first SELECT is replaced, so
                // "SELECT a FROM t" becomes "EXPLAIN SELECT a FROM t". Without SELECT, everything
                // through USING is replaced, so "DELETE FROM t USING t JOIN u" becomes "EXPLAIN
                // SELECT * FROM  t JOIN u". With neither word present, the text runs unchanged.
                int pos = buf.indexOf("SELECT");
                if (pos >= 0)
                    buf.replace(0, pos, "EXPLAIN ");
                else {
                    pos = buf.indexOf("USING");
                    if (pos > 0)
                        buf.replace(0, pos + 5, "EXPLAIN SELECT * FROM ");
                }
                stmt = conn.createStatement();
                rs = stmt.executeQuery(buf.toString());
                buf.setLength(0);
                buf.append('\n');
                formatResultSet(buf, rs);
                CAT.debug(buf.toString());
            } catch (SQLException sqle) {
                // The error is logged with the attempted text and not rethrown, so a failed
                // EXPLAIN never fails the caller.
                buf.insert(0, "Error performing: ");
                CAT.ignoreException(buf.toString(), sqle);
            } finally {
                cleanUp(stmt, rs);
            }
        }
    }

    /**
     * Returns the first column of the first row, or null when there are no rows; further rows are
     * ignored. The cast is unchecked, so a wrong T only fails at the caller's assignment. A null
     * or empty parameter list binds nothing.
     */
    public static <T> T queryValue(Connection conn, String sql, List<Object> parameters) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(sql);
            if (parameters != null && !parameters.isEmpty())
                for (int i = 0; i < parameters.size(); i++)
                    pstmt.setObject(i + 1, parameters.get(i));
            rs = pstmt.executeQuery();
            if (!rs.next())
                return null;
            return (T)rs.getObject(1);  // 1-based
        } finally {
            cleanUp(pstmt, rs);
        }
    }

}
