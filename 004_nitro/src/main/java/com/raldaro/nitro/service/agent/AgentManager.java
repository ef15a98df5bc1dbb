/*
 * Keeps the central registry of agents as a list of holders that tie a numeric id and a JMX object
 * name (agent name plus namespace) to an optional live Agent, and persists each holder through
 * Hibernate so ids, activation and obsolete flags survive restarts. Adapters first reserve a name
 * with registerAgentName, which allocates or reuses an id and saves it, and later bind the live
 * agent with registerAgent, which saves, registers a proxy MBean and sends a notification;
 * unregisterAgent reverses the binding. The mAgents list is the lock shared by lookups, id
 * allocation, renames and reloads. Remote managers, runtimes, upgrade handlers, diagnostic
 * services and installers are registered as MBeans and kept in their own lists. Incoming raw data
 * is counted and published lazily unless the load estimate reaches its limit.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.NodeWrapper;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.agent.spi.ActivatableAgent;
import com.raldaro.nitro.service.agent.spi.Agent;
import com.raldaro.nitro.service.agent.spi.AgentHolder;
import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.agent.spi.CallbackAwareAgent;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.DeletableAgent;
import com.raldaro.nitro.service.agent.spi.LogAwareAgent;
import com.raldaro.nitro.service.agent.spi.RawDataWrapper;
import com.raldaro.nitro.service.agent.spi.RemoteAgent;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.agent.spi.RemoteDiagnosticService;
import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.service.agent.spi.RemoteManagerBase;
import com.raldaro.nitro.service.agent.spi.RemoteRuntime;
import com.raldaro.nitro.service.agent.spi.RemoteUpgradeHandler;
import com.raldaro.nitro.service.agent.spi.StateAwareAgent;
import com.raldaro.nitro.service.agent.spi.VersionAwareAgent;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.load.LoadEstimator;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolService;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.DynamicMBean;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;

/**
 * The agent manager service.  This is the central registry of all the agents.  It also
 * keeps track of users' activations/deactivations of ActivatableAgent objects.
 */
