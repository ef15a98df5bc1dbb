package com.raldaro.nitro.service.migration.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.registry.RegistryEntry;
import com.raldaro.nitro.service.agent.AgentInfo;
import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.AgentUtil;
import com.raldaro.nitro.service.agent.spi.Installer;
import com.raldaro.nitro.service.agent.spi.PlatformInfo;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerUtil;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.installer.InstallerRepositoryServiceMBean;
import com.raldaro.nitro.service.migration.AbstractFgl4MigrationAction;
import com.raldaro.nitro.service.migration.BaseFgl4MigrationTask;
import com.raldaro.nitro.service.migration.Fgl4AgentInstance;
import com.raldaro.nitro.service.migration.Fgl4Dcm;
import com.raldaro.nitro.service.migration.Fgl4Host;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.migration.Fgl4MigrationTask;
import com.raldaro.nitro.service.migration.RegistryMigrationHelper;
import com.raldaro.nitro.service.registry.RegistryException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Migrates Foglight 4 agents to SPID agent instances
 */
public class AgentMigrationAction extends AbstractFgl4MigrationAction {
  
  private static final LogCategory CAT = LogCategory.getInstance(AgentMigrationAction.class);
  
  public static final String PARAM_ACTIVATE_AGENT = "activate";

  /**
   * Create a migration task for the given migration target. The given target can be either an host
   * or a DCM. If it is an host, the action will create a task for each of its connected F4 agents.
   * If the given target is an DCM, the action will create a migration task for each of it available
   * F4 agents.
   * 
   * @param target The migration target.
   * @return Returns a list of migration tasks to be executed.
   */
  public Collection<Fgl4MigrationTask> createTasks(Fgl4MigrationItem target, String comment,
    Map<String, Object> parameters) throws Fgl4MigrationException {
    Collection<Fgl4AgentInstance> agents = getAgentTargets(target);
    Collection<Fgl4MigrationTask> tasks = new ArrayList<Fgl4MigrationTask>(agents.size());
    for (Fgl4AgentInstance agent : agents) {
      tasks.add(new BaseFgl4MigrationTask(this, agent, comment, parameters));
    }

    return tasks;
  }
  
  /**
   * Executes a migration task.
   * 
   * @param task The migration task to be executed.
   */
  public void execute(Fgl4MigrationTask task) throws Fgl4MigrationException, InterruptedException {
    Fgl4MigrationItem target = task.getTarget();
    assert (target instanceof Fgl4AgentInstance);

    Fgl4AgentInstance agent = (Fgl4AgentInstance) target;
    try {
      // Skips agents already migrated unless the "force" parameter is present with any non-null
      // value; the status is cleared so the agent no longer shows as in progress.
      if (agent.isMigrationCompleted() && task.getParameter("force") == null) {
        task.getLog().complete("Agent " + agent.getAgentInstanceName() + " has already been migrated");
        agent.setTransientConfigMigrationStatus(null);
        // Don't update the agent target state again
        agent = null;
      } else {
        // Set before any remote work so the agent shows as in progress; every exit path resets it,
        // either to null on success or to a cancel or error message in the catch blocks.
        agent.setTransientConfigMigrationStatus("migration in progress");

        // The root DCM must finish migrating first; otherwise the step fails before anything is
        // deployed or created on the host.
        checkDependency(task, agent);
        checkInterrupted();

        // Deploy the agent pkg
        deployAgentPackage(task, agent);
        checkInterrupted();

        // Create a SPID agent instance
        int agentId = createAgentInstance(task, agent);
        checkInterrupted();
        
        // Migrate ASP settings
        updateAgentAsp(task, agent, agentId);
        checkInterrupted();

        // Create agent topology
        String agentUniqueId = agent.createAgentTopology(agentId);
        agent.setF4AgentUniqueId(agentUniqueId);
        checkInterrupted();

        // Migrate agent monitoring policy (agent status and variable expressions)
        migrateMonitoringPolicy(task, agent);
        checkInterrupted();

        // Activate agent
        if (task.getParameter(PARAM_ACTIVATE_AGENT) != null) {
          activateAgent(task, agent, agentId);
        }

        agent.setTransientConfigMigrationStatus(null);
        // Don't update the agent target state again
        agent = null;
      }
    } catch (InterruptedException ie) {
      // On cancel or failure the stored unique id is dropped and the status records why, so the
      // agent does not appear half migrated; agent is null here only if the skip path was already
      // finished.
      if (agent != null) {
        agent.setF4AgentUniqueId(null);
        agent.setTransientConfigMigrationStatus("last attempt was cancelled");
      }
      throw ie;
    } catch (Throwable t) {
      if (agent != null) {
        agent.setF4AgentUniqueId(null);
        agent.setTransientConfigMigrationStatus("last attempt finished with errors: " + t);
      }
      // Reached only when an exception escapes; on every success path agent is set to null first,
      // so a null agent here means the failure came after the status was already cleared.
      CAT.log("migrationError", agent.getItemName(), t);
      // Migration exceptions are rethrown unchanged; anything else, including Errors, is wrapped
      // so callers only see Fgl4MigrationException or InterruptedException.
      if (t instanceof Fgl4MigrationException) {
        throw (Fgl4MigrationException) t;
      }
      throw new Fgl4MigrationException(t);
    }
  }
  
