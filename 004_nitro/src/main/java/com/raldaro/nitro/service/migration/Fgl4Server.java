package com.raldaro.nitro.service.migration;

import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.MigrationDcmControlConfig;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.DcmInfo;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.common.HostInfo;
import com.raldaro.nitro.migration.registry.Registry;
import com.raldaro.nitro.migration.registry.RegistryEntry;
import com.raldaro.nitro.migration.registry.RegistryList;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This class represents a Foglight 4 server migration item.
 * 
 */
public class Fgl4Server extends AbstractFgl4MigrationItem implements Runnable {
	/** Logging category for this class. */
	private static final LogCategory CAT = LogCategory.getInstance(Fgl4Server.class);
	/** The migration service singleton. */
	private Foglight4MigrationService mF4MigrationService;
	
	/** The server name. */
	private String mServerName;
	
	/** The Foglight 4 database type */
	private String mDatabaseType;
	
	/** The Foglight 4 database host */
	private String mDatabaseHost;
	
	/** The Foglight 4 database port */
	private int mDatabasePort;
	
	/** The Foglight 4 database name */
	private String mDatabaseName;
	
	/** The Foglight 4 database user */
	private String mDatabaseUser;

  /** Password. */
  private String mDatabasePassword;

	/** The command to obtain registry properties as file. */
	private String mFileSystemAccessCommand;
	
	/** The Topology server object unique ID */
	private String mServerUniqueId;
	
	/** The Foglight 4 server thread group */
	static ThreadGroup sThreadGroup = new ThreadGroup("Foglight Migration Tasks");
	
	/** The host for the Foglight 4 server */
	Fgl4Host mServerHost;
	
	/** The DCMs */
	Map<String,Fgl4Dcm> mDcms = new HashMap<String,Fgl4Dcm>(4);

	/** The hosts for the Foglight 4 server */
	Map<String,Fgl4Host> mHosts = new HashMap<String,Fgl4Host>(4);
	
	/** The agent instances for the Foglight 4 server */
	Map<String,Fgl4AgentInstance> mAgents = new HashMap<String,Fgl4AgentInstance>(4);
	
	 /** Migration log entries of this server's item hierarchy. */
  private List<Fgl4MigrationLogEntry> mLog = new ArrayList<Fgl4MigrationLogEntry>();

	/** Queue of pending migration tasks. */
	transient LinkedList<Fgl4MigrationTask> mTasks = new LinkedList<Fgl4MigrationTask>();

	/** List of completed migration tasks. */
	transient List<Fgl4MigrationTask> mCompletedTasks = new ArrayList<Fgl4MigrationTask>();

	/** Thread used to execute F4 migration tasks. */
	transient Thread mTaskThread;

	/** The current migration task. */
	private transient Fgl4MigrationTask mCurrentTask = null;

  /** Registry / may be null */
  private transient Registry mRegistry = null;
	
  /** Type of the F4Server topology object. */
  private static final String F4SERVER_TYPE = "F4Server";
  
  /** Type of the F4RegistryGroup topology object. */
  private static final String F4REGISTRY_GROUP_TYPE = "F4RegistryGroup";

  /**
   * Private, no-argument constructor intended for hibernate.
   */
  private Fgl4Server() {
  }

	/**
	 * Constructs a Foglight 4 server migration node.
	 * 
	 * @param f4MigrationService the service instance that this item belongs to
	 * @param serverName the server name 
	 * @param databaseType the Foglight 4 database type
	 * @param databaseHost the Foglight 4 database host
	 * @param databasePort the Foglight 4 database port
	 * @param databaseName the Foglight 4 database name
	 * @param databaseUser the Foglight 4 database user name
	 * @param databasePassword the Foglight 4 database password
	 * @param fileSystemAccessCommand the commend used to access host file system
	 */
	public Fgl4Server(Foglight4MigrationService f4MigrationService, String serverName,
			String databaseType, String databaseHost, int databasePort,
			String databaseName, String databaseUser, String databasePassword, 
			String fileSystemAccessCommand) {
		mF4MigrationService = f4MigrationService;
		mServerName = serverName;
		mDatabaseHost = databaseHost;
		mDatabaseName = databaseName;
		mDatabasePassword = databasePassword;
		mDatabasePort = databasePort;
		mDatabaseType = databaseType;
		mDatabaseUser = databaseUser;

		mFileSystemAccessCommand = fileSystemAccessCommand;
	}

	/**
	 * @return the Foglight4Service
	 */
	public Foglight4MigrationService getF4MigrationService() {
		return mF4MigrationService;
	}

	/**
	 * Get the topology sever object
	 * 
	 * @return the server object
	 */
	public TopologyObject getF5TopologyObject() {
		return getServerObj();
	}
	
