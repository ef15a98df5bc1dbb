/*
 * Starts the application server after setting up logging and the system properties its services
 * read. When run from the server start script, a static block routes log4j output into the common
 * log system. start then configures the log manager, forces the bind addresses to the any-local
 * address, loads the startup config and picks a node name. Next it copies the web connector
 * template and sets the cluster or standalone partition properties, and only then calls the parent
 * start. Once started, it installs a security manager that blocks exit calls; shutdown removes it
 * again before stopping the services and, last, the log manager.
 */
package com.raldaro.nitro.startup;

import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.log.LogLevel;
import com.raldaro.common.log.LogManager;
import com.raldaro.common.log.LogResourceBundle;
import com.raldaro.common.log.LogTarget;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.QuestHome;
import com.raldaro.common.util.SysInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jboss.system.server.ServerConfigUtil;
import org.jboss.system.server.ServerImpl;

/**
 * Set up some log bridge and then start the JBoss app server.
 */
public class FoglightServer extends ServerImpl
{
    private static final String ANY_LOCAL_ADDRESS = "0.0.0.0";
    /**
     * Assigned in the static block only after the resource bundle loader has been added, so its
     * messages can be resolved.
     */
    private static final LogCategory CAT;
    private static final String LOG_FILE_NAME_PREFIX = "ManagementServer";
    
    private static final String JBOSS_BIND_ADDR_PROPERTY = "jboss.bind.address";
    private static final String BIND_ADDR_PROPERTY = "bind.address";
    
    private static final String TOMCAT_HTTPS_CONFIG_FILE_NAME = "server_https.xml";
    private static final String TOMCAT_FULL_CONFIG_FILE_NAME = "server_full.xml";
    private static final String JBOSS_DEFAULT_CONFIG_SET = "default";
    private static final String JBOSS_DEBUG_CONFIG_SET = "debug";
    
    public static final File CONFIG_DIR;
    public static final File LOG_CONFIG_FILE;
    public static final String FOGLIGHT_CLUSTER_MODE_PROPERTY = "foglight.cluster.mode";
    public static final String FOGLIGHT_CLUSTER_MODE_DISABLED_PROPERTY = "foglight.cluster.mode.disabled";
    public static final String CARTRIDGE_DEVELOPER_MODE_PROPERTY = "foglight.cartridge.developer.mode";
    
    private static final String DISABLE_HOST_NAME_CHECK_PROP_NAME = "foglight.disable.host.name.check";
    /**
     * Startup settings loaded in start. configTomcat, the cluster checks and the console URL all
     * read them, so they must be loaded first.
     */
    private StartupConfig mConfig;
    private Thread mProcessShutdownHook;
    /**
     * The security manager that was in place before start installed its own; shutdown puts it
     * back.
     */
    private SecurityManager mPrevSecMan;
    
    static
    {
        LogResourceBundle.addBundleLoader(FoglightServer.class.getClassLoader());
        CAT = LogCategory.getInstance(FoglightServer.class); 
        CONFIG_DIR = QuestHome.getFile("config");
        LOG_CONFIG_FILE = new File(CONFIG_DIR, "log.config");
        // See if we are running from jboss startup script. If so, redirect jboss log messages to us
        if (System.getProperty("jboss.server.type") != null)
        {
            // tell log4j to skip its default initialization, the configuration is reset manually below.
            System.setProperty("log4j.defaultInitOverride", "true");
            
            // Log4j events go to the bridge appender, with INFO mapped to VERBOSE. The root level
            // is DEBUG only when Debug.DEBUG is set.
            Log4jToCommonLogBridge appender = new Log4jToCommonLogBridge();
            appender.setLevelMapping(Level.INFO.toString(), LogLevel.VERBOSE);
            // Resetting first removes any appenders log4j already has, leaving the bridge as the
            // only one.
            BasicConfigurator.resetConfiguration();
            BasicConfigurator.configure(appender);
            Logger.getRoot().setLevel(Debug.DEBUG ? Level.DEBUG : Level.INFO);
        }
    }

