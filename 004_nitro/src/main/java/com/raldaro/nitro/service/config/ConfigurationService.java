/*
 * Stores agent configuration models through Hibernate and tells registered listeners when the
 * configs they depend on change. Saves, removals and rollbacks park a
 * ConfigurationChangeNotificationManager under each config id before calling
 * HibernateHelper.persist. The overridden sendNotification releases that manager when a
 * notification carrying the config passes through, and the manager then matches listeners and
 * hands ConfigurationChangeNotifier tasks to the thread pool, mostly through ListenerLibrarian,
 * which drops repeats. Reads build an instance's config set from current default configs, the
 * secondary configs their reference cells name, and configs bound to the instance by
 * AgentConfigBinder rows. Encrypted rows of primary configs are encrypted before writes and
 * decrypted after reads, and cartridge deploys can copy older customisations into newly deployed
 * configs.
 */
package com.raldaro.nitro.service.config;

import com.raldaro.common.config.ConfigNotFoundException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.keyman.NitroKeyManager;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.agent.AgentInfo;
import com.raldaro.nitro.service.cartridge.CartridgeService;
import com.raldaro.nitro.service.cartridge.deployment.DeploymentTransactionListener;
import com.raldaro.nitro.service.config.model.agent.AgentConfigTransformer;
import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifierSet;
import com.raldaro.nitro.service.config.model.common.AgentConfigBinder;
import com.raldaro.nitro.service.config.model.common.AnnotatedPCM;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSettableVariable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableCell;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifierSet;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.HibernateHelper.OperationVersionable;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Acts as the management bean, as the DeploymentSupport target that the cartridge deploy path
 * hands config objects to, and as a notification broadcaster. The sendNotification override ties
 * these roles together by releasing change notifications once a persisted config's own
 * notification passes through.
 */
public class ConfigurationService extends AbstractNitrogenService implements ConfigurationServiceMBean, DeploymentSupport, NitrogenBroadcastingService
{
    /**
     * Shared by all instances and by the static getSessionFactory. It is null until
     * setSessionFactory runs, and every query method calls openSession on it directly, so it must
     * be injected before any lookup or save.
     */
    protected static SessionFactory sSessionFactory = null;

    public static SessionFactory getSessionFactory()
    {
        return sSessionFactory;
    }
    
    /**
     * @param sessionFactory
     *            the sessionFactory to set
     */
    public void setSessionFactory(SessionFactory sessionFactory)
    {
        // An instance setter allows bean-style injection, while the field itself is static so
        // static code can reach the factory through getSessionFactory.
        ConfigurationService.setStaticSessionFactory(sessionFactory);
    }
    
    protected static void setStaticSessionFactory(SessionFactory sessionFactory)
    {
        ConfigurationService.sSessionFactory = sessionFactory;
    }
    

    private static final LogCategory CAT = LogCategory.getInstance(ConfigurationService.class);
    /**
     * Maps an encoding-system name to its transformer. Every access locks the map itself, and
     * retrieveAgentTypes only lists configs whose encoding system has an entry here.
     */
    protected final HashMap<String, AgentConfigTransformer> mName2transformer = new HashMap<String, AgentConfigTransformer>(4);
    /**
     * Holds each registered proxy as both key and value. LinkedHashMap keeps registration order,
     * which fixes the order in which performNotifications gathers and then notifies candidates.
     * All access locks this map.
     */
    private final Map<ConfigurationSetChangeListener, ConfigurationSetChangeListener> mConfigListeners = new LinkedHashMap<ConfigurationSetChangeListener, ConfigurationSetChangeListener>(4);
    /**
     * Cartridge names for which removeConfig may delete configs that are neither primary nor
     * secondary. Values mirror keys, and only key presence is tested; the literal key "all
     * cartridges" allows every cartridge.
     */
    private final Map<String, String> mForceConfigRemoval = new ConcurrentHashMap<String, String>(4);
    /**
     * Key manager rooted at the absolute path of the "config" directory resolved through the
     * home-directory helper; Encryptor and Decryptor use its default key.
     */
    private final NitroKeyManager mKeyMan = NitroKeyManager.getInstance(QuestHome.getAbsoluteOrRelativeFile("config").getAbsolutePath());
    private final Encryptor mEncryptor = new Encryptor();
    private final Decryptor mDecryptor = new Decryptor();
    /**
     * Auto-upgrade of customised configs runs by default for deployObject and forceDeployObject.
     */
    private boolean mPerformAutoUpgradeOnDeploy = true;
    /**
     * Off by default for importObject, so imports persist the incoming config without patching
     * older customisations into it.
     */
    private boolean mPerformAutoUpgradeOnImport = false;
    /**
     * Runs notifier tasks; it must be set through setThreadPoolService before stopService or any
     * notification, since neither checks it for null.
     */
    private UtilityThreadPoolServiceMBean mThreadPool;
    /**
     * Maps an adapter name to an agent type. A config from a listed adapter also notifies
     * listeners of that agent type under any adapter, and the keys count as matching adapters when
     * resolving secondary references and known names. The setter replaces the map reference
     * itself.
     */
    private Map<String, String> mWildcardNamespaces = new LinkedHashMap<String, String>(4);
    /**
     * Keys choose which proxy field to compare ("agent_type", "adapter" or "agent_name") and
     * values give the required field value. A candidate listener matching an entry is notified
     * directly with just the committed configs.
     */
    private Map<String, String> mExactChangeSetNotifications = new LinkedHashMap<String, String>(4);
    /**
     * Created together with the service, so its background thread starts at construction time,
     * before startService.
     */
    private ListenerLibrarian mListenerLibrarian = new ListenerLibrarian(this);
    private static final Collection<PersistableConfigModel> sEmptyPCMSet = new ArrayList<PersistableConfigModel>(0);
    private CartridgeService mCartridgeService;
    /**
     * Maps a config id to the manager waiting for that config's commit notification. Entries are
     * put before the persist call and removed by sendNotification, and all access locks the map. A
     * second save of the same id before the first notification arrives replaces the earlier
     * manager.
     */
    private final Map<String, ConfigurationChangeNotificationManager> mWaitingChangeNotificationManagers = new HashMap<String, ConfigurationChangeNotificationManager>(4);
    
    /**
     * Registered with CartridgeService before a deploy-time persist. When the deployment
     * transaction commits, the committed objects are notified at once instead of through the
     * parked-manager route.
     */
    private class ConfigurationDeploymentTransactionListener extends DeploymentTransactionListener
    {       
        public ConfigurationDeploymentTransactionListener(PersistableConfigModel model)
        {
            super(model);            
        }
        
        @Override
        public void commit()
        {
            // Passing true as the user-update flag means performNotifications does not filter out
            // a single agent-volatile config.
            makeNotificationManager(getCommitedObjects()).performNotifications(true);
        }        
    }
    
    /**
     * Copies the committed objects into a typed list; each element must be a
     * PersistableConfigModel or the cast throws ClassCastException. The list size becomes the
     * manager's reference count.
     */
    private ConfigurationChangeNotificationManager makeNotificationManager(List<Object> committedConfigs)
    {
        List<PersistableConfigModel> configs = new ArrayList<PersistableConfigModel>(committedConfigs.size());
        for (Object configObj : committedConfigs) 
        {
            configs.add((PersistableConfigModel)configObj);            
        }
        
        return new ConfigurationChangeNotificationManager(configs);        
    }
    
    /**
     * Returns the live map, not a copy, so a caller's changes affect notification matching
     * immediately.
     */
    public Map<String, String> getWildcardNamespaces()
    {
        return mWildcardNamespaces;
    }
    
    public Map<String, String> getExactChangeSetNotifications()
    {
        return mExactChangeSetNotifications;
    }
    
    /**
     * Returns a message such as "Allowing removeConfig() on CartA". Allowing "all cartridges"
     * first clears all named entries and then stores the literal, and disallowing it clears every
     * entry. Example: allow("CartA") followed by allow("all cartridges") leaves only the literal
     * key. A later disallow("CartA") finds nothing to remove, and every cartridge stays allowed
     * until "all cartridges" is disallowed. A null name throws NullPointerException.
     */
    public String forceAllowConfigRemoval(String cartridgeName, boolean allow)
    {
        StringBuilder sb = new StringBuilder();
        
        if (allow)
        {
            if (cartridgeName.equals("all cartridges"))
            {
                mForceConfigRemoval.clear(); 
            }
            
            mForceConfigRemoval.put(cartridgeName, cartridgeName);
            sb.append("Allowing");
        }
        else
        {
            if (cartridgeName.equals("all cartridges"))
            {
                mForceConfigRemoval.clear();
            }
            else
            {
                mForceConfigRemoval.remove(cartridgeName); 
            }
            
            sb.append("Disallowing");
        }
        
        sb.append(" removeConfig() on ").append(cartridgeName);
        return sb.toString();
    }
    
    public void setWildcardNamespaces(Map<String, String> wildcardNamespaces)
    {
        mWildcardNamespaces = wildcardNamespaces;
    }
    
    public void setExactChangeSetNotifications(Map<String, String> exactChangeSetNotifications)
    {
        mExactChangeSetNotifications = exactChangeSetNotifications;
    }
    
    /**
     * After the base start, hands this instance to PersistableConfigModel as its static
     * configuration service, so models loaded later can reach it.
     */
    @Override
    protected void startService() throws Exception
    {
        super.startService();
        CAT.debug("Resolving Hibernate Sesion...");
        PersistableConfigModel.setConfigurationService(this);        
    }
    
    @Override
    protected void stopService() throws Exception
    {   
        // Blocks until queued notifier tasks have run, so listeners receive pending notifications
        // before the base service stops.
        mThreadPool.waitForAllTasksToComplete();
        super.stopService();
    }
        
    public void setThreadPoolService(UtilityThreadPoolServiceMBean service)
    {
        mThreadPool = service;
    }
    
    /**
     * Besides keeping the reference, subscribes the cartridge service to every notification this
     * service sends, with no filter and no handback.
     */
    public void setCartridgeService(CartridgeService cartridgeService)
    {
        mCartridgeService = cartridgeService;
        
        // The cartridge service listens to this service's notifications
        addNotificationListener(cartridgeService, null, null);        
    }
    
    /**
     * Returns null for a null name as well as for an unregistered one.
     */
    public AgentConfigTransformer getAgentConfigTransformer(String name)
    {
        if (name == null) return null; 
        AgentConfigTransformer transformer = null;
        
        // Writers synchronize on the map, so reads do too; a HashMap read is not safe against a concurrent write.
        synchronized (mName2transformer)
        {
            transformer = mName2transformer.get(name);            
        }
               
        return transformer;
    }

    /**
     * A second registration under the same name replaces the earlier transformer.
     */
    public void registerAgentConfigTransformer(String name, AgentConfigTransformer transformer)
    {
        synchronized (mName2transformer)
        {
            mName2transformer.put(name, transformer);
        }        
    }
    
    public void deregisterAgentConfigTransformer(String name)
    {
        synchronized (mName2transformer)
        {
            mName2transformer.remove(name);
        }        
    }
    
    public void setAutoUpgradeOnDeploy(boolean value)
    {
        mPerformAutoUpgradeOnDeploy = value;
    }
    
    public boolean getAutoUpgradeOnDeploy()
    {
        return mPerformAutoUpgradeOnDeploy;
    }
    
    public void setAutoUpgradeOnImport(boolean value)
    {
        mPerformAutoUpgradeOnImport = value;
    }
    
    public boolean getAutoUpgradeOnImport()
    {
        return mPerformAutoUpgradeOnImport;
    }
    
    /**
     * Unwraps a LocalWrapperNotification only to inspect its user data; the original object,
     * wrapper included, is what reaches the base sendNotification. When the user data is a config,
     * the manager parked under its id is removed under the map lock and dereferenced outside it,
     * so listener matching never runs while that lock is held.
     */
    @Override
    public void sendNotification(Notification notify)
    {
        Notification notification;
        if (notify instanceof LocalWrapperNotification)
            notification = ((LocalWrapperNotification) notify).getWrapNotification();
        else
            notification = notify;
        
        // A committed config releases the notification manager waiting on it
        Object userData = notification.getUserData();
        if (userData != null && userData instanceof PersistableConfigModel)
        {
            PersistableConfigModel pcm = (PersistableConfigModel) notification.getUserData();
            ConfigurationChangeNotificationManager notifyMgr = null;
            synchronized (mWaitingChangeNotificationManagers)
            {
                // Removing rather than reading means a manager is released by at most one
                // notification per id; a repeated notification for the same id finds nothing.
                notifyMgr = mWaitingChangeNotificationManagers.remove(pcm.getId());
            }
            if (notifyMgr != null)
                notifyMgr.deref();
        }
        super.sendNotification(notify);
    }
    
    /**
     * Collects the configs of one logical change and notifies listeners once all of them are
     * committed. mRefCount starts at the number of configs, each commit notification calls deref,
     * and only the step to zero triggers performNotifications. Example: a rollback of three
     * configs parks one manager under three ids, so the third notification fires it.
     */
    private class ConfigurationChangeNotificationManager
    {
        /**
         * Holds the user-update flag for the deferred path. setDeferredUserUpdate sets it before
         * the manager is parked, and deref reads it when the count reaches zero.
         */
        private boolean mDeferredIsUserUpdate = false;
        private int mRefCount;
        List<PersistableConfigModel> mCommittedConfigs;
        /**
         * Reads one field of a proxy; the key of an exact change-set entry chooses which subclass
         * is used.
         */
        private abstract class ValueRetriever
        {
            // The returned value may be null
            public abstract String load(ConfigurationSetChangeListenerProxy proxy);
        }
        
        private class AgentTypeRetriever extends ValueRetriever
        {
            @Override
            public String load(ConfigurationSetChangeListenerProxy proxy)
            {
                return proxy.getAgentType();                
            }            
        }
        
        private class AdapterRetriever extends ValueRetriever
        {
            @Override
            public String load(ConfigurationSetChangeListenerProxy proxy)
            {
                return proxy.getAdapterName();
            }            
        }
        
        private class AgentNameRetriever extends ValueRetriever
        {
            @Override
            public String load(ConfigurationSetChangeListenerProxy proxy)
            {
                return proxy.getAgentInstanceName();
            }            
        }
        
        public ConfigurationChangeNotificationManager(List<PersistableConfigModel> committedConfigs)
        {
            mCommittedConfigs = committedConfigs;
            mRefCount = committedConfigs.size();     
        }
                
        /**
         * The decrement and the zero test happen under the manager's monitor, so two concurrent
         * notifications cannot both see zero. The notification itself runs after the block, and
         * performNotifications takes the monitor again because it is synchronized. Calls past zero
         * drive the count negative and never notify again.
         */
        public void deref()
        {
        	boolean doNotification;
        	
        	synchronized (this)
			{
        		this.mRefCount--;
        		doNotification = (this.mRefCount == 0);
			}
        	
        	if (doNotification)
			{
        		performNotifications(mDeferredIsUserUpdate);
			}
        }
        