	/**
	 * Injects the F4MigrationService into this migration item hierarchy.
	 * 
	 * @param service the service
	 */
	public void setF4MigrationService(Foglight4MigrationService service) {
		// After this object is reloaded by Hibernate, the back-references and mServerHost are
		// rebuilt from the children. The persisted fields alone do not restore them.
		mF4MigrationService = service;
		for (Fgl4AgentInstance fgl4AgentInstance : mAgents.values()) {
			fgl4AgentInstance.setServer(this);
		}
		for (Fgl4Dcm fgl4Dcm : mDcms.values()) {
			fgl4Dcm.setServer(this);
		}
		for (Fgl4Host fgl4Host : mHosts.values()) {
			fgl4Host.setServer(this);
			if (fgl4Host.getHostInfo().isF4ServerHost()) {
				mServerHost = fgl4Host;
			}
		}
	}

	/**
   * This method is used for display purposes in lists.
   * 
   * @return the server name
   */
	public String getServerName() {
		// Falls back to the server host's name when no server name was given; this returns null if
		// neither is known.
		if (mServerName == null && mServerHost != null) {
			return mServerHost.getHostInfo().getHostName();
		}
		return mServerName;
	}

	/**
	 * Gets the Foglight 4 database type 
	 * 
	 * @return the database type
	 */
	public String getDatabaseType() {
		return mDatabaseType;
	}

	/**
	 * Gets the Foglight 4 database host
	 * 
	 * @return the database host
	 */
	public String getDatabaseHost() {
		return mDatabaseHost;
	}

	/**
	 * Gets the Foglight 4 database port 
	 * 
	 * @return the database port
	 */
	public int getDatabasePort() {
		return mDatabasePort;
	}

	/**
	 * Gets the Foglight 4 database name 
	 * 
	 * @return the database name
	 */
	public String getDatabaseName() {
		return mDatabaseName;
	}

	/**
	 * Gets the Foglight 4 database user name 
	 * 
	 * @return the database user name
	 */
	public String getDatabaseUser() {
		return mDatabaseUser;
	}

	public String getDatabasePassword() {
		return mDatabasePassword;
	}

	/**
	 * Gets the command used for accessing host file system
	 * 
	 * @return the command used for accessing host file system
	 */
	public String getFileSystemAccessCommand() {
		return mFileSystemAccessCommand;
	}

	/**
   * Returns the type of this migration node.
   * 
   * @return the type of this migration node
   */
	public String getType() {
		return "server";
	}
	
	/**
	 * Gets the Dcms.
	 * 
	 * @return the dcms
	 */
	public Set<Fgl4Dcm> getDcms() {
		return new HashSet<Fgl4Dcm>(mDcms.values());
	}

	/**
	 * Gets the hosts.
	 * 
	 * @return the hosts
	 */
	public Set<Fgl4Host> getHosts() {
		return new HashSet<Fgl4Host>(mHosts.values());
	}
	
	/**
	 * Gets the agent instances.
	 * 
	 * @return the agent isntances
	 */
	public Set<Fgl4AgentInstance> getAgents() {
		return new HashSet<Fgl4AgentInstance>(mAgents.values());
	}

	/**
	 * Gets the logs.
	 * 
	 * @return the logs
	 */
	public Set<Fgl4MigrationLogEntry> getLogs() {
		return new HashSet<Fgl4MigrationLogEntry>(mLog);
	}

  /**
   * Set the sub dcms
   *
   * @param Dcms the dcms to set
   */
	public void setDcms(Set<Fgl4Dcm> Dcms) {
		// Children are re-keyed by name, so if two elements share a name, the later one replaces
		// the earlier. Unlike setLogs, these setters do not set back-references;
		// setF4MigrationService does that.
		mDcms = new HashMap<String, Fgl4Dcm>(4);
		for (Fgl4Dcm dcm : Dcms) {
			mDcms.put(dcm.getDcm().getName(), dcm);
		}
	}

	/**
   * Set the sub hosts
   *
   * @param Hosts the hosts to set
   */
	public void setHosts(Set<Fgl4Host> Hosts) {
		mHosts = new HashMap<String, Fgl4Host>(4);
		for (Fgl4Host host : Hosts) {
			mHosts.put(host.getHostInfo().getHostName(), host);
		}
	}

	/**
   * Set the agent instances
   *
   * @param AgentInstances the agent instances to set
   */
	public void setAgents(Set<Fgl4AgentInstance> AgentInstances) {
		mAgents = new HashMap<String, Fgl4AgentInstance>(4);
		for (Fgl4AgentInstance agentInstance : AgentInstances) {
			mAgents.put(agentInstance.getAgentInstanceInfo().getAgentInstanceName(), agentInstance);
		}
	}
	/**
   * Set the sub logs
   *
   * @param Logs the logs to set
   */
	public void setLogs(Set<Fgl4MigrationLogEntry> Logs) {
		mLog = new ArrayList<Fgl4MigrationLogEntry>();
		for (Fgl4MigrationLogEntry log : Logs) {
			mLog.add(log);
			log.setServer(this);
		}
	}
	
  /**
   * Obtains the set of items contained by this item.
   * 
   * @return a new collection of the items contained by this item
   */
  public Collection<? extends Fgl4MigrationItem> getSubItems() {
  	// The initial capacity leaves out agents, so the list may grow; the order is always DCMs, then
  	// hosts, then agents.
  	Collection<Fgl4MigrationItem> subItems = new ArrayList<Fgl4MigrationItem>(mHosts.size() + mDcms.size());
  	subItems.addAll(getDcms());
  	subItems.addAll(getHosts());
  	subItems.addAll(getAgents());
  	return subItems;
  }