    /**
     * Subclasses may override this method to provide extra log targets to the
     * log manager.
     *
     * @return A collections of targets for logging. Should not be <code>null</code>.
     */
    protected Collection<LogTarget> getExtraLogTargets()
    {
        // EMPTY_LIST is immutable, which is why initLog copies the result before adding to it.
        return Collections.EMPTY_LIST;
    }
    
    private void initLog() throws InvalidConfigException, FileNotFoundException
    {
        Config config = new Config(LOG_FILE_NAME_PREFIX, LOG_CONFIG_FILE);
        // Copied into a new list because the default result cannot be added to; a list returned by
        // a subclass also stays unchanged.
        Collection<LogTarget> extraTargets = new ArrayList<LogTarget>(getExtraLogTargets());
        extraTargets.add(new MonitoringLogTarget(LogLevel.INFO));
        LogManager.getInstance().configure(LOG_FILE_NAME_PREFIX, config, extraTargets);
        // Automatic shutdown is off because shutdown stops the log manager itself, after the
        // parent shutdown has run.
        LogManager.getInstance().setAutomaticShutdown(false);
    }
    
    private void configTomcat()
    {
        List<String> configSets = new ArrayList<String>();
        configSets.add(JBOSS_DEFAULT_CONFIG_SET);
        // The debug config set is updated only if its directory exists under the server folder;
        // the default set is always updated.
        File debugDir = QuestHome.getFile(("server" + "/" + JBOSS_DEBUG_CONFIG_SET));
        if (debugDir.exists())
        {
            // jboss debug config set exists
            configSets.add(JBOSS_DEBUG_CONFIG_SET);
        }
        
        String fileName;
        // An HTTPS-only console selects server_https.xml, otherwise server_full.xml is used; the
        // chosen file is then copied over server.xml.
        if (mConfig.getFoglightConsoleHttpsOnly())
        {
            fileName = TOMCAT_HTTPS_CONFIG_FILE_NAME;
            CAT.log("tomcatHttpsOnly");
        }
        else
        {
            fileName = TOMCAT_FULL_CONFIG_FILE_NAME;
            CAT.log("tomcatHttpAndHttps");
        }
        
        try
        {
            File serverDir = QuestHome.getFile("server");
            for (String configSet : configSets)
            {
                // copy the chosen template over the server.xml of each config set
                File serverXmlTemp = new File(serverDir, (configSet + "/" + "deploy" + "/" + "jboss-web.deployer" + "/" + fileName));
                File serverXml = new File(serverDir, (configSet + "/" + "deploy" + "/" + "jboss-web.deployer" + "/" + "server.xml"));
                // For the debug set this writes server/debug/deploy/jboss-web.deployer/server.xml,
                // and the default set gets the same path under default.
                copyFile(serverXmlTemp, serverXml);
            }
        }
        catch (Throwable t)
        {
            CAT.log("tomcatConfigCopyFail", t);
            // Any failure while copying, including a missing template, stops the JVM with status
            // 111 instead of starting with an unknown web configuration.
            System.exit(111);
        }
    }
    
    private void copyFile(File in, File out) throws Exception 
    {
        FileInputStream from = null;
        FileOutputStream to = null;
        try 
        {
            from = new FileInputStream(in);
            // FileOutputStream truncates the target, so the copy replaces server.xml entirely
            // instead of appending to it.
            to = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int i = 0;
            // read returns -1 at the end of the file. Each pass writes only the i bytes just read,
            // so a final partial buffer is not padded.
            while ((i = from.read(buf)) != -1) 
            {
                to.write(buf, 0, i);
            }
        }
        finally 
        {
            if (from != null)
            {
                from.close();
            }
            if (to != null)
            {
                to.close();
            }
        }
    }

