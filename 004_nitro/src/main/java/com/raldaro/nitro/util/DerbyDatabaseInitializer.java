package com.raldaro.nitro.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;

import org.jboss.system.ServiceMBeanSupport;

/**
 * Used to check for the existence of Derby DBs and
 * creates them if necessary.
 *
 */
public class DerbyDatabaseInitializer extends ServiceMBeanSupport
    implements DerbyDatabaseInitializerMBean {

    private static final LogCategory CAT =
        LogCategory.getInstance(DerbyDatabaseInitializer.class);

    // JDBC driver and URL prefix
    private static final String JDBC_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";
    private static final String JDBC_URL_PREFIX = "jdbc:derby:";

    // dir where data is located for the database
    private File mDataBaseDir;

    // creation scripts
    private String[] mCreationScripts;

    // force creation?
    private boolean mForceCreate;

    // user that should be connected to
    private String mUser;

    /**
     * Throws NullPointerException if the directory was never set.
     */
    public String getDataBaseDir() {
        return mDataBaseDir.toString();
    }

    /**
     * Relative paths are resolved against the server home; absolute paths are kept as given.
     */
    public void setDataBaseDir(String scriptFileName) {
        File file = new File(scriptFileName);
        if (!file.isAbsolute()) {
            file = ServerHome.getFile(scriptFileName);
        }
        mDataBaseDir = file;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        mUser = user;
    }

    public String[] getCreationScripts() {
        return mCreationScripts;
    }

    public void setCreationScripts(String[] creationScripts) {
        mCreationScripts = creationScripts;
    }

    public boolean isForceCreate() {
        return mForceCreate;
    }

    public void setForceCreate(boolean forceCreate) {
        mForceCreate = forceCreate;
    }

    /**
     * Clean up everything from the selected directory and delete
     * it as well.
     * @param file
     * @throws IOException
     */
    private static void cleanDirectory(File file) throws IOException {
        File[] children = file.listFiles();
        // listFiles returns null if the path isn't a readable directory, which would throw here.
        for (int i = 0; i < children.length; i++) {
            if (children[i].isDirectory()) {
                cleanDirectory(children[i]);
                // Subdirectories are emptied first because File.delete only removes empty
                // directories; delete failures are ignored.
                children[i].delete();
            }
            children[i].delete();
        }
        file.delete();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void startService() throws Exception {
        // Force-create wipes the existing database so the check below treats it as fresh.
        if (mForceCreate)
        {
            if (mDataBaseDir.exists())
            {
              cleanDirectory(mDataBaseDir);
            }
        }

        // Must be tested before connecting, because the ";create=true" connection creates the
        // directory.
        boolean freshDB = !mDataBaseDir.exists();

        // JDBC URL for creating database
        String dbURL = JDBC_URL_PREFIX + mDataBaseDir.getAbsolutePath() + ";create=true";

        // attempt to create the database in case it's empty
        Connection conn = getConnection(dbURL);

        // only create statements if we have a fresh db
        if (freshDB) {
          // Scripts run only for a newly created database; an existing one is left untouched. The
          // connection is closed only on this path.
          createDatabase(conn);
        }
    }

    /**
     * Shutdown the database
     */
    @Override
    protected void stopService() throws Exception {
        // Derby specific
        String dbURL = JDBC_URL_PREFIX + mDataBaseDir.getAbsolutePath()
                       + ";shutdown=true";
        try {
            // Derby reports a successful shutdown by throwing SQLException, so the exception here
            // is expected.
            getConnection(dbURL);
        } catch (SQLException e) {
          CAT.ignoreException("Exception when shutting down the DB", e);
        }

    }

    /**
     * Return connection w/ given JDBC url
     *
     */
    private synchronized Connection getConnection(String dbURL) throws Exception {

        // load JDBC Derby driver in thread ccl
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Loads and instantiates the embedded driver through the context class loader so it
        // registers with DriverManager.
        Class.forName(JDBC_DRIVER_CLASS, true, cl).newInstance();

        // connect to the database
        Connection conn = DriverManager.getConnection(dbURL, mUser, null);

        return conn;
    }

    /**
     * Create the required tables using the given input script
     */
    private void createDatabase(Connection conn) throws Exception {
        // Statements from all scripts form one transaction unless a script contains its own commit
        // statements.
        conn.setAutoCommit(false);

        // now iterate and create tables for each script name
        for (String script : mCreationScripts) {
          // Entries are trimmed, then resolved against the server home when not absolute.
          String scriptFileName = script.trim();
          // convert to absolute path if not full-qualified path
          File file = new File(scriptFileName);
          if (!file.isAbsolute()) {
            file = ServerHome.getFile(scriptFileName);
          }

          execSQL(conn, file);
        }

        // final commit
        conn.commit();
        conn.close();

    }

    /**
     * Execute the SQL statements listed in the input script
     *
     * @param conn open database connection
     * @param src file w/ create statements
     * @throws Exception
     */
    private static void execSQL(final Connection conn, final File src) throws Exception {
        // The input stream opened here is not closed in this method.
        final List<String> statements = SQLHelper.extractStatements(new FileInputStream(src));

        for (String statement : statements) {
            // Commit statements are turned into JDBC commits instead of being executed as SQL.
            if (SQLHelper.isCommitStatement(statement)) {

                CAT.debug("executing commit: " + statement);

                conn.commit();
            } else {

                CAT.debug("executing sql: " + statement);

                final Statement stmt = conn.createStatement();
                try {
                    stmt.execute(statement);

                    // Note: warning are never thrown as SqlExceptions, we must explicitly check for them
                    SQLWarning w = stmt.getWarnings();
                    while (w != null) {
                        CAT.log("SqlWarning", w.getMessage());
                        w = w.getNextWarning();
                    }
                } finally {
                    // Frees the statement even when execute throws; the exception still propagates
                    // and stops the remaining statements.
                    JDBCHelper.cleanUp(stmt);
                }
            }
        }
    }

}