	/**
	 * Returns the set of items of the given type contained directly by this item.
	 * 
	 * @param itemType the type of child items to return
	 * @return a Set of the child items of the given type
	 */
	public Collection<? extends Fgl4MigrationItem> getSubItems(String itemType) {
	  // Unknown type names produce an empty list rather than an error; a null itemType throws
	  // NullPointerException.
	  if (itemType.equals("host"))
      return new ArrayList<Fgl4Host>(mHosts.values());
	  if (itemType.equals("dcm"))
	    return new ArrayList<Fgl4Dcm>(mDcms.values());
    if (itemType.equals("agent"))
      return new ArrayList<Fgl4AgentInstance>(mAgents.values());

	  return new ArrayList<Fgl4MigrationItem>();
	}

  /**
   * Gathers Foglight 4 registry info and updates itself and its descendents. Preserves
   * the unique Ids of agent instances that are still present.
   * 
   * @param overrideDcmWhitelist whether the dcm whitelist should be ignored
   * @return <code>true</code> if this item has been modified
   * @throws SQLException if a database error occurred while querying the registry
   */
  public synchronized boolean update(boolean overrideDcmWhitelist) throws SQLException {
  	Connection conn = getConnection();
  	boolean modified = false;
  	
  	try {
	  	Fgl4SysInfo sysInfo = new Fgl4SysInfo(conn);
	  	Collection<DcmInfo>dcmInfos = sysInfo.getAllDcmInfo();
	  	Map<String,Fgl4Dcm> newDcms = new HashMap<String,Fgl4Dcm>(dcmInfos.size());
  		MigrationDcmControlConfig dcmCtrlCfg = null;
  		try {
  			dcmCtrlCfg = MigrationDcmControlConfig.loadConfig();
			} catch (InvalidConfigException e) {
				CAT.ignoreException("Ignoring the exception", e);
			} catch (FileNotFoundException e) {
				CAT.ignoreException("Ignoring the exception", e);
			}
  		for (DcmInfo dcmInfo : dcmInfos) {
  			String dcmName = dcmInfo.getName();
	  		Fgl4Dcm newDcm = new Fgl4Dcm(this, dcmInfo);
	  		// modified becomes true as soon as any DCM, host or agent is read, so an update
	  		// against a non-empty registry always reports a change even if nothing differs from
	  		// before.
	  		modified = true;
	  		newDcms.put(dcmName, newDcm);
	  	}
  		if (dcmCtrlCfg != null) {
  			// Root-DCM filtering: blacklisted roots are always dropped. Unless
  			// overrideDcmWhitelist is set, only DCMs whose root is whitelisted survive. For
  			// example, with blacklist {A} and whitelist {B}, a DCM under root A is removed, one
  			// under B is kept, and one under C is removed unless the whitelist is overridden. When
  			// the config fails to load, dcmCtrlCfg stays null and no filtering happens at all.
  			TreeSet<String> dcmBlacklist = new TreeSet<String> (dcmCtrlCfg.getDcmBlacklist());
  			TreeSet<String> dcmWhitelist = new TreeSet<String> (dcmCtrlCfg.getDcmWhitelist());

  			CAT.log("dcmBlacklist", dcmBlacklist.toString());
  			Iterator<Map.Entry<String, Fgl4Dcm>> iter = newDcms.entrySet().iterator();
  			while (iter.hasNext()) {
  				Map.Entry<String, Fgl4Dcm> dcmEntry = iter.next();
  				// The blacklist check uses the DCM's own getRootDcm(), but the whitelist check
  				// below resolves the root through sysInfo. The two lookups must agree on root
  				// names for the filters to stay consistent.
  				if (dcmBlacklist.contains(dcmEntry.getValue().getRootDcm().getDcmName())) {
  					CAT.log("excludingDcm", dcmEntry.getKey());
  					iter.remove();
  				}
  			}
  			CAT.log("dcmWhitelist", dcmWhitelist.toString());
  			if (!overrideDcmWhitelist) {
		  		iter = newDcms.entrySet().iterator();
		  		while (iter.hasNext()) {
		  			Map.Entry<String, Fgl4Dcm> dcmEntry = iter.next();
		  			if (!dcmWhitelist.contains(sysInfo.getRootDcm(dcmEntry.getValue().getDcmName()))) {
		  				CAT.log("excludingDcm", dcmEntry.getKey());
		  				iter.remove();
		  			}
		  		}
  			}
  		}
  		// mDcms is replaced wholesale, so DCMs missing from the registry or filtered out disappear
  		// from this server. Hosts and agents are replaced the same way further down.
  		mDcms = newDcms;

	  	Collection<HostInfo>hostInfos = sysInfo.getAllHostInfo();
	  	Map<String,Fgl4Host> newHosts = new HashMap<String,Fgl4Host>(hostInfos.size());
	  	for (HostInfo hostInfo : hostInfos) {
	  		String hostName = hostInfo.getHostName();
	  		Fgl4Host newHost = new Fgl4Host(this, hostInfo);
	  		modified = true;
	  		newHosts.put(hostName, newHost);
	  		// If several hosts are flagged as the server host, the last one seen wins. If none is
	  		// flagged, mServerHost keeps its previous value, which may still be null.
	  		if (hostInfo.isF4ServerHost()) {
	  		  mServerHost = newHost;
	  			// A configured server name is kept; only a null or empty name falls back to the
	  			// server host's name.
	  			if (mServerName == null || 0 == mServerName.length()) {
	  				mServerName = hostInfo.getHostName();
	  			}
	  		}
	  	}
	  	mHosts = newHosts;
	  	
	  	Collection<AgentInstance> agentInstances = sysInfo.getAgentInstances();
	  	Map<String, Fgl4AgentInstance> newAgents = new HashMap<String, Fgl4AgentInstance>(agentInstances .size());
	  	for (AgentInstance agentInstance : agentInstances) {
	  		String agentName = agentInstance.getAgentInstanceName();
	  		// Agents are matched by instance name against the previous map, so a renamed agent
	  		// gets a fresh unique ID while one with an unchanged name keeps its existing ID.
	  		Fgl4AgentInstance currentAgent = mAgents.get(agentName);
	  		Fgl4AgentInstance newAgent = (currentAgent != null) ? 
	  				new Fgl4AgentInstance(this, agentInstance, currentAgent.getF4AgentUniqueId()) : 
	  					new Fgl4AgentInstance(this, agentInstance); 
	  		modified = true;
	  		newAgents.put(agentName, newAgent);
	  	}
  		// Agents are filtered by the root DCM of the DCM they run on, using the same blacklist and
  		// whitelist rules as the DCMs above, so no agent survives whose DCM was excluded.
  		if (dcmCtrlCfg != null) {
    		// reapply the same DCM filter  			
  			TreeSet<String> dcmBlacklist = new TreeSet<String> (dcmCtrlCfg.getDcmBlacklist());
  			TreeSet<String> dcmWhitelist = new TreeSet<String> (dcmCtrlCfg.getDcmWhitelist());
  			Iterator<Map.Entry<String, Fgl4AgentInstance>> iter = newAgents.entrySet().iterator();
  			while (iter.hasNext()) {
  				Map.Entry<String, Fgl4AgentInstance> agentEntry = iter.next();
  				if (dcmBlacklist.contains(sysInfo.getRootDcm(agentEntry.getValue().getDcmName()))) {
  					CAT.log("excludingAgent", agentEntry.getKey());
  					iter.remove();
  				}
  			}
  			if (!overrideDcmWhitelist) {
		  		iter = newAgents.entrySet().iterator();
		  		while (iter.hasNext()) {
		  			Map.Entry<String, Fgl4AgentInstance> agentEntry = iter.next();
		  			if (!dcmWhitelist.contains(sysInfo.getRootDcm(agentEntry.getValue().getDcmName()))) {
		  				CAT.log("excludingAgent", agentEntry.getKey());
		  				iter.remove();
		  			}
		  		}
  			}
  			
  		}
	  	mAgents = newAgents;
  	} finally {
  		JDBCHelper.cleanUp(conn);
  	}
  	// This runs after the connection is released. On the first update mServerUniqueId is null, so
  	// getServerObj finds or creates the topology object using the name resolved above.
  	TopologyObject serverObj = getServerObj();
  	mServerUniqueId = serverObj.getUniqueId();
  	return modified;
  }
  