    public void start() throws Exception
    {
        // Logging is configured first so that every later step, including the exits on bad
        // configuration, can log.
        initLog();
    	CAT.log("starting");
                
    	/* Force the JBoss bind address to be 0.0.0.0 including bind.address and 
    	 * java.rmi.server.hostname so we can communicate via JMS on any hostname. */ 
    	String bindAddrStr = System.getProperty(JBOSS_BIND_ADDR_PROPERTY);
    	// bindAddrStr keeps the value from before this reset, and it is used again below as the
    	// first node name candidate.
    	if (! bindAddrStr.equals(FoglightServer.ANY_LOCAL_ADDRESS))
    	{
    	    System.setProperty(JBOSS_BIND_ADDR_PROPERTY, FoglightServer.ANY_LOCAL_ADDRESS);
            System.setProperty("bind.address", ServerConfigUtil.fixRemoteAddress(FoglightServer.ANY_LOCAL_ADDRESS));
            System.setProperty("jgroups." + "bind_addr", ServerConfigUtil.fixRemoteAddress(FoglightServer.ANY_LOCAL_ADDRESS));
            System.setProperty("java.rmi.server.hostname", ServerConfigUtil.fixRemoteAddress(FoglightServer.ANY_LOCAL_ADDRESS));
            CAT.debug("Resetting " + JBOSS_BIND_ADDR_PROPERTY + " to " + FoglightServer.ANY_LOCAL_ADDRESS +
                      " and fix other bind addresses");
    	}

        UIStartupUtility.addServerMsg("starting");
        
    	CAT.log("systemInfo", new String[]{SysInfo.getVerboseSysInfo()});
    	
        // debugging help: it's very useful know all system properties/environment variables during startup
        CAT.config("systemProperties", System.getProperties());
        CAT.config("systemEnvironmentSettings", SysInfo.getEnvironmentMap());

        /* read in initial config file */
        StartupConfigLoader configLoader = new StartupConfigLoader();
        // Must run before configTomcat and the cluster checks, which read mConfig.
        mConfig = configLoader.init();
        /*
         * This property tells whether the server started or not.
         */
        System.setProperty("foglight.internal.startup.status", Boolean.toString(true)); 

        String nodeName = mConfig.getNodeName();
        if (nodeName == null) // use default value = first non-loopback ip address of local box
        {
            // get addresses from bind address and fall back to local host settings
            List<InetAddress> addrList = new ArrayList<InetAddress>();
            addrList.add(InetAddress.getByName(bindAddrStr));
            addrList.add(InetAddress.getLocalHost());
            for (InetAddress address : addrList)
            {
                CAT.debug("trying address: " + address);
                if (!address.isLinkLocalAddress() && !address.isLoopbackAddress() && !address.isAnyLocalAddress())
                {
                    CAT.debug("first valid IP address: " + address);
                    nodeName = address.getHostAddress();
                    break;
                }
            }
            // Only when both candidates are loopback, link-local or any-local does the host name
            // become the node name.
            if (nodeName == null)
            {
                // as the last resort, use the following to get a host name
                nodeName = com.raldaro.common.util.SysInfo.getHostName();
            }
        }
        System.setProperty("foglight.node.name", nodeName);
        CAT.debug("using node name: " + nodeName);

        /* warn for common RMI failures */
        hostNameCheckForRMI();
        
        // Runs after the config is loaded because it reads the HTTPS-only setting.
        configTomcat();
        
        /* cluster mode or standalone mode? */
        if (Boolean.valueOf(System.getProperty(FoglightServer.FOGLIGHT_CLUSTER_MODE_PROPERTY, "")))
        {
            // Boolean.valueOf is true only for "true" in any letter case, so an unset property,
            // which defaults to empty, selects standalone mode instead.
            System.setProperty(FoglightServer.FOGLIGHT_CLUSTER_MODE_DISABLED_PROPERTY, "false");

            // help warn for invalid configuration
            if (Boolean.valueOf(System.getProperty(FoglightServer.CARTRIDGE_DEVELOPER_MODE_PROPERTY)))
            {
                CAT.log("invalidCartridgeDeveloperMode");
                // Cartridge developer mode is not allowed with clustering, so it is logged and
                // switched off rather than stopping the server.
                System.setProperty(FoglightServer.CARTRIDGE_DEVELOPER_MODE_PROPERTY, "false");
            }
            
            String clusterName = mConfig.getClusterName();
            // A cluster needs a non-empty name and a database that is not embedded. Either problem
            // ends the JVM with status 111 before any service starts.
            if ((clusterName == null) || (clusterName.equals("")))
            {
                CAT.log("clusterNameNotConfigured");
                System.exit(111);
            }
            else if (mConfig.getEmbeddedDatabaseMode())
            {
                CAT.log("invalidClusterModeDbEmbedded");
                System.exit(111);
            }
            else
            {
                CAT.log("clusterMode", clusterName);
                System.setProperty("foglight.partition.name", clusterName);
            }
        }
        else
        {
            System.setProperty(FoglightServer.FOGLIGHT_CLUSTER_MODE_DISABLED_PROPERTY, "true");

            // standalone mode uses a fresh clustering partition name so that the server does not
            // join any existing jgroups group in the network.
            String clusterName = "Partition" + UUID.randomUUID().toString();
            
            CAT.log("standaloneMode");
        	// The partition name is Partition followed by a random 36-character UUID string, so
        	// each standalone start gets a new one.
        	System.setProperty("foglight.partition.name", clusterName);
        	CAT.log("standaloneModeDetail", clusterName);
            
            if (Boolean.valueOf(System.getProperty(FoglightServer.CARTRIDGE_DEVELOPER_MODE_PROPERTY)))
            {
        	    CAT.log("cartridgeDeveloperMode");
            }
        }
        
        System.setProperty("jboss.shutdown.forceHalt", "false");

        /* start all jboss services. */
        super.start();

        /* Show message to the web if everything went OK */
        if (Boolean.getBoolean("foglight.internal.startup.status"))
        {
            // The startup status property was set to true before the parent start and is read back
            // here, so only a change made during startup leads to the failure branch.
            CAT.log("started");
            UIStartupUtility.serverStarted((mConfig.getFoglightConsoleHttpsOnly() ? "https" : "http") + "://" +
                                           (nodeName == null ? "localhost" : nodeName) + ":" +
                                           (mConfig.getFoglightConsoleHttpsOnly() ? mConfig.getFoglightHttpsPort(): mConfig.getFoglightHttpPort()) +
                                            "/console");
        }
        else
        {
	        	UIStartupUtility.addServerMsg("startupFailed", true);
	        	CAT.log("startupFailed");
        }
        
        mPrevSecMan = System.getSecurityManager();
        // Installed only after the parent start returns, so the exit calls with status 111 above
        // still work during startup; after this point any exit attempt throws.
        System.setSecurityManager(new NoScriptExitSecurityManager());
    }
	