public class AgentManager extends AbstractNitrogenService implements AgentManagerMBean, Debug,
    NitrogenBroadcastingService {
  private static final LogCategory CAT = LogCategory.getInstance(AgentManager.class);

  /**
   * Each kind of registered object gets its own JMX domain, so an agent and a remote manager-style
   * object never share an object name even when their key properties match.
   */
  private static final String JMX_DOMAIN_AGENTS = "com.raldaro.nitro.agent";
  private static final String JMX_DOMAIN_AGENT_MGR = "com.raldaro.nitro.agent.mgr";
  private static final String JMX_DOMAIN_AGENT_DIAG = "com.raldaro.nitro.agent.diagnostic";
  private static final String JMX_DOMAIN_REMOTE_RUNTIME = "com.raldaro.nitro.agent.exec";
  private static final String JMX_DOMAIN_REMOTE_UPGRADE = "com.raldaro.nitro.agent.upgrade";
  private static final String JMX_DOMAIN_AGENT_INSTALLER = "com.raldaro.nitro.agent.installer";

  /**
   * Key property names used when object names are built: agentName and namespace identify an
   * agent, while localId, host and adapter identify the remote manager-style objects.
   */
  private static final String JMX_PROP_AGENT_NAME = "agentName";
  private static final String JMX_PROP_NAMESPACE_NAME = "namespace";
  private static final String JMX_PROP_ADAPTER_NAME = "adapter";
  private static final String JMX_PROP_MGR_HOST_NAME = "host";
  private static final String JMX_PROP_MGR_LOCAL_ID_NAME = "localId";

  /**
   * Holds one entry for every known agent name, including obsolete ones and ones with no live
   * agent bound, and is never pruned except by a full reload. It is also the monitor that
   * serializes holder lookups, id allocation and renames.
   */
  private final List<AgentHolderImpl> mAgents = new ArrayList<AgentHolderImpl>();
  /**
   * Each remote list is guarded by synchronizing on the list itself, and removal compares by
   * identity, so equal but distinct objects are treated as different entries.
   */
  private final List<RemoteInstallerHandler> mRemoteInstallerHandlers = new ArrayList<RemoteInstallerHandler>();
  private final List<RemoteAgentManager> mRemoteManagers = new ArrayList<RemoteAgentManager>();
  private final List<RemoteDiagnosticService> mRemoteDiagnosticServices = new ArrayList<RemoteDiagnosticService>();
  private final List<RemoteRuntime> mRemoteRuntimes = new ArrayList<RemoteRuntime>();
  private final List<RemoteUpgradeHandler> mRemoteUpgradeHandlers = new ArrayList<RemoteUpgradeHandler>();

  /**
   * Flipped only with compareAndSet, so each activate or deactivate transition runs its body once
   * even under concurrent calls.
   */
  private AtomicBoolean mIsActiveInstance = new AtomicBoolean(false);
  /**
   * These collaborators are injected through the setters at the end of the class and must be set
   * before startService, which reads the session factory, and before stopService, which waits on
   * the thread pool.
   */
  private DataService mDataService;
  private LoadEstimator mLoadEstimator;
  private UtilityThreadPoolService mThreadPool;
  private AdapterRegistry mAdapterRegistry;
  private SessionFactory mSessionFactory;

  /**
   * Message counters written by processIncomingData and read by the JMX getters; volatile makes
   * the latest written values visible to readers on other threads.
   */
  private volatile int mSkippedMessages = 0;
  private volatile int mTotalMessages = 0;

  /**
   * Rebuilds the holder list from the persistent store before any adapter can register names or
   * agents against it.
   */
  @Override protected void startService() throws Exception {
    super.startService();
    loadAgentNameMap();
  }

  /**
   * Waits for pending pool tasks, such as scheduled activations, to finish before the parent
   * service stops.
   */
  @Override protected void stopService() throws Exception {
    CAT.debug("Stopping Agent Manager service.");
    deactivateInstance();
    mThreadPool.waitForAllTasksToComplete();

    super.stopService();
  }

  public boolean isIsActiveInstance() {
    return mIsActiveInstance.get();
  }

  public void activateInstance() {
    CAT.debug("activateInstance");
    // Only the caller that moves the flag from false to true goes on to reload; with two
    // concurrent calls, one reloads and the other returns here.
    if (!mIsActiveInstance.compareAndSet(false, true)) {
      CAT.debug("activateInstance: already active");
      return;
    }

    CAT.debug("activateInstance: activating");

    // The reload rebuilds every holder from the store, so the rebuilt holders start with no live
    // agent or plugin bound.
    loadAgentNameMap();
  } // activateInstance

  public void deactivateInstance() {
    CAT.debug("deactivateInstance");

    // Only the caller that moves the flag from true to false gets past this check; a repeated call
    // just logs and returns.
    if (!mIsActiveInstance.compareAndSet(true, false)) {
      CAT.debug("deactivateInstance: already inactive");
      return;
    }

    // TODO: need to deactivate agents
  } // deactivateInstance

  /**
   * Writes a human-readable dump of the active flag, every registered object name (obsolete ones
   * included) and each holder's details to the given stream.
   */
  public void diagnosticSnapshot(PrintStream p) {
    final String prefix = "    ";
    p.println("---- AgentManager ----");
    p.println(prefix + "Active: " + isIsActiveInstance());
    
    p.println(prefix + "-- agent names --");
    List<ObjectName> names = queryAllAgentNames();
    for (ObjectName on : names) {
      p.println(prefix + "  " + on.getCanonicalName());
    }

    p.println(prefix + "-- agent info --");
    // The holders are copied under the lock and printed outside it, because printing calls into
    // live agents for version, build and log support.
    final List<AgentHolderImpl> holders;
    synchronized (mAgents) {
      holders = new ArrayList<AgentHolderImpl>(mAgents);
    }
    for (AgentHolderImpl ah : holders) {
      p.println(prefix + "  ~~~~ ~~~~");
      diagnosticSnapshot(p, prefix + "    ", ah);
    }
  } // diagnosticSnapshot

  /**
   * Prints one holder; the version and build lines query the live agent and refresh the holder's
   * cached values as a side effect.
   */
  private static void diagnosticSnapshot(PrintStream p, String prefix, AgentHolderImpl ah) {
    p.println(prefix + "agentId: " + ah.getAgentId());
    p.println(prefix + "agentON: " + ah.getObjectName());
    p.println(prefix + "adapter: " + ah.getAdapterName());
    p.println(prefix + "type: " + ah.getAgentType());
    p.println(prefix + "host: " + ah.getHostName());
    p.println(prefix + "display name: " + ah.getDisplayName());
    p.println(prefix + "agent obj: " + ah.getAgent());
    p.println(prefix + "obsolete: " + ah.isObsolete());
    p.println(prefix + "hidden: " + ah.isHidden());
    p.println(prefix + "activated: " + ah.isActivated());
    p.println(prefix + "activatable: " + ah.isActivatable());
    p.println(prefix + "deletable: " + ah.isDeletable());
    p.println(prefix + "supports getLogs: " + ah.isGetLogsSupported());
    p.println(prefix + "agent home: " + ah.getRemoteAgentHome());
    p.println(prefix + "version: " + ah.getAgentVersion());
    p.println(prefix + "build: " + ah.getAgentBuildId());
  } // diagnosticSnapshot

  /**
   * Protocol handler bookkeeping is delegated entirely to the adapter registry.
   */
  public void registerAgentProtocolHandler(AgentProtocolHandler handler) {
    mAdapterRegistry.register(handler);
  } // registerAgentProtocolHandler

  public void unregisterAgentProtocolHandler(AgentProtocolHandler handler) {
    mAdapterRegistry.unregister(handler);
  } // unregisterAgentProtocolHandler

  public int getSkippedMessages() {
    return mSkippedMessages;
  }

  public int getTotalMessages() {
    return mTotalMessages;
  }

  /**
   * The shorter overloads fill in defaults step by step: a null type, hidden false, a display name
   * equal to the agent name and a null namespace, which the full overload then resolves.
   */
  public int registerAgentName(String agentName, AgentProtocolHandler plugin) {
    return registerAgentName(agentName, plugin, null);
  }

  public int registerAgentName(String agentName, AgentProtocolHandler plugin, String agentType) {
    return registerAgentName(agentName, plugin, agentType, false);
  } // registerAgentName

  public int registerAgentName(String agentName, AgentProtocolHandler plugin, String agentType, boolean hidden) {
    return registerAgentName(agentName, plugin, agentType, hidden, agentName);
  } // registerAgentName

  public int registerAgentName(String agentName, AgentProtocolHandler plugin, String agentType, boolean hidden, String displayName) {
    return registerAgentName(agentName, plugin, agentType, hidden, displayName, null);
  } // registerAgentName

  /**
   * A null type or namespace falls back to the handler's simple name. For example, registering
   * "db1" with a handler whose simple name is "X" gives type "X" and an object name in the agent
   * domain with agentName and namespace built from the munged "db1" and "X".
   */
  public int registerAgentName(String agentName, AgentProtocolHandler plugin, String agentType, boolean hidden, String displayName, String namespace) {
    if (agentType == null) {
      agentType = plugin.getSimpleName(); // use the adapter name as a type by default
    }

    if (namespace == null) {
      namespace = plugin.getSimpleName();
    }

    // The holder is created with the template flag false, and an already known name returns its
    // existing id rather than a new one.
    AgentHolderImpl ah = registerAgentNameInternal(agentName, plugin, agentType, false, hidden, displayName, namespace);
    return ah.getAgentId();
  } // registerAgentName(String, Adapter)

  /**
   * Reads every persisted holder with an HQL query and replaces the in-memory list under the
   * mAgents lock; a row whose stored names cannot be parsed is logged and skipped without stopping
   * the rest of the load.
   */
  @Tx(TxType.NOTSUPPORTED)private void loadAgentNameMap() {
    CAT.debug("Loading AgentManager state");
    Session session = mSessionFactory.openSession();
    try {
      synchronized (mAgents) {
        // The query runs inside the lock, so no lookup can see the list in the middle of being
        // cleared and refilled.
        List holders = session.createQuery("from " + PersitableAgentHolder.class.getName()).list();

        mAgents.clear();

        for (Iterator it = holders.iterator(); it.hasNext();) {
          PersitableAgentHolder holder = (PersitableAgentHolder) it.next();

          if (DEBUG) {
            CAT.debug("got: " + holder.getId() + " <-> " + holder.getName());
          }

          try {
            // The adapter registry is handed to each restored holder because getAgentInfo later
            // resolves adapter details through it.
            mAgents.add(holder.toAgentHolder(mAdapterRegistry));
          }
          catch (MalformedObjectNameException ex) {
            CAT.errorUnexpected("Unable to load agent info for: " + holder.getName() + ": " + ex, ex);
          }
        }
      }
    }
    finally {
      // The session is closed on every path, including a failed query.
      session.close();
    }

  } // loadAgentNameMap

  /**
   * Writes one holder by building a fresh persistable snapshot and calling saveOrUpdate in its own
   * transaction; it is synchronized on the manager, and any exception propagates to the caller
   * after rollback.
   */
  @Tx(TxType.NOTSUPPORTED) synchronized private void save(AgentHolderImpl ah) {
    Session session = mSessionFactory.openSession();
    Transaction tx = null;
    try {
      // Building the snapshot calls getAgentVersion and getAgentBuildId, so a bound agent is
      // queried during every save.
      PersitableAgentHolder p = new PersitableAgentHolder(ah);
  
      tx = session.beginTransaction();
      session.saveOrUpdate(p);
      tx.commit();
      // Clearing tx marks the commit as done, so the finally block rolls back only when an
      // exception happened before or during commit.
      tx = null;
  
      if (DEBUG) {
        CAT.debug("saved: " + p.getId() + " <-> " + p.getName());
      }
    }
    finally {
      if (tx != null) {
        tx.rollback();
      }
      session.close();
    }
  } // save

  /**
   * Use this method to change agent name and/or type and/or namespace.
   * 
   * @param newAgentName New agent name
   * @param newAgentType New agent type
   * @param newNamespace New namespace
   */
  public void renameAgent(int agentId, AgentProtocolHandler plugin, String newAgentName, String newAgentType, String newNamespace) {
    // Changes the name, type and namespace while keeping the id, which is allowed only while no
    // live agent is bound, because a bound agent's MBean is registered under the current object
    // name. The adapter name and adapter service name are taken from the given handler, and the
    // result is persisted before the lock is released.
    synchronized (mAgents) {
      AgentHolderImpl ah = getAgentHolder(agentId);
      if (ah == null) {
        throw new IllegalArgumentException("Unknown agent ID: " + agentId);
      }

      if (ah.getAgent() != null) {
        throw new IllegalStateException("Agent is registered: " + agentId + ", full name = " + ah.getObjectName());
      }

      // if the namespace is not defiend, use the adapter name as a namespace
      newNamespace = buildNamespace(plugin, newNamespace);

      // The object name is built exactly as registration builds it, so later lookups by the new
      // name and namespace find this holder.
      ObjectName agentON = getAgentObjectName(newAgentName, JMX_PROP_AGENT_NAME, JMX_DOMAIN_AGENTS, newNamespace);
      ah.setObjectName(agentON);
      // TODO: should also set display name here?
      ah.setAgentType(newAgentType);
      ah.setAdapterName(plugin.getSimpleName());
      ah.setAdapterObjectName(plugin.getServiceName());

      save(ah);
    }
  } // renameAgent

  /**
   * Builds the object name outside the lock, then under the lock finds or creates the holder and
   * persists it. Calling it again for a known name updates the type, hidden flag and display name
   * without changing the id.
   */
  private AgentHolderImpl registerAgentNameInternal(String agentName, AgentProtocolHandler plugin, String agentType,
                                                    boolean template, boolean hidden, String displayName, String namespace) {
    ObjectName agentON = getAgentObjectName(agentName, JMX_PROP_AGENT_NAME, JMX_DOMAIN_AGENTS, namespace);
    synchronized (mAgents) {
      AgentHolderImpl ah = getAgentHolder(agentON);
      if (ah == null) {
        // The new id is one more than the largest id in the list. For example, ids 1, 4 and 2 give
        // 5, and an empty list gives 1; obsolete holders still count because they stay in the
        // list.
        int id = 0;
        for (AgentHolderImpl tmp : mAgents) {
          if (id < tmp.getAgentId()) {
            id = tmp.getAgentId();
          }
        }
        // The increment is checked against Integer.MAX_VALUE, and reaching it ends allocation with
        // an exception.
        if (++id >= Integer.MAX_VALUE) {
          throw new IllegalStateException("Too many agents.");
        }

        CAT.debug("New agent id: " + id + ", name: " + agentON);

        // The template argument is passed as both the activatable and the fromTemplate flag, so
        // holders created here start non-activatable until registerAgent for an ActivatableAgent
        // sets the flag.
        ah = new AgentHolderImpl(id, agentON, plugin.getServiceName(), plugin.getSimpleName(), agentType,
                                 template, template, mAdapterRegistry);
        mAgents.add(ah);
      } // new agent

      // A changed type is only logged as a mismatch; the new type still replaces the stored one on
      // the next line.
      if (!agentType.equals(ah.getAgentType())) {
        CAT.log("agentTypeMismatch", new Object[] {Integer.valueOf(ah.getAgentId()), agentName, agentType,
                ah.getAgentType(), plugin.getSimpleName()});
      }
      ah.setAgentType(agentType);
      ah.setHidden(hidden);
      ah.setDisplayName(displayName);

      // Saved on every call, whether the holder is new or reused, so the updated type, hidden flag
      // and display name reach the store.
      save(ah);

      return ah;
    } // synchronized (mAgents)
  } // registerAgentNameInternal

  /**
   * The namespace defaults to the handler's simple name, the same default registerAgentName uses,
   * so names registered with default arguments are found again here.
   */
  private static String buildNamespace(AgentProtocolHandler plugin, String namespace) {
    if (namespace == null) {
      namespace = plugin.getSimpleName();
    }

    return namespace;
  }

  @Deprecated public void registerAgent(Agent agent, AgentProtocolHandler plugin) {
    registerAgent(agent, plugin, (String)null);
  }

  /**
   * Binds a live agent to a holder reserved earlier by registerAgentName in the same namespace.
   * The checks, binding and save run under the lock; the MBean registration and notification run
   * after it is released.
   */
  public void registerAgent(Agent agent, AgentProtocolHandler plugin, String namespace) {
    namespace = buildNamespace(plugin, namespace);
    ObjectName agentON = getAgentObjectName(agent.getAgentName(), JMX_PROP_AGENT_NAME, JMX_DOMAIN_AGENTS, namespace);
    synchronized (mAgents) {

      AgentHolderImpl ah = getAgentHolder(agentON);
      if (ah == null) {
        throw new IllegalStateException("Agent name not registered: " + agentON);

      } // ah == null

      // The agent must carry the id handed out when its name was registered, otherwise binding is
      // refused.
      if (ah.getAgentId() != agent.getAgentID()) {
        throw new IllegalStateException("Agent ID mismatch: " + agentON +
                                        ", registered id: " + ah.getAgentId() +
                                        ", agent id: " + agent.getAgentID());
      } // ah.getAgentId() == agent.getAgentID()

      // A second agent cannot bind to an occupied holder; the first must be unbound through
      // unregisterAgent.
      if (ah.getAgent() != null) {
        throw new IllegalStateException("Agent already registered: , agent name = " + agentON +
                                        ", id = " + ah.getAgentId());
      } // ah.getAgent() == null

      String name = agentON.getCanonicalName();
      CAT.debug("Activating agent id: " + ah.getAgentId() + ", " + name);

      // setPlugin also overwrites the holder's adapter object name with the handler's service
      // name.
      ah.setAgent(agent);
      ah.setPlugin(plugin);
      ah.setHostName(agent.getHostName());

      // mark it as non obsolete, just in case
      ah.setObsolete(false);

      save(ah);
    } // synchronized

    // Records whether the MBean step succeeded, which decides which cleanup path the catch block
    // takes.
    boolean mbeanRegistered = false;
    try {
      // The proxy is registered under the holder's object name, which is the name unregisterAgent
      // later uses to remove it.
      getServer().registerMBean(new AgentProxy(agent, plugin.getServiceName()), agentON);
      mbeanRegistered = true;

      Notification notif = new Notification("agent.registered", this, 0);
      notif.setUserData(agentON);
      sendNotification(notif);

      CAT.log("registeredAgent", new Object[] {agent.getHostName(), plugin.getSimpleName(), agent.getAgentName(),
              Integer.valueOf(agent.getAgentID()), agentON.getCanonicalName()});
    }
    catch (Exception ex) {
      // On any failure after the holder was bound, the agent is detached again (through
      // unregisterAgent when its MBean was registered here), so a later retry does not fail with "already registered".
      if (mbeanRegistered) {
        unregisterAgent(agent);
      }
      else {
        // The binding is cleared only if the holder still points at this same agent object, so an
        // agent bound by a later call is left alone.
        AgentHolderImpl bound = getAgentHolder(agentON);
        if (bound != null && bound.getAgent() == agent) {
          bound.setAgent(null);
        }
      }
      // Callers always see an IllegalStateException that wraps the original failure.
      throw new IllegalStateException("Failed to register agent", ex);
    } // catch
  } // registerAgent

  @Deprecated public void registerAgent(ActivatableAgent agent, AgentProtocolHandler plugin) {
    registerAgent(agent, plugin, (String)null);
  }

  /**
   * Marks the holder activatable, records the handler, sets the initial activated flag for holders
   * created in this run, saves, performs the normal binding, and then schedules a task that brings
   * the agent in line with the stored activated flag.
   */
  public void registerAgent(ActivatableAgent agent, AgentProtocolHandler plugin, String namespace) {
    namespace = buildNamespace(plugin, namespace);

    // check if agent name is registered
    ObjectName agentON = getAgentObjectName(agent.getAgentName(), JMX_PROP_AGENT_NAME, JMX_DOMAIN_AGENTS, namespace);
    // The lookup takes the lock only for the search; the flag updates below run without holding
    // it.
    AgentHolderImpl ah = getAgentHolder(agentON);

    if (ah == null) {
      throw new IllegalArgumentException("Agent name not registered: " + agent.getAgentName());
    } // ah == null

    CAT.debug("registerActivatableAgent: " + agent.getAgentName());
    ah.setActivatable(true);
    ah.setPlugin(plugin);

    // if agent has never been registered before and is running, set activated to true
    if (ah.isNewInstance()) {
      // Holders restored from the store always have this flag false, so only a holder created in
      // this run takes its initial activated value from the agent's current state.
      ah.setNewInstance(false);

      if (StateAwareAgent.StateUtil.isRunning(agent.getAgentState())) {
        ah.setActivated(true);
        CAT.debug("registerActivatableAgent: set activated=true");
      } // running
    } // new instance

    // The activatable and activated flags are saved before binding, so they are persisted even if
    // the binding below throws.
    save(ah);

    // The cast selects the plain Agent overload; if binding throws, no activation or deactivation
    // task is submitted.
    registerAgent((Agent) agent, plugin, namespace);

    // check activation state
    if (ah.isActivated()) {
      // reactivate it if needed.

      // we're going to reactivate agent in a separate thread
      mThreadPool.submit(new ActivateTask(ah));
    }
    else {
      // Both tasks pass persist=false, so the stored activated flag wins. For example, a holder
      // restored with activated=false whose agent is running gets a deactivation task.
      mThreadPool.submit(new DeactivateTask(ah));
    } // not activated
  } // registerAgent

  /**
   * Each call builds a new AgentInfo from the holder and the live agent; an unknown name throws
   * instead of returning null.
   */
  public AgentInfo getAgentInfo(ObjectName agentName) {
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    return ah.getAgentInfo();
  } // getAgentInfo

  public AgentInfo getAgentInfo(int agentId) {
    AgentHolderImpl ah = getAgentHolder(agentId);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentId);
    }

    return ah.getAgentInfo();
  } // getAgentInfo

  /* async agent interface */
  public void invokeAgentCallback(ObjectName agentName, CallbackAwareAgent.Callback callback, Object... params) {
    // Forwards the callback to the bound agent; if that agent does not support callbacks, the
    // holder only logs and nothing is invoked.
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    ah.invokeAgentCallback(callback, params);
  } // invokeAgentCallback

  public void invokeAgentCallback(ObjectName agentName, String callbackName, Object... params) {
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    ah.invokeAgentCallback(callbackName, params);
  } // invokeAgentCallback

  public AsyncOperationStatus<List<CallbackAwareAgent.Callback>> listAvailableAgentCallbacks(ObjectName agentName) {
    // Returns an asynchronous status; for an agent that does not support callbacks it is already
    // completed with an empty list.
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    return ah.listAvailableCallbacks();
  } // listAvailableAgentCallbacks

  public AsyncOperationStatus<List<CallbackAwareAgent.Callback>> listAvailableAgentCallbacks(int agentId) {
    AgentHolderImpl ah = getAgentHolder(agentId);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentId);
    }

    return ah.listAvailableCallbacks();
  } // listAvailableAgentCallbacks

  /* synchronous agent interface */
  public String listAvailableAgentCallbacks(int agentId, long timeoutMillis) {
    // Waits up to timeoutMillis for the asynchronous listing and renders the outcome as text; an
    // unknown id throws from the asynchronous overload.
    AsyncOperationStatus<List<CallbackAwareAgent.Callback>> result = listAvailableAgentCallbacks(agentId);
    result.waitForCompletion(timeoutMillis);

    // The checks run in this order: timeout first, then failure, then an empty result, each giving
    // its own fixed message.
    if (!result.isComplete()) {
      return "Operation timed out";
    }

    if (!result.isSuccessful()) {
      return "Operation failed";
    }

    List<CallbackAwareAgent.Callback> list = result.getResult();
    if (list.isEmpty()) {
      return "No callback methods were returned";
    }

    // Each callback becomes one line of its name and its parameter types joined by a comma and a
    // space, for example "name(p1, p2)" followed by a newline.
    StringBuffer rc = new StringBuffer();
    for (CallbackAwareAgent.Callback cb : list) {
      rc.append(cb.getName());
      rc.append("(");
      for (int i=0; i<cb.getParameterTypes().size(); i++) {
        if (i>0) {
          rc.append(", ");
        }
        rc.append(cb.getParameterTypes().get(i).toString());
      }
      rc.append(")\n");
    }

    return rc.toString();
  } // listAvailableAgentCallbacks

  /**
   * Returns the holder itself rather than a copy, so the caller sees later changes to it.
   */
  AgentInfoInternal getAgentInfoInternal(ObjectName agentName) {
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    return ah;
  } // getAgentInfoInternal

  AgentInfoInternal getAgentInfoInternal(int agentId) {
    AgentHolderImpl ah = getAgentHolder(agentId);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentId);
    }

    return ah;
  } // getAgentInfoInternal

  /**
   * An unknown id yields 0, the same value a holder reports when no agent is bound.
   */
  public int getAgentState(int agentId) {
    AgentHolderImpl ah = getAgentHolder(agentId);
    if (ah == null) {
      return 0;
    }

    return ah.getAgentState();
  } // getAgentState

  /**
   * An unknown id yields 30, a value the holder's own health computation never produces.
   */
  public int getAgentHealthState(int agentId) {
    AgentHolderImpl ah = getAgentHolder(agentId);
    if (ah == null) {
      return 30;
    }

    return ah.getAgentHealthState();
  } // getAgentHealthState

  /**
   * Registers a remote agent manager as an MBean.
   */
  public void registerRemoteManager(RemoteAgentManager manager) {
    // A manager whose MBean registration fails is logged and not added to the list, so the list
    // only holds managers that were registered successfully.
    if (manager == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      ObjectName on = getRemoteManagerObjectName(manager, JMX_DOMAIN_AGENT_MGR);

      // A manager without the persistence flag is only logged and is still registered.
      if (!manager.getAgentPersistenceFlag()) {
        CAT.errorUnexpected("Non-persitent activatable agents are not supported yet: " + on);
      }

      Object mbean = new RemoteAgentManagerMBeanProxy(manager);
      getServer().registerMBean(mbean, on);

      // The list is updated only after the MBean registration succeeded, and the notification is
      // sent only after that.
      synchronized (mRemoteManagers) {
        mRemoteManagers.add(manager);
      }

      Notification notif = new Notification("agent.manager.registered", this, 0);
      notif.setUserData(manager);
      sendNotification(notif);
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Failed to register RemoteAgentManager: " + ex, ex);
    } // catch
  } // registerRemoteManager

  public void unregisterRemoteManager(RemoteAgentManager manager) {
    // Removes every entry identical to the manager and sends a notification before removing its
    // MBean; all failures are logged, not thrown.
    if (manager == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      synchronized (mRemoteManagers) {
        for (Iterator it = mRemoteManagers.iterator(); it.hasNext();) {
          RemoteAgentManager mgr = (RemoteAgentManager) it.next();

          if (mgr == manager) {
            it.remove();
          }
        }
      }

      // The object name is rebuilt from the manager's current handler and home, so it matches the
      // registered one only if those still return the same values.
      ObjectName on = getRemoteManagerObjectName(manager, JMX_DOMAIN_AGENT_MGR);

      Notification notif = new Notification("agent.manager.unregistered", this, 0);
      notif.setUserData(manager);
      sendNotification(notif);

      getServer().unregisterMBean(on);
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Error in unregisterRemoteManager: " + ex, ex);
    }
  } // unregisterRemoteManager

  public void registerRemoteRuntime(RemoteRuntime manager) {
    // Follows the same register-then-add pattern as remote managers, but sends no notification.
    if (manager == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      ObjectName on = getRemoteManagerObjectName(manager, JMX_DOMAIN_REMOTE_RUNTIME);

      StandardMBean mbean = new RemoteRuntimeMBeanProxy(manager);
      getServer().registerMBean(mbean, on);

      synchronized (mRemoteRuntimes) {
        mRemoteRuntimes.add(manager);
      }
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Failed to register RemoteRuntime: " + ex, ex);
    } // catch
  } // registerRemoteRuntime

  public void unregisterRemoteRuntime(RemoteRuntime manager) {
    if (manager == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      synchronized (mRemoteRuntimes) {
        for (Iterator<RemoteRuntime> it = mRemoteRuntimes.iterator(); it.hasNext();) {
          RemoteRuntime mgr = it.next();

          if (mgr == manager) {
            it.remove();
          }
        }
      }

      ObjectName on = getRemoteManagerObjectName(manager, JMX_DOMAIN_REMOTE_RUNTIME);

      getServer().unregisterMBean(on);
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Error in unregisterRemoteRuntime: " + ex, ex);
    }
  } // unregisterRemoteRuntime

  public void registerRemoteUpgradeHandler(RemoteUpgradeHandler upgradeHandler) {
    // A failed registration is logged and the handler is left out of the list.
    if (upgradeHandler == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      ObjectName on = getRemoteManagerObjectName(upgradeHandler, JMX_DOMAIN_REMOTE_UPGRADE);
      
      // Wrapping with RemoteUpgradeHandler as the management interface exposes only that
      // interface's methods through JMX.
      StandardMBean mbean = new StandardMBean(upgradeHandler, RemoteUpgradeHandler.class);
      getServer().registerMBean(mbean, on);

      synchronized (mRemoteUpgradeHandlers) {
        mRemoteUpgradeHandlers.add(upgradeHandler);
      }
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Failed to register RemoteRuntime: " + ex, ex);
    } // catch
  } // registerRemoteUpgradeHandler

  public void unregisterRemoteUpgradeHandler(RemoteUpgradeHandler upgradeHandler) {
    if (upgradeHandler == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      synchronized (mRemoteUpgradeHandlers) {
        for (Iterator<RemoteUpgradeHandler> it = mRemoteUpgradeHandlers.iterator(); it.hasNext();) {
          RemoteUpgradeHandler handler = it.next();

          if (upgradeHandler == handler) {
            it.remove();
          }
        }
      }

      ObjectName on = getRemoteManagerObjectName(upgradeHandler, JMX_DOMAIN_REMOTE_UPGRADE);

      getServer().unregisterMBean(on);
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Error in unregisterRemoteRuntime: " + ex, ex);
    }
  } // unregisterRemoteUpgradeHandler

  public Collection<RemoteUpgradeHandler> queryAllRemoteUpgradeHandlers() {
    // The copy is made under the lock and returned read-only, so callers may iterate while
    // handlers change.
    synchronized (mRemoteUpgradeHandlers) {
      List<RemoteUpgradeHandler> res = new ArrayList<RemoteUpgradeHandler>(mRemoteUpgradeHandlers);
      return Collections.unmodifiableCollection(res);
    }
  } // queryAllRemoteUpgradeHandlers

  public void registerRemoteDiagnosticService(RemoteDiagnosticService diag) {
    // Failures are logged, and the service is then left out of the list.
    if (diag == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      ObjectName on = getRemoteManagerObjectName(diag, JMX_DOMAIN_AGENT_DIAG);
      // The service object itself is registered, so it must already be a compliant MBean;
      // otherwise registration fails and is only logged.
      getServer().registerMBean(diag, on);

      synchronized (mRemoteDiagnosticServices) {
        mRemoteDiagnosticServices.add(diag);
      }
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Failed to register RemoteDiagnosticService: " + ex, ex);
    } // catch
  } // registerRemoteDiagnosticService

  public void unregisterRemoteDiagnosticService(RemoteDiagnosticService diag) {
    if (diag == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      synchronized (mRemoteDiagnosticServices) {
        for (Iterator<RemoteDiagnosticService> it = mRemoteDiagnosticServices.iterator(); it.hasNext();) {
          RemoteDiagnosticService svc = it.next();

          if (svc == diag) {
            it.remove();
          }
        }
      }

      ObjectName on = getRemoteManagerObjectName(diag, JMX_DOMAIN_AGENT_DIAG);

      getServer().unregisterMBean(on);
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Error in unregisterRemoteDiagnosticService: " + ex, ex);
    }
  } // unregisterRemoteDiagnosticService

  public void registerRemoteInstallerHandler(RemoteInstallerHandler handler) {
    // Sends a notification after the MBean registration and the list update both succeed; any
    // failure is logged and not thrown.
    if (handler == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      DynamicMBean mbean = new InstallerMBeanProxy(handler);

      // The installer name has only the host and local id keys, so a second handler for the same
      // remote home fails to register and is logged.
      ObjectName installerON = getRemoteInstallerObjectName(handler);

      getServer().registerMBean(mbean, installerON);

      synchronized (mRemoteInstallerHandlers) {
        mRemoteInstallerHandlers.add(handler);
      }

      Notification notif = new Notification("agent.installer.registered", this, 0);
      notif.setUserData(handler);
      sendNotification(notif);
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Error in registerRemoteInstallerHandler: " + ex, ex);
    } // catch
  } // registerRemoteInstallerHandler

  public void unregisterRemoteInstallerHandler(RemoteInstallerHandler handler) {
    if (handler == null) {
      throw new IllegalArgumentException("Null argument");
    }

    try {
      synchronized (mRemoteInstallerHandlers) {
        for (Iterator<RemoteInstallerHandler> it = mRemoteInstallerHandlers.iterator(); it.hasNext();) {
          RemoteInstallerHandler installerHandler = it.next();
          
          if (installerHandler == handler) {
            it.remove();
          }
        }
      }

      ObjectName installerON = getRemoteInstallerObjectName(handler);

      Notification notif = new Notification("agent.installer.unregistered", this, 0);
      notif.setUserData(handler);
      sendNotification(notif);

      getServer().unregisterMBean(installerON);
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Error in unregisterRemoteInstallerHandler: " + ex, ex);
    }
  } // unregisterRemoteInstallerHandler


  private void activateAgent(AgentHolderImpl ah, boolean persist) {
    // Calls activate on the bound agent, sends a notification only if that succeeds, and with
    // persist=true stores activated=true even when activation failed.
    if (DEBUG) {
      CAT.debug("activateAgents: activating: " + ah.getObjectName());
    }

    Agent agent = ah.getAgent();
    // A holder with no agent bound also fails here, because a null agent is not an instance of
    // ActivatableAgent.
    if (!ah.isActivatable() || !(agent instanceof ActivatableAgent)) {
      throw new IllegalStateException("Agent is not activatable: " + ah.getObjectName());
    }

    // An exception from activate is logged and not rethrown, so control still reaches the persist
    // step.
    try {
      ((ActivatableAgent) agent).activate();

      Notification notif = new Notification("agent.activated", this, 0);
      notif.setUserData(ah.getObjectName());
      sendNotification(notif);
    }
    catch (Exception ex) {
      CAT.log("activateAgentFailed", ah.getObjectName().getCanonicalName(), ex);
    }

    if (persist) {
      ah.setActivated(true);
      save(ah);
    }
  } // activateAgent

  private void deactivateAgent(AgentHolderImpl ah, boolean persist) {
    // Does nothing, and leaves the stored flag as it is, when no agent is bound; any exception,
    // including the type check below, is logged by the outer catch rather than thrown.
    CAT.debug("deactivateAgent: " + ah.getObjectName());
    try {
      Agent agent = ah.getAgent();

      if (agent != null) {
        if (!(agent instanceof ActivatableAgent)) {
          throw new IllegalArgumentException("Agent is not deactivatable: " + ah.getAgentName());
        } // not activatable agent

        try {
          // The notification goes out before deactivate is called, so listeners hear of it even if
          // deactivation then fails.
          Notification notif = new Notification("agent.deactivating", this, 0);
          notif.setUserData(ah.getObjectName());
          sendNotification(notif);

          ((ActivatableAgent) agent).deactivate();
        }
        catch (Exception ex) {
          CAT.log("deactivateAgentFailed", ah.getObjectName().getCanonicalName(), ex);
        }

        // persist it
        if (persist) {
          // With persist=true the stored flag becomes false whether or not deactivate succeeded.
          ah.setActivated(false);
          save(ah);
        }
      } // agent != null
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Failed to deactivate agent: " + ex, ex);
    } // catch
  } // deactivateAgent
  /**
   * Activatability is checked inside the private method, which throws IllegalStateException for a
   * non-activatable holder.
   */
  public void activateAgent(ObjectName agentName) {
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    activateAgent(ah, true);
  } // activateAgent

  public void deactivateAgent(ObjectName agentName) {
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    // The holder flag is checked here because the private method checks only the agent's type, and
    // only when an agent is bound.
    if (!ah.isActivatable()) {
      throw new IllegalArgumentException("Agent is not deactivatable: " + agentName);
    } // not activatable agent

    deactivateAgent(ah, true);
  } // deactivateAgent

  public void activateAgent(ActivatableAgent agent, AgentProtocolHandler plugin) {
    activateAgent(agent.getAgentID(), plugin);
  }

  /**
   * Logs which adapter asked for the activation before performing it and persisting the result.
   */
  public void activateAgent(int agentId, AgentProtocolHandler plugin) {
    AgentHolderImpl ah = getAgentHolder(agentId);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentId);
    }

    CAT.log("adapterRequestActivateAgent", new Object[] {ah.getHostName(), ah.getAdapterName(), ah.getAgentName(),
            Integer.valueOf(agentId), ah.getObjectName().getCanonicalName(), plugin.getSimpleName()});
    activateAgent(ah, true);
  } // activateAgent

  public void deactivateAgent(ActivatableAgent agent, AgentProtocolHandler plugin) {
    deactivateAgent(agent.getAgentID(), plugin);
  }

  public void deactivateAgent(int agentId, AgentProtocolHandler plugin) {
    AgentHolderImpl ah = getAgentHolder(agentId);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentId);
    }

    CAT.log("adapterRequestDectivateAgent", new Object[] {ah.getHostName(), ah.getAdapterName(), ah.getAgentName(),
            Integer.valueOf(agentId), ah.getObjectName().getCanonicalName(), plugin.getSimpleName()});
    deactivateAgent(ah, true);
  } // deactivateAgent

  /**
   * Asks the bound agent to delete itself, then stores activated=false; the holder stays in the
   * list, keeps its agent binding and is not marked obsolete.
   */
  public void deleteAgent(ObjectName agentName) {
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    final Agent agent = ah.getAgent();
    if (agent == null) {
      throw new IllegalArgumentException("Agent is not registered: " + agentName);
    }

    // isDeletable requires a DeletableAgent that reports delete support, which is also what makes
    // the cast below valid.
    if (!ah.isDeletable()) {
      throw new IllegalArgumentException("Agent is not deletable: " + agentName);
    }

    // A failed delete is logged and rethrown wrapped in a RuntimeException, and the holder is left
    // unchanged.
    try {
      ((DeletableAgent) agent).delete();
    }
    catch (Exception ex) {
      CAT.log("agentDeleteFailed", ah.getObjectName().getCanonicalName(), ex);
      throw new RuntimeException(ex);
    }

    ah.setActivated(false);
    save(ah);

    CAT.log("agentDeleted", new Object[] {ah.getHostName(), ah.getAdapterName(), ah.getAgentName(),
            Integer.valueOf(ah.getAgentId()), ah.getObjectName().getCanonicalName()});
  } // deleteAgent

  private static ObjectName getAgentObjectName(String agentName, String attrName, String domain, String namespace) {
    Hashtable props = new Hashtable(4);
    // Both values pass through mungeName before the name is built; the order of properties does
    // not matter, because ObjectName equality compares canonical names.
    props.put(attrName, JmxHelper.mungeName(agentName));
    props.put(JMX_PROP_NAMESPACE_NAME, JmxHelper.mungeName(namespace));

    // An unusable name surfaces as an IllegalStateException instead of a checked exception.
    try {
      return new ObjectName(domain, props);
    }
    catch (MalformedObjectNameException ex) {
      throw new IllegalStateException("Invalid Agent name: " + agentName + ", namespace: " + namespace, ex);
    } // catch
  } // getAgentObjectName

  private static ObjectName getRemoteManagerObjectName(RemoteManagerBase manager, String domain)
      throws MalformedObjectNameException {
    // Builds the name from the remote home's local id and host name plus the handler's simple
    // name, under the given domain.
    AgentProtocolHandler plugin = manager.getProtocolHandler();
    String pluginSimpleName = plugin.getSimpleName();

    RemoteAgentHome hostId = manager.getRemoteHomeId();

    Hashtable props = new Hashtable(4);
    props.put(JMX_PROP_MGR_LOCAL_ID_NAME, JmxHelper.mungeName(hostId.getLocalId()));
    props.put(JMX_PROP_MGR_HOST_NAME, JmxHelper.mungeName(hostId.getHostName()));
    props.put(JMX_PROP_ADAPTER_NAME, JmxHelper.mungeName(pluginSimpleName));

    return new ObjectName(domain, props);
  } // getRemoteManagerObjectName

  private static ObjectName getRemoteInstallerObjectName(RemoteInstallerHandler handler)
      throws MalformedObjectNameException {
    // Unlike the remote manager name, no adapter key is added.
    final RemoteAgentHome hostId = handler.getRemoteAgentHome();

    Hashtable props = new Hashtable(4);
    props.put(JMX_PROP_MGR_LOCAL_ID_NAME, JmxHelper.mungeName(hostId.getLocalId()));
    props.put(JMX_PROP_MGR_HOST_NAME, JmxHelper.mungeName(hostId.getHostName()));

    return new ObjectName(JMX_DOMAIN_AGENT_INSTALLER, props);
  } // getRemoteInstallerObjectName

  /*
   * Removes all the registered references to the provided object.
   */
  public void unregisterAgent(Agent agent) {
    // Looks up the holder bound to this exact agent object; an agent that is not bound is only
    // logged.
    AgentHolderImpl agentHolder = null;
    synchronized (mAgents) {
      for (Iterator it = mAgents.iterator(); it.hasNext();) {
        AgentHolderImpl ah = (AgentHolderImpl) it.next();

        if (ah.getAgent() == agent) {
          agentHolder = ah;
          break;
        }
      }
    } // synchronized

    if (agentHolder == null) {
      CAT.debug("Agent not registered: " + agent.getAgentName());
      return;
    }

    // update version information in the persistent store
    try {
      // Version and build are refreshed while the agent is still bound, because both update
      // methods read from the bound agent; a failure here is logged and does not stop the
      // unregistration.
      agentHolder.updateAgentVersion();
      agentHolder.updateAgentBuildId();
      save(agentHolder);
    }
    catch (Exception ex) {
      CAT.errorUnexpected("Unable to update version info for agent: " + agentHolder.getDisplayName() +
                " (id=" + agentHolder.getAgentId() + ")", ex);
    } // catch

    try {
      Notification notif = new Notification("agent.unregistered", this, 0);
      notif.setUserData(agentHolder.getObjectName());
      sendNotification(notif);

      CAT.log("unregisteredAgent", new Object[] {agent.getHostName(), agentHolder.getAdapterName(),
              agent.getAgentName(), Integer.valueOf(agent.getAgentID()), agentHolder.getObjectName()});

      // If the notification or MBean removal fails, the exception is thrown before the binding is
      // cleared, so the agent stays bound.
      getServer().unregisterMBean(agentHolder.getObjectName());
    }
    catch (Exception ex) {
      throw new IllegalStateException("Failed to unregister agent", ex);
    } // catch

    // free resources
    synchronized (this) {
      final Integer id = new Integer(agent.getAgentID());

      CAT.debug("Deactivating agent id: " + id + ", name: " + agentHolder.getObjectName().getCanonicalName());
      // Clearing the binding lets registerAgent bind an agent to this id again; the holder and its
      // plugin stay in place.
      agentHolder.setAgent(null);
    }
  } // unregisterAgent

  public List getRegisteredAgents(AgentProtocolHandler plugin) {
    List res = new ArrayList();
    synchronized (mAgents) {
      for (Iterator it = mAgents.iterator(); it.hasNext();) {
        AgentHolderImpl ah = (AgentHolderImpl) it.next();
        
        // Holders are matched by handler identity, and the plugin is not cleared on
        // unregistration, so the list can hold null entries for holders whose agent was unbound.
        if (ah.getPlugin() == plugin) {
          res.add(ah.getAgent());
        }
      }
    }

    // TODO: need to find agents of agents (e.g., passive underlying agents)
    return res;
  } // getRegisteredAgents

  /**
   * The obsolete flag hides the holder from queryAgents and queryAllAgentInfo, but the holder and
   * its id remain, and a later registerAgent clears the flag.
   */
  public void markAgentObsolete(ObjectName agentName) {
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      throw new IllegalArgumentException("Unknown agent: " + agentName);
    }

    ah.setObsolete(true);
    save(ah);
  } // markAgentObsolete

  public void markAgentNameObsolete(String agentName, AgentProtocolHandler plugin) {
    markAgentNameObsolete(agentName, buildNamespace(plugin, null));
  }

  public void markAgentNameObsolete(String agentName, String namespace) {
    // A null namespace is rejected here, while the handler overload supplies the default
    // namespace.
    if (namespace == null) {
      throw new IllegalArgumentException("null namespace");
    }

    ObjectName agentON = getAgentObjectName(agentName, JMX_PROP_AGENT_NAME, JMX_DOMAIN_AGENTS, namespace);
    AgentHolderImpl ah = getAgentHolder(agentON);
    // An unknown name is ignored silently, unlike markAgentObsolete, which throws.
    if (ah == null) {
      return;
    }

    CAT.debug("markAgentNameObsolete: " + agentON);
    ah.setObsolete(true);
    save(ah);
  } // markAgentNameObsolete

  public Collection<String> queryAgentNames(AgentProtocolHandler plugin) {
    List<String> res = new ArrayList<String>();
    synchronized (mAgents) {
      for (AgentHolderImpl ah : mAgents) {
        // Holders are matched by equality of the adapter service name, and obsolete holders are
        // included; the names returned are the key property values of the object names.
        if (plugin.getServiceName().equals(ah.getAdapterObjectName())) {
          res.add(ah.getAgentName());
        } // belongs to the plugin
      }
    }

    return Collections.unmodifiableList(res);
  } // queryAgentNames

  /**
   * Same matching as queryAgentNames, but obsolete holders are left out, and the holders
   * themselves are returned.
   */
  public Collection<AgentHolder> queryAgents(AgentProtocolHandler plugin) {
    List<AgentHolder> res = new ArrayList<AgentHolder>();
    synchronized (mAgents) {
      for (AgentHolderImpl ah : mAgents) {
        if (!ah.isObsolete() &&
            plugin.getServiceName().equals(ah.getAdapterObjectName())) {
          res.add(ah);
        } // belongs to the plugin
      }
    }

    return Collections.unmodifiableList(res);
  } // queryAgents

  public Collection<AgentHolder> queryAgents() {
    List<AgentHolder> res = new ArrayList<AgentHolder>();
    synchronized (mAgents) {
      for (AgentHolderImpl ah : mAgents) {
        if (!ah.isObsolete()) {
          res.add(ah);
        } // not obsolete
      }
    }

    return Collections.unmodifiableList(res);
  } // queryAgents

  /**
   * Includes every holder, obsolete or hidden, with or without a bound agent.
   */
  public List<ObjectName> queryAllAgentNames() {
    List<ObjectName> res = new ArrayList<ObjectName>();
    synchronized (mAgents) {
      for (AgentHolderImpl ah : mAgents) {
        res.add(ah.getObjectName());
      }
    }

    return Collections.unmodifiableList(res);
  } // queryAllAgentNames

  public List<AgentInfo> queryAgentInfoByRemoteHome(RemoteAgentHome remoteHome) {
    List<AgentInfo> res = new ArrayList<AgentInfo>();

    // copy the list prematurely to grab lock for the shortest time possible
    final List<AgentHolderImpl> ahList;
    synchronized (mAgents) {
      ahList = new ArrayList<AgentHolderImpl>(mAgents);
    }

    for (AgentHolderImpl ah : ahList) {
      if (!ah.isObsolete()) {

        // Hidden holders are always excluded here, and only holders whose bound agent is a
        // RemoteAgent can match.
        if (!ah.isHidden()) {
          if (ah.getAgent() instanceof RemoteAgent) {
            RemoteAgent remoteAgent = (RemoteAgent) ah.getAgent();
            
            // Homes are compared with equals, so a different home object with equal identity data
            // still matches.
            if (remoteAgent.getRemoteHome().equals(remoteHome)) {
              res.add(ah.getAgentInfo());
            } // remote manager matches
          } // remote agent
        } // not hidden
      } // not obsolete
    } // for loop

    return Collections.unmodifiableList(res);
  } // queryAgentInfoByRemoteHome

  public List<AgentInfo> queryAllAgentInfo() {
    return queryAllAgentInfo(false);
  } // queryAllAgentInfo

  /**
   * Obsolete holders are always excluded; hidden ones are included only when asked for.
   */
  public List<AgentInfo> queryAllAgentInfo(boolean includeHiddenAgents) {
    List<AgentInfo> res = new ArrayList<AgentInfo>();

    // copy the list prematurely to grab lock for the shortest time possible
    final List<AgentHolderImpl> ahList;
    synchronized (mAgents) {
      ahList = new ArrayList<AgentHolderImpl>(mAgents);
    }

    for (AgentHolderImpl ah : ahList) {
      if (!ah.isObsolete()) {
        if (includeHiddenAgents || !ah.isHidden()) {
          res.add(ah.getAgentInfo());
        } // not hidden
      } // not obsolete
    }

    return Collections.unmodifiableList(res);
  } // queryAllAgentInfo

  public List<AdapterInfo> queryAdapterNames() {
    return mAdapterRegistry.getAdapterInfo();
  } // queryAdapterNames

  public List<RemoteInstallerHandler> queryAllRemoteInstallerHandlers() {
    synchronized (mRemoteInstallerHandlers) {
      List<RemoteInstallerHandler> res = new ArrayList<RemoteInstallerHandler>(mRemoteInstallerHandlers);
      return Collections.unmodifiableList(res);
    }
  } // queryAllRemoteInstallerHandlers

  public List<RemoteAgentManager> queryAllRemoteManagers() {
    synchronized (mRemoteManagers) {
      List<RemoteAgentManager> res = new ArrayList<RemoteAgentManager>(mRemoteManagers);
      return Collections.unmodifiableList(res);
    }
  } // queryAllRemoteManagers

  public List<RemoteRuntime> queryAllRemoteRuntimes() {
    synchronized (mRemoteRuntimes) {
      List<RemoteRuntime> res = new ArrayList<RemoteRuntime>(mRemoteRuntimes);
      return Collections.unmodifiableList(res);
    }
  } // queryAllRemoteRuntimes

  public List<RemoteDiagnosticService> queryAllDiagnosticServices() {
    synchronized (mRemoteDiagnosticServices) {
      return Collections.unmodifiableList(new ArrayList<RemoteDiagnosticService>(mRemoteDiagnosticServices));
    }
  } // queryAllDiagnosticServices

  /**
   * Returns an empty list when the name is unknown or the bound agent is not log-aware; otherwise
   * the agent's own list is returned as is.
   */
  public List<String> queryAgentLogFileNames(ObjectName agentName) {
    AgentHolderImpl ah = getAgentHolder(agentName);
    if (ah == null) {
      return Collections.emptyList();
    } // not registered

    final Agent agent = ah.getAgent();
    if (!(agent instanceof LogAwareAgent)) {
      return Collections.emptyList();
    } // not a log aware agent

    return ((LogAwareAgent) agent).listAgentLogFileNames();
  } // queryAgentLogFileNames

  /**
   * A linear scan under the lock; the holder it returns is used by callers after the lock has been
   * released.
   */
  private AgentHolderImpl getAgentHolder(ObjectName agentName) {
    synchronized (mAgents) {
      for (Iterator it = mAgents.iterator(); it.hasNext();) {
        AgentHolderImpl ah = (AgentHolderImpl) it.next();

        if (ah.getObjectName().equals(agentName)) {
          return ah;
        }
      }
    }

    return null;
  } // getAgentHolder(ObjectName)

  private AgentHolderImpl getAgentHolder(int agentId) {
    synchronized (mAgents) {
      for (Iterator it = mAgents.iterator(); it.hasNext();) {
        AgentHolderImpl ah = (AgentHolderImpl) it.next();
  
        if (ah.getAgentId() == agentId) {
          return ah;
        }
      }
    }

    return null;
  } // getAgentHolder(int)

  /**
   * Input is dropped once the overall load reaches 1.0; for example, 0.99 lets a message through
   * and 1.0 skips it.
   */
  private boolean isOverloaded() {
    return mLoadEstimator.getOverallLoad() >= 1.0;
  } // isOverloaded

  /**
   * Counts every call and drops input while overloaded; otherwise it publishes a wrapper that
   * defers the transformation until a consumer asks for the node.
   */
  public void processIncomingData(RawDataWrapper data) {
    mTotalMessages++;

    if (isOverloaded()) {
      if (Debug.DEBUG) {
        CAT.debug("Skipping task due to overload: " + data);
      }

      mSkippedMessages++;
      return;
    }

    mDataService.publish(new NodeWrapperImpl(data));
  }

  /* transforms the raw data into a canonical node on demand */
  private static class NodeWrapperImpl implements NodeWrapper {
    private final RawDataWrapper mRawData;
    /**
     * Notes whether getNode has already run once; the flag does not cache the result.
     */
    private final AtomicBoolean mTransformed = new AtomicBoolean(false);

    NodeWrapperImpl(RawDataWrapper rawData) {
      mRawData = rawData;
    }

    /**
     * Transforms on every call; repeated calls log a stack trace once through logOnce but still
     * transform again. A failed transform, null data or a holder that is not a CanonicalDataHolder
     * all give null.
     */
    public Node getNode() {
      if (!mTransformed.compareAndSet(false, true)) {
        CAT.logOnce("repeatedTransformation", new Throwable("stack trace"));
      }

      final DataHolder data;
      try {
        data = mRawData.getTransformedData();
      }
      catch (Exception ex) {
        CAT.errorUnexpected("Canonical data transform failed: " + ex, ex);
        return null;
      }

      if (data == null) {
        return null;
      }

      if (!(data instanceof CanonicalDataHolder)) {
        CAT.errorUnexpected("Unexpected data class: " + data.getClass().getName() +
                            ", wrapper: " + mRawData.getClass().getName());
        return null;
      }

      return ((CanonicalDataHolder) data).getNode();
    } // getNode

  } // inner class

  /**
   * The mutable in-memory record for one agent name. The persisted fields are mirrored by
   * PersitableAgentHolder, while the bound agent and plugin exist only at runtime.
   */
  private static class AgentHolderImpl implements AgentHolder, AgentInfoInternal {
    private AdapterRegistryMBean mAdapterRegistry;

    /**
     * The id is fixed for the holder's whole life; renames change only the object name.
     */
    private final int mAgentId;
    private ObjectName mObjectName;
    private ObjectName mAdapterObjectName;
    private String mAdapterName;
    private String mAgentType;
    private final boolean mFromTemplate;
    private boolean mActivatable;
    private boolean mActivated;
    private boolean mObsolete;
    /**
     * True only for holders created in this run; restored holders have it set to false.
     */
    private boolean mNewInstance = true;
    private boolean mHidden;
    private String mHostName;
    private String mDisplayName;
    /**
     * Last version and build seen from the agent, kept after the agent is unbound and restored
     * from the store.
     */
    private String mLastKnownAgentVersion;
    private String mLastKnownAgentBuildId;

    private Agent mAgent;
    private AgentProtocolHandler mPlugin;

    /**
     * The activatable argument comes before fromTemplate, which matters because callers pass both
     * as the same template flag.
     */
    AgentHolderImpl(int agentId, ObjectName agentMBean, ObjectName adapterMBean, String adapterName,
                    String agentType, boolean activatable, boolean fromTtemplate,
                    AdapterRegistryMBean adapterRegistry) {
      mAdapterRegistry = adapterRegistry;
      mAgentId = agentId;
      mObjectName = agentMBean;
      mAdapterObjectName = adapterMBean;
      mAdapterName = adapterName;
      mAgentType = agentType;
      mActivatable = activatable;
      mFromTemplate = fromTtemplate;
    } // ctor

    public ObjectName getObjectName() {
      return mObjectName;
    } // getObjectName

    public void setObjectName(ObjectName objectName) {
      mObjectName = objectName;
    }

    public int getAgentId() {
      return mAgentId;
    } // getAgentId

    /**
     * The name is read from the object name's key property, so it is the munged form and follows
     * any rename.
     */
    public String getAgentName() {
      return mObjectName.getKeyProperty(JMX_PROP_AGENT_NAME);
    } // getAgentName

    /**
     * Falls back to the agent name when no display name is set.
     */
    public String getDisplayName() {
      if (mDisplayName == null) {
        return getAgentName();
      } else {
        return mDisplayName;
      }
    }

    public void setDisplayName(String displayName) {
      mDisplayName = displayName;
    }

    public ObjectName getAdapterObjectName() {
      return mAdapterObjectName;
    } // getAdapterObjectName

    public void setAdapterObjectName(ObjectName adapterObjectName) {
      mAdapterObjectName = adapterObjectName;
    }

    public String getAdapterName() {
      return mAdapterName;
    } // getAdapterName

    public void setAdapterName(String adapterName) {
      mAdapterName = adapterName;
    }

    /**
     * @return the agentType
     */
    public String getAgentType() {
      return mAgentType;
    }

    /**
     * @param agentType the agentType to set
     */
    public void setAgentType(String agentType) {
      mAgentType = agentType;
    }

    /**
     * @return the fromTemplate
     */
    public boolean isFromTemplate() {
      return mFromTemplate;
    }

    public boolean isActivatable() {
      return mActivatable;
    } // isActivatble

    public void setActivatable(boolean activatable) {
      mActivatable = activatable;
    }

    public Agent getAgent() {
      return mAgent;
    } // getAgent

    public void setAgent(Agent agent) {
      mAgent = agent;
    }

    public AgentProtocolHandler getPlugin() {
      return mPlugin;
    } // getPlugin

    public void setPlugin(AgentProtocolHandler plugin) {
      mPlugin = plugin;

      // Keeping the adapter object name in step with the plugin makes queryAgentNames and
      // queryAgents match the handler that last bound the agent.
      mAdapterObjectName = plugin.getServiceName();
    }

    /**
     * Returns 0 when no agent is bound or when asking a state-aware agent fails; a state-aware
     * agent's 4 is replaced by 6, as the logged message describes.
     */
    public int getAgentState() {
      int state = 0;
      if (mAgent instanceof StateAwareAgent) {
        try {
          state = ((StateAwareAgent) mAgent).getAgentState();

          if (state == 4) {
            CAT.errorUnexpected("A state-aware agent returned a state constant that is not specific enough: " +
                state + "; assuming that the agent is running but not collecting data: " + mObjectName);
            state = 6;
          }
        }
        catch (Exception ex) {
          CAT.errorUnexpected("Unable to get agent state: " + ex, ex);
        } // catch
      }
      else if (mAgent != null) {
        // agent is registered, but not state aware
        state = 4;
      }

      return state;
    } // getAgentState

    /**
     * Both overloads forward only to callback-aware agents and otherwise log, so callers get no
     * error for an unsupported agent.
     */
    public void invokeAgentCallback(String cbName, Object... params) {
      if (mAgent instanceof CallbackAwareAgent) {
        ((CallbackAwareAgent)mAgent).invokeCallback(cbName, params);
      }
      else {
        CAT.log("callbacksNotSupported", new Object[] {mObjectName});
      }
    } // invokeAgentCallback

    public void invokeAgentCallback(CallbackAwareAgent.Callback cb, Object... params) {
      if (mAgent instanceof CallbackAwareAgent) {
        ((CallbackAwareAgent)mAgent).invokeCallback(cb, params);
      }
      else {
        CAT.log("callbacksNotSupported", new Object[] {mObjectName});
      }
    } // invokeAgentCallback

    /**
     * The result object is handed to the agent, which completes it; for other agents it is
     * completed here with an empty list.
     */
    public AsyncOperationStatus<List<CallbackAwareAgent.Callback>> listAvailableCallbacks() {
      AsyncOperationSupport<List<CallbackAwareAgent.Callback>> result = new AsyncOperationSupport<List<CallbackAwareAgent.Callback>>();

      if (mAgent instanceof CallbackAwareAgent) {
        ((CallbackAwareAgent)mAgent).listAvailableCallbacks(result);
      }
      else {
        CAT.debug("Callbacks are not supported for " + mObjectName + ", returning empty list");
        result.setResult(new ArrayList<CallbackAwareAgent.Callback>());
      }

      return result;
    } // listAvailableCallbacks

    /**
     * Obsolete and non-activatable holders report 0. An activatable holder reports 20 when it is
     * marked activated but its state is not running, 10 when it is running without being
     * activated, and 0 otherwise.
     */
    public int getAgentHealthState() {
      if (mObsolete) {
        return 0;
      } // obsolete

      if (mActivatable) {
        int state = getAgentState();
        if (mActivated && !StateAwareAgent.StateUtil.isRunning(state)) {
          return 20;
        } // not running, even though it should be

        if (!mActivated && StateAwareAgent.StateUtil.isRunning(state)) {
          return 10;
        } // running even though should be deactivated

        return 0;
      } // activatable agent

      return 0;
    } // getAgentHealthState

    /**
     * False when no agent is bound, because a null agent is not a DeletableAgent.
     */
    public boolean isDeletable() {
      return mAgent instanceof DeletableAgent && ((DeletableAgent)mAgent).supportsDelete();
    }

    /**
     * Refreshes from the agent first; without a version-aware agent, the cached or restored value
     * is returned unchanged.
     */
    public String getAgentVersion() {
      updateAgentVersion();

      return mLastKnownAgentVersion;
    } // getAgentVersion

    /**
     * A failed query is logged and the previous cached value is kept.
     */
    private void updateAgentVersion() {
      if (mAgent instanceof VersionAwareAgent) {
        try {
          mLastKnownAgentVersion = ((VersionAwareAgent)mAgent).getAgentVersion();
        }
        catch (Exception ex) {
          CAT.errorUnexpected("Unable to get agent version: " + ex, ex);
        } // catch
      } // VersionAwareAgent instance
    } // updateAgentVersion

    public String getAgentBuildId() {
      updateAgentBuildId();
      return mLastKnownAgentBuildId;
    } // getAgentBuildId

    private void updateAgentBuildId() {
      if (mAgent instanceof VersionAwareAgent) {
        try {
          mLastKnownAgentBuildId = ((VersionAwareAgent)mAgent).getAgentBuildId();
        }
        catch (Exception ex) {
          CAT.errorUnexpected("Unable to get agent build ID: " + ex, ex);
        } // catch
      } // VersionAwareAgent instance
    } // updateAgentBuildId

    public void setLastKnownAgentVersion(String lastKnownAgentVersion) {
      mLastKnownAgentVersion = lastKnownAgentVersion;
    }

    public void setLastKnownAgentBuildId(String lastKnownAgentBuildId) {
      mLastKnownAgentBuildId = lastKnownAgentBuildId;
    }

    /**
     * Null when the bound agent is not remote or no agent is bound.
     */
    private RemoteAgentHome getRemoteAgentHome() {
      if (mAgent instanceof RemoteAgent) {
        return ((RemoteAgent) mAgent).getRemoteHome();
      }
      else {
        return null;
      }
    } // getRemoteAgentHome

    /**
     * Requires both a log-aware agent and that agent's own support flag.
     */
    private boolean isGetLogsSupported() {
      final boolean supportsGetLogs =
          mAgent instanceof LogAwareAgent && ((LogAwareAgent) mAgent).supportsListAgentLogFileNames();
      return supportsGetLogs;
    } // isGetLogsSupported

    /**
     * Builds a snapshot that queries the live agent several times, for state, health, version,
     * build and log support; the version and build queries also refresh the cached values.
     */
    public AgentInfo getAgentInfo() {
      int state = getAgentState();

      // The agent counts as user-activatable only if the holder is flagged activatable and the
      // bound agent implements ActivatableAgent.
      boolean userActivatable = (mActivatable && (mAgent instanceof ActivatableAgent));

      // The CPU count is 0 when no agent is bound.
      int cpuCount = (mAgent != null) ? mAgent.getCPUCount() : 0;

      AgentInfo ai = new AgentInfo(mAgentId, mObjectName, getDisplayName(), mAgentType, isActive(state),
              mAdapterRegistry.getAdapterInfo(mAdapterObjectName), userActivatable, state, mHostName,
              getAgentHealthState(), cpuCount, isDeletable(), getAgentVersion(), getAgentBuildId(),
              isGetLogsSupported(), getRemoteAgentHome(), getAgentNamespace(), mActivatable);

      return ai;
    } // getAgentInfo

    public String getAgentNamespace() {
      return mObjectName.getKeyProperty(JMX_PROP_NAMESPACE_NAME);
    }

    /**
     * An unbound holder is never active and a bound non-activatable one always is; an activatable
     * one is active only while its state counts as running.
     */
    private boolean isActive(int state) {
      if (mAgent == null) {
        return false;
      }

      return !mActivatable || StateAwareAgent.StateUtil.isRunning(state);
    } // isActive

    public boolean isActivated() {
      return mActivated;
    }

    public void setActivated(boolean activated) {
      mActivated = activated;
    }

    public void setObsolete(boolean obsolete) {
      mObsolete = obsolete;
    }

    public boolean isObsolete() {
      return mObsolete;
    }

    public void setHostName(String hostName) {
      mHostName = hostName;
    } // setHostname

    public String getHostName() {
      return mHostName;
    } // getHostname

    public boolean isNewInstance() {
      return mNewInstance;
    } // isNewInstance

    public void setNewInstance(boolean newInstance) {
      mNewInstance = newInstance;
    }

    public boolean isHidden() {
      return mHidden;
    }

    public void setHidden(boolean hidden) {
      mHidden = hidden;
    }
  } // inner class

  /**
   * The Hibernate entity that the manager's HQL query loads; object names are stored as canonical
   * strings and parsed back in toAgentHolder.
   */
  private static class PersitableAgentHolder {
    /**
     * The defaults are overwritten by the copying constructor or by the values Hibernate loads.
     */
    private int mId = 0;
    private String mAgentJmxName = "[invalid agent name]";
    private String mAgentDisplayName;
    private String mAgentVersion;
    private String mAgentBuildId;

    private String mAdapterJmxName = "[invalid adapter name]";
    private String mAdapterName;
    private String mAgentType;

    private String mHostName;
    private boolean mObsolete;
    private boolean mActivated;
    private boolean mActivatable;
    private boolean mFromTemplate;
    private boolean mHidden;

    /**
     * The no-argument constructor is used when Hibernate builds instances from stored rows.
     */
    public PersitableAgentHolder() {
    } // PersitableAgentHolder

    PersitableAgentHolder(AgentHolderImpl ah) {
      mId = ah.getAgentId();
      mAgentJmxName = ah.getObjectName().getCanonicalName();
      mAdapterJmxName = ah.getAdapterObjectName().getCanonicalName();
      
      mAdapterName = ah.getAdapterName();
      mAgentType = ah.getAgentType();
      mActivated = ah.isActivated();
      mActivatable = ah.isActivatable();
      mFromTemplate = ah.isFromTemplate();
      mHostName = ah.getHostName();
      mObsolete = ah.isObsolete();
      mHidden = ah.isHidden();
      // The stored display name is the effective one, so when none was set the agent name itself
      // is stored.
      mAgentDisplayName = ah.getDisplayName();
      // Reading version and build here queries a bound agent before the values are stored.
      mAgentVersion = ah.getAgentVersion();
      mAgentBuildId = ah.getAgentBuildId();
    } // PersitableAgentHolder

    public int getId() {
      return mId;
    } // getId

    public String getName() {
      return mAgentJmxName;
    } // getName

    /**
     * Parsing either stored name can throw MalformedObjectNameException, which loadAgentNameMap
     * logs before skipping the row.
     */
    AgentHolderImpl toAgentHolder(AdapterRegistryMBean adapterRegistry) throws MalformedObjectNameException {
      AgentHolderImpl ah = new AgentHolderImpl(mId, new ObjectName(mAgentJmxName), new ObjectName(mAdapterJmxName),
                                               mAdapterName, mAgentType, mActivatable, mFromTemplate, adapterRegistry);
      ah.setActivated(mActivated);
      ah.setObsolete(mObsolete);
      // Restored holders are never treated as new, so registerAgent does not reset their activated
      // flag from the agent's running state.
      ah.setNewInstance(false);
      ah.setHostName(mHostName);
      ah.setHidden(mHidden);
      ah.setDisplayName(mAgentDisplayName);
      ah.setLastKnownAgentVersion(mAgentVersion);
      ah.setLastKnownAgentBuildId(mAgentBuildId);
      return ah;
    } // toAgentHolder

  } // inner class

  /**
   * Runs activation on a pool thread with persist=false, so the stored activated flag is left as
   * it is.
   */
  private final class ActivateTask implements Runnable {
    private final AgentHolderImpl mAgentHolder;

    ActivateTask(AgentHolderImpl agentHolder) {
      mAgentHolder = agentHolder;
    } // ActivateTask

    /**
     * Any exception from activateAgent, such as a non-activatable agent, ends this task on the
     * pool thread.
     */
    public void run() {
      activateAgent(mAgentHolder, false);
    }
  } // inner class

  private final class DeactivateTask implements Runnable {
    private final AgentHolderImpl mAgentHolder;

    DeactivateTask(AgentHolderImpl agentHolder) {
      mAgentHolder = agentHolder;
    }

    public void run() {
      deactivateAgent(mAgentHolder, false);
    }
  } // inner class

  /**
   * The setters are plain assignments; they are expected to run before the service starts.
   */
  public void setDataService(DataService dataService) {
    mDataService = dataService;
  } // setDataService

  public void setLoadEstimator(LoadEstimator loadEstimator) {
    mLoadEstimator = loadEstimator;
  } // setLoadEstimator

  public void setThreadPool(UtilityThreadPoolService threadPool) {
    mThreadPool = threadPool;
  } // setThreadPool

  public void setAdapterRegistry(AdapterRegistry adapterRegistry) {
    mAdapterRegistry = adapterRegistry;
  }

  public void setSessionFactory(SessionFactory sessionFactory) {
    mSessionFactory = sessionFactory;
  } // setSessionFactory

} // AgentManager