  /**
   * Get the topology server object unique id
   * 
   * @return the server object unique id
   */
  public String getServerUniqueId() {
  	return mServerUniqueId;
  }
  
	public void migrateGlobalRegistry() throws Fgl4MigrationException {
		Fgl4MigrationLogEntry log = new Fgl4MigrationLogEntry("MigrateGlobalRegistry", "", this);
		Throwable error = null;
		try {
			Collection<RegistryEntry> regEntries = null;
    	try {
				regEntries = getRegistry().getGlobalEntries();
				for (RegistryEntry entry : regEntries) {
	    		// Errors are handled per entry so that one bad registry entry is logged as a
	    		// warning and the remaining entries are still migrated.
	    		try {
	    			RegistryMigrationHelper.migrateRegistryEntry(log, this, entry);
          } catch (Fgl4MigrationException e) {
            CAT.errorUnexpected("Unexpected migration exception", e);
	        } catch (RegistryException e) {
          	// A problem with one entry should not stop us from migrating others
          	log.appendLogMessage("Warning: encountered error with registry entry " + 
          			entry.getFullReference() + ". Cause: " + e.getMessage());
          	CAT.log("registryMigrationError", new Object[] {this, entry.getFullReference()});
          	CAT.debug("Registry Migration Error.", e); 
	        }
				}
			} catch (SQLException e) {
				log.appendLogMessage("Error", "The task encountered the following error: " + e);
				CAT.log("registryLoadingError", getItemName(), e);
			}
    	log.complete(getItemName() + " is ready for migration.");
		} catch (Throwable t) {
			log.appendLogMessage("Error", "The task encountered the following error: " + t);
			error = t;
			// Returning inside the catch still runs the finally block, which completes the log and
			// includes the captured error.
			return;
		} finally {
			// This guarantees every log entry is completed exactly once, whether the method exits
			// normally or through the Throwable path.
			if (! log.isCompleted()) {
				log.complete("Global registry migration of " + this + " encounters error: " + error);
			}
		}
	}
  