        /**
         * Returns this so callers can create, flag and park the manager in one expression.
         */
        public ConfigurationChangeNotificationManager setDeferredUserUpdate(boolean isUserUpdate)
        {
           this.mDeferredIsUserUpdate = isUserUpdate;
           
           return this;
        }
         
        
        /**
         * Runs in three passes. It first collects candidate listeners for the committed configs,
         * then notifies exact change-set matches directly with those configs. Finally it reloads
         * each remaining candidate's full instance config set and hands it to the librarian, which
         * may suppress it.
         */
        public synchronized void performNotifications(boolean isUserUpdate)
        {
            if(mCommittedConfigs == null || mCommittedConfigs.isEmpty())
                return;
            
            // A single agent-volatile config only notifies on a user update
            if (mCommittedConfigs.size() == 1 && !isUserUpdate && mCommittedConfigs.get(0).isAgentVolatile()) return;
            
            Map<ConfigurationSetChangeListener, ConfigurationSetChangeListener> candidateListeners = null;
            candidateListeners = new LinkedHashMap<ConfigurationSetChangeListener, ConfigurationSetChangeListener>(4);
            
            // Check for any matching listeners!
            synchronized(mConfigListeners)
            {
                // For each committed config and each registered proxy, a listener qualifies on an
                // equal adapter name and agent type; the listener's instance name is not compared
                // here. The nested loops run under the listener-map lock.
                for (PersistableConfigModel config : mCommittedConfigs)
                {
                    for (Entry<ConfigurationSetChangeListener, ConfigurationSetChangeListener> entry : mConfigListeners.entrySet())
                    {
                        boolean addListener = false;
        
                        ConfigurationSetChangeListenerProxy proxy = (ConfigurationSetChangeListenerProxy) entry.getKey();
        
                        // First check to see if there's a full match...
                        if (config.getAdapterName().equals(proxy.getAdapterName()) && config.getAgentType().equals(proxy.getAgentType()))
                        {
                            addListener = true;
                        }
                        else
                        {
                            // Didn't find a full match, look for a partial match...
                            String wildcardAgentType = mWildcardNamespaces.get(config.getAdapterName());
                            // Wildcard match: the config's adapter must be a key in
                            // mWildcardNamespaces, and both the config's and the listener's agent
                            // type must equal the mapped type. Example: with {"AdapterX" ->
                            // "TypeA"}, a config from (AdapterX, TypeA) qualifies a listener on
                            // (AdapterY, TypeA) but not one on (AdapterY, TypeB).
                            if (wildcardAgentType != null)
                            {
                                String configAgentType = config.getAgentType();
                                if (configAgentType != null)
                                {
                                    // Found a possible agent matching the wildcard...
                                    if (wildcardAgentType.equals(configAgentType))
                                    {
                                        // Make sure the agent type matches that of the listener being evaluated.
                                        if (wildcardAgentType.equals(proxy.getAgentType()))
                                        {
                                            addListener = true;
                                        }
                                    }
                                }
                            }
                        }
        
                        if (addListener)
                        {
                            // Keyed by proxy, so a listener matched by several committed configs
                            // is notified only once.
                            candidateListeners.put(proxy, entry.getValue());
                        }
                    }
                }
            }
            
            // Now find the exact matches...
            outer: for (Entry<String, String> exactEntry : mExactChangeSetNotifications.entrySet())
            {
                // For each exact entry with a recognised key, every candidate whose selected field
                // equals the entry value gets a notifier with the committed configs. That notifier
                // goes straight to the pool, bypassing the librarian's before-state check, and the
                // candidate is dropped. Example: {"agent_name" -> "42"} sends the raw committed
                // set to any candidate whose instance name is "42". Null and unknown keys are
                // skipped.
                ValueRetriever retriever = null;
        
                String entryKey = exactEntry.getKey();
                
                // Ignore null keys
                if(entryKey == null)
                    continue outer;
                
                if (entryKey.equals("agent_type"))
                {
                    retriever = new AgentTypeRetriever();
                }
                else if (entryKey.equals("adapter"))
                {
                    retriever = new AdapterRetriever();
                }
                else if (entryKey.equals("agent_name"))
                {
                    retriever = new AgentNameRetriever();
                }
                
                // Unknown keys are skipped
                if (retriever == null)
                    continue outer;
        
                // Takes a snapshot of the candidates before the inner loop, because that loop
                // removes matches from candidateListeners and iterating the map while removing
                // would throw ConcurrentModificationException.
                List<ConfigurationSetChangeListenerProxy> proxies = new ArrayList<ConfigurationSetChangeListenerProxy>(candidateListeners.keySet().size());
                for (ConfigurationSetChangeListener listenerProxy : candidateListeners.values())
                {
                    proxies.add((ConfigurationSetChangeListenerProxy) listenerProxy);
                }
        
                for (ConfigurationSetChangeListenerProxy proxy : proxies)
                {
                    String value = retriever.load(proxy);
                    // A proxy whose selected field is null cannot match any entry value.
                    if (value == null)
                    {
                        continue;
                    }
        
                    if (value.equals(exactEntry.getValue()))
                    {
                        mThreadPool.submit(new ConfigurationChangeNotifier(proxy, mCommittedConfigs));
                        candidateListeners.remove(proxy);
                    }
                }                
            }
           
            // Since we have candidate listeners, retrieve the full set of agent configurations and notify listeners.
            for (Entry<ConfigurationSetChangeListener, ConfigurationSetChangeListener> entry : candidateListeners.entrySet())
            {
                // Each candidate left after the exact pass has its full config set loaded from the
                // database while the manager's monitor is held.
                ConfigurationSetChangeListenerProxy listenerProxy = (ConfigurationSetChangeListenerProxy) entry.getKey();
                ConfigurationSetChangeListener listener = entry.getValue();
        
                // Loaded by the listener's own adapter, agent type and instance name, then
                // decrypted, so the listener sees its resolved config set rather than only the
                // committed change.
                List<PersistableConfigModel> configs =  getAgentInstanceConfigs(listenerProxy.getAdapterName(), listenerProxy.getAgentType(), listenerProxy.getAgentInstanceName());
                mListenerLibrarian.submitForNotification(new ConfigurationChangeNotifier(listener, configs), mCommittedConfigs, isUserUpdate);
            }
        }          
    }
    
    /*
     * Ordering Notifications
     * 
     * Keeps notifications for changes that occur close together in the order of the changes.
     */
    private class ListenerLibrarian
    {
        //We need this for ordering
        private final Map<ConfigurationSetChangeListenerProxy, Set<VersionIdentity>> mListenersWithBeforeState = new LinkedHashMap<ConfigurationSetChangeListenerProxy, Set<VersionIdentity>>(4);
        /**
         * FIFO of proxies waiting for the background thread to load their first config snapshot.
         * Its monitor guards it and also serves for wait and notifyAll.
         */
        private final LinkedList<ConfigurationSetChangeListenerProxy> mListenersToAdd = new LinkedList<ConfigurationSetChangeListenerProxy>();
        /**
         * Holds the latest notifier for a listener whose first snapshot is not recorded yet; a
         * newer one for the same proxy replaces it. The background thread submits it once the
         * snapshot exists. Guarded by the mListenersWithBeforeState monitor.
         */
        private Map<ConfigurationSetChangeListenerProxy, ConfigurationChangeNotifier> mListenersWithoutBeforeState =  new HashMap<ConfigurationSetChangeListenerProxy, ConfigurationChangeNotifier>(4);
        /**
         * Proxies deregistered before the background thread recorded them, so that the thread
         * discards them. Guarded by the mListenersWithBeforeState monitor.
         */
        private Set<ConfigurationSetChangeListenerProxy> mListenersNeverAdded = new HashSet<ConfigurationSetChangeListenerProxy>(4);
        private ConfigurationService mConfigService;

        /**
         * mListenersWithBeforeState maps each listener to the version identities of the config set
         * it last saw, and submitForNotification compares against it to drop repeated
         * notifications. The constructor starts the single consumer thread for mListenersToAdd,
         * whose loop has no exit condition.
         */
        public ListenerLibrarian(ConfigurationService configService)
        {
            mConfigService = configService;
            // Listeners are processed on their own thread so addListener does not block
            Thread adder = new Thread("ConfigurationService Listener Processor")
            {
                public void run()
                {
                    while(true)
                    {
                        ConfigurationSetChangeListenerProxy proxy = null;
                        synchronized (mListenersToAdd)
                        {
                            // Waits only when the queue is empty; an interrupt is swallowed and
                            // the loop simply continues.
                            if(mListenersToAdd.isEmpty())
                            {
                                try
                                {
                                    mListenersToAdd.wait();
                                }
                                catch (InterruptedException ie)
                                {
                                    ignore(ie);
                                }
                            }
                            
                            // Checks again after waking, because wait can return on an interrupt
                            // or spuriously with nothing queued.
                            if(!mListenersToAdd.isEmpty())
                            {
                                proxy = mListenersToAdd.removeFirst();
                            }
                        }                        
                        
                        if(proxy != null)
                        {
                            // The database read happens outside both monitors, so addListener and
                            // notification submission are not blocked by it. A notifier arriving
                            // during the read is parked and then submitted below without any
                            // comparison.
                            List<PersistableConfigModel> configs = getAgentInstanceConfigs(proxy.getAdapterName(), proxy.getAgentType(), proxy.getAgentInstanceName());
                            
                            synchronized(mListenersWithBeforeState)
                            {
                                // If removeListener ran before the snapshot was recorded, its
                                // marker is consumed here and no snapshot is stored.
                                if(mListenersNeverAdded.remove(proxy))
                                {
                                    // the listener was removed before it was added
                                }
                                else
                                {
                                    Set<VersionIdentity> configKeys = makeVids(configs);
                                    
                                    // Records the snapshot and releases any notifier that was
                                    // parked while it was missing.
                                    mListenersWithBeforeState.put(proxy, configKeys);                                    
                                    ConfigurationChangeNotifier notifier = mListenersWithoutBeforeState.remove(proxy);
                                    if(notifier != null)
                                        mThreadPool.submit(notifier);                                    
                                }                            
                            }
                        }
                    }
                }
    
                private Object ignore(Object obj)
                {
                	return obj; 
                }
            };
            
            adder.start();
        }
        
        /**
         * notifyAll wakes the background thread waiting on the queue.
         */
        public void addListener(ConfigurationSetChangeListenerProxy proxy)
        {
            synchronized(mListenersToAdd)
            {
                mListenersToAdd.addLast(proxy);
                mListenersToAdd.notifyAll();
            }
        }
        
        /**
         * Removes the recorded snapshot; if none exists yet, the proxy is marked so the background
         * thread drops it when it reaches it.
         */
        public void removeListener(ConfigurationSetChangeListenerProxy proxy)
        {
            synchronized(mListenersWithBeforeState)
            {
                if(mListenersWithBeforeState.remove(proxy) == null)
                    mListenersNeverAdded.add(proxy);                
            }
        }
        
        /**
         * Takes the two monitors one after the other and never nested, as the background thread
         * does, so the two cannot wait on each other.
         */
        public void clear()
        {
            synchronized(mListenersWithBeforeState)
            {
                mListenersWithBeforeState.clear();
                mListenersWithoutBeforeState.clear();
                mListenersNeverAdded.clear();
            }
            
            synchronized(mListenersToAdd)
            {
                mListenersToAdd.clear();
            }
        }
        
        /**
         * Decides whether a notifier runs, all under the snapshot map's monitor. With no snapshot
         * yet, the notifier is parked and runs once the snapshot is recorded. If the new config
         * set has the same version identities as the snapshot, it is dropped. A non-user update
         * whose first committed config belongs to the listener's own instance is dropped unless a
         * reference changed. Otherwise the new set becomes the snapshot and the notifier goes to
         * the pool.
         */
        public void submitForNotification(ConfigurationChangeNotifier notifier, Collection<PersistableConfigModel> committedConfigs, boolean isUserUpdate)
        {
            synchronized (mListenersWithBeforeState)
            {
                // The cast in getListener holds because performNotifications builds these
                // notifiers with the proxy stored in the listener map.
                ConfigurationSetChangeListenerProxy proxy = notifier.getListener();
                
                List<PersistableConfigModel> configs = notifier.getConfigs();
                Set<VersionIdentity> vids = mListenersWithBeforeState.get(proxy);

                if (vids == null)
                {
                    mListenersWithoutBeforeState.put(proxy, notifier);
                    return;
                }

                if (matchesVersionIdentitySet(configs, vids, committedConfigs))
                    return;

                // For non-user updates of this listener's own agent instance, skip unless references changed.
                if (!committedConfigs.isEmpty() && !isUserUpdate)
                {
                    String proxyInstanceName = proxy.getAgentInstanceName();
                    // Only the first committed config's instance name is compared.
                    String configInstanceName = committedConfigs.iterator().next().getAgentInstanceName();
                    
                    // Example: for a listener on instance "7" and a non-user save of instance
                    // "7"'s private config, no notification is sent unless pointersChanged finds a
                    // reference that now differs.
                    if (proxyInstanceName != null && proxyInstanceName.length() > 0 && proxyInstanceName.equals(configInstanceName))
                    {
                        if (!pointersChanged(configs, vids))
                        {                            
                            return;
                        }
                    }
                }

                // Record the new state as the listener's before-state
                mListenersWithBeforeState.put(proxy, makeVids(configs));
                
                // The snapshot is recorded before submitting, so an identical change arriving
                // right after is dropped by the identity check.
                mThreadPool.submit(notifier);
            }
        }
        
        /**
         * True when the current configs match the snapshot. The sizes must be equal, and each
         * current config's version identity must be in the snapshot, except that an agent-volatile
         * config not among the committed ones is ignored. Example: snapshot {A v1, B v1} and
         * current {A v1, B v2} with B agent-volatile. If B was not committed the sets match and no
         * notification follows; if B is among the committed configs they differ.
         */
        private boolean matchesVersionIdentitySet(Collection<PersistableConfigModel> configs, Set<VersionIdentity> vids, Collection<PersistableConfigModel> committedConfigs)
        {
            if(configs.size() != vids.size())
                return false;
            
            Set<String> committedConfigIds = new HashSet<String>(4);
            for(PersistableConfigModel committedConfig : committedConfigs)
            {
                 committedConfigIds.add(committedConfig.getId());
            }
            
            for(PersistableConfigModel config : configs)
            {                
                VersionIdentity vconfig = new VersionIdentity(config, mConfigService);
                // Agent volatile configs that have not been committed yet do not count as changes.
                if(config.isAgentVolatile() && !committedConfigIds.contains(config.getId()))
                    continue;
                
                
                if(vids.contains(vconfig))
                    continue;
                
                return false;
            }
            
            return true;
        }
        