  /**
   * Gets all the agent targets under in the given target.
   * 
   * @param target The target. It can be either a host or a DCM.
   * @return The agents
   */
  private Collection<Fgl4AgentInstance> getAgentTargets(Fgl4MigrationItem target) {
    // A DCM or host expands to all its agent instances, and a single agent instance becomes a
    // one-element list; any other target type yields an empty list, so no tasks are created for
    // it.
    Collection<Fgl4AgentInstance> agents = null;
    if (target instanceof Fgl4Dcm) {
      agents = ((Fgl4Dcm) target).getAgentInstances();
    } else if (target instanceof Fgl4Host) {
      agents = ((Fgl4Host) target).getAgentInstances();
    } else {
      agents = new ArrayList<Fgl4AgentInstance>();
      if (target instanceof Fgl4AgentInstance) {
        agents.add((Fgl4AgentInstance) target);
      }
    }
    return agents;
  }
  
  /**
   * Marks the agent as queued; stopped() clears the mark again if the task never runs.
   */
  public void scheduled(Fgl4MigrationTask task) {
    if (task.getTarget() instanceof Fgl4AgentInstance) {
      ((Fgl4AgentInstance)task.getTarget()).setTransientConfigMigrationStatus("migration scheduled");
    }
  }
  
  public void stopped(Fgl4MigrationTask task) {
    if (task.getTarget() instanceof Fgl4AgentInstance) {
      ((Fgl4AgentInstance)task.getTarget()).setTransientConfigMigrationStatus(null);
    }
  }
  