  /**
   * Obtain or create the server object which maintains the server information.
   * 
   * @return The server object
   */
  TopologyObject getServerObj() {
    // The lookup is by name only, so two servers that share a name resolve to the same topology
    // object. Creating a new one records the server host's name only when a server host was
    // found during update.
    if (mServerUniqueId == null) {
    	Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      TopologyType serverType = getTopologyService().getType(Fgl4Server.F4SERVER_TYPE);
      assert serverType != null;
      // Construct criteria object used to lookup the server object by its properties.
      TopologyObject serverObj = getTopologyService().getObjectShell(serverType);
      serverObj.set("name", mServerName);
      // See if the server object already exists
      Collection<TopologyObject> c = getTopologyService().findObjectsByExample(serverObj, timestamp);
      if (c.isEmpty()) {
      	serverObj = getTopologyService().createObject(serverType);
      	serverObj.set("name", mServerName);
      	if (mServerHost != null) {
      		serverObj.set("serverHost", mServerHost.getHostName());
      	}
      	serverObj.set("dbHost", mDatabaseHost);
      	serverObj = getTopologyService().endUpdate(serverObj);
      } else {
        // When several objects match the name, the first one returned by the topology service is
        // used.
        serverObj = c.iterator().next();
      }
      return serverObj;
    } else {
    // Use the known unique ID of the server object
    	return getTopologyService().getObject(mServerUniqueId);
    }
  }
  
  /**
   * Obtain, and optionally create, the registry group object with the given name for the server.
   * 
   * @param serverObj the server object the group belongs to
   * @param groupName the registry group name
   * @param create whether to create the group object if it does not exist
   * @return The registry group object, or null if not found and not created
   */
  TopologyObject getRegistryGroupObj(TopologyObject serverObj, String groupName, boolean create) {
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    TopologyType registryGroupType = getTopologyService().getType(Fgl4Server.F4REGISTRY_GROUP_TYPE);
    assert registryGroupType != null;
    // Construct criteria object used to lookup the registry object by its properties.
    TopologyObject group = getTopologyService().getObjectShell(registryGroupType);
    group.set("name", groupName);
    group.set("f4Server", serverObj);
    // See if the registry group object already exists
    Collection<TopologyObject> c = getTopologyService().findObjectsByExample(group, timestamp);
    // Same find-or-create pattern as getServerObj, but matching on both the group name and its
    // owning server object.
    if (c.isEmpty()) {
    	if (create) {
      	group = getTopologyService().createObject(registryGroupType);
      	group.set("name", groupName);
      	group.set("f4Server", serverObj);
      	return getTopologyService().endUpdate(group);
    	} else {
    		// Do not create if object is not found
    		return null;
    	}
    } else {
      return c.iterator().next();
    }
  }
  

  public Connection getConnection() throws SQLException {
  	// The type is compared case-insensitively, so "MySQL" and "ORACLE" are both accepted. Any
  	// other value, and a null type, fails before a connection is attempted: the first as
  	// SQLException, the second as NullPointerException.
  	if (mDatabaseType.compareToIgnoreCase("mysql") == 0) {
  		return MigUtils.getConnection(MigUtils.getMySQLURL(mDatabaseHost, mDatabasePort, mDatabaseName), 
  					mDatabaseUser, mDatabasePassword);
  	} else if (mDatabaseType.compareToIgnoreCase("oracle") == 0) {
  		return MigUtils.getConnection(MigUtils.getOracleURL(mDatabaseHost, mDatabasePort, mDatabaseName), 
  				mDatabaseUser, mDatabasePassword);
  	} else {
  		throw new SQLException("Database type unknown");
  	}
  }

	/**
	 * Prints out the diagnostic snap shot of this migration item.
	 * 
	 * @param os the print stream used for the diagnostic output.
	 */
  public void diagnosticSnapshot(PrintStream os) {
    super.diagnosticSnapshot(os);
    os.println("-- DCMs: ");
    for (Fgl4Dcm fgl4Dcm : mDcms.values()) {
    	fgl4Dcm.diagnosticSnapshot(os);
    }
    os.println("-- Hosts: ");
    for (Fgl4Host fgl4Host : mHosts.values()) {
    	fgl4Host.diagnosticSnapshot(os);
    }
    os.println("-- Agents: ");
    for (Fgl4AgentInstance fgl4Agents : mAgents.values()) {
    	fgl4Agents.diagnosticSnapshot(os);
    }
  }

