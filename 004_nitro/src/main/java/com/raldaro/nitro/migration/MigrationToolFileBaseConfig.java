/*
 * Supplies the database connection settings from a key-value config file read through Config. The
 * default file is chosen once, when the class loads: a file of that name in the working directory
 * wins, otherwise the one under QuestHome's config directory. The no-argument loadConfig lets a
 * system property replace that choice. Each getter looks its key up in the wrapped Config on every
 * call, so nothing is cached here.
 */
package com.raldaro.nitro.migration;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.migration.util.MigUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MigrationToolFileBaseConfig extends AbstractConfigWrapper implements MigrationToolConfig{

  // <editor-fold defaultstate="collapsed" desc="STATIC FACTORY AND CONSTRUCTOR">
    private static final String CONFIG_FILE_PROPERTY = "foglight4.migration.config";    
    private static final String CONFIG_FILE_NAME = "fgl4_migration.config";
    public static final File DEFAULT_FILE;
    static {
        // If ./fgl4_migration.config exists as a regular file it is used; otherwise
        // config/fgl4_migration.config under QuestHome is used.
        DEFAULT_FILE = new File(CONFIG_FILE_NAME).isFile() ? new File(CONFIG_FILE_NAME) : new File(QuestHome.getFile("config"), CONFIG_FILE_NAME);
    }
    
    public static final String DB_TYPE = "db.type";
    public static final String DB_HOST = "db.host";
    public static final String DB_PORT = "db.port";
    public static final String DB_NAME = "db.name";
    public static final String DB_USER = "db.user";
    public static final String DB_PASSWORD = "db.password";

    public static MigrationToolConfig loadConfig() throws InvalidConfigException, FileNotFoundException {
        File configFile = DEFAULT_FILE;
        // The property is read on each call and, when set, replaces DEFAULT_FILE entirely.
        String configFileProp = System.getProperty(CONFIG_FILE_PROPERTY);
        if(configFileProp != null){
            configFile = new File(configFileProp);
        }
        // CONFIG_FILE_NAME is passed as the config's name even when the file came from the
        // property.
        return new MigrationToolFileBaseConfig(new Config(CONFIG_FILE_NAME, configFile));
    }
    
    /**
     * Reads the given file directly, bypassing both DEFAULT_FILE and the system property.
     */
    public static MigrationToolConfig loadConfig(File configFile) throws InvalidConfigException, FileNotFoundException {
        return new MigrationToolFileBaseConfig(new Config(CONFIG_FILE_NAME, configFile));
    }


    public MigrationToolFileBaseConfig(Config config) {
        super(config);
    }

    @Override
    public MigUtils.Fgl4DbType getDbType() {
        String dbType = mConfig.getStringValue(DB_TYPE);
        return MigUtils.getDatabaseType(dbType);
    
    }
    
    @Override
    public String getDbHost() {
        return mConfig.getStringValue(DB_HOST);    
    }


    @Override
    public int getDbPort() {
        return mConfig.getIntValue(DB_PORT);
    }


    @Override
    public String getDbName() {
        return mConfig.getStringValue(DB_NAME);
    }


    @Override
    public String getDbUserName() {
        return mConfig.getStringValue(DB_USER);
    }    

    @Override
    public String getDbPassword() {
        return mConfig.getStringValue(DB_PASSWORD);
    } 
    // </editor-fold>    
    
}
