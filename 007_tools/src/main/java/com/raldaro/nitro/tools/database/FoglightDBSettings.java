package com.raldaro.nitro.tools.database;

import com.raldaro.common.util.QuestHome;

import java.io.File;

/**
 * provide easy way to access schema property settings.
 *
 */
public class FoglightDBSettings {
    /**
     * System property names read by this class; all values come from -D options or the process
     * environment.
     */
    private static final String DB_SCHEMA_NAME = "db.schema.name";
    private static final String DB_SCHEMA_USERNAME = "db.schema.username";
    private static final String DB_SCHEMA_PASSWORD = "db.schema.password";
    private static final String DB_ADMIN_USER = "db.admin.user";
    private static final String DB_ADMIN_PASSWORD = "db.admin.password";
    private static final String DB_SCRIPT_PREFIX = "db.script.prefix";
    private static final String DB_SCRIPT_DIR = "db.script.dir";
    private static final String DB_UPDATEDSCRIPT_DIR = "db.updatedscript.dir";
    private static final String FOGLIGHT_ADMIN_PASSWORD = "foglight.admin.password";

    /**
     * Get DB type
     * @return DB type
     */
    public static String getDBType(){
        return System.getProperty("server.database.type");
    }

    /**
     * get DB host name
     * @return host name or ip
     */
    public static String getDBHost(){
        return System.getProperty("server.database.host");
    }
    /**
     * get DB port number
     * @return port number as string
     */
    public static String getDBPort(){
        return System.getProperty("server.database.port");
    }
    /**
     * get DB name
     * @return DB name
     */
    public static String getDBName(){
        return System.getProperty("server.database.name");
    }
    /**
     * Database Name @db.schema.name@
     * @return - String
     */
    public static String getDBSchemaName(){
        return System.getProperty(DB_SCHEMA_NAME);
    }
    /**
     * Database schema user name @db.schema.username@
     * @return - String
     */
    public static String getDBSchemaUserName(){
        return System.getProperty(DB_SCHEMA_USERNAME);
    }
    /**
     * Database schema user password @db.schema.password@
     * @return - String
     */
    public static String getDBSchemaPassword(){
        return System.getProperty(DB_SCHEMA_PASSWORD);
    }

    /**
     * Set server.database.user and server.database.password
     * @param isAdmin - if true, the user name and password are the same as Database admin user password
     *                otherwise, database schema user password
     */
    public static void setUserSystemProperty(boolean isAdmin){
        // Both admin properties (or both schema properties) must be set; System.setProperty throws
        // NullPointerException on a null value.
        if (isAdmin){
            // This overwrites server.database.user and server.database.password for the rest of
            // the process. Every connection request sets them again.
            System.setProperty("server.database.user", System.getProperty(DB_ADMIN_USER));
            System.setProperty("server.database.password", System.getProperty(DB_ADMIN_PASSWORD));
        } else {
            System.setProperty("server.database.user", System.getProperty(DB_SCHEMA_USERNAME));
            System.setProperty("server.database.password", System.getProperty(DB_SCHEMA_PASSWORD));
        }
    }
    /**
     * sql script directory
     */
    public static String getDBScriptDir() {
        // Defaults to <install>/scripts/sql when db.script.dir is not given, for example
        // /opt/app/scripts/sql.
        return System.getProperty(DB_SCRIPT_DIR) == null ? QuestHome.getInstallDir() + File.separator +
            "scripts" + File.separator + "sql" : System.getProperty(DB_SCRIPT_DIR);
    }

    /**
     * Script file name prefix
     * @return prefix
     */
    public static String getDBScriptPrefix(){
        // Falls back to server.database.type, for example "postgresql" giving
        // postgresql_create_db.sql. If neither property is set the prefix becomes the text "null".
        return System.getProperty(DB_SCRIPT_PREFIX) == null ? getDBType() : System.getProperty(DB_SCRIPT_PREFIX);
    }
    
    /**
     * Updated script output directory
     */
    public static String getUpdatedDBScriptDir() {
        return System.getProperty(DB_UPDATEDSCRIPT_DIR);
    }
    
    /**
     * Foglight admin password
     * @return password
     */
    public static String getFoglightAdminPassword(){
    	return System.getProperty(FOGLIGHT_ADMIN_PASSWORD);
    }
}