	/**
	 * Prints out the state of this migration item.
	 * 
	 * @param os the print stream used for the state output.
	 */
  public void dumpState(PrintStream os) {
    super.dumpState(os);
    os.println("Foglight 4 server: " + mServerName);
    os.println("  Database type: " + mDatabaseType);
    os.println("  Database host: " + mDatabaseHost);
    os.println("  Database port: " + mDatabasePort);
    os.println("  Database name: " + mDatabaseName);
    os.println("  Database user: " + mDatabaseUser);

 	  Fgl4MigrationTask currentTask = mCurrentTask;
	  if (currentTask != null) {
      os.println("-- Active Task: ");
      currentTask.diagnosticSnapshot(os);
	  }
    os.println("-- Scheduled Tasks: ");
	  for (Fgl4MigrationTask task : mTasks) {
      task.diagnosticSnapshot(os);
	  }
    os.println("-- Completed Tasks: ");
	  for (Fgl4MigrationTask task : mCompletedTasks) {
      task.diagnosticSnapshot(os);
	  }
  }
  
	/**
	 * Obtains, from this server, the set of log entries associated with this migration item. 
	 * The entries are in chronological order.
	 * 
	 * @return a new list of log entries
	 */
	public List<Fgl4MigrationLogEntry> getMigrationLogEntries() {
	  return getMigrationLogEntries(getId());
	}
	
	public List<Fgl4MigrationLogEntry> getAllMigrationLogEntries() {
		List<Fgl4MigrationLogEntry> logs = new ArrayList<Fgl4MigrationLogEntry>(mLog);
		Collections.sort(logs, new Fgl4MigrationLogEntry.Comparator());
		return logs;
	}
  
	public Fgl4Server getServer() {
		return this;
	}

	/**
	 * Obtains the migration status of the item.
	 * 
	 * @return the migration status of the item
	 */
	public String getMigrationStatus() {
		return "Available for migration";
	}
	
	/**
  * This method is used for display purposes in lists.
  * 
  * @return the item name
  */
	public String getItemName() {
		return "server:" + getServerName();
	}
	
  /**
   * Obtains, from this server, the set of log entries associated with the item with the given ID. The entries are in 
   * chronological order.
   * 
   * @param itemId the item to get the logs for
   * @return a new list of log entries
   */
  public List<Fgl4MigrationLogEntry> getMigrationLogEntries(String itemId) {
  	List<Fgl4MigrationLogEntry> logs =  new ArrayList<Fgl4MigrationLogEntry>();
  	// Iterates over a copy of mLog so that entries added concurrently by addMigrationLogEntry do
  	// not disrupt the scan.
  	for (Fgl4MigrationLogEntry logEntry : new ArrayList<Fgl4MigrationLogEntry>(mLog)) {
  		if (logEntry.getMigrationItemId().equals(itemId)) {
  			logs.add(logEntry);
  		}
  	}
    Collections.sort(logs, new Fgl4MigrationLogEntry.Comparator());
    return logs;
  }

  /**
   * Obtains the F4 DCM with the specified name.
   * 
   * @param dcmName the dcm name
   * @return the F4 DCM
   */
  public Fgl4Dcm getDcm(final String dcmName) {
    return mDcms.get(dcmName);
  }

	/**
	 * Obtains a host in this item's hierarchy with the specified host ID.
	 * 
	 * @param hostId the host ID to look for
	 * @return the host, or null if none is found
	 */
  public Fgl4Host getHostByF4Id(int hostId) {
    for (Fgl4Host host : mHosts.values()) {
    	if (host.getHostInfo().getHostId() == hostId) {
    		return host;
    	}
    }
    return null;
  }  
  /**
	 * Tasks get queued to the F4 server whose thread loop attempts to execute
	 *                        them in order. It will stop thread if getting an
	 *                        interrupt.
	 * 
	 * @param task the task to submit
	 */
  public void submitTask(Fgl4MigrationTask task) {
    // On the first task submit (or if the thread has died somehow), set up
    // the migration task thread.
    if (mTaskThread == null) {
      // The check and start are not synchronized, so two callers submitting at the same moment
      // could each see null and start two threads over one queue.
      mTaskThread = new Thread(sThreadGroup, this, getTaskThreadName());
      mTaskThread.start();
    }
    synchronized (mTasks) {
      mTasks.add(task);
      // scheduled() is called while holding the mTasks lock, so the task thread cannot dequeue and
      // start this task before its action has been told it was scheduled.
      task.getAction().scheduled(task);
      mTasks.notifyAll();
    }
  }

	/**
	 * Gets the name of the task thread for the log.
	 * 
	 * @return the task thread name
	 */
	private String getTaskThreadName() {
		return "Migration task thread - " + toString();
	}

