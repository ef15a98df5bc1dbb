/*
 * Reads the server startup configuration file into a StartupConfig and copies its settings into
 * JVM system properties for later startup code. The file is the one named by a system property, or
 * a default file in the server config directory. init is the only public entry: loadConfig fills
 * mConfig and mConfigFile, then init sets the config-directory and SOAP fault properties, and then
 * doExtraSettings checks the required values and publishes them. A load failure or a missing
 * required value logs a message and ends the process with exit status 111, so init returns a
 * config only after every required setting has been found.
 */
package com.raldaro.nitro.startup;

import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class loads the {@link StartupConfig}.
 */
public class StartupConfigLoader {
    private static final LogCategory CAT = LogCategory.getInstance(StartupConfigLoader.class);
    private static final String DEFAULT_CONFIG_FILE_NAME = "foglight.config";
    /**
     * System property whose value, when present, replaces DEFAULT_FILE as the config file path in
     * loadConfig.
     */
    private static final String CONFIG_FILE_PROPERTY      = "foglight.server.config";

    /**
     * Default config file inside the server config directory, used when the property above is not
     * set.
     */
    public static final File DEFAULT_FILE = new File(FoglightServer.CONFIG_DIR, DEFAULT_CONFIG_FILE_NAME);

    /**
     * Stays null until loadConfig succeeds; doExtraSettings dereferences it and init returns it,
     * so both depend on loadConfig having run first.
     */
    private StartupConfig mConfig;
    /**
     * Starts as DEFAULT_FILE and is replaced in loadConfig when the override property is set; the
     * error logs in init use it, so they show the path that was actually tried.
     */
    private File mConfigFile = DEFAULT_FILE;

    /**
     * Load the startup configuration.
     * 
     * Read the startup config file.
     * Exits the process if the config file can't be loaded.
     *
     * Updates the following System properties:
     * <ul>
     * <li>quest.home.config -- The canonical path of the Foglight Server "config" directory.</li>
     * </ul>
     * 
     * Do some "extra" settings.
     * 
     * @return the {@link StartupConfig} that was loaded.
     */
    public StartupConfig init() {
        // Both handlers log the same message and exit with 111; the IOException case comes from
        // getCanonicalPath after the file has already loaded.
        try {
            loadConfig();
            // getCanonicalPath resolves relative segments and links and can throw IOException,
            // which is handled by the second catch.
            System.setProperty("quest.home.config", FoglightServer.CONFIG_DIR.getCanonicalPath());
            // Disable capturing stack traces for SOAP faults, unless the property was already set.
            String currentValue = System.getProperty("com.sun.xml.ws.fault.SOAPFaultBuilder.disableCaptureStackTrace");
            if (null == currentValue) {
                System.setProperty("com.sun.xml.ws.fault.SOAPFaultBuilder.disableCaptureStackTrace", "true");
            }
        } catch (StartupConfigException e) {
            CAT.log("configFileError", mConfigFile.getAbsolutePath(), e);
            System.exit(111);
        } catch (IOException e) {
            CAT.log("configFileError", mConfigFile.getAbsolutePath(), e);
            System.exit(111);
        }

        // Sits outside the try, yet it is reached only on success, because each catch block calls
        // System.exit; it therefore sees a non-null mConfig.
        doExtraSettings();

        return mConfig;
    }

