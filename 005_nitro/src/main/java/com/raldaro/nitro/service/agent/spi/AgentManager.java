package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;

import java.util.Collection;

/**
 * Root of the agent-related services that deal with registration and communication with individual agents. 
 */
@CoreService
public interface AgentManager {

   /**
    * Reserves a unique name for an agent in the namespace of a given protocol.
    * If this name is already reserved for a different agent, the original
    * agent will be forcefully unregistered. 
    * 
    * The agent name will also apply to newly registered agents or 
    * reregistered agents; {@link RemoteHome} uniqueness will be ensured on the host. 
    *
    * @param name
    * @param ah
    */
   public
   int
   registerAgentName(
      String name,
      AgentProtocolHandler ah);
   
   
   
   /**
    * Overloads of the method above that add, in order, a display name, forceSameEntry, a machine
    * name and an agent type; each one takes the previous parameters unchanged.
    */
   public
   int
   registerAgentName(
      String name,
      AgentProtocolHandler ah,
      String displayName);
   
   

   public
   int
   registerAgentName(
      String name,
      AgentProtocolHandler ah,
	  String displayName,
      boolean forceSameEntry);


   public
   int
   registerAgentName(
      String name,
      AgentProtocolHandler ah,
	  String displayName,
      boolean forceSameEntry,
      String machineName);
   
   public
   int
   registerAgentName(
      String name,
      AgentProtocolHandler ah,
	  String displayName,
      boolean forceSameEntry,
      String machineName,
      String appAgentType);
   
   
   /**
    * Renames a registered agent; the caller passes both the old and the new name together with the
    * new display name.
    */
   public
   void
   renameAgent(
       int agentId,
       AgentProtocolHandler ah,
       String oldName,
       String name,
       String newDisplayName);
   
   
   /**
    * Notifies an {@link AgentManager} that a given host is no longer running. 
    * It is called by various remote agent managers when a given protocol
    * is detected to be down. 
    */
   public
   void
   markAgentNameObsolete(
      String name,
      AgentProtocolHandler ah);
   
   
   /**
    * Can only be called when an older version of an agent is registered with the same
    * name but on a different host; in this case, the 
    * {@link RemoteAgentPackageNameCollision} will be fired to notify all the listeners about 
    * the collision. Otherwise, nothing happens. 
    * 
    */
   public
   void
   markAgentNameObsolete(
      String name,
      String machineName);
    
   
   /**
    * Returns the agent names registered for one protocol handler.
    */
   public
   Collection<String>
   queryAgentNames(AgentProtocolHandler ah);
   
   
   /**
    * @return should include agents from all protocol handlers. 
    */
   public
   Collection<AgentHolder>
   queryAgents(AgentProtocolHandler ah);
   
   
   
   /**
    * Returns agents across all protocol handlers.
    */
   public
   Collection<AgentHolder>
   queryAgents();
   
   
   
   
   /**
    * Should be called as a part of agent initialization to have it
    * propagate to the cache if necesssary and avoid mutex in case
    * if the registration is called from an event handler and the 
    * thread is stuck on a lock while communication goes on. 
    * 
    * @param a
    */
   @Deprecated
   public
   void
   registerAgent(
      Agent a,
      AgentProtocolHandler ah)
      ;
   
   
   /**
    * Non-deprecated form; it takes a display name as well.
    */
   public
   void
   registerAgent(
           Agent a,
           AgentProtocolHandler ah,
		   String displayName)
           ;
   
   
   /**
    * @deprecated
    * @param a
    */
   @Deprecated
   public
   void
   registerAgent(
      ActivatableAgent a,
      AgentProtocolHandler ah)
      ;
   
   
   
   /**
    * Non-deprecated form for activatable agents; it takes a display name as well.
    */
   public
   void
   registerAgent(
      ActivatableAgent a,
      AgentProtocolHandler ah,
	  String displayName)
      ;
   
   
   
   /**
    * Remote managers are registered here and removed through unregisterRemoteManager.
    */
   public
   void
   registerRemoteManager(
      RemoteAgentManager rm)
      ;
   
   
   
   public
   void
   unregisterRemoteManager(
      RemoteAgentManager rm)
      ;
   
   
   /**
    * Initiates the unregistration of a registered agent ath the originated host. 
    * This form should be used when an agent has to be removed because of an
    * unrecoverable error. 
    * 
    * We do not notify the client, since the remote end might not
    * be reachable. 
    *
    * @param a
    */
   public
   void
   unregisterAgent(
      Agent a)
      ;
   
   

   /**
    * Activation and deactivation can be addressed by agent object or by agent id; either way the
    * protocol handler is passed along.
    */
   public
   void
   activateAgent(
      ActivatableAgent aa,
      AgentProtocolHandler ah)
      ;


   public
   void
   activateAgent(
      int agentId,
      AgentProtocolHandler ah)
      ;



   public
   void
   deactivateAgent(
      ActivatableAgent aa,
      AgentProtocolHandler ah)
      ;


   public
   void
   deactivateAgent(
      int agentId,
      AgentProtocolHandler ah)
      ;
   
   
   
   /**
    * Entry point for incoming data batches that carry transformed data.
    */
   public
   void
   processIncomingData(
      RawDataWrapper rdw)
      ;
      
   
   
   /**
    * Installer handlers registered here are the targets of remote package installation.
    */
   public
   void
   registerRemoteInstallerHandler(
      RemoteInstallerHandler ih)
      ;
   
   
   public
   void
   unregisterRemoteInstallerHandler(
      RemoteInstallerHandler ih)
      ;
   
   
   
   /**
    * A protocol handler is registered here and removed through unregisterAgentProtocolHandler.
    */
   public
   void
   registerAgentProtocolHandler(
      AgentProtocolHandler ah)
      ;
   
   
   
   public
   void
   unregisterAgentProtocolHandler(
      AgentProtocolHandler ah)
      ;
   
   
   
   
   /**
    * Could be called from agent. 
    * In case if agent is a part of a shared machine, we should register
    * all the components under one {@link RemoteDiagnosticService}.
    * 
    * @param rds
    */
   public
   void
   registerRemoteDiagnosticService(
      RemoteDiagnosticService rds)
      ;

   
   
   public
   void
   unregisterRemoteDiagnosticService(
      RemoteDiagnosticService rds)
      ;
   
   
   
   /**
    * Registers remote runtime holder. 
    * 
    * @param rh
    */
   public
   void
   registerRemoteRuntime(
	  RemoteRuntime rh)
      ;
   
   
   
   /**
    * Unregisters remote runtime handler. 
    * 
    * @param rh
    */
   public
   void
   unregisterRemoteRuntime(
      RemoteRuntime rh)
      ;   
   

   
   
   /**
    * Upgrade handlers registered here are removed through unregisterRemoteUpgradeHandler.
    */
   public
   void
   registerRemoteUpgradeHandler(
      RemoteUpgradeHandler rs)
      ;
   
   
   
   public
   void
   unregisterRemoteUpgradeHandler(
      RemoteUpgradeHandler rh)
      ;
      
}