	/**
	 * The Fgl4Server's task thread execution loop.
	 */
  public void run() {
    // Dequeue and execute pending migration tasks.
    mCurrentTask = null;
    try {
      // Cease execution once the thread has been interrupted.
      while (!Thread.interrupted()) {
        // Get the next task, waiting if necessary.
        synchronized (mTasks) {
          if (mTasks.size() > 0) {
          	mCurrentTask = mTasks.remove(0);
          } else {
            // Waits without a timeout, so the loop only advances when submitTask calls notifyAll
            // or the thread is interrupted. After a wakeup the loop re-checks the queue, which
            // also covers spurious wakeups.
            mTasks.wait();
          }
        }

        // Execute the next task, outside the synchronized block.
        if (mCurrentTask != null) {
          try {
            mCurrentTask.start();
          } catch (Fgl4MigrationException ex) {
            CAT.log("migrationTaskError", new Object[] {mCurrentTask}, ex);
          }
          // A task that fails with Fgl4MigrationException still counts as completed; other runtime
          // exceptions propagate out of the loop, end the thread, and reach the finally block with
          // mCurrentTask still set.
          mCompletedTasks.add(mCurrentTask);
          mCurrentTask = null;
        }
      }
    } catch (InterruptedException e) {
    	CAT.ignoreException("Migration task thread interrupted", e);
    } finally {
      // A non-null mCurrentTask here means the loop left mid-task, through an interrupt or an
      // unchecked exception, so the task is told to stop rather than being left half-run.
      if (mCurrentTask != null) {
        try {
					mCurrentTask.stop();
				} catch (Fgl4MigrationException e) {
					CAT.log("errorStoppingMigationTask", mCurrentTask.toString(), e);
				}
      }
      // Clearing the reference lets the next submitTask start a fresh thread. Tasks still in
      // mTasks stay queued and only run once another task is submitted.
      mTaskThread = null;
    }
  }
  
	/**
	 * Find F4 migration items based on a target destination string. The
	 * destination string may include an optional item type prefix ("dcm:",
	 * "host:" or "agent:"). Without a prefix, the target is taken as an
	 * agent instance name.
	 * 
	 * @param target
	 *            the destination string
	 * @return a list of migration items matching the destination string
	 */
  public List<Fgl4MigrationItem> findItems(String target) {
  	// Only the prefix is matched case-insensitively. The name after it keeps its original case and
  	// is trimmed, so "DCM: foo" looks up "foo". A name without a prefix is taken as an agent name.
  	String lowcase =target.toLowerCase(Locale.getDefault());
    List<Fgl4MigrationItem> items = new ArrayList<Fgl4MigrationItem>();
    Fgl4MigrationItem item = null;
    if (lowcase.startsWith("dcm:")) {
      item = mDcms.get(target.substring("dcm:".length()).trim());
    } else if (lowcase.startsWith("host:")) {
      item = mHosts.get(target.substring("host:".length()).trim());
    } else if (lowcase.startsWith("agent:")) {
    	item = mAgents.get(target.substring("agent:".length()).trim());
    } else {
      item = mAgents.get(target.trim());
    }
    if (item != null) {
      items.add(item);
    }
    return items;
  }

	/**
	 * Interrupts the migration task thread, if it is running.
	 */
	void stopRunningTask() {
    if (mTaskThread != null) {
    		mTaskThread.interrupt();
    }
	}

	/**
	 * Sends a command to an active migration task. Valid commands depend on the
	 * state of the task as defined by the task's migration action.
	 * 
	 * @param task the task to send the command to
	 * @param command the command to send
	 * @return an object providing status on the result of the command, which can
	 *         be used to determine the next step for that migration task. This
	 *         may be null for some commands, and is null if the task is not active.
	 * @throws Fgl4MigrationException if an error occurred processing the
	 *             command
	 */
	public Object sendTaskCommand(Fgl4MigrationTask task, String command) throws Fgl4MigrationException {
  	if (!task.isStopped()) {
  		Object obj = task.sendCommand(command);
  		if (task.isStopped()) {
  			// Removes a task that stopped as a result of this command from the pending queue. This
  			// runs without the mTasks lock that run() and submitTask use.
  			mTasks.remove(task);
  		}
  		return obj;
  	} else {
  		CAT.debug("Cannot send command to inactive task: " + task);
  		return null;
  	}
	}
  
  /**
   * Obtains the set of current or scheduled tasks for the specified target. If the target is null
   * all scheduled tasks are returnd.
   * @param item the target of the task
   * 
   * @return a list of all current and pending tasks, with the current task first
   */
  public List<Fgl4MigrationTask> getScheduledTasks(Fgl4MigrationItem item) {
  	// Takes a snapshot, which may briefly miss or duplicate the current task while the task thread
  	// is switching between tasks.
  	List<Fgl4MigrationTask> allTasks = new ArrayList<Fgl4MigrationTask>(mTasks);
  	Fgl4MigrationTask currentTask = mCurrentTask;
    if (currentTask != null) {
      allTasks.add(0, currentTask);
    }
    if (item == null) {
    	return allTasks;
    } else {
    	List<Fgl4MigrationTask> result = new ArrayList<Fgl4MigrationTask>();
    	for (Fgl4MigrationTask task : allTasks) {
    		if (task.getTarget().equals(item)) {
    			result.add(task);
    		}
    	}
    	return result;
    }
  }
  
