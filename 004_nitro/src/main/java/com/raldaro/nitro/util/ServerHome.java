package com.raldaro.nitro.util;

import java.io.File;

/**
 * This class provides access to the jboss.home.dir and jboss.server.home.dir system properties and
 * resolving files relative to the home directory.
 * 
 */
public abstract class ServerHome
{
    private static final String JBOSS_HOME_DIR_PROP_NAME = "jboss.home.dir";
    private static final String JBOSS_SERVER_DIR_PROP_NAME = "jboss.server.home.dir";

    /**
     * Read once at class load; if either property is missing, new File(null) throws and the class
     * fails to initialise.
     */
    private static final File sHomeDir = new File(System.getProperty(JBOSS_HOME_DIR_PROP_NAME));
    private static final File sServerDir = new File(System.getProperty(JBOSS_SERVER_DIR_PROP_NAME));

    /**
     * The config directory sits under the home directory, not the server directory.
     */
    private static final File sConfigDir = new File(sHomeDir, "config");

    /**
     * Returns the initial production home (base release).
     * 
     * @return Production home.
     */
    public static File getHome()
    {
        return sHomeDir;
    }

    /**
     * Returns the server directory
     * 
     * @return server home directory
     */
    public static File getServerDir()
    {
        return sServerDir;
    }

    /**
     * Returns the log directory ("logs" under the home directory).
     * 
     * @return log directory
     */
    public static File getLogDir()
    {
        return getFile("logs");
    }

    public static File getFile(String relativePath)
    {
        return new File(getHome(), relativePath);
    }

    public static File getConfigFile(String relativePath)
    {
        return new File(sConfigDir, relativePath);
    }

    public static File getAbsoluteOrRelativeFile(String path)
    {
        File file = new File(path);
        // Relative paths resolve against the home directory, not the working directory.
        if (!file.isAbsolute())
        {
            file = getFile(path);
        }
        return file;
    }

}