  /**
   * Deploys the agent package onto the host.
   * 
   * @param agent The agent instance to deploy the package for.
   * @throws Fgl4MigrationException Thrown if cannot deploy the agent package.
   * @throws InterruptedException Thrown if the deploy is cancelled. 
   */
  @SuppressWarnings("unchecked")
  private void deployAgentPackage(Fgl4MigrationTask task, Fgl4AgentInstance agent) throws Fgl4MigrationException, InterruptedException {
    Fgl4Host host = agent.getHost();
    String agentType = agent.getDcm().getF5AgentType();
    
    RemoteAgentManager remoteAgentManager = host.getRemoteAgentManager();
    if (remoteAgentManager == null) {
      throw new Fgl4MigrationException("Cannot contact host " + host.getF5HostName() + 
                                       " for migrating " + agent.getAgentInstanceName() + ". " + 
                                       "Make sure the target host " + host.getF5HostName() + " has a SPID connected to the FMS.");
    }

    // Check if the agent package has been deployed.
    if (remoteAgentManager.getInstalledAgentTypes().contains(agentType)) {
      task.getLog().appendLogMessage("Package for agent type " + agentType + " already deployed on " + agent.getAgentInstanceName());
      return;      
    }
    
    RemoteInstallerHandler ri = agent.getHost().getRemoteInstallerHandler();
    if (ri == null) {
      task.getLog().appendLogMessage("Cannot find remote installer handler on " + host.getF5HostName() + ". Unable to deploy agent package for " + agent.getAgentInstanceName());
      throw new Fgl4MigrationException("Cannot find remote installer handler on " + host.getF5HostName());
    }
    
    // Check the platform between host is compatible
    if (!host.isPlatformCompatible(ri.getPlatformInfo())) {
      task.getLog().appendLogMessage("Platform for host " + host.getF5HostName() + ": " + ri.getPlatformInfo().getOSName() + " is incompatible with " + 
                                     "Foglight 4 host " + host.getHostName() + ": " + host.getHostInfo().getOsInfo());
      // A platform mismatch is logged every time but stops the migration only when "force" is
      // absent.
      if (task.getParameter("force") == null) {
        throw new Fgl4MigrationException("Platform mismatch");
      }
    }

    InstallerRepositoryServiceMBean installerRepository = host.getF4MigrationService().getInstallerRepository();
    PlatformInfo pi = ri.getPlatformInfo();
    Set<String> types = ri.getAcceptedInstallerTypes();

    // Every installer that matches the platform, the accepted types and the agent type is
    // installed in turn, not just the first one.
    List<Installer> instList = InstallerUtil.filter(installerRepository.listInstallers(), pi.getOSName(), pi.getOSVersion(), pi.getArchitecture());
    for (Installer installer : instList) {
      if (InstallerUtil.matches(installer, types) && matchAgentType(installer, agentType)) {
        InstallationListener listener = new InstallationListener();
        RemoteInstallerHandler.InstallationStatus status = null;
        InputStream is = null;
        try {
          is = installerRepository.getInstaller(installer);
          status = ri.installPackage(installer.getType(), installer.getName(), is, listener);
          // If installPackage returns before the install finishes, the listener blocks for at most
          // one hour; after that timeout the status may still be incomplete, which is reported as
          // "still in progress".
          if (!status.isComplete()) {
            listener.waitForCompletion();
          }
          if (status.isCancelled()) {
            throw new Fgl4MigrationException("Installation has been cancelled");
          } else if (!status.isComplete()) {
            throw new Fgl4MigrationException("Installation is still in progress");
          } else if (!status.isSuccessful()) {
            throw new Fgl4MigrationException("Installation completed failed");
          } else {
            // Wait for installation to take affect before sending the init message
            Thread.sleep(60000);
          }
        } catch (FileNotFoundException e) {
          CAT.ignoreException("Cannot find file for installer: " + installer.getName(), e);
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              CAT.ignoreException("Cannot close stream, ignore...", e);
            }
          }
        }
      }
    }
    
    // This is the real success test for deployment, since every matching installer may have been
    // skipped or may have installed something else.
    if (!remoteAgentManager.getInstalledAgentTypes().contains(agentType)) {
      throw new Fgl4MigrationException("Cannot find or install agent package for agent type: " + agentType);
    }
    task.getLog().appendLogMessage("Pushing agent package to " + host.getF5HostName());
  }
  
  /**
   * test if an Installer is an installer for this type of agent 
   * @param installer - the installer
   * @return true if this is an installer for the agent type
   */
  private boolean matchAgentType(Installer installer, String agentType) {
    // The attribute may list several whitespace-separated agent types, for example "A B" matches
    // type "B"; a missing attribute never matches.
    String supportedAgentType = installer.getAttribute("agent_type");
    if (supportedAgentType != null) {
      StringTokenizer tokenizer = new StringTokenizer(supportedAgentType);
      while (tokenizer.hasMoreTokens()) {
         if (tokenizer.nextToken().equals(agentType))
           return true;
      }
    }
    return false;    
  }
  
  public String getName() {
    return "migrate-agent";
  }
  
  /**
   * Creates a SPID agent instance for the DCM type of the given Foglight 4 agent.
   * 
   * @param task The migration task.
   * @param agent The Foglight 4 agent instance.
   * @return Returns the id of the new or already existing agent.
   * @throws Fgl4MigrationException Thrown if the SPID instance cannot be created.
   */
  private int createAgentInstance(Fgl4MigrationTask task, Fgl4AgentInstance agent) throws Fgl4MigrationException {
    Fgl4Host host = agent.getHost();
    
    RemoteAgentManager remoteAgentManager = host.getRemoteAgentManager();
    if (remoteAgentManager == null) {
      throw new Fgl4MigrationException("Cannot contact host " + host.getF5HostName() + 
                                       " for migrating " + agent.getAgentInstanceName());
    }
    
    String agentType = agent.getDcm().getF5AgentType();
    List<?> existingAgents = host.queryExistingAgentInfo();
    AgentInfo existingAgentInfo = null;
    // A match needs both the same agent type and the same simple name as the name hint.
    for (Object o : existingAgents) {
      AgentInfo agentInfo = (AgentInfo)o;
      if (agentInfo.getAgentType().equals(agentType) && 
          agentInfo.getSimpleName().equals(agent.getF5AgentNameHint())) {
        existingAgentInfo = agentInfo;
        break;
      }
    }
    if (existingAgentInfo == null) {
      // initialize-agent message
      task.getLog().appendLogMessage("Initializing agent type: " + agentType + " on " + host.getF5HostName() + " with the name " + agent.getF5AgentNameHint());
      
      // Waits up to 60000 ms; an id of 0 means the initialization failed.
      int agentId = AgentUtil.initializeAgent(remoteAgentManager, agentType, agent.getF5AgentNameHint(), 60000);
      if (agentId != 0) {
        // We will need to get the 'actual' agent name from agent managed object
        String agentName = agent.getF4MigrationService().getAgentManager().getAgentInfo(agentId).getSimpleName();
        task.getLog().appendLogMessage("Agent: " + agentName + "(id: " + agentId + ") has been initialized");
        return agentId;
      } else {
        throw new Fgl4MigrationException("Cannot initialize agent " + agent.getF5AgentNameHint() + " of type " + agentType + " on " + 
            host.getF5HostName() + ". Please check server log for more detail.");
      }
    } else {
      task.getLog().appendLogMessage("Agent type: " + agentType + " had already been initialized on " + host.getF5HostName() + " with the name " + existingAgentInfo.getSimpleName());
      return existingAgentInfo.getAgentId();
    }
  }
  
  /**
   * Migrates the primary ASP setting for this agent.
   * 
   * @param task The migration task.
   * @param agent The Foglight 4 agent instance.
   * @param agentId The agent Id.
   * @throws Fgl4MigrationException Thrown if the migration can not be completed.  
   */
  private void updateAgentAsp(Fgl4MigrationTask task, Fgl4AgentInstance agent, int agentId) throws Fgl4MigrationException {
    task.getLog().appendLogMessage("Migrating ASP settings for agent " + agentId);
    List<PersistableConfigModel> configs = getConfigs(agent, String.valueOf(agentId));
    try {
      for (PersistableConfigModel config : configs) {
        if (isPrimaryAsp(agent, config)) {
          // Only the primary ASP config is overwritten with the agent's encoded data; it is saved
          // as an instance setting, not as the default.
          config.syncConfigVariables(null);
          config.setEncodedData(agent.getEncodedPrimaryAsp());
          config.setSaveAsDefault(false);
          agent.getF4MigrationService().getConfigurationService().saveConfig(config, true);
        }
      }
    } catch (Throwable t) {
      throw new Fgl4MigrationException(t);
    }
  }

  private boolean isPrimaryAsp(Fgl4AgentInstance agent, PersistableConfigModel config) {
    return agent.getF4MigrationService().getConfigurationService().isPrimaryASP(config);
  }

  private List<PersistableConfigModel> getConfigs(Fgl4AgentInstance agent, String agentId) {
    return agent.getF4MigrationService().getConfigurationService().getAgentInstanceConfigs(agent.getDcm().getAdapterName(), agent.getDcm().getF5AgentType(), agentId);
  }
    
  /**
   * Migrates agent monitoring policy onto the migrated agent instance, this includes: 
   * 1. Host and agent instance level monitoring policy
   * 2. DCM agent monitoring policy + DCM variable expressions
   * 3. World agent monitoring policy
   * 
   * @param task Agent migration task
   * @param agent Foglight 4 agent instance
   * @throws Fgl4MigrationException Thrown if any unexpected error occurs
   */
  private void migrateMonitoringPolicy(Fgl4MigrationTask task, Fgl4AgentInstance agent) throws Fgl4MigrationException {
    try {
      // Host level.
      Collection<RegistryEntry> hostRegEntries = agent.getServer().getRegistry().getHostEntries(agent.getHost().getHostInfo());
      Fgl4Dcm dcm = agent.getDcm();
      // For clone DCMs this records every variable name already migrated at host or instance
      // level, so the DCM and world passes below never overwrite a more specific setting.
      Set<String> migratedVariables = new HashSet<String>(4);
      for (RegistryEntry entry : hostRegEntries) {
        // A failed registry entry is logged as a warning and skipped; it does not stop the
        // migration.
        try {
          RegistryMigrationHelper.migrateRegistryEntry(task.getLog(), agent.getHost(), entry);
        } catch (RegistryException e) {
          CAT.log("registryMigrationError", new Object[] { this, entry.getFullReference() }, e);
          task.getLog().appendLogMessage("Warning: error encountered while migrating registry entry " + entry.getFullReference() + " for " + agent.getAgentInstanceName() + ". Cause: " + e.getMessage());
        }
        // The name is recorded even if the entry failed to migrate, so a lower-precedence value is
        // not applied in its place.
        if (dcm.isClone()) {
          migratedVariables.add(entry.getName());
        }
      }
      // Agent instance level.
      Collection<RegistryEntry> regEntries = agent.getServer().getRegistry().getAgentInstanceEntries(agent.getAgentInstanceInfo());
      for (RegistryEntry entry : regEntries) {
        try {
          RegistryMigrationHelper.migrateRegistryEntry(task.getLog(), agent, entry);
        } catch (RegistryException e) {
          CAT.log("registryMigrationError", new Object[] { this, entry.getFullReference() }, e);
          task.getLog().appendLogMessage("Warning: error encountered while migrating registry entry " + entry.getFullReference() + " for " + agent.getAgentInstanceName() + ". Cause: " + e.getMessage());
        }
        if (dcm.isClone()) {
          migratedVariables.add(entry.getName());
        }
      }
      // DCM level.
      if (dcm.isClone()) {
        // Only DCM entries that differ from the baseline are copied, and only when no host or
        // instance entry with the same name was already migrated.
        Collection<RegistryEntry> dcmRegEntries = dcm.getServer().getRegistry().getModifiedDcmEntries(dcm.getDcmName(), dcm.getBaselineDocument());
        for (RegistryEntry entry : dcmRegEntries) {
          if (!migratedVariables.contains(entry.getName())) {
            try {
              RegistryMigrationHelper.migrateRegistryEntry(task.getLog(), agent, entry);
            } catch (RegistryException e) {
              CAT.log("registryMigrationError", new Object[] { this, entry.getFullReference() }, e);
              task.getLog().appendLogMessage("Warning: error encountered while migrating registry entry " + entry.getFullReference() + " for " + agent.getAgentInstanceName() + ". Cause: " + e.getMessage());
            }
            migratedVariables.add(entry.getName());
          }
        }
        // For each parent DCM variable not yet covered, the matching world-level entry is applied
        // if one exists.
        Collection<RegistryEntry> parentDcmRegEntries = dcm.getServer().getRegistry().getDcmEntries(dcm.getParentDcm().getDcmName());
        for (RegistryEntry parentEntry : parentDcmRegEntries) {
          if (!migratedVariables.contains(parentEntry.getName())) {
            RegistryEntry worldEntry = dcm.getServer().getRegistry().findWorldEntry(parentEntry.getName());
            if (worldEntry != null) {
              try {
                RegistryMigrationHelper.migrateRegistryEntry(task.getLog(), agent, worldEntry);
              } catch (RegistryException e) {
                CAT.log("registryMigrationError", new Object[] { this, worldEntry.getFullReference() }, e);
                task.getLog().appendLogMessage("Warning: error encountered while migrating registry entry " + worldEntry.getFullReference() + " for " + agent.getAgentInstanceName() + ". Cause: " + e.getMessage());
              }
              migratedVariables.add(worldEntry.getName());
            }
          }
        }
      }
    } catch (SQLException e) {
      throw new Fgl4MigrationException("Fail to retrieve registry for " + agent, e);
    }
  }
  
  private void activateAgent(Fgl4MigrationTask task, Fgl4AgentInstance agent, int agentId) throws Fgl4MigrationException {
    AgentManagerMBean agentManager = agent.getF4MigrationService().getAgentManager();
    AgentInfo agentInfo = agentManager.getAgentInfo(agentId);
    // 4 is the active agent state
    if (agentInfo.getAgentState() != 4) {
      task.getLog().appendLogMessage("Activating agent: " + agentInfo.getSimpleName());
      agentManager.activateAgent(agentInfo.getJmxName());
      task.getLog().appendLogMessage("Agent: " + agentInfo.getSimpleName() + " has been activated");
    } else {
      task.getLog().appendLogMessage("Agent: " + agentInfo.getSimpleName() + " is already active");
    }
  }
  
  /**
   * Checks if the the given agent is ready for migrating.
   * 
   * @param agent The agent.
   * @throws Fgl4MigrationException Thrown if the agent is not ready for migrating.
   */
  private void checkDependency(Fgl4MigrationTask task, Fgl4AgentInstance agent) throws Fgl4MigrationException {
    if (!isReady(agent)) {
      throw new Fgl4MigrationException("Dcm (" + agent.getRootDcm().getDcmName() + ") has to be migrated before migrating " + agent.getAgentInstanceName());
    }
  }
  
  /**
   * Checks if the the given agent is ready for migrating.
   * 
   * @param agent The agent.
   * @return Returns {@code true} if the agent is ready for migrating. Returns {@code false}
   *         otherwise.
   */
  public static boolean isReady(Fgl4AgentInstance agent) {
    return agent.getRootDcm().isMigrationCompleted(); 
  }
  
  /** Installation Status Listener */
  private class InstallationListener implements RemoteInstallerHandler.InstallationStatusListener {
    private boolean mInstallationCompleted;
    
    /**
     * One hour in milliseconds; the upper bound for waitForCompletion.
     */
    final int AGENT_PKG_INTALLATION_TIMEOUT = 3600000; //1hr
    
    public void installationCompleted(RemoteInstallerHandler.InstallationStatus status) {
      synchronized (this) {
        mInstallationCompleted = true;
        notifyAll();
      }
    }
    
    public void  waitForCompletion() throws InterruptedException {
      synchronized (this) {
        // The flag covers the case where the completion callback ran before the wait began, so
        // that notification is not missed.
        if (mInstallationCompleted) {
          return;
        } else {
          // A single timed wait with no loop; a spurious wakeup or the timeout returns early, and
          // the caller then checks the status itself.
          wait(AGENT_PKG_INTALLATION_TIMEOUT);
        }
      }        
    }
  }
}