	/**
	 * Logs a message related to this migration item hierarchy. Messages are
	 * timestamped.
	 * 
	 * @param logEntry the log entry to keep
	 * @throws Fgl4MigrationException if an exception occurs in persisting the
	 *             item
	 */
  void addMigrationLogEntry(Fgl4MigrationLogEntry logEntry) throws Fgl4MigrationException {
  	// The entry is kept in memory before it is persisted, so it stays in mLog even if persisting
  	// it fails.
  	mLog.add(logEntry);
  	persistMigrationLogEntry(logEntry);
  }
  
	/**
	 * Persists changes to the given migration item. The item must belong to this
	 * item hierarchy.
	 * 
	 * @param item the migration item to persist
	 * @throws Fgl4MigrationException if an exception occurs in persisting the
	 *             item
	 */
  public void persistMigrationItem(Fgl4MigrationItem item) throws Fgl4MigrationException {
  	// Identity check: the item must belong to this exact server instance, not merely to an equal
  	// one.
  	if (item.getServer() != this) {
  		throw new Fgl4MigrationException("Foglight 4 server " + this + 
  				"cannot save an item that does not belong to it: " + item);
  	}
  	// Each save opens its own session and transaction. Clearing tx after commit means the finally
  	// block only rolls back a failed save, and the exception still propagates to the caller.
  	Session session = mF4MigrationService.getHibernateSessionFactory().openSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			session.saveOrUpdate(item);

			tx.commit();
			tx = null;
		} finally {
			if (tx != null)
				tx.rollback();
			session.close();
		}
  }
  
	/**
	 * Saves the configuration of this migration server to persistent storage.
	 */
	public void saveConfig() {
		Session session = mF4MigrationService.getHibernateSessionFactory()
				.openSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			session.saveOrUpdate(this);

			tx.commit();
			tx = null;
		} finally {
			if (tx != null)
				tx.rollback();
			session.close();
		}
	}

	/**
	 * Saves a migration log entry to persistent storage. The log must belong to
	 * this migration hierarchy.
	 * 
	 * @param log the migration log to persist
	 * @throws Fgl4MigrationException if an exception occurs in persisting the
	 *             log
	 */
	void persistMigrationLogEntry(Fgl4MigrationLogEntry log)
			throws Fgl4MigrationException {
		if (log.getMigrationItem().getServer() != this) {
			throw new Fgl4MigrationException("Foglight 4 server " + this
					+ "cannot save an log entry that does not belong to it: "
					+ log);
		}
		Session session = mF4MigrationService.getHibernateSessionFactory()
				.openSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();

			session.saveOrUpdate(log);

			tx.commit();
			tx = null;
		} finally {
			if (tx != null)
				tx.rollback();
			session.close();
		}
	}

  /**
   * Obtains the item with the specified Foglight 4 ID.
   * 
   * @param migrationItemId the Foglight 4 migration ID of the item to obtain
   * @return the item with the Foglight 4 ID, or null if none is found
   */
  Fgl4MigrationItem getSubItem(String migrationItemId) {
    for (Fgl4MigrationItem item : getSubItems()) {
      if (item.getId().equals(migrationItemId)) {
        return item;
      }
    }
    return null;
  }
  
	/**
	 * Obtains the agent instances on the Host with the specified ID.
	 * 
	 * @param hostId the foglight ID of the host
	 * @return the agent instances
	 */
  Collection<Fgl4AgentInstance> getAgentsByHost(int hostId) {
  	Collection<Fgl4AgentInstance> agents = new ArrayList<Fgl4AgentInstance>();
  	for (Fgl4AgentInstance agentInstance : mAgents.values()) {
  		if (agentInstance.getHostId() == hostId) {
  			agents.add(agentInstance);
  		}
  	}
  	return agents;
  }

  
	/**
	 * Obtains the agent instances on the specified DCM in the hierarchy.
	 * 
	 * @param dcm the DCM name
	 * @return the agent instances
	 */
  public Collection<Fgl4AgentInstance> getAgentsByDcm(String dcm) {
  	Collection<Fgl4AgentInstance> agents = new ArrayList<Fgl4AgentInstance>();
  	for (Fgl4AgentInstance agentInstance : mAgents.values()) {
  		if (agentInstance.getDcmName().equals(dcm)) {
  			agents.add(agentInstance);
  		}
  	}
  	return agents;
  }

	public Registry getRegistry() throws SQLException {
		// The registry is loaded once and then cached for the lifetime of this object; later
		// registry changes are not seen until the field is reset. The check is not synchronized.
		if (mRegistry == null) {
			Connection conn = getConnection();
			try {
				mRegistry = new Registry();
				for (RegistryEntry entry : RegistryEntry.getRegistryEntries(conn)) {
					mRegistry.addEntry(entry);
		    }
			} finally { 
				JDBCHelper.cleanUp(conn);
			}
		}
		return mRegistry;
	}
	
	public String getRegistryGroupForHost(String hostName) throws SQLException {
		// The connection opened here is handed to RegistryList and is never cleaned up by this
		// method.
		return RegistryList.getRegistryGroupForHost(getConnection(), hostName);
	}
	
	public String getVersion() {
		// Use the version of the host where F4Server runs as the server version.
		return mServerHost.getHostInfo().getFoglightVersion();
	}

}
