/*
 * Keeps the registry of Fgl4Server migration sources and everything needed to run migrations
 * against them. Servers come from explicit database settings or a config file, and are reloaded
 * from Hibernate-persisted Fgl4Server rows together with host name mappings when the service
 * starts. Migration actions registered by name turn the items a server finds into
 * Fgl4MigrationTask objects, which are either started at once or submitted to the server. Tasks
 * are kept in a shared id map so later status, command and cancel calls can reach them. Per-DCM
 * baselines, policy transformations and CDT file paths per agent type are held in memory for other
 * migration code, and startService needs the CDT provider and session factory injected first.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.MigrationException;
import com.raldaro.nitro.migration.MigrationToolConfig;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.TreeDataTransformFactoryMBean;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTConsumer;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTProvider;
import com.raldaro.nitro.service.cartridge.deployment.CDTDeploymentHandlerMBean;
import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.installer.InstallerRepositoryServiceMBean;
import com.raldaro.nitro.service.migration.data.Fog4DataMigManager;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.rule.service.RuleServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.map.MultiValueMap;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * This MBean provides service of registering Foglight 4 Database, tracking
 * running migration tasks.
 */
public class Foglight4MigrationService extends AbstractNitrogenService implements Foglight4MigrationServiceMBean,
        CDTConsumer
{
    /**
     * Shared logger. startService logs load failures under the errorLoadServers key, and
     * migrateHistData logs SQL errors at debug level before rethrowing.
     */
    private static final LogCategory CAT = LogCategory.getInstance(Foglight4MigrationService.class);

    // services used
    private SessionFactory mHibernateSessionFactory;
    /**
     * These collaborators are injected through the setters below. Several are only passed on, for
     * example into each Fog4DataMigManager that migrateHistData builds.
     */
    private AgentManagerMBean mAgentManager;
    private RuleServiceMBean mRuleService;
    private InstallerRepositoryServiceMBean mInstallerRepository;
    private ConfigurationServiceMBean mConfigurationService;
    private RegistryServiceMBean mRegistryService;
    private TopologyServiceMBean mTopologyService;
    private PersistenceServiceMBean mPersistenceService;
    private CartridgeServiceMBean mCartridgeService;
    private TreeDataTransformFactoryMBean mCdtFactory;
    private CDTDeploymentHandlerMBean mCdtDeployer;
    /**
     * startService registers this service with the provider as a configurable component under the
     * adapter name, and stopService removes it. The provider's applyCdtConfig callbacks fill
     * mCDTByAgentType.
     */
    private CDTProvider mCdtProvider;
    /**
     * stopService waits on this pool for all tasks, and migrateHistData waits for its current
     * tasks after a data migration call succeeds.
     */
    private UtilityThreadPoolServiceMBean mThreadPool;

    /**
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#setHibernateSessionFactory(org.hibernate.SessionFactory)
     */
    public void setHibernateSessionFactory(SessionFactory hibernateSessionFactory)
    {
        // Must be set before startService, because both load methods and both host-mapping write
        // methods open sessions from this factory.
        mHibernateSessionFactory = hibernateSessionFactory;
    }

    /**
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#setAgentManager(com.raldaro.nitro.service.agent.AgentManagerMBean)
     */
    public void setAgentManager(AgentManagerMBean agentManager)
    {
        mAgentManager = agentManager;
    }

    /**
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#setRuleService(com.raldaro.nitro.service.rule.service.RuleServiceMBean)
     */
    public void setRuleService(RuleServiceMBean ruleService)
    {
        mRuleService = ruleService;
    }

    /**
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#setInstallerRepository(com.raldaro.nitro.service.installer.InstallerRepositoryServiceMBean)
     */
    public void setInstallerRepository(InstallerRepositoryServiceMBean installerRepository)
    {
        mInstallerRepository = installerRepository;
    }

    public void setConfigurationService(ConfigurationServiceMBean configurationService)
    {
        mConfigurationService = configurationService;
    }

    /**
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#setRegistryService(com.raldaro.nitro.service.registry.RegistryServiceMBean)
     */
    public void setRegistryService(RegistryServiceMBean registryService)
    {
        mRegistryService = registryService;
    }

    /**
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#setTopologyService(com.raldaro.nitro.service.topology.TopologyServiceMBean)
     */
    public void setTopologyService(TopologyServiceMBean topologyService)
    {
        mTopologyService = topologyService;
    }

    /**
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#setPersistenceService(com.raldaro.nitro.service.persistence.PersistenceServiceMBean)
     */
    public void setPersistenceService(PersistenceServiceMBean persistenceService)
    {
        mPersistenceService = persistenceService;
    }

    public void setCartridgeService(CartridgeServiceMBean cartridgeService)
    {
        mCartridgeService = cartridgeService;
    }

    /**
     * The CDT factory and deployer are not used directly in this class. They are handed to every
     * Fog4DataMigManager created by migrateHistData.
     */
    public void setCdtFactory(TreeDataTransformFactoryMBean factory)
    {
        mCdtFactory = factory;
    }

    public void setCdtDeployer(CDTDeploymentHandlerMBean deployer)
    {
        mCdtDeployer = deployer;
    }

    public void setCdtProvider(CDTProvider provider)
    {
        mCdtProvider = provider;
    }

    public void setThreadPool(UtilityThreadPoolServiceMBean threadPool)
    {
        mThreadPool = threadPool;
    }

    /**
     * Each getter returns the injected reference as it was set, which is null until the matching
     * setter has run.
     */
    public SessionFactory getHibernateSessionFactory()
    {
        return mHibernateSessionFactory;
    }

    public AgentManagerMBean getAgentManager()
    {
        return mAgentManager;
    }

    public ConfigurationServiceMBean getConfigurationService()
    {
        return mConfigurationService;
    }

    public RuleServiceMBean getRuleService()
    {
        return mRuleService;
    }

    public InstallerRepositoryServiceMBean getInstallerRepository()
    {
        return mInstallerRepository;
    }

    public RegistryServiceMBean getRegistryService()
    {
        return mRegistryService;
    }

    public TopologyServiceMBean getTopologyService()
    {
        return mTopologyService;
    }

    public PersistenceServiceMBean getPersistenceService()
    {
        return mPersistenceService;
    }

    /**
     * Registered and known Foglight 4 agent DCM name to migration baseline
     */
    private final Map<String, Fgl4MigrationBaseline> mBaselines = new HashMap<String, Fgl4MigrationBaseline>(4);

    /**
     * Registered target Foglight 4 servers, mapping from server name to
     * Fgl4Server.
     */
    private Map<String, Fgl4Server> mRegisteredServers = new HashMap<String, Fgl4Server>(4);

    /**
     * Mapping from target Foglight 4 server's host name or IP, to Foglight 5
     * host name.
     */
    private Map<String, String> mHostNameMap = new ConcurrentHashMap<String, String>(4);
    // separator between server name and host name in mapping keys
    private static final String HOSTNAME_SEP = " : ";

    /**
     * Map from TaskId.toString to Task object
     */
    private final Map<String, Fgl4MigrationTask> mTasks = new HashMap<String, Fgl4MigrationTask>(4);

    /**
     * Map from migration action name to action object
     */
    private final Map<String, Fgl4MigrationAction> mActions = new HashMap<String, Fgl4MigrationAction>(4);

    /**
     * Maps a CDT type, looked up as an agent type, to the paths of its deployed CDT config files.
     * A Commons MultiValueMap is not synchronized itself, so every access in this class locks on
     * the map object.
     */
    private final MultiValueMap mCDTByAgentType = new MultiValueMap();

    /**
     * The component is registered first, then servers and host mappings are loaded. Any load
     * failure, including unchecked errors, is only logged so the service still starts, and a
     * failure while loading servers also skips the host mapping load.
     */
    @Override
    protected void startService() throws Exception
    {
        // Uses the same adapter name that getAdapterName returns for every DCM.
        mCdtProvider.addConfigurableComponent("SPI", this);

        try {
            loadConfiguredServers();
            loadHostNameMapping();
        } catch(Throwable t) {
            CAT.log("errorLoadServers", t);
        }
    }

    /**
     * load all instances of "Fgl4Server" from the persisted Foglight 5 database
     * 
     */
    public void loadConfiguredServers() {
        // Builds a fresh map and installs it only after every row has been read, so a failing
        // query leaves the previous registry in place. If two rows share a server name, the last
        // one read wins.
        Session session = mHibernateSessionFactory.openSession();
        try {
            CAT.debug("Loading persistent Fgl4Server");
            Map<String, Fgl4Server> servers = new HashMap<String, Fgl4Server>(4);
            List variables = session.createQuery( "from " + Fgl4Server.class.getName() + " as f4server"
           ).list();
            for (Iterator it = variables.iterator(); it.hasNext();) {
                Fgl4Server server = (Fgl4Server)it.next();
                // Loaded servers need a back reference to this service; servers built in
                // registerF4Server get it through their constructor instead.
                server.setF4MigrationService(this);
                servers.put(server.getServerName(), server);
            }
            // Replaces the whole registry rather than merging, so servers held only in memory are
            // dropped by a later reload.
            mRegisteredServers = servers;
        } finally {
            // The session is closed in every case, including when the query or a cast fails.
            session.close();
        }
    }

    /**
     * load all instances of "HostNameMapping" from the persisted Foglight 5
     * database
     * 
     */
    private void loadHostNameMapping() {
        // Map keys are taken from the stored F4 full host name, so lookups in getMappedHostName
        // match only if that value has the same server-separator-host form that
        // wrapHostNameMapping builds when saving.
        Session session = mHibernateSessionFactory.openSession();
        try {
            CAT.debug("Loading persisted host name mapping");
            Map<String, String> hostNameMappings = new HashMap<String, String>(4);
            List variables = session.createQuery("from " + HostNameMapping.class.getName()).list();
            for (Iterator it = variables.iterator(); it.hasNext();) {
                HostNameMapping mapping = (HostNameMapping)it.next();
                hostNameMappings.put(mapping.getF4FullHostName(), mapping.getF5HostName());
            }
            // As with the server map, the new mapping table replaces the old one only after the
            // read has completed.
            mHostNameMap = hostNameMappings;
        } finally {
            session.close();
        }
    }

    /**
     * Asks each server to stop its running task, then blocks until the shared pool drains, and
     * only after that drops the CDT registration and runs the base class shutdown.
     */
    @Override
    protected void stopService() throws Exception
    {
        for (Fgl4Server fgl4Server : mRegisteredServers.values()) {
            fgl4Server.stopRunningTask();
        }

        mThreadPool.waitForAllTasksToComplete();
        mCdtProvider.removeConfigurableComponent(this);
        super.stopService();
    }

    /**
     * Registers Foglight 4 database, prepare for migration.
     * 
     * @param serverName a user given target Foglight 4 database name used to
     *        refer to the target; if <code>null</code>, server name derived
     *        from database URL is used
     * @param databaseType database type; e.g. <_oracle>, <mssql>
     * @param databaseHost database host name
     * @param databasePort database host port number
     * @param databaseName database name
     * @param databaseUser user to login to the database
     * @param databasePassword user's password
     * @param fileSystemAccessCommand command to access Foglight 4 file system,
     *        e.g. "ssh user@host.example cat".
     * @param configFile config file or dbvars file that provides db connectivity
     *        details and base-line XMLs. Null if N/A.
     * @return never <code>null</code>
     * @throws Fgl4MigrationException
     */
    public Fgl4Server registerF4Server(String serverName, String databaseType, String databaseHost,
                                       Integer databasePort, String databaseName, String databaseUser,
                                       String databasePassword, String fileSystemAccessCommand,
                                       File configFile, boolean overrideDcmWhiteList)
            throws Fgl4MigrationException
    {
        // Every failure in this block, including the duplicate-name checks, config errors and
        // unchecked errors, is caught below and rethrown as Fgl4MigrationException with a
        // shortened message.
        try {
            // Early check on the caller's name. A null name only matches a server stored under a
            // null key, so the check is repeated once the server reports its own name.
            if (mRegisteredServers.get(serverName) != null) {
                throw new IllegalArgumentException("Server name " + serverName + " already registered.");
            }

            // if a config file is specified, populate db connectivity details
            // from it.
            MigrationToolConfig config = null;
            // A MigrationException from loading is wrapped with a readable message; the outer
            // handler then wraps it once more.
            if (configFile != null) {
                try {
                    config = MigUtils.loadMigrationConfig(configFile);
                } catch (MigrationException e) {
                    throw new Fgl4MigrationException("Not a valid config file or DBVARS file", e);
                }
            }

            // Explicit arguments always win and the config only fills in those left null. For
            // example, the File-only overload passes null for all six fields, so every
            // connectivity value comes from the file.
            if (config != null) {
                if (databaseType == null) {
                    databaseType = config.getDbType().name();
                }
                if (databaseHost == null) {
                    databaseHost = config.getDbHost();
                }
                if (databasePort == null) {
                    databasePort = config.getDbPort();
                }
                if (databaseName == null) {
                    databaseName = config.getDbName();
                }
                if (databaseUser == null) {
                    databaseUser = config.getDbUserName();
                }
                if (databasePassword == null) {
                    databasePassword = config.getDbPassword();
                }
            }

            // Whether the password came from an argument or from the config, it is always passed
            // through decryptFog4Base64PwdStr before the server gets it.
            Fgl4Server server = new Fgl4Server(this, serverName, databaseType, databaseHost, databasePort, databaseName,
                                               databaseUser,
                                               MigUtils.decryptFog4Base64PwdStr(databasePassword),
                                               fileSystemAccessCommand);
            // The name is read back after update, and that value is the one checked for duplicates
            // and used as the registry key.
            server.update(overrideDcmWhiteList);
            serverName = server.getServerName();
            //if server already registered then throw exception
            // Get the server from our server registry
            if (mRegisteredServers.get(serverName) != null) {
                throw new IllegalArgumentException("Server name " + serverName + " already registered.");
            }
            // If the server hasn't been registered before, register it.
            server.saveConfig();
            // The config is saved before the server enters the map, and the global registry
            // migration runs last. If that last step throws, the server stays registered while the
            // caller still receives an exception.
            mRegisteredServers.put(serverName, server);


            server.migrateGlobalRegistry();

            return server;
        } catch (Throwable t) {
            // Example: the message "bad host STACKTRACE at x" becomes "bad host " before the
            // prefix is added. A null message is kept as null and appears as "null" in the
            // concatenation.
            String msg = t.getMessage();
            // if the msg includes a stacktrace, trim off the stacktrace portion to
            // keep the message reasonably short.
            if (msg != null) {
                int index = msg.indexOf("STACKTRACE");
                if (index >= 0) {
                    msg = msg.substring(0, index);
                }
            }

            throw new Fgl4MigrationException("Fail to register Foglight 4 server for migration: " + msg, t);
        }
    }

    /**
     * Unregisters the Foglight 4 database from the migration process.
     * 
     * @throws Fgl4MigrationException
     */
    public Fgl4Server unregisterF4Server(String serverName) throws Fgl4MigrationException
    {
        // Removes the entry from the in-memory map only. Nothing here stops the server's tasks or
        // deletes its saved config, so the server can return on a later loadConfiguredServers.
        Fgl4Server server = mRegisteredServers.remove(serverName);
        if (server == null) {
            throw new Fgl4MigrationException("Foglight 4 server: " + serverName + " has not been registered");
        }

        return server;
    }

    /**
     * String overload. A null configFileName makes new File throw NullPointerException, so callers
     * without a config file must use the File overload and pass null.
     */
    public Fgl4Server registerF4Server(String serverName, String databaseType, String databaseHost,
                                       Integer databasePort, String databaseName, String databaseUser,
                                       String databasePassword, String fileSystemAccessCommand,
                                       String configFileName, boolean overrideDcmWhitelist)
            throws Fgl4MigrationException
    {
        return registerF4Server(serverName, databaseType, databaseHost, databasePort, databaseName, databaseUser,
                                databasePassword, fileSystemAccessCommand, new File(configFileName),
                                overrideDcmWhitelist);
    }

    public Fgl4Server registerF4Server(String serverName, String configFileName, boolean overrideDcmWhitelist)
            throws Fgl4MigrationException
    {
        return registerF4Server(serverName, new File(configFileName), overrideDcmWhitelist);
    }

    /**
     * Config-only registration. All six connectivity arguments are null so they must come from the
     * file, and the file-system access command stays null.
     */
    public Fgl4Server registerF4Server(String serverName, File configFile, boolean overrideDcmWhiteList)
            throws Fgl4MigrationException
    {
        return registerF4Server(serverName, null, null, null, null, null, null, null, configFile, overrideDcmWhiteList);
    }

    public Fgl4Server getRegisteredServer(String serverName)
    {
        return mRegisteredServers.get(serverName);
    }

    /**
     * Returns a sorted copy rather than a view, so callers can iterate while servers are added or
     * removed. Sorting calls compareTo on each server name, so the names must be non-null.
     */
    public Collection<Fgl4Server> getRegisteredServers()
    {
        ArrayList<Fgl4Server> servers = new ArrayList<Fgl4Server>(mRegisteredServers.values());
        Collections.sort(servers, new Comparator<Fgl4Server>() {
            public int compare(Fgl4Server s1, Fgl4Server s2)
            {
                return s1.getServerName().compareTo(s2.getServerName());
            }
        });
        return servers;
    }

    /**
     * Actions are keyed by name. Registering another action with the same name replaces the first,
     * and deregistering removes whatever action currently holds that name.
     */
    public void registerMigrationAction(Fgl4MigrationAction action)
    {
        mActions.put(action.getName(), action);
    }

    public void deregisterMigrationAction(Fgl4MigrationAction action)
    {
        mActions.remove(action.getName());
    }

    public Fgl4MigrationAction findMigrationAction(String actionName)
    {
        return mActions.get(actionName);
    }

    /**
     * A read-only view over the current map object. It reflects later register and unregister
     * calls, but not the new map installed by a later loadHostNameMapping.
     */
    public Map<String, String> getHostNameMappings()
    {
        return Collections.unmodifiableMap(mHostNameMap);
    }

    /**
     * The mapping is written in a transaction and memory is updated only after commit, so a failed
     * save leaves the in-memory map unchanged. Setting tx to null after commit makes the finally
     * block roll back only an uncommitted transaction.
     */
    public void registerHostNameMapping(String f4ServerName, String f4HostNameOrIp, String f5HostName)
    {
        // These asserts run only when assertions are enabled. A null host fails anyway in
        // wrapF4HostName.
        assert f4HostNameOrIp != null;
        assert f5HostName != null;

        Session session = mHibernateSessionFactory.openSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.saveOrUpdate(wrapHostNameMapping(f4ServerName, f4HostNameOrIp, f5HostName));

            tx.commit();
            tx = null;

            // Key example: server "srvA" and host "db1" give "srvA : db1". A null server name
            // gives " : db1", which is the general entry getMappedHostName falls back to.
            mHostNameMap.put(wrapF4HostName(f4ServerName, f4HostNameOrIp), f5HostName);
        } finally {
            {
                if (tx != null) {
                    tx.rollback();
                }
            }
            session.close();
        }
    }

    /**
     * The row is not deleted: the same key is saved again with a null target host. The key leaves
     * memory only once that save has committed.
     */
    public void unregisterHostNameMapping(String f4ServerName, String f4HostNameOrIp)
    {
        assert f4HostNameOrIp != null;

        Session session = mHibernateSessionFactory.openSession();
        Transaction tx = null;

        try {
            tx = session.beginTransaction();

            session.saveOrUpdate(wrapHostNameMapping(f4ServerName, f4HostNameOrIp, null));

            tx.commit();
            tx = null;

            mHostNameMap.remove(wrapF4HostName(f4ServerName, f4HostNameOrIp));
        } finally {
            {
                if (tx != null) {
                    tx.rollback();
                }
            }
            session.close();
        }
    }

    /**
     * Rejects any host that starts with the separator. With a null server name the key itself
     * begins with the separator, and that is how general mappings are told apart from
     * server-specific ones.
     */
    private String wrapF4HostName(String f4ServerName, String f4HostNameOrIp)
    {
        if(f4HostNameOrIp.startsWith(HOSTNAME_SEP)) {
            throw new IllegalArgumentException("Cannot handle host name "+f4HostNameOrIp+" because it starts with: "+HOSTNAME_SEP);
        }
        return f4ServerName == null ? HOSTNAME_SEP + f4HostNameOrIp : f4ServerName + HOSTNAME_SEP
                + f4HostNameOrIp;
    }

    /**
     * The persisted entity uses the same wrapped key as the in-memory map, which keeps database
     * rows and map keys aligned.
     */
    private HostNameMapping wrapHostNameMapping(String f4ServerName, String f4HostNameOrIp, String f5HostName) {
        return new HostNameMapping(wrapF4HostName(f4ServerName, f4HostNameOrIp), f5HostName);
    }

    /**
     * @throws Fgl4MigrationException
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#executeMigrationTask(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.util.Map)
     */
    public String executeMigrationTask(String actionName, String f4ServerName, String target, String comment,
                                       Map<String, Object> parameters) throws Fgl4MigrationException
    {
        // The action and the server are both resolved before anything is created, so an unknown
        // name fails without side effects.
        Fgl4MigrationAction action = findMigrationAction(actionName);
        if (action == null) {
            throw new Fgl4MigrationException("Action '" + actionName + "' is undefined.");
        }

        // getF4Server accepts a null name when exactly one server is registered.
        Fgl4Server f4server = getF4Server(f4ServerName);
        if (f4server == null) {
            throw new Fgl4MigrationException("Unknown Foglight 4 server '" + f4ServerName + "'");
        }

        // A target can match several items, and each item can yield several tasks.
        List<Fgl4MigrationItem> targetItems = f4server.findItems(target);

        StringBuffer result = new StringBuffer();

        for (Fgl4MigrationItem targetItem : targetItems) {
            Collection<Fgl4MigrationTask> tasks = action.createTasks(targetItem, comment, parameters);
            for (Fgl4MigrationTask task : tasks) {
                // Each task is recorded by id before it starts, so status and command calls can
                // find it. This class never removes entries from mTasks.
                mTasks.put(task.getId().toString(), task);
                task.start();
                // The log is read as soon as start returns, so the result shows whatever the task
                // has logged by then. If no items match, the result is an empty string.
                result.append(task.getLog().getLogMessages()).append("\n");
            }
        }

        return result.toString();
    }

    /**
     * @throws Fgl4MigrationException
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#executeMigrationTask(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.String)
     */
    public String executeMigrationTask(String actionName, String f4ServerName, String target, String comment,
                                       String parameters) throws Fgl4MigrationException
    {
        // A string such as "a=1;b=2" is split by convertParameters before the call is delegated.
        Map<String, Object> params = convertParameters(parameters);
        return executeMigrationTask(actionName, f4ServerName, target, comment, params);
    }

    /**
     * @throws Fgl4MigrationException
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#submitMigrationTask(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.util.Map)
     */
    public String submitMigrationTask(String actionName, String f4ServerName, String target, String comment,
                                      Map<String, Object> parameters) throws Fgl4MigrationException
    {
        // Performs the same lookups as executeMigrationTask. The difference is that tasks are
        // handed to the server through submitTask instead of being started here, and their ids are
        // joined into one composite TaskId.
        Fgl4MigrationAction action = findMigrationAction(actionName);
        if (action == null) {
            throw new Fgl4MigrationException("Action '" + actionName + "' is undefined.");
        }

        Fgl4Server f4server = getF4Server(f4ServerName);
        if (f4server == null) {
            throw new Fgl4MigrationException("Unknown Foglight 4 server '" + f4ServerName + "'");
        }

        List<Fgl4MigrationItem> targetItems = f4server.findItems(target);

        Fgl4MigrationTask.TaskId fullId = null;

        // foreach matching item
        for (Fgl4MigrationItem targetItem : targetItems) {
            // foreach task
            Collection<Fgl4MigrationTask> tasks = action.createTasks(targetItem, comment, parameters);
            for (Fgl4MigrationTask task : tasks) {
                f4server.submitTask(task);
                mTasks.put(task.getId().toString(), task);

                // The first task seeds the composite id and later ids are appended. For two
                // matching items with one task each, one id string covers both; sendTaskCommand
                // rejects such an id, while getTaskStatus reports each part.
                if (fullId != null) {
                    fullId.append(task.getId());
                } else {
                    fullId = new Fgl4MigrationTask.TaskId(task.getId());
                }
            }
        }
        // Unlike executeMigrationTask, an empty result is an error here, so a returned id always
        // names at least one task.
        if (fullId == null) {
            throw new Fgl4MigrationException("No migration task was created for target '" + target + "'");
        }
        return fullId.toString();
    }

    /**
     * @throws Fgl4MigrationException
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#submitMigrationTask(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.String)
     */
    public String submitMigrationTask(String actionName, String f4ServerName, String target, String comment,
                                      String parameters) throws Fgl4MigrationException
    {
        Map<String, Object> params = convertParameters(parameters);
        return submitMigrationTask(actionName, f4ServerName, target, comment, params);
    }

    /**
     * Convert a parameter string like : "a=1;b=2" into a map like <a,1>; <b,2>
     */
    private Map<String, Object> convertParameters(String parameters)
    {
        // Example: " a=1;b;c=x=y " is trimmed and yields a→"1", b→"", c→"x=y", since only the
        // first '=' splits. "=5" has index 0, so it becomes a key with an empty value. Empty
        // tokens are skipped, later duplicates overwrite earlier ones, and null input gives an
        // empty map.
        Map<String, Object> params = new HashMap<String, Object>(4);
        if (parameters != null) {
            StringTokenizer tokenizer = new StringTokenizer(parameters.trim(), ";");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.indexOf('=') > 0) {
                    params.put(token.substring(0, token.indexOf('=')), token.substring(token.indexOf('=') + 1));
                } else {
                    params.put(token, "");
                }
            }
        }
        return params;
    }

    /**
     * @throws Fgl4MigrationException
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#sendTaskCommand(java.lang.String,
     *      java.lang.String)
     */
    public Object sendTaskCommand(String taskId, String command) throws Fgl4MigrationException
    {
        // The id is parsed as a TaskId so that a composite id from submitMigrationTask can be
        // detected and refused. Only a single id reaches the lookup.
        Fgl4MigrationTask.TaskId id = new Fgl4MigrationTask.TaskId(taskId);

        if (id.size() != 1) {
            throw new Fgl4MigrationException("Sending command only to exactly one task is supported");
        }

        // Looks up the only component, which has the same form as the keys written from
        // task.getId().toString().
        Fgl4MigrationTask task = mTasks.get(id.get(0));
        if (task == null) {
            throw new Fgl4MigrationException("Invalid task id '" + taskId + "'");
        }

        // A command falls through three levels: the task, then its server, then the built-in
        // case-insensitive "status". Each level is tried only when the one before returned null.
        // For example, an unhandled "STATUS" gives the getTaskStatus text, and any other unhandled
        // command throws.
        Object result = task.sendCommand(command);

        if (result == null) {
            result = task.getTarget().getServer().sendTaskCommand(task, command);

            if (result == null) {
                if (command.equalsIgnoreCase("status")) {
                    return getTaskStatus(taskId);
                }

                throw new Fgl4MigrationException("Unknown command :" + command);
            }
        }

        return result;
    }

    /**
     * @throws Fgl4MigrationException
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#cancelScheduledTask(java.lang.String,
     *      java.lang.String)
     */
    public String cancelScheduledTask(String serverName, String target) throws Fgl4MigrationException
    {
        // A null target collects the scheduled tasks for the whole server through
        // getScheduledTasks(null). Otherwise tasks are collected for each item that matches the
        // target.
        Fgl4Server server = getRegisteredServer(serverName);

        if (server != null) {
            List<Fgl4MigrationTask> tasks = new ArrayList<Fgl4MigrationTask>();
            if (target != null) {
                List<Fgl4MigrationItem> items = server.findItems(target);
                for (Fgl4MigrationItem item : items) {
                    tasks.addAll(server.getScheduledTasks(item));
                }
            } else {
                tasks.addAll(server.getScheduledTasks(null));
            }

            for (Fgl4MigrationTask task : tasks) {
                // Stop is sent through the server rather than the task. The report is built
                // afterwards, so it shows whether each task had already stopped by then.
                server.sendTaskCommand(task, "stop");
            }

            if (tasks.isEmpty()) {
                return "There is no active tasks to cancel.";
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                PrintWriter writer = new PrintWriter(bos);

                for (Iterator it = tasks.iterator(); it.hasNext();) {
                    Fgl4MigrationTask task = (Fgl4MigrationTask)it.next();

                    // A stopped task prints its toString. A task still running prints its status
                    // message and a note that it was asked to stop.
                    if (task.isStopped()) {
                        writer.print(task);
                        writer.println(" has been stopped.");
                    } else {
                        writer.println(task.getStatusMessage());
                        writer.println("It has been asked to stop");
                    }
                }
                // This flush is required because the PrintWriter has no auto-flush; without it bos
                // could still be empty when read.
                writer.flush();

                return bos.toString();
            }
        } else {
            throw new Fgl4MigrationException("Server " + serverName + " is not registered");
        }
    }

    /**
     * @throws Fgl4MigrationException
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#getItemStatus(java.lang.String,
     *      java.lang.String)
     */
    public String getItemStatus(String f4ServerName, String itemName) throws Fgl4MigrationException
    {
        // A null itemName dumps the whole server's snapshot. Otherwise each matching item writes
        // its own snapshot into the same buffer, one after another.
        try {
            ByteArrayOutputStream statusStream = new ByteArrayOutputStream();
            PrintStream printStream = new PrintStream(statusStream, true);

            Fgl4Server f4Server = getF4Server(f4ServerName);
            if (f4Server == null) {
                throw new Fgl4MigrationException("Foglight4 server : " + f4ServerName + "is not registered");
            }

            if (itemName == null) {
                f4Server.diagnosticSnapshot(printStream);
            } else {
                List<Fgl4MigrationItem> targetItems = f4Server.findItems(itemName);
                for (Fgl4MigrationItem targetItem : targetItems) {
                    targetItem.diagnosticSnapshot(printStream);
                }
            }

            // Closing the print stream flushes it before the buffer is read. Closing a
            // ByteArrayOutputStream has no effect, so the bytes stay readable.
            printStream.close();
            statusStream.close();

            return statusStream.toString();
        } catch (IOException e) {
            // This catch exists because ByteArrayOutputStream.close declares IOException.
            throw new Fgl4MigrationException(e);
        }
    }

    /**
     * @throws Fgl4MigrationException
     * @see com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean#getTaskStatus(java.lang.String)
     */
    public String getTaskStatus(String taskId) throws Fgl4MigrationException
    {
        // A null or empty id lists every task ever recorded. Otherwise the parsed TaskId is
        // treated as a collection of component id strings, so a composite id from
        // submitMigrationTask reports each part.
        try {
            ByteArrayOutputStream statusStream = new ByteArrayOutputStream();
            PrintWriter statusWriter = new PrintWriter(statusStream, true);

            Collection<String> tasks = (taskId == null || taskId.length() == 0) ? (Collection<String>)mTasks.keySet()
                    : (Collection<String>)new Fgl4MigrationTask.TaskId(taskId);

            for (Iterator it = tasks.iterator(); it.hasNext();) {
                String subId = (String)it.next();

                Fgl4MigrationTask task = mTasks.get(subId);

                // Each entry starts with a blank line and a separator line. An unknown component
                // prints an invalid-id line instead of failing the whole call.
                statusWriter.println();
                statusWriter.println("==========");

                if (task == null) {
                    statusWriter.println("Invalid task id '" + taskId + "'");
                } else {
                    // Prints the task and its log result, followed by its log messages.
                    statusWriter.println(task.toString() + ": " + task.getLog().getResult());
                    statusWriter.println(task.getLog().getLogMessages());
                }
            }
            statusWriter.close();
            statusStream.close();

            return statusStream.toString();
        } catch (IOException e) {
            throw new Fgl4MigrationException(e);
        }
    }

    /**
     * The null shortcut applies only when exactly one server is registered. With zero or several
     * servers, null is looked up as an ordinary key.
     */
    public Fgl4Server getF4Server(String serverName)
    {
        if (serverName == null && mRegisteredServers.size() == 1) {
            //when we only have one server, then servername is optional
            return (Fgl4Server)mRegisteredServers.values().toArray()[0];
        } else {
            return mRegisteredServers.get(serverName);
        }
    }

    /**
     * Returns null when no baseline is registered for the DCM name.
     */
    public String getF5AgentType(String dcmName)
    {
        Fgl4MigrationBaseline migrationBaseline = mBaselines.get(dcmName);
        if (migrationBaseline != null) {
            return migrationBaseline.getF5AgentType();
        }

        return null;
    }

    /**
     * Lookups run in this order: server-specific host name, server-specific IP, then the general
     * host name and general IP. Example: server "srvA", name "db1", ip "ip1" tries "srvA : db1",
     * "srvA : ip1", " : db1", " : ip1". With a null server the first two lookups already use
     * general keys, so the last two are skipped.
     */
    public String getMappedHostName(String f4ServerName, String f4HostName, String f4HostIp)
    {
        // Callers must supply a name or an IP. If both are null, no lookup runs and the method
        // returns null.
        assert f4HostName != null || f4HostIp != null;

        String mappedName = null;

        if (f4HostName != null) {
            // first lookup: host name
            mappedName = mHostNameMap.get(wrapF4HostName(f4ServerName, f4HostName));
        }

        if (mappedName == null && f4HostIp != null) {
            // second lookup: host ip
            mappedName = mHostNameMap.get(wrapF4HostName(f4ServerName, f4HostIp));
        }

        // general input host name mapping
        if (mappedName == null && f4HostName != null && f4ServerName != null) {
            mappedName = mHostNameMap.get(wrapF4HostName(null, f4HostName));
        }
        if (mappedName == null && f4HostIp != null && f4ServerName != null) {
            mappedName = mHostNameMap.get(wrapF4HostName(null, f4HostIp));
        }

        // With no match the F4 host name is returned unchanged, or the IP when the name is null.
        return mappedName == null ? (f4HostName != null ? f4HostName : f4HostIp) : mappedName;
    }

    /**
     * The DCM's baseline must already be registered through registerMigrationBaseline; otherwise
     * this throws IllegalArgumentException.
     */
    public void registerMonitoringPolicyTransformation(String dcmName, String version, String xsltFileName)
    {
        Fgl4MigrationBaseline migrationBaseline = mBaselines.get(dcmName);
        if (migrationBaseline != null) {
            migrationBaseline.registerMonitoringPolicyTransformation(version, new File(xsltFileName));
            return;
        } else {
            throw new IllegalArgumentException("DCM " + dcmName + " baseline has not been registered");
        }
    }

    public void unregisterMonitoringPolicyTransformation(String dcmName, String version)
    {
        Fgl4MigrationBaseline migrationBaseline = mBaselines.get(dcmName);
        if (migrationBaseline != null) {
            migrationBaseline.unregisterMonitoringPolicyTransformation(version);
            return;
        } else {
            throw new IllegalArgumentException("DCM " + dcmName + " baseline has not been registered");
        }
    }

    /**
     * Returns null when the DCM has no baseline. Otherwise the baseline decides the result for the
     * given version.
     */
    public File getMonitoringPolicyTransformation(String dcmName, String version)
    {
        Fgl4MigrationBaseline migrationBaseline = mBaselines.get(dcmName);
        if (migrationBaseline != null) {
            return migrationBaseline.getMonitoringPolicyTransformation(version);
        }

        return null;
    }

    /**
     * Keyed by DCM name only, so registering another version of the same DCM replaces the earlier
     * baseline along with its transformations.
     */
    public void registerMigrationBaseline(String dcmName,
                                          String dcmVersion,
                                          String f5AgentType,
                                          String cartridgeId,
                                          List<File> baselineFiles)
    {
        mBaselines.put(dcmName,
                new Fgl4MigrationBaseline(dcmName, dcmVersion, f5AgentType,
                        cartridgeId, baselineFiles));
    }

    /**
     * Names become File objects without any existence check. A null array throws when its length
     * is read.
     */
    public void registerMigrationBaselineByNames(String dcmName, String dcmVersion,
            String f5AgentType, String cartridgeId,
                                                 String[] baselineFileNames)
    {
        List<File> files = new ArrayList<File>(baselineFileNames.length);
        for (String baselineFileName : baselineFileNames) {
            files.add(new File(baselineFileName));
        }

        registerMigrationBaseline(dcmName, dcmVersion, f5AgentType, cartridgeId, files);
    }
    public void migrateHistData(String serverName, String agentInstName, int agentID,
                                String startTime, String endTime, long sliceLen,
                                Fgl4AgentDataSpan dataspan) throws Fgl4MigrationException {

        // A new manager is built for each call and closed in finally, whether migration succeeds
        // or throws. The server is looked up by name with no registration check.
        Fog4DataMigManager mgr = new Fog4DataMigManager(mRegisteredServers.get(serverName),
                mPersistenceService, mCartridgeService, mCdtFactory,
                mAgentManager, mCdtDeployer, mTopologyService, this);

        // Both persistence settings are switched on before migrating and are not restored here, so
        // they stay on afterwards.
        if(!mPersistenceService.isCreateMissingTimeslices()) {
            mPersistenceService.setCreateMissingTimeslices(true);
        }
        if(!mPersistenceService.isDisableEarliestTimeOptimization()) {
            mPersistenceService.setDisableEarliestTimeOptimization(true);
        }
        try {
            mgr.migrateFog4DataToFog5(agentInstName, agentID,
                    startTime, endTime, sliceLen, dataspan);
            // Reached only on success; it blocks until the shared pool's current tasks finish. A
            // SQLException is logged at debug level and rethrown wrapped.
            mThreadPool.waitForCurrentTasks();
        } catch(SQLException ex) {
            CAT.debug("Data migration error for " + agentInstName, ex);
            throw new Fgl4MigrationException(ex);
        } finally {
            mgr.close();
        }
    }

    public void unregisterMigrationBaseline(String dcmName)
    {
        mBaselines.remove(dcmName);
    }

    /**
     * Like the other per-DCM getters below, this returns null when no baseline is registered for
     * the name.
     */
    public File getMigrationUnits(String dcmName)
    {
        Fgl4MigrationBaseline migrationBaseline = mBaselines.get(dcmName);
        if (migrationBaseline != null) {
            return migrationBaseline.getMigUnit();
        }

        return null;
    }

    public String getCartridgeIdByDcmName(String dcmName)
    {
        Fgl4MigrationBaseline migrationBaseline = mBaselines.get(dcmName);
        if (migrationBaseline != null) {
            return migrationBaseline.getCartridgeId();
        }
        return null;
    }


    public File getMigrationBaseline(String dcmName)
    {
        Fgl4MigrationBaseline migrationBaseline = mBaselines.get(dcmName);
        if (migrationBaseline != null) {
            return migrationBaseline.getBaseline();
        }

        return null;
    }


    public File getMigrationXmlFile(String dcmName)
    {
        Fgl4MigrationBaseline migrationBaseline = mBaselines.get(dcmName);
        if (migrationBaseline != null) {
            return migrationBaseline.getMigXmlFile();
        }

        return null;
    }

    /**
     * A read-only view of the live key set, so it reflects later registrations and removals.
     */
    public Collection<String> getRegisteredMigrationBaseline()
    {
        return Collections.unmodifiableSet(mBaselines.keySet());
    }

    /**
     * Scans every remote manager and returns the first whose home host name equals the host's name
     * exactly, or null when none matches.
     */
    public RemoteAgentManager getRemoteAgentManager(Fgl4Host host)
    {
        for (final RemoteAgentManager rm : mAgentManager.queryAllRemoteManagers()) {
            if (rm.getRemoteHomeId().getHostName().equals(host.getHostInfo().getHostName())) {
                return rm;
            }
        }
        return null;
    }
    
    /**
     * Writes the base-class output, then each server's snapshot, each baseline with its three file
     * paths, and each host mapping as "key -> value" with keys in the wrapped
     * server-separator-host form.
     */
    @Override
    public void diagnosticSnapshot(PrintStream os) {
        super.diagnosticSnapshot(os);
        os.println("Registered Foglight 4 servers:");
        for (Fgl4Server fgl4Server : mRegisteredServers.values()) {
            os.println();
            os.println("====");
            fgl4Server.diagnosticSnapshot(os);
        }
        
        os.println();
        os.println("====");
        os.println("Registered DCM baselines:");
        for (Map.Entry<String, Fgl4MigrationBaseline> entry : mBaselines.entrySet()) {
            Fgl4MigrationBaseline migrationBaseline = entry.getValue();
            os.println(migrationBaseline);
            os.println("\tDCM baseline: " + migrationBaseline.getBaseline().getAbsolutePath());
            os.println("\tDCM migration XML: " + migrationBaseline.getMigXmlFile().getAbsolutePath());
            os.println("\tDCM unit: " + migrationBaseline.getMigUnit().getAbsolutePath());
        }
        
        os.println();
        os.println("====");
        os.println("Host name mapping:");
        for (Map.Entry<String, String> entry : mHostNameMap.entrySet()) {
            os.println(entry.getKey() + " -> " + entry.getValue());
        }
    }

    /**
     * Returns the same adapter name for every DCM, matching the name used when registering with
     * the CDT provider.
     */
    public String getAdapterName(String dcmName)
    {
        return "SPI";
    }

    /**
     * Returns the map's own collection for the type, not a copy, or null for an unknown type. The
     * lock covers only the lookup, not later use of the collection.
     */
    public Collection<String> getCdtFilePathByAgentType(String agentType) {
        synchronized (mCDTByAgentType) {
            @SuppressWarnings("unchecked")
            Collection<String> collection = (Collection)mCDTByAgentType.get(agentType);
            return collection;
        }
    }
    
    /**
     * Copies every key's values into a new map while holding the lock, so callers get a snapshot
     * they can iterate without locking.
     */
    public MultiValueMap getAllCdts() {
        MultiValueMap tmp;
        synchronized (mCDTByAgentType) {
            tmp = new MultiValueMap();
            for (Object key : mCDTByAgentType.keySet()) {
                // dup all the collections and put inside new MultiValueMap
                tmp.putAll(key, mCDTByAgentType.getCollection(key));
            }
        }
        return tmp;
    }

    /**
     * @see com.raldaro.nitro.service.cartridge.api.cdt.CDTConsumer#applyCdtConfig(java.lang.String, java.io.File, boolean)
     */
    public void applyCdtConfig(String cdtType, File cdtConfig, boolean deploy)
    {
        // Deploying adds the path under its type, so one type can hold several CDT files.
        // Undeploying removes one occurrence of that path, and the key is dropped once its
        // collection is empty.
        if(deploy) {
            synchronized (mCDTByAgentType) {
                mCDTByAgentType.put(cdtType, cdtConfig.getPath());
            }
        } else {
            synchronized (mCDTByAgentType) {
                mCDTByAgentType.remove(cdtType, cdtConfig.getPath());
            }
        }
    }    
}
