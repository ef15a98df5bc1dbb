/*
 * Builds JDBC connection settings from a startup configuration file. The database type chooses the
 * driver class and URL pattern, the host, port and name fill the pattern, and the password is
 * decrypted together with the user name. The constructor also loads the driver class, and every
 * setup failure surfaces as an unchecked exception. getConnection opens a new connection each
 * time, with autocommit off.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.nitro.startup.StartupConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;

public class DBConnectionFactory
{
    public static final String DRIVER_DERBY = "org.apache.derby.jdbc.EmbeddedDriver";
    public static final String DRIVER_MYSQL = "com.mysql.jdbc.Driver";
    public static final String DRIVER_ORACLE = "oracle.jdbc.driver.OracleDriver";
    public static final String DRIVER_SQLSVR = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    private String mDriverClass;
    private String mDriverUrl;
    private String mUserName;
    private String mPassword;

    public DBConnectionFactory(String configFileName)
    {
        File configFile = new File(configFileName);
        StartupConfig config = loadConfig(configFile);
        extractDBConnectionInfo(config);
        try
        {
            // Loading the class lets a driver register itself with DriverManager.
            Class.forName(mDriverClass);
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("JDBC Driver " + mDriverClass + " not found.", e);
        }
    }

    public Connection getConnection()
    {
        try
        {
            Connection conn = DriverManager.getConnection(mDriverUrl, mUserName, mPassword);
            // Autocommit is off, so the caller must commit or roll back.
            conn.setAutoCommit(false);
            return conn;
        }
        catch (SQLException e)
        {
            throw new RuntimeException("Error connecting to the database.", e);
        }
    }

    private StartupConfig loadConfig(File configFile)
    {
        try
        {
            // Missing and malformed files are turned into distinct RuntimeExceptions.
            return new StartupConfig(new Config("foglight.config", configFile));
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException("Could not find startup config",e);
        }
        catch (InvalidConfigException e)
        {
            throw new RuntimeException("Malformed startup config",e);
        }
    }

    private void extractDBConnectionInfo(StartupConfig config)
    {
        String dbType = config.getDatabaseType();

        String urlPattern = null;
        // The embedded type is rejected before the supported types are checked.
        if ("derby".equals(dbType))
        {
            throw new UnsupportedOperationException("External connections to the embedded Derby database are not supported.");
        }
        if ("mysql".equals(dbType))
        {
            mDriverClass = DRIVER_MYSQL;
            urlPattern = "jdbc:mysql://{0}:{1}/{2}?characterEncoding=UTF-8";
        }
        else if ("oracle".equals(dbType))
        {
            mDriverClass = DRIVER_ORACLE;
            urlPattern = "jdbc:oracle:thin:@{0}:{1}:{2}";
        }
        else if ("sqlsvr".equals(dbType))
        {
            mDriverClass = DRIVER_SQLSVR;
            urlPattern = "jdbc:sqlserver://{0}:{1}";
        }
        else
        {
            throw new UnsupportedOperationException("External connections to database of type "
                                                            + dbType
                                                            + " are not supported.");
        }

        String dbHost = config.getDatabaseHost();
        String dbPort = config.getDatabasePort();
        String dbName = config.getDatabaseName();

        mDriverUrl = MessageFormat.format(urlPattern, dbHost, dbPort, dbName);

        mUserName = config.getDatabaseUser();
        mPassword = StartupConfig.decryptPassword(mUserName, config.getDatabasePassword());
    }
}