        /**
         * Returns true when any config in the snapshot has references that differ from its current
         * counterpart. The counterpart is found by id, and an old primary with no id match is
         * paired with the current primary, since saveConfig gives a default primary saved for an
         * instance a new id. Example: snapshot primary id P1 and current private primary id P2 are
         * paired and their references compared.
         */
        private boolean pointersChanged(Collection<PersistableConfigModel> configs, Set<VersionIdentity> vids)
        {
            HashMap<String, VersionIdentity> id2vid = new HashMap<String, VersionIdentity>(4);
            VersionIdentity cPrim = null;
            
            for(PersistableConfigModel config : configs)
            {
                VersionIdentity vconfig = new VersionIdentity(config, mConfigService);
                id2vid.put(vconfig.getId(), vconfig);
                if(vconfig.isPrimary())
                    cPrim = vconfig;    
            }
            
            for(VersionIdentity vid : vids)
            {
                // Snapshot entries with no counterpart that are not primary are ignored here.
                VersionIdentity vconfig = id2vid.get(vid.getId());
                
                // assume these have the same agent type
                if(vconfig == null && vid.isPrimary())
                    vconfig = cPrim;
                
                    if (vconfig != null)
                    {
                        boolean differentRefs = vconfig.hasDifferentReferences(vid);
                        if (differentRefs)                    
                            return true;                    
                    }
                
            }
            
            return false;
            
        }
        
        /**
         * Builds version identities for the given configs in their iteration order; a capacity of
         * twice the size avoids rehashing.
         */
        private Set<VersionIdentity> makeVids(Collection<PersistableConfigModel> configs)
        {
            Set<VersionIdentity> vids = new LinkedHashSet<VersionIdentity>(configs.size()*2);
            for(PersistableConfigModel config : configs)
            {
                vids.add(new VersionIdentity(config, mConfigService));
            }           
            
            return vids;
        }
    }
        
    /**
     * Delivers a fixed config list to one listener when run on the pool. The list is copied at
     * construction, so later changes to the caller's list do not reach the listener.
     */
    private final class ConfigurationChangeNotifier implements Runnable
    {
        private final ConfigurationSetChangeListener mListener;
        private final List<PersistableConfigModel> mConfigs;

        ConfigurationChangeNotifier(ConfigurationSetChangeListener listener, List<PersistableConfigModel> configs)
        {
            mListener = listener;
            mConfigs = new ArrayList<PersistableConfigModel>(configs);
        }
        
        public void run()
        {
            mListener.notify(mConfigs);            
        }
        
        /**
         * Valid only when the listener is a ConfigurationSetChangeListenerProxy; the librarian
         * relies on this for its per-listener maps.
         */
        public ConfigurationSetChangeListenerProxy getListener()
        {
            return (ConfigurationSetChangeListenerProxy)mListener;
        }
        
        public List<PersistableConfigModel> getConfigs()
        {
            return mConfigs;
        }

    }
    
    /**
     * Wraps a single-config listener so it can be registered through the set-based path.
     */
    public void registerAgentConfigListener(ConfigurationChangeListener listener, String adapterName, String agentType, String agentId)
    {
        registerAgentConfigListener(new ConfigurationChangeListenerAdapter(listener), adapterName, agentType, agentId);
    }

    /**
     * Adds the proxy to the listener map and queues it for its initial snapshot, both under the
     * listener-map lock, so a notification pass never sees one without the other. If the proxy
     * class treats proxies with the same names as equal, re-registering keeps the original map
     * position while the newer proxy, stored as the value, receives notifications.
     */
    public void registerAgentConfigListener(ConfigurationSetChangeListener listener, String adapterName, String agentType, String agentId)
    {
        // The config retrieval for the new listener happens on the librarian's thread
        ConfigurationSetChangeListenerProxy listenerProxy = new ConfigurationSetChangeListenerProxy(listener, adapterName, agentType, agentId);
        synchronized (mConfigListeners)
        {
            mConfigListeners.put(listenerProxy, listenerProxy);
            mListenerLibrarian.addListener(listenerProxy);
        }
    }

    public IAgentTypeIdentifierSet getAgentTypeIdentifiersOfTemplateConfigs()
    {
        return getAgentTypeIdentifiersOfConfigs(null, "template");
    }