    /**
     * Load the Foglight server startup config.
     *
     * @throws StartupConfigException if the config file can't be loaded.
     */
    private void loadConfig() throws StartupConfigException {
        // Any non-null value, even a relative one, replaces the default; a relative path resolves
        // against the process working directory, as java.io.File does.
        String configFileProp = System.getProperty(CONFIG_FILE_PROPERTY);
        if ( configFileProp != null ) {
            mConfigFile = new File(configFileProp);
        }

        try {
            // Only FileNotFoundException and InvalidConfigException are translated; each is logged
            // here with the file and wrapped, and init then logs it again before exiting.
            mConfig = new StartupConfig(new Config(DEFAULT_CONFIG_FILE_NAME, mConfigFile));
        } catch (FileNotFoundException e) {
            CAT.log("couldNotFindStartupConfig", new Object[] { mConfigFile }, e);
            throw new StartupConfigException("Could not find startup config", e);
        } catch (InvalidConfigException e) {
            CAT.log("malformedStartupConfig", new Object[] { mConfigFile }, e);
            throw new StartupConfigException("Malformed startup config", e);
        }
    }

    
    /**
     * Make sure certain critical properties were set.
     * Exit the process if they weren't set.
     * 
     * Copies the database, hibernate dialect, cluster, listener port,
     * federation and QP5 app settings into system properties.
     */
    private void doExtraSettings() {
        // ----------------------------------------------------------
        // Database settings
        // ---------------------------------------------------------- 
        String dbHost = mConfig.getDatabaseHost();
        // Every required string setting below follows this pattern: it is accepted when non-null
        // and not exactly "", so a value of only spaces passes; it is logged and set as a system
        // property, or else a "NotConfigured" key is logged and the process exits with 111.
        if (dbHost != null && !dbHost.equals("")) {
            CAT.log("dbHost", dbHost);
            System.setProperty("foglight.database.host", dbHost);
        } else {
            CAT.log("dbHostNotConfigured");
            System.exit(111);
        }

        String dbPort = mConfig.getDatabasePort();
        if (dbPort != null && !dbPort.equals("")) {
            CAT.log("dbPort", dbPort);
            System.setProperty("foglight.database.port", dbPort);
        } else {
            CAT.log("dbPortNotConfigured");
            System.exit(111);
        }

        String dbName = mConfig.getDatabaseName();
        if (dbName != null && !dbName.equals("")) {
            CAT.log("dbName", dbName);
            System.setProperty("foglight.database.name", dbName);
        } else {
            CAT.log("dbNameNotConfigured");
            System.exit(111);
        }
        
        String dbUser = mConfig.getDatabaseUser();
        if (dbUser != null && !dbUser.equals("")) {
            CAT.log("dbUser", dbUser);
            System.setProperty("foglight.database.user", dbUser);
        } else {
            CAT.log("dbUserNotConfigured");
            System.exit(111);
        }

        String dbPwd = mConfig.getDatabasePassword();
        if (dbPwd != null && !dbPwd.equals("")) {
            // Log a masked password of at most 12 characters
            int pwdLen = (dbPwd.length() > 12) ? 12 : dbPwd.length();
            StringBuilder sb = new StringBuilder(pwdLen);
            for (int i = 0; i < pwdLen; i++) {
                sb.append('X');
            }
            CAT.log("dbPassword", sb.toString());
            // The system property receives the unmasked value; only the log line is masked.
            System.setProperty("foglight.database.password", dbPwd);
        } else {
            CAT.log("dbPasswordNotConfigured");
            System.exit(111);
        }

        String dbType = mConfig.getDatabaseType();
        if (dbType != null && !dbType.equals("")) {
            CAT.log("dbType", dbType);
            System.setProperty("foglight.database.type", dbType);
        } else {
            CAT.log("dbTypeNotConfigured");
            System.exit(111);
        }
        
        // These flags are always published, as the strings "true" or "false" from String.valueOf,
        // with no presence check.
        boolean isEmbedded = mConfig.getEmbeddedDatabaseMode();
        System.setProperty("foglight.database.embedded", String.valueOf(isEmbedded));

        boolean isFglamEmbedded = mConfig.getEmbeddedFglamMode();
        System.setProperty("foglight.fglam.embedded", String.valueOf(isFglamEmbedded));

        // Secure database connection
        boolean secureDbConn = mConfig.getDatabaseSecureConn();
        System.setProperty("foglight.database.secureconn", String.valueOf(secureDbConn));
        
        // The embedded settings are read and published only in embedded mode; otherwise none of
        // the foglight.database.embedded.* properties below are set.
        if (isEmbedded) {
            // dbType is non-null here because the check above exits when it is missing; the
            // comparison is case-sensitive, so "MySQL" ends the process.
            if ( !dbType.equals("mysql")) {
                CAT.log("invalidEmbeddedDbType");
                System.exit(111);
            }

            String emDbPwd = mConfig.getEmbeddedDatabasePassword();
            // Unlike the main password, only null is rejected here; an empty string is accepted,
            // set, and logged as an empty mask.
            if (emDbPwd == null ) {
                CAT.log("embeddedDbPasswordNotConfigured");
                System.exit(111);
            } else {
                int pwdLen = (emDbPwd.length() > 12) ? 12 : emDbPwd.length();
                StringBuilder sb = new StringBuilder(pwdLen);
                for (int i = 0; i < pwdLen; i++) {
                    sb.append('X');
                }
                CAT.log("embeddedDbPassword", sb.toString());
                System.setProperty("foglight.database.embedded.password", emDbPwd);

            }
            
            String socket = mConfig.getEmbeddedDatabaseSocket();
            if (socket == null ) {
                CAT.log("embeddedDbSocketNotConfigured");
                System.exit(111);
            } else {
                CAT.log("embeddedDbSocket", socket);
                System.setProperty("foglight.database.embedded.socket", socket);
            }
            
            // Both grace times are published as the decimal text of a long, with no range check.
            long embeddedDbStartupGrace = mConfig.getEmbeddedDatabaseStartupGraceTime();
            System.setProperty("foglight.database.embedded.startup.grace", String.valueOf(embeddedDbStartupGrace));
            
            long embeddedDbShutdownGrace = mConfig.getEmbeddedDatabaseShutdownGraceTime();
            System.setProperty("foglight.database.embedded.shutdown.grace", String.valueOf(embeddedDbShutdownGrace));
        }

        // Maps the database type to a dialect class name by exact, case-sensitive match, so
        // "Oracle" falls into the else branch; there the placeholder text is logged nowhere,
        // because System.exit comes before the two lines after the chain.
        String hibernateDialect = null;
        if (dbType.equals("oracle")) {
            hibernateDialect = "com.raldaro.nitro.hibernate.OracleDialect";
        } else if (dbType.equals("mysql")) {
            hibernateDialect = "com.raldaro.nitro.hibernate.MySQLDialect";
        } else if (dbType.equals("sqlsvr") ) {
            hibernateDialect = "com.raldaro.nitro.hibernate.SQLServerUnicodeDialect";
        } else if (dbType.equals("derby") ) {
            hibernateDialect = "com.raldaro.nitro.hibernate.DerbyDialect";
        } else {
            hibernateDialect = "Unknown hibernate dialect";
            CAT.log("hibernateDialectNotConfigured");
            System.exit(111);
        }
        CAT.log("hibernateDialect", hibernateDialect);
        System.setProperty("foglight.hibernate.dialect", hibernateDialect);

        // ----------------------------------------------------------
        // Cluster settings
        // ----------------------------------------------------------
        
        // We need the mcast_port for clustering.
        String mcastPort = mConfig.getClusterMcastPort();
        // The multicast port is required; the bind port below is optional.
        if ( mcastPort != null && !mcastPort.equals("") ) {
            CAT.log("clusterMcastPort", mcastPort);
            System.setProperty("foglight.cluster.mcast_port", mcastPort);
        } else {
            CAT.log("clusterMcastPortNotConfigured");
            System.exit(111);
        }

        // Optional
        String bindPort = mConfig.getClusterBindPort();
        if ( bindPort != null && !bindPort.equals("") ) {
            CAT.log("clusterBindPort", bindPort);
            System.setProperty("foglight.cluster.bind_port", bindPort);
        } else {
            // A missing bind port is only logged: foglight.cluster.bind_port stays unset and
            // startup continues.
            CAT.log("clusterBindPortNotConfigured");
        }

        // ----------------------------------------------------------
        // Listener ports
        // ----------------------------------------------------------
        
        // Non-secure HTTP port
        String fglHttpPort = mConfig.getFoglightHttpPort();
        // Both the HTTP and HTTPS ports are required and follow the same check, log, set or exit
        // pattern.
        if ( fglHttpPort != null && !fglHttpPort.equals("") ) {
            CAT.log("fglHttpPort", fglHttpPort);
            System.setProperty("foglight.http.port", fglHttpPort);
        } else {
            CAT.log("fglHttpPortNotConfigured");
            System.exit(111);
        }

        // Secure HTTPS port
        String fglHttpsPort = mConfig.getFoglightHttpsPort();
        if ( fglHttpsPort != null && !fglHttpsPort.equals("") ) {
            CAT.log("fglHttpsPort", fglHttpsPort);
            System.setProperty("foglight.https.port", fglHttpsPort);
        } else {
            CAT.log("fglHttpsPortNotConfigured");
            System.exit(111);
        }

        // Is console HTTPS-only?
        System.setProperty("foglight.console.httpsonly", String.valueOf(mConfig.getFoglightConsoleHttpsOnly()));

        // ORB ports
        String orbPort = mConfig.getOrbPort();
        // The two ORB ports are not logged one by one; they are logged together after both checks
        // pass.
        if ( orbPort != null && !orbPort.equals("") ) {
            System.setProperty("foglight.orb.port", orbPort);
        } else {
            CAT.log("orbPortNotConfigured");
            System.exit(111);
        }
        
        String orbSSLPort = mConfig.getOrbSSLPort();
        if ( orbSSLPort != null && !orbSSLPort.equals("") ) {
            System.setProperty("foglight.orb.ssl.port", orbSSLPort);
        } else {
            CAT.log("orbSSLPortNotConfigured");
            System.exit(111);
        }
        
        // Reads back the two properties just set; both are non-null here because a missing one
        // would already have ended the process.
        CAT.log("orbPorts", new Object[] { System.getProperty("foglight.orb.port"), System.getProperty("foglight.orb.ssl.port") });
        
        // This port and each port through the HA UDP group port are required; any one missing or
        // empty logs its own key and exits with 111, and the checks run in order, so the first
        // missing one decides the logged key.
        String fglJndiRmiPort = mConfig.getFoglightJndiRmiPort();
        if ( fglJndiRmiPort != null && !fglJndiRmiPort.equals("") ) {
            CAT.log("fglJndiRmiPort", fglJndiRmiPort);
            System.setProperty("foglight.jndi.rmi.port", fglJndiRmiPort);
        } else {
            CAT.log("fglJndiRmiPortNotConfigured");
            System.exit(111);
        }

        String fglJndiJnpPort = mConfig.getFoglightJndiJnpPort();
        if ( fglJndiJnpPort != null && !fglJndiJnpPort.equals("") ) {
            CAT.log("fglJndiJnpPort", fglJndiJnpPort);
            System.setProperty("foglight.jndi.jnp.port", fglJndiJnpPort);
        } else {
            CAT.log("fglJndiJnpPortNotConfigured");
            System.exit(111);
        }

        String fglJrmpInvokerPort = mConfig.getFoglightJrmpInvokerPort();
        if ( fglJrmpInvokerPort != null && !fglJrmpInvokerPort.equals("") ) {
            CAT.log("fglJrmpInvokerPort", fglJrmpInvokerPort);
            System.setProperty("foglight.jrmp.invoker.port", fglJrmpInvokerPort);
        } else {
            CAT.log("fglJrmpInvokerPortNotConfigured");
            System.exit(111);
        }

        String fglPooledInvokerPort = mConfig.getFoglightPooledInvokerPort();
        if ( fglPooledInvokerPort != null && !fglPooledInvokerPort.equals("") ) {
            CAT.log("fglPooledInvokerPort", fglPooledInvokerPort);
            System.setProperty("foglight.pooled.invoker.port", fglPooledInvokerPort);
        } else {
            CAT.log("fglPooledInvokerPortNotConfigured");
            System.exit(111);
        }
 
        String fglUnifedInvokerPort = mConfig.getFoglightUnifiedInvokerPort();
        if ( fglUnifedInvokerPort != null && !fglUnifedInvokerPort.equals("") ) {
            CAT.log("fglUnifiedInvokerPort", fglUnifedInvokerPort);
            System.setProperty("foglight.unified.invoker.port", fglUnifedInvokerPort);
        } else {
            CAT.log("fglUnifiedInvokerPortNotConfigured");
            System.exit(111);
        }
 
        // The HA variants repeat the same checks under foglight.ha.* property names, so a config
        // must supply both the plain and the HA set.
        String fglHAJndiRmiPort = mConfig.getFoglightHAJndiRmiPort();
        if ( fglHAJndiRmiPort != null && !fglHAJndiRmiPort.equals("") ) {
            CAT.log("fglHAJndiRmiPort", fglHAJndiRmiPort);
            System.setProperty("foglight.ha.jndi.rmi.port", fglHAJndiRmiPort);
        } else {
            CAT.log("fglHAJndiRmiPortNotConfigured");
            System.exit(111);
        }

        String fglHAJndiJnpPort = mConfig.getFoglightHAJndiJnpPort();
        if ( fglHAJndiJnpPort != null && !fglHAJndiJnpPort.equals("") ) {
            CAT.log("fglHAJndiJnpPort", fglHAJndiJnpPort);
            System.setProperty("foglight.ha.jndi.jnp.port", fglHAJndiJnpPort);
        } else {
            CAT.log("fglHAJndiJnpPortNotConfigured");
            System.exit(111);
        }

        String fglHAJrmpInvokerPort = mConfig.getFoglightHAJrmpInvokerPort();
        if ( fglHAJrmpInvokerPort != null && !fglHAJrmpInvokerPort.equals("") ) {
            CAT.log("fglHAJrmpInvokerPort", fglHAJrmpInvokerPort);
            System.setProperty("foglight.ha.jrmp.invoker.port", fglHAJrmpInvokerPort);
        } else {
            CAT.log("fglHAJrmpInvokerPortNotConfigured");
            System.exit(111);
        }

        String fglHAPooledInvokerPort = mConfig.getFoglightHAPooledInvokerPort();
        if ( fglHAPooledInvokerPort != null && !fglHAPooledInvokerPort.equals("") ) {
            CAT.log("fglHAPooledInvokerPort", fglHAPooledInvokerPort);
            System.setProperty("foglight.ha.pooled.invoker.port", fglHAPooledInvokerPort);
        } else {
            CAT.log("fglHAPooledInvokerPortNotConfigured");
            System.exit(111);
        }
        
        String fglHAJndiUdpgroupPort = mConfig.getFoglightHAJndiUdpgroupPort();
        if ( fglHAJndiUdpgroupPort != null && !fglHAJndiUdpgroupPort.equals("") ) {
            CAT.log("fglHAJndiUdpgroupPort", fglHAJndiUdpgroupPort);
            System.setProperty("foglight.ha.jndi.udpgroup.port", fglHAJndiUdpgroupPort);
        } else {
            CAT.log("fglHAJndiUdpgroupPortNotConfigured");
            System.exit(111);
        }
 
        // ----------------------------------------------------------
        // Federation
        // ----------------------------------------------------------
        boolean isFederation = mConfig.isFederation();
        // Boolean.toString yields "true" or "false"; the flag is always set.
        System.setProperty("foglight.federation", Boolean.toString(isFederation));
        
        // ----------------------------------------------------------
        // Loading QP5 App
        // ----------------------------------------------------------
        // WCF parameters
        System.setProperty("wcf.qp5app.max.connections", mConfig.getFoglightQp5AppMaxConns());
        // Unlike the settings above, the QP5 values go straight to System.setProperty without a
        // presence check; System.setProperty rejects a null value with NullPointerException.
        System.setProperty("wcf.qp5app.port", mConfig.getFoglightQp5AppPort());
        // Published as the absolute path of the "bin" file returned by QuestHome.getFile.
        System.setProperty("wcf.qp5app.bin.dir", QuestHome.getFile("bin").getAbsolutePath());
    }
}