    private static void hostNameCheckForRMI()
    {
    	// Boolean.getBoolean is true only when the system property is set to true, and in that
    	// case the check is skipped.
    	if (Boolean.getBoolean(DISABLE_HOST_NAME_CHECK_PROP_NAME))
        {
            return;
        }
        try
        {
            InetAddress addr = InetAddress.getLocalHost();
            CAT.log("localHostAddressInfo", String.valueOf(addr));
            // A local host that resolves to loopback is only logged as a warning that names the
            // property that disables this check; startup continues.
            if (addr.isLoopbackAddress())
            {
                CAT.log("loopbackHostName", new Object[] { String.valueOf(addr), DISABLE_HOST_NAME_CHECK_PROP_NAME });
            }
        }
        catch (UnknownHostException ex)
        {
           // An unresolvable local host is logged rather than thrown, so start carries on.
           CAT.log("invalidLocalHost", ex);
        }
    }
	
    public void shutdown()
            throws IllegalStateException
    {
        // The previous manager is restored first so that exit calls made during service shutdown
        // are no longer blocked.
        System.setSecurityManager(mPrevSecMan);
        
	    	UIStartupUtility.serverStopped("Shutting down log manager");
	    
	    	super.shutdown();
    	
        CAT.debug("Shutting down log manager");
        // The log manager stops last because automatic shutdown was turned off in initLog.
        LogManager.getInstance().shutdown();
    }
    
    /**
     * Allows everything except exiting: checkPermission accepts every permission, and checkExit
     * always throws a SecurityException.
     */
    class NoScriptExitSecurityManager extends SecurityManager
    {

        public NoScriptExitSecurityManager()
        {
        }

        /**
         * The empty body grants every permission, so only the exit checks that go through
         * checkExit are refused.
         */
        public void checkPermission(Permission perm)
        {
        }

        public void checkExit(int code)
        {
            throw new SecurityException("Scripting code not allowed to use System.exit() or Runtime.halt()");
        }
        
    }
}