    /**
     * Builds one HQL query from the current-version base clause plus a filter for each non-null
     * argument, binding positional parameters in the order they are appended. Example: (null,
     * "template") yields one parameter, the qualifier at index 0. Each matching config adds its
     * (adapter, agent type) pair to the result set.
     */
    public IAgentTypeIdentifierSet getAgentTypeIdentifiersOfConfigs(String configType, String configQualifier)
    {
        AgentTypeIdentifierSet sigSet = new AgentTypeIdentifierSet();
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = null;
            // The exists clause keeps only rows whose version id appears in CurrentVersion; the
            // same clause recurs in most queries below.
            String queryString = "from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID)";
            if (configType == null)
            {
                if (configQualifier == null)
                {
                    query = session.createQuery(queryString);
                }
                else
                {
                    query = session.createQuery(queryString + " and config.mConfigQualifier=?");
                    query.setParameter(0, configQualifier);
                }
            }
            else
            {
                if (configQualifier == null)
                {
                    query = session.createQuery(queryString + " and config.mConfigType=?");
                    query.setParameter(0, configType);
                }
                else
                {
                    query = session.createQuery(queryString + " and config.mConfigType=? and config.mConfigQualifier=?");
                    query.setParameter(0, configType);
                    query.setParameter(1, configQualifier);
                }
            }
            List result = query.list();
            for (Object obj : result)
            {
                PersistableConfigModel pcm = (PersistableConfigModel) obj;
                sigSet.getSet().add(new AgentTypeIdentifier(pcm.getAdapterName(), pcm.getAgentType()));
            }
        }
        finally
        {
            session.close();
        }
        return sigSet;
    }

    /**
     * True if the adapter and agent type have a current default template config, whatever the
     * instance. Otherwise each binder for the named instance is checked. Its bound config must be
     * current, use the encoding system that isPrimaryASP checks, and be private or a default
     * template.
     */
    public boolean existsPrimaryASPForAgentInstance(String adapterName, String agentType, String agentName)
    {
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = null;

            query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mAdapter=? and config.mAgentType=? and config.mConfigType=? and config.mConfigQualifier=?");
            query.setParameter(0, adapterName);
            query.setParameter(1, agentType);
            query.setParameter(2, "default");
            query.setParameter(3, "template");
            if (!query.list().isEmpty())
                return true;

            query = session.createQuery("from AgentConfigBinder as binder where binder.mAdapter=? and binder.mAgentType=? and binder.mAgentName=?");
            query.setParameter(0, adapterName);
            query.setParameter(1, agentType);
            query.setParameter(2, agentName);
            List valueList = query.list();
            for (Object obj : valueList)
            {
                AgentConfigBinder binder = (AgentConfigBinder) obj;
                Query cfgQuery = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mId=?");
                cfgQuery.setParameter(0, binder.getConfigUUID());
                List cfgList = cfgQuery.list();
                for (Object cfgObj : cfgList)
                {
                    PersistableConfigModel pcm = (PersistableConfigModel) cfgObj;
                    if ("Foglight4-XML".equals(pcm.getEncodingSystem()))
                    {

                        if (pcm.isPrivate() || (pcm.isTemplate() && pcm.isDefault()))
                        {
                            return true;
                        }
                    }
                }
            }
            
            return false;
        }
        finally
        {
            session.close();
        }
    }
    
    /**
     * Lists the agent name of every AgentConfigBinder row for the adapter and agent type, without
     * loading the bound configs.
     */
    public List<String> getAgentInstanceIDsWithPrivatePrimaryASPs(String adapterName, String agentType)
    {
        List<String> agentsWithPrivateASPs = new LinkedList<String>();
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = null;

            query = session.createQuery("from AgentConfigBinder as binder where binder.mAdapter=? and binder.mAgentType=?");
            query.setParameter(0, adapterName);
            query.setParameter(1, agentType);
            List valueList = query.list();
            for (Object obj : valueList)
                agentsWithPrivateASPs.add(((AgentConfigBinder) obj).getAgentName());
        }
        finally
        {
            session.close();
        }
        return agentsWithPrivateASPs;
    }

    /**
     * Reports the user-created flag of the first current default template config; false when there
     * is none.
     */
    public boolean isDefaultPrimaryASPModified(String adapter, String agentType)
    {
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = null;
         
            query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mAdapter=? and config.mAgentType=? and config.mConfigType=? and config.mConfigQualifier=?");
            query.setParameter(0, adapter);
            query.setParameter(1, agentType);
            query.setParameter(2, "default");
            query.setParameter(3, "template");
            List valueList = query.list();
            if (valueList.isEmpty())
                return false;
            return ((PersistableConfigModel) valueList.get(0)).getIsUserCreated();
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Lists "name - version" entries for bound instance configs whose cartridge version differs
     * from the current default primary's. For each binder with a current config, that config is
     * compared with the current default primary of its adapter and agent type. If they share
     * cartridge name and version, the cartridge goes into killSet and is excluded completely;
     * otherwise the version is recorded. Example: bound configs from Cart 1.0 and a default from
     * Cart 2.0 give "Cart - 1.0". If any binder is already on Cart 2.0, nothing is listed for
     * Cart.
     */
    public List<String> getUpgradableCartridgeVersions()
    {
        Map<String, Set<String>> cartName2version = new LinkedHashMap<String, Set<String>>(16);
        Set<String> killSet = new HashSet<String>(16);
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = null;

            query = session.createQuery("from AgentConfigBinder");
            List valueList = query.list();
            for (Object obj : valueList)
            {
                AgentConfigBinder binder = (AgentConfigBinder) obj;
                // Each binder costs one or two more queries in the same session.
                Query cfgQuery = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mId=?");
                cfgQuery.setParameter(0, binder.getConfigUUID());
                List cfgList = cfgQuery.list();
                if (cfgList.isEmpty())
                    continue;
                PersistableConfigModel config = (PersistableConfigModel) cfgList.get(0);
                
                query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mAdapter=? and config.mAgentType=? and config.mConfigType=? and config.mConfigQualifier=?");
                query.setParameter(0, config.getAdapterName());
                query.setParameter(1, config.getAgentType());
                query.setParameter(2, "default");
                query.setParameter(3, "template");
                List defaultList = query.list();
                if (defaultList.isEmpty())
                    continue;
                PersistableConfigModel defaultPCM = (PersistableConfigModel) defaultList.get(0);
                if (defaultPCM.getCartridgeName().equals(config.getCartridgeName()) && defaultPCM.getCartridgeVersion().equals(config.getCartridgeVersion()))
                    killSet.add(config.getCartridgeName());
                else
                {
                    Set<String> versions = cartName2version.get(config.getCartridgeName());
                    if (versions == null)
                    {
                        versions = new LinkedHashSet<String>(4);
                        cartName2version.put(config.getCartridgeName(), versions);
                    }
                    versions.add(config.getCartridgeVersion());
                }
            }
        }
        finally
        {
            session.close();
        }
        List<String> upgradableCartridgeVersions = new ArrayList<String>(cartName2version.size());
        for (Entry<String, Set<String>> entry : cartName2version.entrySet())
        {
            if (killSet.contains(entry.getKey()))
                continue;
            for (String version : entry.getValue())
                upgradableCartridgeVersions.add(entry.getKey() + " - " + version);
        }
        
        return upgradableCartridgeVersions;
    }
    
    /**
     * Check-only run: builds the report without saving or deleting anything.
     */
    public void testUpgradeOnCustomizedPrimaryASPs(String cartridgeName, String cartridgeVersion, String reportFilename)
    {
        importWorkOnPrimariesToCurrent(cartridgeName, cartridgeVersion, reportFilename, true);
    }
    
    public void performUpgradeOnCustomizedPrimaryASPs(String cartridgeName, String cartridgeVersion, String reportFilename)
    {
        importWorkOnPrimariesToCurrent(cartridgeName, cartridgeVersion, reportFilename, false);
    }
    
    /**
     * For every binder whose current config came from the given cartridge version, patchASP merges
     * that instance's customisations onto the current default primary. The base for the merge is
     * the unmodified primary shipped with that cartridge version. The report goes to
     * reportFilename when it is non-empty, written with the platform default charset, and write
     * errors surface as RuntimeException.
     */
    private void importWorkOnPrimariesToCurrent(String cartridgeName, String cartridgeVersion, String reportFilename, boolean onlyDoCheck)
    {
        StringBuilder report = new StringBuilder();
        for (Entry<AgentConfigBinder, PersistableConfigModel> entry : getBoundPrimariesFromVersion(cartridgeName, cartridgeVersion).entrySet())
        {
            AgentConfigBinder binder = entry.getKey();
            PersistableConfigModel boundConfig = entry.getValue();
            PersistableConfigModel currentDefaultPrimary = getDefaultPrimary(boundConfig.getAdapterName(), boundConfig.getAgentType());
            PersistableConfigModel oldDefaultPrimary = getCartInstalledPrimary(boundConfig.getCartridgeName(), boundConfig.getCartridgeVersion(), boundConfig.getAdapterName(), boundConfig.getAgentType());
            report.append(patchASP(oldDefaultPrimary, boundConfig, currentDefaultPrimary, boundConfig.getAgentInstanceName(), false, onlyDoCheck));
            if (!onlyDoCheck)
            {
                // The old binder is removed; saving the clone in patchASP adds a binder that ties
                // the clone to the agent instance.
                HibernateHelper.persist(HibernateHelper.Operation.DELETE, sSessionFactory, binder, this, Service.CONFIG);
            }
        }
        // A null or empty name skips the file, so the report is discarded.
        if (reportFilename != null && reportFilename.length() > 0)
        {
            try
            {
                FileOutputStream out = new FileOutputStream(new File(reportFilename));
                out.write(report.toString().getBytes());
                out.close();
            }
            catch (FileNotFoundException fnfe)
            {
                throw new RuntimeException(fnfe);
            }
            catch (IOException ioe)
            {
                throw new RuntimeException(ioe);
            }
        }
    }
    
    /**
     * Three-way merge: asp_1_0 is the primary as shipped, asp_1_n the instance's customised copy
     * and asp_2_0 the current default. The delta holds rows of asp_1_n whose value differs from
     * asp_1_0, including rows absent there. Each delta row that exists in asp_2_0 with a settable
     * value cell and a different value is reported and, unless only checking, written into
     * asp_2_0's table. Example: timeout "30" shipped, "60" customised and "45" in the new default
     * give changing "timeout" from "45" to "60".
     */
    private String patchASP(PersistableConfigModel asp_1_0, PersistableConfigModel asp_1_n, PersistableConfigModel asp_2_0, String agentInstanceName, boolean isDefault, boolean onlyDoCheck)
    {
        Map<String, String> values_1_0 = getRowName2Value(asp_1_0);
        Map<String, String> values_1_n = getRowName2Value(asp_1_n);
        Map<String, String> values_delta = new LinkedHashMap<String, String>(4);
        for (Entry<String, String> entry_1_n : values_1_n.entrySet())
        {
            if (!entry_1_n.getValue().equals(values_1_0.get(entry_1_n.getKey())))
                values_delta.put(entry_1_n.getKey(), entry_1_n.getValue());
        }

        StringBuilder report = new StringBuilder();
        ConfigTable table_2_0 = (ConfigTable) asp_2_0.getRootConfigVariable();
        boolean madeModifications = false;
        for (ConfigTableRow row_2_0 : table_2_0.getRows())
        {
            // Rows are read by position: cell 0 holds the row name and cell 2 the value.
            String rowName = ((ConfigString)row_2_0.getCellAtIndex(0).getConfigVariable()).getValue();
            String value_1_n = values_delta.get(rowName);
            if (value_1_n == null)
                continue;
            ConfigVariable cv = row_2_0.getCellAtIndex(2).getConfigVariable();
            if (!(cv instanceof ConfigSettableVariable))
                continue;
            ConfigSettableVariable csv = (ConfigSettableVariable) cv;
            String value_2_0 = csv.toString();
            if (value_2_0.equals(value_1_n))
                continue;
            // Enum values move by position rather than by text. Example: asp_1_n symbols [Low,
            // High] holding "High" give index 1, and asp_2_0 symbols [Min, Max] turn it into
            // "Max". A missing or out-of-range index keeps the original text.
            if (csv instanceof ConfigEnum)
            {
                int newIndex = getEnumOrdinal(asp_1_n, rowName, value_1_n);
                if (newIndex >= 0)
                {
                    List<String> symbols = ((ConfigOptionType) csv.getConfigType()).getSymbols();
                    if (newIndex < symbols.size())
                        value_1_n = symbols.get(newIndex);
                }
            }
            String fromValue = value_2_0;
            String toValue = value_1_n;
            ConfigTableCell attrCell = row_2_0.getCellForColumn(table_2_0.getAttributeColumn());
            // Rows whose attribute column contains "Encrypted" show ****** in the report instead
            // of either value.
            if (attrCell != null)
            {
                ConfigVariable attrCv = attrCell.getConfigVariable();
                if (attrCv != null && attrCv instanceof ConfigMultiOption)
                {
                    if (((ConfigMultiOption) attrCv).getSymbols().contains("Encrypted"))
                    {
                        toValue = "******";
                        fromValue = "******";
                    }
                }
            }
            if (!madeModifications)
            {
                report.append("----------------\n").append(asp_2_0.getAdapterName()).append(" ")
                        .append(asp_2_0.getAgentType()).append(" ").append(asp_2_0.getAgentInstanceName())
                        .append("\n\n");
            }
            madeModifications = true;
            report.append("changing \"").append(rowName).append("\" from \"").append(fromValue).append("\" to \"").append(toValue).append("\"\n");
            if (!onlyDoCheck)
                csv.setValueByString(value_1_n);
        }
        if (madeModifications)
            report.append("\n");
        if (!onlyDoCheck)
        {
            // The clone carries the patched table, belongs to the given instance and is saved as a
            // user update. With isDefault false, saveConfig turns it into a private primary with a
            // fresh id and a new binder.
            PersistableConfigModel asp_2_1 = asp_2_0.makeShallowClone();
            asp_2_1.setAgentInstanceName(agentInstanceName);
            asp_2_1.syncConfigVariables(table_2_0);
            asp_2_1.setSaveAsDefault(isDefault);
            saveConfig(asp_2_1, true);
        }
        return report.toString();
    }
    
    /**
     * Returns the index of value among the enum symbols at the named row. It returns -1 when the
     * row exists but is not an enum or lacks the value, and -2 when no row has that name; callers
     * only test for a non-negative result.
     */
    private int getEnumOrdinal(PersistableConfigModel config, String rowName, String value)
    {
        ConfigTable root = (ConfigTable)config.getRootConfigVariable();
        for (ConfigTableRow row : root.getRows())
        {
            String name = ((ConfigString)row.getCellAtIndex(0).getConfigVariable()).getValue();
            if (name.equals(rowName))
            {
                ConfigVariable var = row.getCellAtIndex(2).getConfigVariable();
                if (var instanceof ConfigEnum)
                {
                    List<String> symbols = ((ConfigOptionType)var.getConfigType()).getSymbols();
                    for (int i = 0; i < symbols.size(); ++i)
                        if (symbols.get(i).equals(value))
                            return i;
                }
                return -1;
            }
        }
        return -2;
    }
    
    /**
     * Maps each binder to its current bound config, for every binder whose config has exactly the
     * given cartridge name and version, in binder query order.
     */
    private Map<AgentConfigBinder, PersistableConfigModel> getBoundPrimariesFromVersion(String cartName, String cartVersion)
    {
        Map<AgentConfigBinder, PersistableConfigModel> boundConfigs = new LinkedHashMap<AgentConfigBinder, PersistableConfigModel>(16);
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = null;
            query = session.createQuery("from AgentConfigBinder");
            List valueList = query.list();
            for (Object obj : valueList)
            {
                AgentConfigBinder binder = (AgentConfigBinder) obj;
                Query cfgQuery = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mId=?");
                cfgQuery.setParameter(0, binder.getConfigUUID());
                List cfgList = cfgQuery.list();
                if (cfgList.isEmpty())
                    continue;
                PersistableConfigModel config = ((PersistableConfigModel) cfgList.get(0)).setConfigServiceMBean(this);
                if (config.getCartridgeName().equals(cartName) && config.getCartridgeVersion().equals(cartVersion))
                    boundConfigs.put(binder, config);
            }
        }
        finally
        {
            session.close();
        }
        return boundConfigs;
    }
    
    /**
     * Returns the first current default template config with this service attached, or null.
     */
    private PersistableConfigModel getDefaultPrimary(String adapter, String agentType)
    {
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mAdapter=? and config.mAgentType=? and config.mConfigType=? and config.mConfigQualifier=?");
            query.setParameter(0, adapter);
            query.setParameter(1, agentType);
            query.setParameter(2, "default");
            query.setParameter(3, "template");
            List valueList = query.list();
            if (valueList.isEmpty())
                return null;
            return ((PersistableConfigModel) valueList.get(0)).setConfigServiceMBean(this);
        }
        finally
        {
            session.close();
        }
    }
    
    /**
     * Not limited to current versions, so it finds the non-user-created default template row
     * stored for that cartridge version even after later versions replaced it.
     */
    private PersistableConfigModel getCartInstalledPrimary(String cartName, String cartVersion, String adapter, String agentType)
    {
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = session.createQuery("from PersistableConfigModel as config where config.mCartridgeName=? and config.mCartridgeVersion=? and config.mAdapter=? and config.mAgentType=? and config.mIsUserCreated=? and config.mConfigType=? and config.mConfigQualifier=?");
            query.setParameter(0, cartName);
            query.setParameter(1, cartVersion);
            query.setParameter(2, adapter);
            query.setParameter(3, agentType);
            query.setParameter(4, Boolean.valueOf(false));
            query.setParameter(5, "default");
            query.setParameter(6, "template");
            List valueList = query.list();
            if (valueList.isEmpty())
                return null;
            return ((PersistableConfigModel) valueList.get(0)).setConfigServiceMBean(this);
        }
        finally
        {
            session.close();
        }
    }
    
    /**
     * Maps row name to value text for every row whose value cell can be set. Rows with a null name
     * are skipped, and a repeated name keeps the last row.
     */
    private Map<String, String> getRowName2Value(PersistableConfigModel pcm)
    {
        ConfigTable table = (ConfigTable)pcm.getRootConfigVariable();
        List<ConfigTableRow> rows = table.getRows();
        LinkedHashMap<String, String> name2value = new LinkedHashMap<String, String>(4);
        for (ConfigTableRow row : rows)
        {
            String name = ((ConfigString) row.getCellAtIndex(0).getConfigVariable()).getValue();
            ConfigVariable dataVariable = row.getCellAtIndex(2).getConfigVariable();
            if (name != null && dataVariable.canBeSet())
                name2value.put(name, ((ConfigSettableVariable) dataVariable).toString());
        }
        
        return name2value;
    }
    
    /**
     * Maps column name to column; a repeated name keeps the last column.
     */
    private Map<String, ConfigTableColumn> getColumnName2Value(ConfigTable table)
    {
        List<ConfigTableColumn> columns = table.getColumns();
        LinkedHashMap<String, ConfigTableColumn> name2value = new LinkedHashMap<String, ConfigTableColumn>(columns.size()*2);
        for (ConfigTableColumn column : columns)
        {
            name2value.put(column.getName(), column);
        }
        return name2value;
    }
    
    /**
     * Builds a probe proxy with a null listener. Removal from the listener map only succeeds if
     * the proxy class treats a proxy with the same three names as equal. The librarian is updated
     * outside the listener-map lock.
     */
    public void deregisterAgentConfigListener(String adapterName, String agentType, String agentId)
    {
        ConfigurationSetChangeListenerProxy listenerProxy = new ConfigurationSetChangeListenerProxy(null, adapterName, agentType, agentId);
        synchronized (mConfigListeners)
        {
            mConfigListeners.remove(listenerProxy);
        }
        mListenerLibrarian.removeListener(listenerProxy);
    }

    /**
     * Always returns true.
     */
    public boolean deregisterAllAgentConfigListener()
    {
        synchronized (mConfigListeners)
        {
            mConfigListeners.clear();
        }
        mListenerLibrarian.clear();
        return true;
    }

    /**
     * With a null agent name, the result is the default configs plus the secondaries they
     * reference, with no binder overrides.
     */
    public List<PersistableConfigModel> getDefaultConfigs(String adapter, String agentType)
    {
        return loadPersistableConfigModels(adapter, agentType, null);
    }

    /**
     * Returns every current config for the adapter and agent type except private primaries. Each
     * one has its instance name cleared, is attached to this service and is decrypted. These are
     * detached objects from a closed session, so the setters only change the in-memory copies.
     */
    public List<PersistableConfigModel> getConfigs(String adapter, String agentType)
    {
        List<PersistableConfigModel> configs = new LinkedList<PersistableConfigModel>();
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mAdapter=? and config.mAgentType=?");
            query.setParameter(0, adapter);
            query.setParameter(1, agentType);
            List valueList = query.list();
            
            for (Object obj : valueList)
            {
                PersistableConfigModel config = (PersistableConfigModel) obj;
                // A shared primary takes the agent type as its known name, matching what
                // saveConfig stores for primaries.
                if (isPrimaryASP(config))
                    if (config.isPrivate())
                        continue;
                    else
                        config.setKnownName(config.getAgentType());
                // Marks default configs as saved-as-default, so saving one back through saveConfig
                // keeps it default instead of turning it into a private copy.
                config.setSaveAsDefault(config.isDefault());
                config.setAgentInstanceName(null);
                config.setConfigServiceMBean(this);
                configs.add(decryptPCMfields(config));
            }
        }
        finally
        {
            session.close();
        }
        return configs;
    }
    
    /**
     * Restores each current config of the adapter and agent type to its newest non-user-created
     * version. It gathers the current ids and finds, for each, the newest non-user version by
     * creation time across all versions. It then deletes every binder pointing at a current id,
     * parks one manager for all restored configs, and finally makes each restored version current.
     * Example: id X with cartridge versions at t1 and t3 and a current user edit at t4 goes back
     * to the t3 version. Ids with only user-created versions keep their current version.
     */
    public boolean rollbackConfigsToCartridgeDeployedVersion(String adapter, String agentType)
    {
        Set<String> currentConfigIds = new LinkedHashSet<String>(4);
        Map<String, PersistableConfigModel> id2latestNonUserConfig = new HashMap<String, PersistableConfigModel>(4);
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mAdapter=? and config.mAgentType=?");
            query.setParameter(0, adapter);
            query.setParameter(1, agentType);
            List valueList = query.list();
            for (Object obj : valueList)
            {
                PersistableConfigModel config = (PersistableConfigModel) obj;
                currentConfigIds.add(config.getId());
            }

            query = session.createQuery("from PersistableConfigModel as config where config.mAdapter=? and config.mAgentType=? and config.mIsUserCreated=?");
            query.setParameter(0, adapter);
            query.setParameter(1, agentType);
            query.setParameter(2, Boolean.valueOf(false));
            valueList = query.list();
            for (Object obj : valueList)
            {
                PersistableConfigModel config = (PersistableConfigModel) obj;
                String configId = config.getId();
                if (!currentConfigIds.contains(configId))
                    continue;
                PersistableConfigModel latest = id2latestNonUserConfig.get(configId);
                if (latest == null || config.getCreatedTimestamp().after(latest.getCreatedTimestamp()))
                    id2latestNonUserConfig.put(configId, config);
            }
            
            for (String configId : currentConfigIds)
            {
                query = session.createQuery("from AgentConfigBinder as binder where binder.mConfigUUID=?");
                query.setParameter(0, configId);
                valueList = query.list();
                for (Object obj : valueList)
                    HibernateHelper.persist(HibernateHelper.Operation.DELETE, sSessionFactory, (AgentConfigBinder) obj, this, Service.CONFIG);
            }
        }
        finally
        {
            session.close();
        }
        ArrayList<PersistableConfigModel> configs = new ArrayList<PersistableConfigModel>(id2latestNonUserConfig.values());
        // The manager is parked before any MAKE_CURRENT call so the commit notifications can find
        // it. Its count equals the number of restored configs, so listeners are notified once,
        // after the last one commits.
        synchronized (mWaitingChangeNotificationManagers)
        {
            // The raw List cast lets the typed list pass as List<Object>.
            ConfigurationChangeNotificationManager mgr = makeNotificationManager((List) configs).setDeferredUserUpdate(true);
            for (PersistableConfigModel config : configs)
            {
                mWaitingChangeNotificationManagers.put(config.getId(), mgr);
            }
        }
        for (PersistableConfigModel latest : id2latestNonUserConfig.values())
        {
            HibernateHelper.persist(HibernateHelper.OperationVersionable.MAKE_CURRENT, sSessionFactory, latest, this, false, Service.CONFIG);
        }
        return true;
    }

    /**
     * The extra decrypt pass over the AnnotatedPCM wrappers also runs the annotation branch of
     * handlePCMencryption. Values already decrypted by getAgentInstanceConfigs pass through
     * unchanged, because Decryptor only decrypts text that isEncryptedPwd recognises.
     */
    public List<AnnotatedPCM> getAgentInstanceAnnotatedPCMs(String adapter, String agentType, String agentId)
    {
        List<PersistableConfigModel> pcms = getAgentInstanceConfigs(adapter, agentType, agentId);
        if (pcms == null)
            return null;
        List<AnnotatedPCM> configs = new ArrayList<AnnotatedPCM>(pcms.size());
        for (PersistableConfigModel pcm : pcms)
            configs.add(new AnnotatedPCM(pcm));
        decryptPCMfields((Collection) configs);
        return configs;
    }
    
    public List<AnnotatedPCM> getDefaultAnnotatedPCMs(String adapter, String agentType, String agentVersion)
    {
        List<PersistableConfigModel> pcms = getDefaultConfigs(adapter, agentType);
        if (pcms == null)
            return null;
        List<AnnotatedPCM> configs = new ArrayList<AnnotatedPCM>(pcms.size());
        for (PersistableConfigModel pcm : pcms)
            configs.add(new AnnotatedPCM(pcm));
        return configs;
    }
    
    public List<AnnotatedPCM> getAnnotatedPCMs(String adapter, String agentType, String agentVersion)
    {
        List<PersistableConfigModel> pcms = getConfigs(adapter, agentType);
        if (pcms == null)
            return null;
        List<AnnotatedPCM> configs = new ArrayList<AnnotatedPCM>(pcms.size());
        for (PersistableConfigModel pcm : pcms)
            configs.add(new AnnotatedPCM(pcm));
        return configs;
    }
    
    /**
     * Resolves the instance's config set through binders and references, then decrypts the
     * primary's encrypted rows.
     */
    public List<PersistableConfigModel> getAgentInstanceConfigs(String adapter, String agentType, String agentId)
    {
        List<PersistableConfigModel> configs = loadPersistableConfigModels(adapter, agentType, agentId);
        decryptPCMfields(configs);
        return configs;
    }
    
    /**
     * Finds the first current config matching sharing name, known name and agent type, plus
     * adapter when one is given. It renames that config, gives it a new id and marks it a clone.
     * Configs in the primary/secondary encoding system become sharable/named, which makes them
     * secondary configs. The result is saved as a new user-created current config and returned
     * decrypted, or null when nothing matches.
     */
    public PersistableConfigModel cloneNamedConfig(String sharingName, String knownName, String clonesNewKnownName, String agentType, String adapter)
    {
        PersistableConfigModel pcm = null;
        Session session = sSessionFactory.openSession();
        try
        {
            StringBuilder qSb = new StringBuilder()
            .append("from PersistableConfigModel as config where ")
            .append("exists (from CurrentVersion as version where version.VersionID = config.mVersionID) ")
            .append("and config.mSharingName=? ")
            .append("and config.mKnownName=? ")
            .append("and config.mAgentType=?");
            
            if (adapter != null)
                qSb.append(" and config.mAdapter=?");
            
            Query query = session.createQuery(qSb.toString());
            query.setParameter(0, sharingName);
            query.setParameter(1, knownName);
            query.setParameter(2, agentType);
            if (adapter != null)
                query.setParameter(3, adapter);
            List valueList = query.list();
            if (!valueList.isEmpty())
                pcm = (PersistableConfigModel) valueList.get(0);
        }
        finally
        {
            session.close();
        }
        if (pcm != null)
        {
            pcm.setKnownName(clonesNewKnownName);
            // The loaded object itself becomes the clone and is saved under the new id.
            pcm.generateID();
            pcm.setIsClone(true);
            if (pcm.getEncodingSystem().equals("Foglight4-XML"))
            {
                pcm.setConfigType("sharable");
                pcm.setConfigQualifier("named");
            }
            HibernateHelper.persist(HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, sSessionFactory, pcm, this, true, Service.CONFIG);
            pcm = decryptPCMfields(pcm);
        }
        return pcm;
    }

    /**
     * Reports for each agent whether it has a private primary, whether its primary is
     * user-modified, and whether any primary exists. Binders and all current primary rows are read
     * in one session, and each agent is then classified in memory with at most two map lookups.
     */
    public Map<AgentInfo, AgentConfigStatus> getAgentConfigStatus(List<AgentInfo> agentInfos)
    {
        // Presize the map for the number of agents
        int size = agentInfos == null ? 4 : (int) (agentInfos.size() / 0.7f);
        // Sized to n / 0.7 so that n entries stay under HashMap's default 0.75 load factor.
        // Example: 7 agents request a capacity of 10.
        Map<AgentInfo, AgentConfigStatus> status = new HashMap<AgentInfo, AgentConfigStatus>(size);

        if (agentInfos == null || agentInfos.isEmpty())
            return status;

        Map<AgentIdentificationKey, AgentConfigBinder> binders = new HashMap<AgentIdentificationKey, AgentConfigBinder>(4);
        Map<AgentIdentificationKey, PersistableConfigModel> primaryASPs = new HashMap<AgentIdentificationKey, PersistableConfigModel>(4);
        Map<String, PersistableConfigModel> aspsById = new HashMap<String, PersistableConfigModel>(4);

        Session session = sSessionFactory.openSession();
        try
        {
            Query query = null;
            query = session.createQuery("from AgentConfigBinder");
            List valueList = query.list();
            for (Object value : valueList)
            {
                AgentConfigBinder binder = (AgentConfigBinder) value;
                AgentIdentificationKey key = new AgentIdentificationKey(binder.getAdapter(), binder.getAgentType(), binder.getAgentName());
                binders.put(key, binder);
            }

            query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and (( config.mConfigType=? and config.mConfigQualifier=? ) or ( config.mConfigType=? and config.mConfigQualifier=? ) )");
            query.setParameter(0, "default");
            query.setParameter(1, "template");
            query.setParameter(2, "private");
            query.setParameter(3, "unnamed");
            valueList = query.list();
            for (Object value : valueList)
            {
                PersistableConfigModel pcm = (PersistableConfigModel) value;
                AgentIdentificationKey key = new AgentIdentificationKey(pcm.getAdapterName(), pcm.getAgentType(), pcm.getAgentInstanceName());
                
                // Default templates are indexed by adapter, type and instance name; private
                // configs are indexed by id so binders can resolve them.
                if (!pcm.isPrivate())
                {
                    primaryASPs.put(key, pcm);
                }
                else
                {
                    aspsById.put(pcm.getId(), pcm);
                }
            }
        }
        finally
        {
            session.close();
        }
        
        for (AgentInfo agentInfo : agentInfos)
        {
            // Binders store the instance name as text, so the numeric agent id is converted to a
            // string for the lookup.
            AgentConfigBinder binder = binders.get(new AgentIdentificationKey(agentInfo.getAgentNamespace(), agentInfo.getAgentType(), Integer.toString(agentInfo.getAgentId())));
            if (binder != null)
            {
                PersistableConfigModel pcm = aspsById.get(binder.getConfigUUID());
                if (pcm != null)
                {
                    // A binder pointing at a current private config means private, user-modified
                    // and present.
                    status.put(agentInfo, new AgentConfigStatus(true, true, true));
                    continue;
                }
            }

            // Looked up with a null instance name, so it only finds default primaries whose stored
            // instance name is null.
            PersistableConfigModel primaryASP = primaryASPs.get(new AgentIdentificationKey(agentInfo.getAgentNamespace(), agentInfo.getAgentType(), null));

            if (primaryASP != null)
            {
                // Falls back to the shared default primary, whose user-created flag reports
                // whether it was modified.
                status.put(agentInfo, new AgentConfigStatus(false, primaryASP.getIsUserCreated(), true));
            }
            else
            {
                status.put(agentInfo, new AgentConfigStatus(false, false, false));
            }
        }

        return status;        
    }

    public void saveAnnotatedPCM(AnnotatedPCM config, List<String> targetAgentInstanceIds)
    {
        saveAnnotatedPCM(config, targetAgentInstanceIds, false);
    }
    
    /**
     * Copies the values of rows annotated "SAVE" from an annotated primary into the primary of
     * each target instance and saves each target. Non-primary configs are rejected. The source is
     * encrypted first, so injected values of encrypted rows are already ciphertext. saveConfig
     * then encrypts the rest of the target, and Encryptor leaves the ciphertext unchanged.
     */
    public void saveAnnotatedPCM(AnnotatedPCM config, List<String> targetAgentInstanceIds, boolean isUserUpdate)
    {
        encryptPCMfields(config);
        Map<String, String> primaryASPInjectors = null;
        if (isPrimaryASP(config))
        {
            primaryASPInjectors = new HashMap<String, String>(config.getDescriptiveAnnotations().size());
            Map<String, String> simpleDescriptiveAnnotations = new HashMap<String, String>(config.getDescriptiveAnnotations().size());
            // Annotation keys are lists; only their first element, the row name, is used.
            for (Entry<List<String>, String> entry : config.getDescriptiveAnnotations().entrySet())
                simpleDescriptiveAnnotations.put(entry.getKey().get(0), entry.getValue());
            ConfigTable sourceTable = (ConfigTable) config.getRootConfigVariable();
            for (ConfigTableRow sourceRow : sourceTable.getRows())
            {
                //TODO: type of this might not be a ConfigString and will throw an exception.
                ConfigString cstr = (ConfigString) sourceRow.getCellAtIndex(0).getConfigVariable();
                if (cstr != null)
                {
                    String sourceRowName = cstr.getValue();
                    String annotation = simpleDescriptiveAnnotations.get(sourceRowName);
                    if (annotation != null && annotation.equals("SAVE"))
                    {
                        String strValue = sourceRow.getCellAtIndex(2).getConfigVariable().toString();
                        primaryASPInjectors.put(sourceRowName, strValue);
                    }
                }
            }
            config.getDescriptiveAnnotations();
        }
        else
            throw new UnsupportedOperationException("Annotation is currently only supported on Primary ASPs");

        // An instance with no private primary gets the shared default primary here, with its
        // instance name set by loadPersistableConfigModels. setSaveAsDefault(false) below then
        // makes saveConfig store it as a new private copy bound to that instance.
        for (String targetAgentInstanceId : targetAgentInstanceIds)
        {
            List<PersistableConfigModel> targetPCMs = getAgentInstanceConfigs(config.getAdapterName(), config.getAgentType(), targetAgentInstanceId);
            if (primaryASPInjectors != null)
            {
                for (PersistableConfigModel targetPCM : targetPCMs)
                {
                    if (isPrimaryASP(targetPCM))
                    {
                        ConfigTable targetTable = (ConfigTable) targetPCM.getRootConfigVariable();
                        for (ConfigTableRow targetRow : targetTable.getRows())
                        {
                            //TODO: type of this might not be a ConfigString and will throw an exception.
                            ConfigString cstr = (ConfigString) targetRow.getCellAtIndex(0).getConfigVariable();
                            if (cstr != null)
                            {
                                String targetRowName = cstr.getValue();
                                String injectionValue = primaryASPInjectors.get(targetRowName);
                                if (injectionValue != null)
                                {
                                    ConfigVariable targetVar = targetRow.getCellAtIndex(2).getConfigVariable();
                                    if (targetVar != null && targetVar instanceof ConfigSettableVariable)
                                        ((ConfigSettableVariable) targetVar).setValueByString(injectionValue);
                                }
                            }
                        }
                        targetPCM.setSaveAsDefault(false);
                        targetPCM.syncConfigVariables(targetTable);
                        saveConfig(targetPCM, isUserUpdate);
                    }
                }
            }
        }
    }

    /**
     * Saves the annotated config itself, with no per-instance copying.
     */
    public void saveAnnotatedPCMToAllAgents(AnnotatedPCM config, boolean isUserUpdate)
    {         
        saveConfig(config, isUserUpdate);
    }

    public void saveAnnotatedPCMToAllAgents(AnnotatedPCM config)
    {
        saveAnnotatedPCMToAllAgents(config, false);
    }

    public void saveConfig(PersistableConfigModel config)
    {
        saveConfig(config, false);
    }
    
    /**
     * Encrypts the config and stores the agent type as a primary's known name. A default primary
     * not flagged saved-as-default becomes a private unnamed copy with a fresh id and a binder for
     * its instance. The manager is parked under the final id, after any new id is generated, so
     * the commit notification for this save finds it. The persist runs under a class-wide lock,
     * which serialises saves from all instances.
     */
    public void saveConfig(PersistableConfigModel config, boolean isUserUpdate)
    {
        encryptPCMfields(config);

        if (isPrimaryASP(config))
            config.setKnownName(config.getAgentType());
        if (isPrimaryASP(config) && config.isDefault() && !config.isSavedAsDefault())
        {
            config.setConfigType("private");
            config.setConfigQualifier("unnamed");
            config.generateID();
            // The binder is saved before the config itself.
            AgentConfigBinder binder = new AgentConfigBinder(config.getAdapterName(), config.getAgentType(), config.getAgentInstanceName(), config.getKnownName(), config.getId());
            HibernateHelper.persist(HibernateHelper.Operation.SAVE, sSessionFactory, binder, this, Service.CONFIG);
        }
        synchronized (mWaitingChangeNotificationManagers)
        {
            mWaitingChangeNotificationManagers.put(config.getId(), makeNotificationManager(Arrays.asList((Object)config)).setDeferredUserUpdate(isUserUpdate));
        }
        
        synchronized (ConfigurationService.class)
        {
            HibernateHelper.persist(HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, sSessionFactory, config, this, true, Service.CONFIG);            
        }
    }

    /**
     * For a primary or secondary, follows every reference cell in every row. It queries current
     * configs with the reference's known name, sharing name and the config's agent type, and takes
     * the first secondary whose adapter fits. A config without an adapter accepts any; otherwise
     * the candidate must have no adapter, the same adapter, or one listed in mWildcardNamespaces.
     */
    private List<PersistableConfigModel> getReferencedSecondaryASPsInSession(PersistableConfigModel config, Session session)
    {
        List<PersistableConfigModel> referencedSecondaryASPs = new LinkedList<PersistableConfigModel>();
        if (isPrimaryASP(config) || isSecondaryASP(config))
        {
            config.setConfigServiceMBean(this);
            ConfigTable table = (ConfigTable)config.getRootConfigVariable();
            String agentType = config.getAgentType();
            String adapter = config.getAdapterName();
            // Empty adapter names count as none, here and for candidates below.
            if (adapter != null && adapter.length() == 0)
                adapter = null;
            for (ConfigTableRow row : table.getRows())
            {
                Iterator<ConfigTableCell> cit = row.iterator();
                while (cit.hasNext())
                {
                    ConfigVariable dataVar = cit.next().getConfigVariable();
                    // only reference variables (type code 14)
                    if (dataVar.getConfigTypeCode() != 14)
                        continue;
                    ConfigRef dataRef = (ConfigRef)dataVar;
                    String knownName = dataRef.getSymbol();
                    String sharingName = dataRef.getSharingName();
                    StringBuilder querySB = new StringBuilder();
                    querySB.append("from PersistableConfigModel as config where ");
                    querySB.append("exists (from CurrentVersion as version where version.VersionID = config.mVersionID) ");
                    querySB.append("and config.mKnownName=? ");
                    querySB.append("and config.mSharingName=? ");
                    querySB.append("and config.mAgentType=?");
                    Query query = session.createQuery(querySB.toString());
                    query.setParameter(0, knownName);
                    query.setParameter(1, sharingName);
                    query.setParameter(2, agentType);
                    List valueList = query.list();
                    for (Object valueObj : valueList)
                    {
                        PersistableConfigModel value = (PersistableConfigModel)valueObj;
                        if (isSecondaryASP(value))
                        {
                            if (adapter == null)
                            {
                                referencedSecondaryASPs.add(value);
                                // break keeps only one match per reference cell.
                                break;
                            }
                            String valueAdapter = value.getAdapterName();
                            if (valueAdapter != null && valueAdapter.length() == 0)
                                valueAdapter = null;
                            if (valueAdapter == null || valueAdapter.equals(adapter) || mWildcardNamespaces.keySet().contains(valueAdapter))
                            {
                                referencedSecondaryASPs.add(value);
                                break;
                            }
                        }
                    }
                }
            }
        }            
        return referencedSecondaryASPs;
    }
    
    /**
     * Lists the (adapter, agent type) pairs of current configs whose encoding system has a
     * registered transformer, in first-seen order, with the set removing duplicates.
     */
    public List<AgentTypeIdentifier> retrieveAgentTypes()
    {
        LinkedHashSet<AgentTypeIdentifier> atiSet = new LinkedHashSet<AgentTypeIdentifier>(4);
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) ");
            List valueList = query.list();
            for (Object obj : valueList)
            {
                PersistableConfigModel pcm = (PersistableConfigModel)obj;
                if (getAgentConfigTransformer(pcm.getEncodingSystem()) != null)
                    atiSet.add(new AgentTypeIdentifier(pcm.getAdapterName(), pcm.getAgentType()));
            }
        }
        finally
        {
            session.close();
        }
        ArrayList<AgentTypeIdentifier> atiList = new ArrayList<AgentTypeIdentifier>(atiSet.size());
        atiList.addAll(atiSet);
        return atiList;
    }
    
    /**
     * Adapter filtering happens in Java: a null adapter on either side matches, as do equal
     * adapters and wildcard namespace keys. Duplicate names are kept.
     */
    public List<String> retrieveKnownNames(String sharingName, String agentType, String adapter)
    {
        List<String> knownNames = new LinkedList<String>();
        Session session = sSessionFactory.openSession();
        try
        {
            StringBuilder qSb = new StringBuilder()
            .append("from PersistableConfigModel as config where ")
            .append("exists (from CurrentVersion as version where version.VersionID = config.mVersionID) ")
            .append("and config.mSharingName=? ")
            .append("and config.mAgentType=?");

            Query query = session.createQuery(qSb.toString());
            query.setParameter(0, sharingName);
            query.setParameter(1, agentType);
            List valueList = query.list();
            for (Object obj : valueList)
            {
                PersistableConfigModel pcm = (PersistableConfigModel) obj;
                String pcmAdapter = pcm.getAdapterName();
                if (pcmAdapter == null || adapter == null || pcmAdapter.equals(adapter) || getWildcardNamespaces().keySet().contains(pcmAdapter))
                    knownNames.add(pcm.getKnownName());
            }
        }
        finally
        {
            session.close();
        }
        return knownNames;
    }

    /**
     * Default configs cannot be removed. The manager is parked before deletion so the delete
     * notification reaches listeners as a user update. A primary loses its binders and a secondary
     * is removed directly. Any other config needs removal forced for its cartridge or for "all
     * cartridges".
     */
    @SuppressWarnings("unchecked")
    public void removeConfig(PersistableConfigModel config)
    {
        if (config.isDefault())
            throw new RuntimeException("Removing default configurations is not permitted.");
        
        synchronized(mWaitingChangeNotificationManagers)
        {
            mWaitingChangeNotificationManagers.put(config.getId(), makeNotificationManager(Arrays.asList((Object)config)).setDeferredUserUpdate(true));
        }
        
        if (isPrimaryASP(config))
        {
            Session session = sSessionFactory.openSession();
            try
            {
                List<AgentConfigBinder> valueList = (List<AgentConfigBinder>)session.createQuery("from AgentConfigBinder as binder where binder.mConfigUUID=?").setParameter(0, config.getId()).list();
                for (AgentConfigBinder binder : valueList)
                {
                    HibernateHelper.persist(HibernateHelper.Operation.DELETE, sSessionFactory, binder, this, Service.CONFIG);
                }
            }
            finally
            {
                session.close();
            }
        }
        else if (!isSecondaryASP(config))
        {
            // other configs may only be removed when removal was forced for their cartridge
            if (mForceConfigRemoval.get(config.getCartridgeName()) == null && !mForceConfigRemoval.containsKey("all cartridges"))
            {
                throw new UnsupportedOperationException("Unsupported type of Config removal: " + config.getEncodingSystem());
            }
        }
        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, sSessionFactory, config, this, true, Service.CONFIG);

    }

    /**
     * uniqueResult throws if more than one current row has the id, and no row gives
     * ConfigNotFoundException; the result is decrypted.
     */
    public PersistableConfigModel getConfig(String id) throws ConfigNotFoundException
    {
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mId=? ");
            query.setParameter(0, id);
            PersistableConfigModel config = (PersistableConfigModel) query.uniqueResult();
            if (config == null)
            {
                throw new ConfigNotFoundException("Config id: " + id + "not found.");
            }
            return decryptPCMfields(config);
        }
        finally
        {
            session.close();
        }
    }
    
    /**
     * Stamps the requested instance name on every returned config, including shared defaults and
     * secondaries; these are detached copies loaded for this call.
     */
    private List<PersistableConfigModel> loadPersistableConfigModels(String adapter, String agentType, String agentName)
    {
        List<PersistableConfigModel> configs = getPersistableConfigModelsForAgentId(adapter, agentType, agentName);
        for (PersistableConfigModel config : configs)
        {
            config.setAgentInstanceName(agentName);
            config.setConfigServiceMBean(this);
        }
        return configs;
    }

    /**
     * Primary configs use the encoding-system literal checked here and are either a default
     * template shared by an agent type or a private unnamed copy for one instance. A null encoding
     * system throws NullPointerException here and in isSecondaryASP.
     */
    public boolean isPrimaryASP(PersistableConfigModel config)
    {
        return config.getEncodingSystem().equals("Foglight4-XML") && ((config.isDefault() && config.isTemplate()) || (config.isPrivate() && !config.isNamed()));
    }

    /**
     * Secondary configs are named configs, either a shipped default or a sharable clone.
     */
    public boolean isSecondaryASP(PersistableConfigModel config)
    {
        return config.getEncodingSystem().equals("Foglight4-XML") && ((config.isDefault() && config.isNamed()) || (config.isSharable() && config.isNamed()));
    }
    
    /**
     * Resolves the config set for an agent type or for one instance. All current "default" configs
     * come first, marked saved-as-default, with their referenced secondaries added. Without an
     * agent name, the default primary's direct references are applied and that set is returned.
     * Otherwise configs bound to the instance replace defaults with the same type ID, and the
     * chosen primary's references are followed again. Example: defaults [P, S] with instance 7
     * bound to private P2, which references clone S2, give [P2, S] and then [P2, S2].
     */
    private List<PersistableConfigModel> getPersistableConfigModelsForAgentId(String adapter, String agentType, String agentName)
    {
        List<PersistableConfigModel> configs = new LinkedList<PersistableConfigModel>();
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mAdapter=? and config.mAgentType=? and config.mConfigType=?");
            query.setParameter(0, adapter);
            query.setParameter(1, agentType);
            query.setParameter(2, "default");
            List valueList = query.list(); // all defaults
            PersistableConfigModel primaryASP = null;
            for (Object obj : valueList)
            {
                PersistableConfigModel config = (PersistableConfigModel) obj;
                configs.add(config.setSaveAsDefault(true));
                if (isPrimaryASP(config))
                    primaryASP = config;
            }
            // The set removes duplicates, and typeID2config lets accumulateConfigs find the config
            // that a referenced one replaces.
            Set<PersistableConfigModel> configSet = new LinkedHashSet<PersistableConfigModel>(configs);
            Map<String, PersistableConfigModel> typeID2config = new LinkedHashMap<String, PersistableConfigModel>(4);
            for (PersistableConfigModel config : configSet)
                typeID2config.put(config.getTypeID(), config);
            // Iterates the list rather than configSet because accumulateConfigs changes the set.
            for (PersistableConfigModel config : configs)
                accumulateConfigs(configSet, config, session, typeID2config);
            configs = new LinkedList<PersistableConfigModel>(configSet);
            if (agentName == null || agentName.equals(""))
            {
                if (primaryASP != null)
                    resetReferencedSecondaryASPs(session, primaryASP, configs);
                return configs;
            }
            query = session.createQuery("from AgentConfigBinder as binder where binder.mAdapter=? and binder.mAgentType=? and binder.mAgentName=?");
            query.setParameter(0, adapter);
            query.setParameter(1, agentType);
            query.setParameter(2, agentName);
            valueList = query.list();
            List<PersistableConfigModel> boundConfigs = new LinkedList<PersistableConfigModel>();
            for (Object obj : valueList)
            {
                AgentConfigBinder binder = (AgentConfigBinder) obj;
                Query cfgQuery = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mId=?");
                cfgQuery.setParameter(0, binder.getConfigUUID());
                List cfgList = cfgQuery.list();
                if (cfgList.isEmpty()) continue;
                PersistableConfigModel config = (PersistableConfigModel) cfgList.get(0);
                // A bound primary becomes the one whose references are followed below.
                if (isPrimaryASP(config))
                    primaryASP = config;
                boundConfigs.add(config);
            }
            override(configs, boundConfigs);
            if (primaryASP != null)
            {
                configSet = new LinkedHashSet<PersistableConfigModel>(configs);
                typeID2config = new LinkedHashMap<String, PersistableConfigModel>(4);
                for (PersistableConfigModel config : configSet)
                    typeID2config.put(config.getTypeID(), config);
                accumulateConfigs(configSet, primaryASP, session, typeID2config);
                configs = new LinkedList<PersistableConfigModel>(configSet);
            }
        }
        finally
        {
            session.close();
        }
        for (PersistableConfigModel config : configs)
        {
            // Primaries always report the agent type as their known name, the same value
            // saveConfig stores.
            if (isPrimaryASP(config))
                config.setKnownName(config.getAgentType());
        }
        return configs;
    }
    
    /**
     * Walks references depth-first. A referenced config not already present replaces any config
     * with the same type ID and then has its own references followed. The contains check ends the
     * walk on a reference cycle, since a config already in the set is not visited again.
     */
    private void accumulateConfigs(Set<PersistableConfigModel> configSet, PersistableConfigModel root, Session session, Map<String, PersistableConfigModel> typeID2config)
    {
        List<PersistableConfigModel> referencedConfigs = getReferencedSecondaryASPsInSession(root, session);
        for (PersistableConfigModel referencedConfig : referencedConfigs)
        {
            if (!configSet.contains(referencedConfig))
            {
                String id = referencedConfig.getTypeID();
                PersistableConfigModel overriddenConfig = typeID2config.get(id);
                if (overriddenConfig != null)
                    configSet.remove(overriddenConfig);
                typeID2config.put(id, referencedConfig);
                configSet.add(referencedConfig);
                accumulateConfigs(configSet, referencedConfig, session, typeID2config);                
            }
        }
    }
    
    /**
     * For each row whose value cell is a reference, takes the first current config with that known
     * name, sharing name and agent type, with no adapter or secondary check. override then moves
     * these matches to the front.
     */
    private void resetReferencedSecondaryASPs(Session session, PersistableConfigModel primaryASP, List<PersistableConfigModel> configs)
    {
        primaryASP.setConfigServiceMBean(this);
        ConfigTable table = (ConfigTable)primaryASP.getRootConfigVariable();
        String agentType = primaryASP.getAgentType();
        List<PersistableConfigModel> referencedSecondaryASPs = new LinkedList<PersistableConfigModel>();
        for (ConfigTableRow row : table.getRows())
        {
            ConfigVariable dataVar = row.getCellAtIndex(2).getConfigVariable();
            // only reference variables (type code 14)
            if (dataVar.getConfigTypeCode() != 14)
                continue;
            ConfigRef dataRef = (ConfigRef)dataVar;
            String knownName = dataRef.getSymbol();
            String sharingName = dataRef.getSharingName();
            Query query = session.createQuery("from PersistableConfigModel as config where exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and config.mKnownName=? and config.mSharingName=? and config.mAgentType=?");
            query.setParameter(0, knownName);
            query.setParameter(1, sharingName);
            query.setParameter(2, agentType);
            List valueList = query.list();
            if (!valueList.isEmpty())
            {
                PersistableConfigModel pcm = (PersistableConfigModel) valueList.get(0);
                referencedSecondaryASPs.add(pcm);
            }
        }
        override(configs, referencedSecondaryASPs);
    }
    
    /**
     * Puts the overriding configs first, each marked saved-as-default when it is a default. They
     * are followed by the working configs whose type ID none of them shares, in original order.
     * Example: working [A(t1), B(t2)] with overriding [A2(t1)] gives [A2, B]. Two working configs
     * with the same type ID collapse to the later one.
     */
    private void override(List<PersistableConfigModel> workingSet, List<PersistableConfigModel> overRidingSet)
    {
        Map<String, PersistableConfigModel> typeID2config = new LinkedHashMap<String, PersistableConfigModel>(4);
        for (PersistableConfigModel config : workingSet)
            typeID2config.put(config.getTypeID(), config);
        workingSet.clear();
        for (PersistableConfigModel config : overRidingSet)
        {
            config.setSaveAsDefault(config.isDefault());
            workingSet.add(config);
            typeID2config.remove(config.getTypeID());
        }
        for (PersistableConfigModel config : typeID2config.values())
            workingSet.add(config);
    }

    /**
     * Fills a missing cartridge name or version from the newest current default config of the same
     * adapter and agent type that matches whichever of the two is known. Example: name "Cart" with
     * no version picks the newest current default from Cart and copies its name and version.
     * Nothing changes when both are set or no default matches.
     */
    private void patchCartridgeInformation(PersistableConfigModel pcm)
    {
        String cartName = pcm.getCartridgeName();
        String cartVersion = pcm.getCartridgeVersion();
        boolean hasCartName = (cartName != null && cartName.length() > 0);
        boolean hasCartVersion = (cartVersion != null && cartVersion.length() > 0);
        if (hasCartName && hasCartVersion) return;
        
        // The list alternates query fragments and values in the layout grab expects.
        List<Object> params = new LinkedList<Object>();
        params.add("config.mAdapter=? and");
        params.add(pcm.getAdapterName());
        params.add("config.mAgentType=? and");
        params.add(pcm.getAgentType());
        params.add("config.mConfigType=?");
        params.add("default");
        if (hasCartName)
        {
            params.add("and config.mCartridgeName=?");
            params.add(cartName);
        }
        if (hasCartVersion)
        {
            params.add("and config.mCartridgeVersion=?");
            params.add(cartVersion);
        }
        List<PersistableConfigModel> currentDefaultPcms = grabCurrentConfigs(params.toArray());
        if (currentDefaultPcms.isEmpty()) return;
        
        PersistableConfigModel model = null;
        for (PersistableConfigModel defaultPcm : currentDefaultPcms)
        {
            if (model == null || model.getCreatedTimestamp().before(defaultPcm.getCreatedTimestamp()))
                model = defaultPcm;
        }
        if (model != null)
        {
            pcm.setCartridgeName(model.getCartridgeName());
            pcm.setCartridgeVersion(model.getCartridgeVersion());
        }
    }
    
    /**
     * Picks the upgrade routine by kind: default or private primary, default or cloned secondary.
     * Any other kind, or auto-upgrade switched off, gives null.
     */
    private PersistableConfigModel getAutoUpgradeASP(PersistableConfigModel pcm, UpgradeReporter reporter, boolean performAutoUpgrade)
    {
        if (!performAutoUpgrade)
            return null;
        
        if (isPrimaryASP(pcm))
            return pcm.isDefault() ? autoUpgradeDefaultPrimaryASP(pcm, reporter) : autoUpgradePrivatePrimaryASP(pcm, reporter);
        else if (isSecondaryASP(pcm))
            return pcm.isDefault() ? autoUpgradeDefaultSecondaryASP(pcm, reporter) : autoUpgradeClonedSecondaryASP(pcm, reporter);
        else
            return null;
    }
    
    /**
     * Registers the transaction listener for the upgraded clone before persisting it, so the
     * clone's commit notifies listeners. The report is published whenever auto-upgrade is on, even
     * with no clone.
     */
    private void commitAutoUpgradeASP(PersistableConfigModel pcm, UpgradeReporter reporter, boolean performAutoUpgrade, OperationVersionable operation)
    {
        if (pcm != null)
        {
        	CartridgeService.registerDeploymentTransactionListener(new ConfigurationDeploymentTransactionListener(pcm));
            HibernateHelper.persist(operation, sSessionFactory, pcm, this, true, Service.CONFIG);
        }
        if (performAutoUpgrade)
            reporter.publish();
    }
    
    /**
     * Runs before the new default primary is stored. Each current private primary of the adapter
     * and agent type that a binder points at has its values copied onto the new default; the
     * resulting clone is saved at once and the binder repointed to it. If the newest current
     * default template, still the old one, was user-created, its values are copied too. That clone
     * is returned for the caller to persist after the new default.
     */
    private PersistableConfigModel autoUpgradeDefaultPrimaryASP(PersistableConfigModel pcm, UpgradeReporter reporter)
    {
        List<PersistableConfigModel> correspondingPrivatePrimaries = grabCurrentConfigs(new Object[]{
                "config.mAdapter=? and", pcm.getAdapterName(),
                "config.mAgentType=? and", pcm.getAgentType(),
                "config.mConfigType=? and", "private",
                "config.mConfigQualifier=?", "unnamed"
        });
        Map<String, PersistableConfigModel> id2correspondingPrivatePrimary = new HashMap<String, PersistableConfigModel>(correspondingPrivatePrimaries.size()*2);
        for (PersistableConfigModel config : correspondingPrivatePrimaries)
            id2correspondingPrivatePrimary.put(config.getId(), config);
        List<AgentConfigBinder> binders = grabAgentConfigBinders();
        for (AgentConfigBinder binder : binders)
        {
            PersistableConfigModel config = id2correspondingPrivatePrimary.get(binder.getConfigUUID());
            if (config != null)
            {
                PersistableConfigModel clone = patchPrimaryASP(config, pcm, false, reporter);
                if (clone != null)
                {
                    // The existing binder is repointed at the clone and saved.
                    binder.setConfigUUID(clone.getId());
                    HibernateHelper.persist(HibernateHelper.Operation.SAVE, sSessionFactory, binder, this, Service.CONFIG);
                }
            }
        }
        List<PersistableConfigModel> oldDefaults = grabCurrentConfigs(new Object[]{
                "config.mAdapter=? and", pcm.getAdapterName(),
                "config.mAgentType=? and", pcm.getAgentType(),
                "config.mConfigType=? and", "default",
                "config.mConfigQualifier=?", "template"
        });
        PersistableConfigModel oldDefault = null;
        for (PersistableConfigModel config : oldDefaults)
        {
            if (oldDefault == null || oldDefault.getCreatedTimestamp().before(config.getCreatedTimestamp()))
                oldDefault = config;
        }
        if (oldDefault != null && oldDefault.getIsUserCreated())
            return patchPrimaryASP(oldDefault, pcm, true, reporter);        
        return null;
    }
    
    /**
     * The deployed private primary shares its id with an existing current one. The last match's
     * values are copied onto it, and the clone is returned for delayed commit.
     */
    private PersistableConfigModel autoUpgradePrivatePrimaryASP(PersistableConfigModel pcm, UpgradeReporter reporter)
    {
        List<PersistableConfigModel> oldPrivatePrimary = grabCurrentConfigs(new Object[]{
                "config.mId=?", pcm.getId()
        });
        if (oldPrivatePrimary.isEmpty())
            return null;
        return patchPrimaryASP(oldPrivatePrimary.get(oldPrivatePrimary.size() - 1), pcm, true, reporter);
    }
    
    /**
     * Copies each source row value into the target row of the same name, converting enums by
     * position, and reports rows whose target cell cannot be set. Rows whose attribute cell lists
     * "hidden", in any case, keep the target value and are not reported. The target's table is
     * changed in place. If nothing was copied, null is returned and nothing is saved. Otherwise a
     * clone of the target with the source's instance name and default flag is returned, and it is
     * saved at once unless delayCommit is set.
     */
    private PersistableConfigModel patchPrimaryASP(PersistableConfigModel source, PersistableConfigModel target, boolean delayCommit, UpgradeReporter reporter)
    {
        Map<String, String> sourceValues = getRowName2Value(source);
        ConfigTable targetTable = (ConfigTable)target.getRootConfigVariable();

        boolean madeModifications = false;

        UpgradeReporter.PrimaryASPReport primaryReport;
        if (reporter == null)
            primaryReport = null;
        else
        {
            primaryReport = reporter.makeNewPrimaryASPReport(source.getAdapterName(), source.getAgentType());
            if (!source.isDefault())
                primaryReport.setAgentInstance(source.getAgentInstanceName());
        }
        
        for (ConfigTableRow targetRow : targetTable.getRows())
        {
            String targetRowName = ((ConfigString)targetRow.getCellAtIndex(0).getConfigVariable()).getValue();
            String sourceValue = sourceValues.get(targetRowName);
            if (sourceValue == null)
                continue;
            ConfigVariable cv = targetRow.getCellAtIndex(2).getConfigVariable();
            if (!(cv instanceof ConfigSettableVariable))
            {
                if (primaryReport != null)
                    primaryReport.addError(targetRowName, sourceValue);
                continue;
            }
            ConfigSettableVariable targetVariable = (ConfigSettableVariable)cv;
            if (targetVariable instanceof ConfigEnum)
            {
                // Example: a source enum [Off, On] holding "On" gives index 1, so a target with
                // [Disabled, Enabled] receives "Enabled".
                int enumIndex = getEnumOrdinal(source, targetRowName, sourceValue);
                if (enumIndex >= 0)
                {
                    List<String> targetSymbols = ((ConfigOptionType)targetVariable.getConfigType()).getSymbols();
                    if (enumIndex < targetSymbols.size())
                        sourceValue = targetSymbols.get(enumIndex);
                }
            }
            ConfigTableCell attrCell = targetRow.getCellForColumn(targetTable.getAttributeColumn());
            if (attrCell != null)
            {
                ConfigVariable attrCv = attrCell.getConfigVariable();
                if (attrCv != null && attrCv instanceof ConfigMultiOption)
                {
                    List<String> attributes = ((ConfigMultiOption)attrCv).getSymbols();
                    boolean saveIt = true;
                    for (String attribute : attributes)
                    {
                        if (attribute.equalsIgnoreCase("hidden"))
                        {
                            saveIt = false;
                            break;
                        }
                    }
                    if (!saveIt) continue;
                }
            }
            // Any copied row counts, even one whose value equals the target's.
            madeModifications = true;
            targetVariable.setValueByString(sourceValue);
        }

        if (primaryReport != null && (madeModifications || primaryReport.hasErrors()))
            reporter.add(primaryReport);
        
        if (!madeModifications)
            return null;
        
        PersistableConfigModel targetClone = target.makeShallowClone();
        targetClone.setAgentInstanceName(source.getAgentInstanceName());
        targetClone.syncConfigVariables(targetTable);
        // With a private source the flag is false, so saveConfig turns the clone of the default
        // template into a private copy with a fresh id and a binder.
        targetClone.setSaveAsDefault(source.isDefault());
        // With a delayed commit the caller persists the clone
        if (!delayCommit)
            saveConfig(targetClone, true);
        return targetClone;
    }
    
    /**
     * Runs before the new default secondary is stored. Every current user-created sharable named
     * secondary with the same adapter, agent type and sharing name is rebuilt on the new columns
     * and saved at once. The newest current default named secondary with the same known name is
     * also rebuilt if it was user-created, and that clone is returned for delayed commit.
     */
    private PersistableConfigModel autoUpgradeDefaultSecondaryASP(PersistableConfigModel pcm, UpgradeReporter reporter)
    {
        List<PersistableConfigModel> userCreatedSecondaries = grabCurrentConfigs(new Object[]{
                "config.mAdapter=? and", pcm.getAdapterName(),
                "config.mAgentType=? and", pcm.getAgentType(),
                "config.mSharingName=? and", pcm.getSharingName(),
                "config.mIsUserCreated=? and", Boolean.valueOf(true),
                "config.mConfigType=? and", "sharable",
                "config.mConfigQualifier=?", "named"
        });
        for (PersistableConfigModel config : userCreatedSecondaries)
            patchSecondaryASP(config, pcm, false, reporter);
        List<PersistableConfigModel> oldDefaults = grabCurrentConfigs(new Object[]{
                "config.mAdapter=? and", pcm.getAdapterName(),
                "config.mAgentType=? and", pcm.getAgentType(),
                "config.mKnownName=? and", pcm.getKnownName(),
                "config.mSharingName=? and", pcm.getSharingName(),
                "config.mConfigType=? and", "default",
                "config.mConfigQualifier=?", "named"
        });
        PersistableConfigModel oldDefault = null;
        for (PersistableConfigModel config : oldDefaults)
        {
            if (oldDefault == null || oldDefault.getCreatedTimestamp().before(config.getCreatedTimestamp()))
                oldDefault = config;
        }
        if (oldDefault != null && oldDefault.getIsUserCreated())
            return patchSecondaryASP(oldDefault, pcm, true, reporter);        
        return null;
    }
    
    /**
     * Uses the same id match as for private primaries, with the rebuild done by patchSecondaryASP.
     */
    private PersistableConfigModel autoUpgradeClonedSecondaryASP(PersistableConfigModel pcm, UpgradeReporter reporter)
    {
        List<PersistableConfigModel> oldSecondaryASP = grabCurrentConfigs(new Object[]{
                "config.mId=?", pcm.getId()
        });
        if (oldSecondaryASP.isEmpty())
            return null;
        return patchSecondaryASP(oldSecondaryASP.get(oldSecondaryASP.size() - 1), pcm, true, reporter);
    }
    
    /**
     * Rebuilds the source's rows on the target's column layout. Columns only in the source are
     * reported removed and columns only in the target reported added. The target table's row list
     * is cleared and one row is added per source row. Each source cell in a shared column is
     * converted via makeTargetVariable unless it is the column's default variable object, and
     * failed conversions are reported as lost. The returned clone of the source takes the rebuilt
     * table and the target's cartridge name and version.
     */
    private PersistableConfigModel patchSecondaryASP(PersistableConfigModel source, PersistableConfigModel target, boolean delayCommit, UpgradeReporter reporter)
    {
        ConfigTable sourceTable = (ConfigTable)source.getRootConfigVariable();
        Map<String, ConfigTableColumn> sourceName2col = getColumnName2Value(sourceTable);
        ConfigTable targetTable = (ConfigTable)target.getRootConfigVariable();
        Map<String, ConfigTableColumn> targetName2col = getColumnName2Value(targetTable);
        
        List<String> newTargetColumnNames = new LinkedList<String>();
        for (String targetColumnName : targetName2col.keySet())
        {
            // Removing the shared names leaves only the source's dropped columns in
            // sourceName2col. Example: source [name, port, host] and target [name, port, proto]
            // report host removed and proto added.
            if (sourceName2col.remove(targetColumnName) == null)
                newTargetColumnNames.add(targetColumnName);
        }

        UpgradeReporter.SecondaryASPReport secondaryReport;
        if (reporter == null)
            secondaryReport = null;
        else
        {
            secondaryReport = reporter.makeNewSecondaryASPReport(source.getAdapterName(), source.getAgentType(), source.getKnownName(), source.getSharingName(), source.isDefault());
            for (String columnName : sourceName2col.keySet())
                secondaryReport.reportRemovedColumn(columnName);
            for (String columnName : newTargetColumnNames)
                secondaryReport.reportAddedColumn(columnName);
        }
        
        targetTable.getRows().clear();
        String agentType = source.getAgentType();
        for (ConfigTableRow sourceRow : sourceTable.getRows())
        {
            ConfigTableRow newTargetRow = targetTable.addNewRow();
            for (ConfigTableColumn sourceColumn : sourceTable.getColumns())
            {
                String sourceColumnName = sourceColumn.getName();
                ConfigTableColumn targetColumn = targetName2col.get(sourceColumnName);
                if (targetColumn != null)
                {
                    ConfigVariable sourceVariable = sourceRow.getCellForColumn(sourceColumn).getConfigVariable();
                    // An identity check: a cell that still holds the column's default object is
                    // left as addNewRow created it.
                    if (sourceVariable == sourceColumn.getDefaultVariable())
                        continue;
                    ConfigVariable newTargetVariable = makeTargetVariable(sourceVariable, targetColumn.getDefaultVariable(), agentType);
                    if (newTargetVariable == null)
                    {
                        if (secondaryReport != null)
                            secondaryReport.addLostValue(sourceColumnName, sourceVariable.toString());
                    }
                    else
                        newTargetRow.getCellForColumn(targetColumn).setConfigVariable(newTargetVariable);
                }
            }
        }

        if (secondaryReport != null && (secondaryReport.hasColumnChanges() || secondaryReport.hasErrors()))
            reporter.add(secondaryReport);

        PersistableConfigModel sourceClone = source.makeShallowClone();
        sourceClone.syncConfigVariables(targetTable);
        sourceClone.setCartridgeName(target.getCartridgeName());
        sourceClone.setCartridgeVersion(target.getCartridgeVersion());
        
        // With a delayed commit the caller persists the clone
        if (!delayCommit)
            saveConfig(sourceClone, true);
        
        return sourceClone;
    }
    
    /**
     * Converts a source value to the kind of the target column's default variable. Strings,
     * numbers and booleans are parsed from the source text. A reference keeps the source's known
     * name when the source is a reference, otherwise the default's, and always takes the default's
     * sharing name. An unhandled kind returns null, which the caller reports as a lost value.
     */
    private ConfigVariable makeTargetVariable(ConfigVariable sourceVariable, ConfigVariable targetColumnDefaultVariable, String agentType)
    {
        ConfigVariableFactory factory = targetColumnDefaultVariable.getConfigType().getFactory();
        String sourceStringValue = sourceVariable.toString();
        if (targetColumnDefaultVariable instanceof ConfigString)
            return makeSettableFromFactory(factory, "", sourceStringValue);
        else if (targetColumnDefaultVariable instanceof ConfigNumber)
            return makeSettableFromFactory(factory, ((ConfigNumber)targetColumnDefaultVariable).getValue(), sourceStringValue);
        else if (targetColumnDefaultVariable instanceof ConfigBoolean)
            return makeSettableFromFactory(factory, Boolean.valueOf(false), sourceStringValue);
        else if (targetColumnDefaultVariable instanceof ConfigRef)
        {
            ConfigRef defaultRef = (ConfigRef)targetColumnDefaultVariable;
            String knownName = (sourceVariable instanceof ConfigRef) ? ((ConfigRef)sourceVariable).getSymbol() : defaultRef.getSymbol();
            String sharingName = defaultRef.getSharingName();
            return factory.make(new Object[]{ knownName, sharingName, agentType});
        }
        else if (targetColumnDefaultVariable instanceof ConfigOption)
        {
            // An enum value moves by position in the symbol lists. Example: source [A, B, C]
            // holding "C" is index 2, and target [X, Y, Z] turns it into "Z". If the target has
            // fewer symbols, or the source type is not an option type, the text "C" is passed on
            // unchanged.
            if (targetColumnDefaultVariable instanceof ConfigEnum)
            {
                ConfigOptionType defaultType = (ConfigOptionType)targetColumnDefaultVariable.getConfigType();
                ConfigType sourceType = sourceVariable.getConfigType();
                List<String> targetDefaultSymbols;
                if (sourceType instanceof ConfigOptionType)
                {
                    int i = 0;
                    for (String sourceSymbol : ((ConfigOptionType)sourceType).getSymbols())
                    {
                        if (sourceSymbol.equals(sourceStringValue))
                        {
                            targetDefaultSymbols = defaultType.getSymbols();
                            if (i < targetDefaultSymbols.size())
                                sourceStringValue = targetDefaultSymbols.get(i);
                            break;
                        }
                        ++i;
                    }                    
                }
            }
            return factory.make(new Object[]{ sourceStringValue });
        }
        else if (targetColumnDefaultVariable instanceof ConfigSelfDefiningOption)
        {
            // A self-defining option keeps the source's symbol list, falling back to the target
            // default's symbols.
            ConfigVariable newTargetVariable = makeSettableFromFactory(factory, "", sourceStringValue);
            List<String> symbols;
            if (sourceVariable instanceof ConfigSelfDefiningOption)
                symbols = ((ConfigSelfDefiningOption)sourceVariable).getSymbols();
            else if (sourceVariable instanceof ConfigOption)
                symbols = ((ConfigOptionType)sourceVariable.getConfigType()).getSymbols();
            else
                symbols = ((ConfigSelfDefiningOption)targetColumnDefaultVariable).getSymbols();
            ((ConfigSelfDefiningOption)newTargetVariable).getSymbols().addAll(symbols);
            return newTargetVariable;
        }
        else if (targetColumnDefaultVariable instanceof ConfigMultiOption)
        {
            // Keeps only the source selections that the target type offers. Example: source
            // selections [Encrypted, Legacy] with choices [Encrypted, Hidden] give [Encrypted].
            ConfigOptionType targetColumnDefaultType = (ConfigOptionType)targetColumnDefaultVariable.getConfigType();
            ConfigVariable newTargetVariable = new ConfigMultiOption(targetColumnDefaultType);
            List<String> choices = targetColumnDefaultType.getSymbols();
            List<String> selections = new LinkedList<String>();
            if (sourceVariable instanceof ConfigMultiOption)
            {
                for (String symbol : ((ConfigMultiOption)sourceVariable).getSymbols())
                {
                    if (choices.contains(symbol))
                        selections.add(symbol);
                }
            }
            else
            {
                if (choices.contains(sourceStringValue))
                    selections.add(sourceStringValue);
            }
            ((ConfigMultiOption)newTargetVariable).getSymbols().addAll(selections);
            return newTargetVariable;
        }
        else
            return null;
    }
    
    /**
     * The factory builds a variable from one seed argument whose type must fit that factory, and
     * the real value is then set from text; the result must be settable.
     */
    private ConfigVariable makeSettableFromFactory(ConfigVariableFactory factory, Object dummyParam, String value)
    {
        ConfigVariable var = factory.make(new Object[]{ dummyParam });
        ((ConfigSettableVariable)var).setValueByString(value);
        return var;
    }
    
    /**
     * Changes args[0] in place by adding the current-version clause, so callers pass fresh arrays.
     * Example: {"config.mId=?", id} becomes "from PersistableConfigModel as config where exists
     * (...) and config.mId=? " with id bound at position 0.
     */
    private List<PersistableConfigModel> grabCurrentConfigs(Object[] args)
    {
        args[0] = "exists (from CurrentVersion as version where version.VersionID = config.mVersionID) and " + args[0];
        return grabConfigs(args);
    }
    
    private List<AgentConfigBinder> grabAgentConfigBinders()
    {
        // The cast is unchecked; this HQL returns binder entities.
        return (List<AgentConfigBinder>)grab("from AgentConfigBinder");
    }
    
    private List<PersistableConfigModel> grabConfigs(Object[] args)
    {
        args[0] = "from PersistableConfigModel as config where " + args[0];
        return (List<PersistableConfigModel>)grab(args);
    }
    
    private List grab(String queryString)
    {
        return grab(new Object[]{ queryString });
    }
    
    // args alternate query fragments and parameter values
    private List grab(Object[] args)
    {
        // Joins the even indices with spaces into the query and binds the odd indices as
        // positional parameters 0, 1, 2 in order. Example: {"config.mAdapter=? and", "A",
        // "config.mAgentType=?", "T"} binds "A" at 0 and "T" at 1. A one-element array runs its
        // fragment with no parameters. The list is returned after the session closes, so its
        // entities are detached.
        if (args == null || args.length == 0)
            return new LinkedList();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i += 2)
            sb.append((String)args[i]).append(' ');
        Session session = sSessionFactory.openSession();
        try
        {
            Query query = session.createQuery(sb.toString());
            int i = 1, j = 0;
            while (i < args.length)
            {
                query.setParameter(j, args[i]);
                i += 2;
                ++j;
            }
            return query.list();
        }
        finally
        {
            session.close();
        }
    }
    
    /**
     * Encrypts in place and returns the same object.
     */
    private PersistableConfigModel encryptPCMfields(PersistableConfigModel config)
    {
    	return handlePCMencryption(config, mEncryptor);
    }
    
    private PersistableConfigModel decryptPCMfields(PersistableConfigModel config)
    {
    	return handlePCMencryption(config, mDecryptor);
    }
    
    private void decryptPCMfields(Collection<PersistableConfigModel> configs)
    {
    	for (PersistableConfigModel config : configs)
    	{
    		decryptPCMfields(config);
    	}
    }
    
    /**
     * Processes only primaries, and every row needs an attribute cell holding a ConfigMultiOption;
     * on a malformed table the problem is logged and the config is returned at once. Rows marked
     * "Encrypted" with a non-empty string value are passed through the processor. For an
     * AnnotatedPCM, descriptive annotations are attached to row value variables by row name and
     * the table is marked "SAVE-SELECTED-PRIMARY-ASP", on encryption and decryption alike. The
     * table is then synchronised back into the model.
     */
    private PersistableConfigModel handlePCMencryption(PersistableConfigModel config, EncryptionProcessor encryptor)
    {
        if (!isPrimaryASP(config))
            return config;
        ConfigTable table = (ConfigTable)config.getRootConfigVariable();
        ConfigTableColumn attributeColumn = table.getAttributeColumn();
        if (attributeColumn == null)
        {
            CAT.errorUnexpected("Malformed PrimaryASP: No attribute column\n" + config.getFingerprint());
            return config;
        }
        for (ConfigTableRow row : table.getRows())
        {
            ConfigTableCell attributeCell = row.getCellForColumn(attributeColumn);
            if (attributeCell == null)
            {
                CAT.errorUnexpected("Malformed PrimaryASP: No attribute cell\n" + config.getFingerprint());
                return config;
            }
            ConfigVariable attributeVariable = attributeCell.getConfigVariable();
            if (!(attributeVariable instanceof ConfigMultiOption))
            {
                CAT.errorUnexpected("Malformed PrimaryASP: Attribute cell class is " + attributeVariable.getClass().getName() + "\n" + config.getFingerprint());
                return config;
            }
            ConfigMultiOption attributes = (ConfigMultiOption)attributeVariable;
            if (attributes.getSymbols().contains("Encrypted"))
            {
                ConfigVariable dataVar = row.getCellAtIndex(2).getConfigVariable();
                if (dataVar instanceof ConfigString)
                {
                    ConfigString data = (ConfigString)dataVar;
                    String value = data.getValue();
                    if (value != null && !value.equals(""))
                        data.setValueByString(encryptor.process(value));
                }                        
            }
        }
        
        if (config instanceof AnnotatedPCM)
        {
            AnnotatedPCM annotatedPCM = (AnnotatedPCM)config;
            Map<String, String> simpleDescriptiveAnnotations = new HashMap<String, String>(annotatedPCM.getDescriptiveAnnotations().size());
            for (Entry<List<String>, String> entry : annotatedPCM.getDescriptiveAnnotations().entrySet())
                simpleDescriptiveAnnotations.put(entry.getKey().get(0), entry.getValue());
            for (ConfigTableRow row : table.getRows())
            {
                String annotation = simpleDescriptiveAnnotations.get(((ConfigString)row.getCellAtIndex(0).getConfigVariable()).getValue());
                if (annotation != null)
                    annotatedPCM.annotateConfigVariable(row.getCellAtIndex(2).getConfigVariable(), annotation);
            }
            annotatedPCM.annotateConfigVariable(table, "SAVE-SELECTED-PRIMARY-ASP");
        }
        
        config.syncConfigVariables(table);
        return config;
    }

    private interface EncryptionProcessor
    {
    	public String process(String text);
    }
    
    /**
     * Text that isEncryptedPwd already recognises is returned unchanged, so encrypting a config
     * twice has no further effect. A failure is logged and the input returned unchanged.
     */
    private class Encryptor implements EncryptionProcessor
    {
        public String process(String text)
        {
            try
            {
                return (NitroKeyManager.isEncryptedPwd(text)) ? text : mKeyMan.encryptPwdWithDefaultKey(text);
            }
            catch (Exception e)
            {
                CAT.errorUnexpected(e.toString());
            }
            return text;
        }
    }

    /**
     * Plain text passes through unchanged; a failed decryption is logged and the stored text
     * returned.
     */
    private class Decryptor implements EncryptionProcessor
    {
        public String process(String text)
        {
            try
            {
                return (NitroKeyManager.isEncryptedPwd(text)) ? mKeyMan.decryptPwdWithDefaultKey(text) : text;
            }
            catch (Exception e)
            {
                CAT.errorUnexpected(e.toString());
            }
            return text;
        }
    }

    // Implementation of DeploymentSupport
    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException
    {
        // Deploy stores the config as not user-created and auto-upgrades only if enabled for
        // deploys.
        persist((PersistableConfigModel) object, OperationVersionable.SAVE_MAKE_CURRENT, false, mPerformAutoUpgradeOnDeploy);
    }

    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username, boolean isForUpgrade) throws DeploymentSupportException
    {
        // Undeploy ignores the cartridge arguments and deletes the current version;
        // undeployObjectClean uses the forcing variant.
        HibernateHelper.persist(OperationVersionable.DELETE_CURRENT, sSessionFactory, object, this, true, Service.CONFIG);
    }

    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException
    {
        HibernateHelper.persist(OperationVersionable.DELETE_CURRENT_FORCE, sSessionFactory, object, this, true, Service.CONFIG);
    }

    public void importObject(Object object, String username) throws DeploymentSupportException
    {
        // Imports are stored as user-created, forced current, under the import auto-upgrade flag.
        persist((PersistableConfigModel) object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, mPerformAutoUpgradeOnImport);
    }
    
    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException
    {
        // Same as deployObject, except the config is always forced current.
        persist((PersistableConfigModel) object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false, mPerformAutoUpgradeOnDeploy);
    }

    /**
     * Shared by deploy, force-deploy and import. syncConfigObjects runs first, then encryption.
     * Cartridge information is patched before the upgrade, because patchSecondaryASP copies the
     * deployed config's cartridge name and version into its clone. The upgrade is computed before
     * the deployed config is stored, so its queries still see the previous current configs. The
     * deployed config is persisted first and any upgraded clone after it, so the clone ends up
     * current.
     */
    private void persist(PersistableConfigModel config, OperationVersionable operation, boolean isUserCreated, boolean performAutoUpgrade)
    {
        config.syncConfigObjects();
        encryptPCMfields(config);
        
        // Default templates are always forced current, even on a plain deploy.
        if (OperationVersionable.SAVE_MAKE_CURRENT == operation && config.isDefault() && config.isTemplate())
        {
            operation = OperationVersionable.SAVE_FORCE_MAKE_CURRENT;
        }
        patchCartridgeInformation(config);
        UpgradeReporter reporter = new UpgradeReporter();
        PersistableConfigModel upgradedASP = getAutoUpgradeASP(config, reporter, performAutoUpgrade);
        // When an upgraded clone exists, only the clone gets a transaction listener, registered in
        // commitAutoUpgradeASP.
        if (upgradedASP == null)
        {
        	CartridgeService.registerDeploymentTransactionListener(new ConfigurationDeploymentTransactionListener(config));
        }
        HibernateHelper.persist(operation, sSessionFactory, config, this, isUserCreated, Service.CONFIG);
        commitAutoUpgradeASP(upgradedASP, reporter, performAutoUpgrade, OperationVersionable.SAVE_FORCE_MAKE_CURRENT);
    }
}
