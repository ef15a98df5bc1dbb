package com.raldaro.nitro.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Opens JDBC connections to the database described by the system properties
 * <code>server.database.type</code> (mysql, oracle or sqlsvr), <code>.host</code>,
 * <code>.port</code>, <code>.name</code>, <code>.user</code> and <code>.password</code>, as the
 * database tool sets them.
 */
public class DBConnectionFactory
{
    public static final String DRIVER_MYSQL = "com.mysql.jdbc.Driver";
    public static final String DRIVER_ORACLE = "oracle.jdbc.driver.OracleDriver";
    public static final String DRIVER_SQLSVR = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    private final String mDriverClass;
    /** URL of the named database. */
    private final String mDriverUrl;
    /** URL of the database server itself, for work such as creating or dropping a database. */
    private final String mAdminUrl;
    private final String mUserName;
    private final String mPassword;

    private DBConnectionFactory(String dbType, String dbHost, String dbPort, String dbName, String userName,
                                String password)
    {
        if ("mysql".equals(dbType))
        {
            mDriverClass = DRIVER_MYSQL;
            mDriverUrl = MessageFormat.format("jdbc:mysql://{0}:{1}/{2}?characterEncoding=UTF-8", dbHost, dbPort,
                                              dbName);
            mAdminUrl = MessageFormat.format("jdbc:mysql://{0}:{1}/?characterEncoding=UTF-8", dbHost, dbPort);
        }
        else if ("oracle".equals(dbType))
        {
            // The name is the instance (SID): schemas are users within it.
            mDriverClass = DRIVER_ORACLE;
            mDriverUrl = MessageFormat.format("jdbc:oracle:thin:@{0}:{1}:{2}", dbHost, dbPort, dbName);
            mAdminUrl = mDriverUrl;
        }
        else if ("sqlsvr".equals(dbType))
        {
            mDriverClass = DRIVER_SQLSVR;
            mDriverUrl = MessageFormat.format("jdbc:sqlserver://{0}:{1};databaseName={2}", dbHost, dbPort, dbName);
            mAdminUrl = MessageFormat.format("jdbc:sqlserver://{0}:{1}", dbHost, dbPort);
        }
        else
        {
            throw new UnsupportedOperationException("Connections to database of type " + dbType
                                                    + " are not supported.");
        }
        mUserName = userName;
        mPassword = password;
        try
        {
            Class.forName(mDriverClass);
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("JDBC Driver " + mDriverClass + " not found.", e);
        }
    }

    /**
     * @return a factory for the database and user the <code>server.database.*</code> system
     *         properties name at this moment
     */
    public static DBConnectionFactory newInstance()
    {
        return new DBConnectionFactory(System.getProperty("server.database.type"),
                                       System.getProperty("server.database.host"),
                                       System.getProperty("server.database.port"),
                                       System.getProperty("server.database.name"),
                                       System.getProperty("server.database.user"),
                                       System.getProperty("server.database.password"));
    }

    /**
     * @return a connection to the named database; the caller closes it
     */
    public Connection getConnection()
    {
        return connect(mDriverUrl);
    }

    /**
     * @return a connection to the database server without selecting the named database (which
     *         may not exist yet); the caller closes it
     */
    public Connection getAdminConnection()
    {
        return connect(mAdminUrl);
    }

    private Connection connect(String url)
    {
        try
        {
            return DriverManager.getConnection(url, mUserName, mPassword);
        }
        catch (SQLException e)
        {
            throw new RuntimeException("Error connecting to the database at " + url + ".", e);
        }
    }
}
