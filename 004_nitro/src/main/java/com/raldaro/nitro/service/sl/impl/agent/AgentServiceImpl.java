/*
 * Serves agent lookups and agent management operations on top of several injected managers.
 * AgentInfo records from the agent manager become Agent objects, enriched with configuration
 * status, blackout state and tags, and can be filtered by name pattern, adapter and type. Each
 * management call (activate, deactivate, mark obsolete, delete, start and stop data collection)
 * looks the agent up, writes an audit record and forwards to the agent or data collection manager;
 * the four that return an Agent then re-read it. Each of these public operations runs through a
 * JBoss AOP interceptor chain when interceptors apply, otherwise straight to its $aop body, and a
 * nested invocation class per operation carries the argument through that chain. All collaborators
 * arrive through setters and must be set before any lookup runs.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.AgentInfo;
import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.DataCollectionManagerMBean;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.config.AgentConfigStatus;
import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.CreateInstancePropertyPathException;
import com.raldaro.nitro.service.sl.interfaces.agent.InstancePropertyPath;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.tagging.TaggingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;

/**
 * 
 * The main implementation for the Agent manager service.
 * 
 */
public class AgentServiceImpl
   implements AgentService, org.jboss.aop.Advised
{

   /**
    * Used only to record a blackout schedule id that the schedule service cannot resolve, so that
    * such an agent is still listed.
    */
   private static final LogCategory CAT = LogCategory.getInstance(AgentServiceImpl.class);
   // fields -------------------------------------------------------------------

   private AgentPropertyService agentPropertyService;

   /**
    * Source of every AgentInfo read here, and the target of activate, deactivate, mark obsolete
    * and delete, all addressed by the agent's JMX name.
    */
   private AgentManagerMBean agentManagerMBean;

   /**
    * Answers three things for an agent's JMX name: its blackout schedule id, whether data
    * collection has started, and whether collection is disabled (set by the start and stop
    * operations).
    */
   private DataCollectionManagerMBean dataCollectionManagerMBean;

   /**
    * Receives one AuditingRecord per management operation, written before the operation itself is
    * forwarded.
    */
   private AuditingServiceMBean auditingServiceMBean;

   /**
    * Batch tag lookup: given a set of agent ids it returns a map from id to that agent's tag set.
    */
   private TaggingService agentTaggingService;
   
   /**
    * Supplies per-agent configuration status (private, user created, has primary) for a whole list
    * of AgentInfo records in one call.
    */
   private ConfigurationServiceMBean configurationService;
   
   /**
    * Resolves the blackout schedule ids returned by the data collection manager into schedules
    * that can report whether they are included.
    */
   private ScheduleServiceInterface scheduleService;

   // public -------------------------------------------------------------------
   
   public AgentServiceImpl()
   {
      
   }
   
   /**
    * Find the agent for a given id.
    * @see {@link AgentService#findById(String)} 
    */   
   public Agent findById(String agentId)
   {

      // Stays null when the agent manager has no record for the id, and null is what the caller
      // then gets back.
      Agent agent = null;
      // The id must be a decimal integer string; a non-numeric or null id throws
      // NumberFormatException before any manager is called.
      Integer agentIntId = Integer.valueOf(agentId);
      AgentInfo agentInfo = agentManagerMBean.getAgentInfo(agentIntId);

      Set<String> ids = new HashSet<String>(1);
      if (agentInfo != null)
      {
         // The one-argument getAgent sets private, user created, error and blacked out to false
         // with an empty message, so a single lookup carries no configuration or blackout data,
         // unlike the agents built by findByName.
         agent = getAgent(agentInfo);
         // The tagging service takes a set, so the single id is wrapped in a one-element set.
         ids.add(agent.getId());
         Map<String, Set<String>> tagAssociations = agentTaggingService.findTagsForIds(ids);
         // An agent with no tags is absent from the returned map, so get yields null and the
         // agent's tags are set to null.
         agent.setTags(tagAssociations.get(agent.getId()));

      }
      return agent;
   }

   /**
    * Find a set of agents for a set of agent ids.
    * @see {@link AgentService#findByIds()} 
    */
   public Map<String,Agent> findByIds(Set<String> ids)
   {
      // A null or empty set returns null, not an empty map, so callers must check for null.
      if (ids == null || ids.size() < 1)
      {
         return null;
      }

      // Each id becomes a key, mapped to its findById result; unknown ids map to null rather than
      // being left out.
      Map<String,Agent> result = new HashMap(4);
      for (String id : ids)
      {
         // Each id costs one agent manager call and one tagging call, and a non-numeric id throws
         // and aborts the whole batch.
         result.put(id, findById(id));
      }
      return result;
   }
   
   public List<Agent> findByAdapterAndType(String adapter, String type)
   {
      // Created only on the first match; when nothing matches the shared empty list is returned
      // instead.
      List<Agent> relatedAgents = null;
      // Loads every agent through the full findByName path, so each has config status, blackout
      // state and tags before filtering.
      List<Agent> allAgents = findAll();
      for (Agent agent : allAgents)
      {
         // Both arguments must be non-null, since equals is called on them; an agent matches only
         // when its adapter id and type id both equal the arguments exactly.
         if (adapter.equals(agent.getAdapterId()) && type.equals(agent.getTypeId()))
         {
            if (relatedAgents == null)
            {
               relatedAgents = new ArrayList<Agent>();
            }
            relatedAgents.add(agent);
         }
      }

      // With no match the result is Collections.emptyList(), which is immutable, so callers must
      // not add to it.
      return (relatedAgents == null ? Collections.<Agent>emptyList() : relatedAgents);
   }
   
   /**
    * find all Agents.
    * @return AgentImpl list
    */
   public List<Agent> findAll()
   {
      // ".*" matches any simple name that holds no line terminator, so this lists the agents
      // findByName can return.
      return findByName(".*");
   }

   /**
    * Find a list of agents based on name, name is matched against the given regular expression.
    * @param pattern
    * @return AgentImpl list
    */
   public List<Agent> findByName(String pattern)
   {
      // Immutable empty list, returned as is when the agent manager reports no agents.
      List<Agent> agents = Collections.<Agent>emptyList();

      // called for its side effect only, the result is not used
      agentPropertyService.findAgentTypeIdentifiersWithTemplate();
      // The full agent list is fetched and then filtered here in memory; the manager receives no
      // pattern.
      List<AgentInfo> agentInfos = agentManagerMBean.queryAllAgentInfo();
      // Config status is fetched once for every agent, before filtering, and later looked up per
      // AgentInfo, which depends on AgentInfo's equals and hashCode matching the map keys.
      Map<AgentInfo, AgentConfigStatus> agentInfoToStatus = configurationService.getAgentConfigStatus(agentInfos);
      
      // Null or empty agent list: the empty list above is returned and no tagging call is made.
      if (agentInfos == null || agentInfos.size() == 0)
      {
         return agents;
      }

      agents = new ArrayList<Agent>();
      // Maps agent id to the built Agent so that tags from one batch lookup can be attached
      // afterwards.
      Map<String, Agent> ids = new HashMap(4);

      Agent agentRepresentation = null;
      for (AgentInfo agentInfo : agentInfos)
      {

         // The simple name may come back quoted in the JMX style, so it is normalised before
         // matching.
         String name = agentInfo.getSimpleName();

         // Only a name that starts and ends with a double quote is unquoted; for example
         // "\"web01\"" becomes web01, while web01 is left as it is.
         if (name.matches("^\".*\"$"))
         {
            // ObjectName.unquote also resolves backslash escapes inside the quotes and throws
            // IllegalArgumentException on a badly quoted value.
            name = ObjectName.unquote(name);
         }

         // String.matches needs the whole name to match: "web.*" matches web01 but not myweb01. A
         // bad pattern throws PatternSyntaxException on the first agent.
         if (name.matches(pattern))
         {
            // Defaults for an agent with no blackout schedule, or one whose schedule cannot be
            // found.
            Boolean blackedOut = false;
            String blackedOutMessage = "";
            
            // The schedule id is keyed by the agent's JMX name; null or an empty string means the
            // agent has no blackout schedule.
            String scheduleId = dataCollectionManagerMBean.getBlackoutSchedule(agentInfo.getJmxName());
            if(scheduleId != null && scheduleId.length() > 0)
            {
               try
               {
                  NamedScheduleInterface sched = scheduleService.getSchedule(scheduleId);
                  // The agent counts as blacked out only when its schedule reports isIncluded;
                  // otherwise the defaults stay.
                  if(sched.isIncluded())
                  {
                     blackedOut = true;
                     // The message names the schedule, for example "Blacked out by schedule
                     // Nightly" for a schedule named Nightly.
                     blackedOutMessage = "Blacked out by schedule " + sched.getName();
                  }
               }
               catch (ScheduleNotFoundException snfe)
               {
                  // A stale schedule id is logged and otherwise ignored, so the agent is still
                  // listed as not blacked out.
                  CAT.ignoreException("Schedule(" + scheduleId + ") not found.", snfe);
               }
            }
            
            // The status from the batch config lookup is passed in, and getAgent calls methods on
            // it, so every listed AgentInfo needs an entry in that map.
            agentRepresentation = getAgent(agentInfo, agentInfoToStatus.get(agentInfo), blackedOut, blackedOutMessage);
            agents.add(agentRepresentation);
            // If two agents share an id, both stay in the list but the map keeps only the later
            // one, so only that one receives tags.
            ids.put(agentRepresentation.getId(), agentRepresentation);
         }
      }
      // One tagging call covers every matched agent, rather than one call per agent as in
      // findById.
      Map<String, Set<String>> tagAssociations = agentTaggingService.findTagsForIds(ids.keySet());

      // Iterates the tag map rather than the agents, so agents without tags never have setTags
      // called and keep whatever AgentImpl starts with.
      for (String id : tagAssociations.keySet())
      {
         // Each key is expected to be one of the requested ids; a key not in the map would give
         // null here.
         ids.get(id).setTags(tagAssociations.get(id));
      }
      return agents;
   }

   /**
    * Activate an agent.  Unadvised implementation of {@link #activate(String)}, called
    * directly when no interceptors apply, otherwise at the end of the interceptor chain.
    * @see {@link AgentService#activate()} 
    */     
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public Agent com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$activate$aop(String agentId)
   {
      // The lookup comes first so the audit record can carry the agent's id, name and JMX name.
      Agent agent = findById(agentId);
      // The audit is written even for an unknown id (without entity fields), and before the
      // manager call, so a failed activation still leaves an audit entry.
      auditOperation(agent, "activate");
      // An unknown id skips the manager call; the method then returns null from the reload below.
      if (agent != null)
      {
         ObjectName agentName = agent.getJmxName();
         // The agent manager is addressed by JMX name, not by the numeric id.
         agentManagerMBean.activateAgent(agentName);
      }
      
      // reload to return the current state
      agent = findById(agentId);
      // The reloaded agent is a fresh one-argument build, with config and blackout flags false,
      // and reflects whatever state the manager reports after the call.
      return agent;
   }

   /**
    * Deactivate an agent.  Unadvised implementation of {@link #deactivate(String)}, called
    * directly when no interceptors apply, otherwise at the end of the interceptor chain.
    * @param agentId
    */
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public Agent com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$deactivate$aop(String agentId)
   {
      // Same order as activate: look up, audit, forward, reload.
      Agent agent = findById(agentId);
      auditOperation(agent, "deactivate");
      if (agent != null)
      {
         ObjectName agentName = agent.getJmxName();
         // Only reached for a known agent; the agent manager does the deactivation.
         agentManagerMBean.deactivateAgent(agentName);
      }
      
      // reload to return the current state
      agent = findById(agentId);
      // Null when the id is unknown, otherwise the agent as re-read after deactivation.
      return agent;
   }

   /**
    * Mark an agent obsolete.  Unadvised implementation of {@link #markObsolete(String)}, called
    * directly when no interceptors apply, otherwise at the end of the interceptor chain.
    * @param agentId
    */     
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")   
   public void com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$markObsolete$aop(String agentId)
   {
      // Look up first so the audit record has the agent's details; the audit is written even when
      // the lookup yields null.
      Agent agent = findById(agentId);
      auditOperation(agent, "markObsolete");
      if (agent != null)
      {
         ObjectName agentName = agent.getJmxName();
         // Unlike activate and deactivate there is no reload, since the method returns nothing.
         agentManagerMBean.markAgentObsolete(agentName);
      }
      
   }
   
   /**
    * Delete an agent.  Unadvised implementation of {@link #delete(String)}, called
    * directly when no interceptors apply, otherwise at the end of the interceptor chain.
    * @param agentId
    */
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public void com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$delete$aop(String agentId)
   {
      // The agent is read before deletion, so its JMX name is still on hand for both manager
      // calls.
      Agent agent = findById(agentId);
      auditOperation(agent, "delete");
      if (agent != null)
      {
         // The agent is deleted first and then marked obsolete under the same JMX name; both calls
         // go to the agent manager in that order.
         agentManagerMBean.deleteAgent(agent.getJmxName());
         agentManagerMBean.markAgentObsolete(agent.getJmxName());
      }
   }
   
    /**
    * Start Agent data collection.  Unadvised implementation of {@link #startDataCollection(String)},
    * called directly when no interceptors apply, otherwise at the end of the interceptor chain.
    */
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public Agent com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$startDataCollection$aop(String agentId)
   {
      // Look up, audit, then enable collection; an unknown id only yields an audit record and a
      // null result.
      Agent agent = findById(agentId);
      auditOperation(agent, "startDataCollection");
      if (agent != null)
      {
         ObjectName agentName = agent.getJmxName();
         // Starting collection clears the data collection manager's disabled flag for the agent's
         // JMX name.
         dataCollectionManagerMBean.setDataCollectionDisabled(agentName, false);
      }

      // reload to return the current state
      agent = findById(agentId);
      // The reload goes through initializeAgent, which for some agent states asks the data
      // collection manager whether collection has started, so the result reflects this change
      // where the state allows.
      return agent;
   }

   /**
    * Stops Agent data collection.  Unadvised implementation of {@link #stopDataCollection(String)},
    * called directly when no interceptors apply, otherwise at the end of the interceptor chain.
    */
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public Agent com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$stopDataCollection$aop(String agentId)
   {
      // Mirror of startDataCollection with the disabled flag set instead of cleared.
      Agent agent = findById(agentId);
      auditOperation(agent, "stopDataCollection");
      if (agent != null)
      {
         ObjectName agentName = agent.getJmxName();
         // Stopping sets disabled to true; the agent stays registered and only its collection
         // changes.
         dataCollectionManagerMBean.setDataCollectionDisabled(agentName, true);
      }

      // reload to return the current state
      agent = findById(agentId);
      // Null for an unknown id, otherwise the agent as read after collection was disabled.
      return agent;
   }   

   /**
    * Get count of active agents.  This is non-permission checked.
    */       
   public Integer getActiveAgentCount()
   {
      // Counts straight from the agent manager's records, with no name filter, tags or audit.
      List<AgentInfo> agentInfos = agentManagerMBean.queryAllAgentInfo();
      // Starts at zero, so an empty agent list gives 0.
      Integer count = 0;
      for (AgentInfo agentInfo : agentInfos)
      {
         // Only agents whose AgentInfo reports isActive are counted; for example three agents of
         // which two are active give 2.
         if (agentInfo.isActive())
         {
            count++;
         }
      }

      return count;
   }

   /**
    * Return the log file names associated with the agent
    * This is non-permission checked.
    */      
   public List<String> getAgentLogFileNames(String agentId)
   {
      // The id is resolved through findById, so a non-numeric id throws NumberFormatException here
      // too.
      Agent agent = findById(agentId);
      if (agent == null)
      {
         // An unknown agent yields an immutable empty list without asking the agent manager.
         return Collections.emptyList();
      }
      // Log file names come from the agent manager by JMX name, as the manager returns them.
      return agentManagerMBean.queryAgentLogFileNames(agent.getJmxName());
   }

   /**
    * Create an instance property path given an id of an agent.
    * @see {@link AgentService#createInstancePropertyPath(String)} 
    */    
   public InstancePropertyPath createInstancePropertyPath(String id)
   {
      // Wraps the single id so both overloads share one validation path.
      Set<String> singleId = new HashSet<String>(1);
      singleId.add(id);
      return createInstancePropertyPath(singleId);
   }

   /**
    * Create an instance property path given an id of an agent or a set of agent reference ids.
    * @see {@link AgentService#createInstancePropertyPath()} 
    */        
   public InstancePropertyPath createInstancePropertyPath(Set<String> ids)
   {
      // Empty strings mark the adapter and type as not yet taken from any agent.
      String adapter = "";
      String type = "";
      // Set iteration order is not fixed, so which agent is named first in an error message can
      // vary.
      for (String id : ids)
      {
         // Each id must resolve to an agent; the calls on the result below assume findById found
         // one.
         Agent agent = findById(id);
         // The first agent processed sets the adapter and type that every later agent must match.
         if (adapter.length() == 0 && type.length() == 0)
         {
            // The adapter comes from the agent's namespace, not its adapter id, and that is what
            // later agents are compared against.
            adapter = agent.getAgentNamespace();
            type = agent.getTypeId();
            continue;
         }

         // For example ids 1 and 2 whose namespaces are A and B throw with a message naming both A
         // and B.
         if (adapter.equals(agent.getAgentNamespace()) == false)
         {
            throw new CreateInstancePropertyPathException("Agent ids provided matches agents of differing agent adapters. "
                  + " At least one agent is using a " + adapter + ", another agent is using a " + agent.getAgentNamespace());
         }
         // Agents with the same namespace but different type ids are also refused.
         if (type.equals(agent.getTypeId()) == false)
         {
            throw new CreateInstancePropertyPathException("Agent ids provided matches agents of differing agent types. "
                  + " At least one agent is of type " + type + ", another agent is of type " + agent.getTypeId());
         }
      }

      // Reached only when every agent agrees; an empty id set reaches here with both adapter and
      // type still empty.
      InstancePropertyPathImpl instancePropertyPath = new InstancePropertyPathImpl();
      instancePropertyPath.setAdapterId(adapter);
      instancePropertyPath.setTypeId(type);
      // The path holds the caller's own set, not a copy.
      instancePropertyPath.setIds(ids);
      return instancePropertyPath;
   }
   

   /**
    * Sets the instance of <code>AgentManagerMBean</code>.
    *
    * @param agentManagerService the manager instance.
    */
   public void setAgentManagerMBean(AgentManagerMBean agentManagerService)
   {
      // Each setter stores the reference it gets, with no null check; the lookups assume all seven
      // collaborators are set.
      agentManagerMBean = agentManagerService;
   }
   
   /**
    * Sets the instance of <code>DataCollectionManagerMBean</code>.
    *
    * @param dataCollectionService the datacollection instance.
    */
   public void setDataCollectionManagerMBean(DataCollectionManagerMBean dataCollectionService)
   {
      dataCollectionManagerMBean = dataCollectionService;
   }

   /**
    * Sets the instance of <code>AgentPropertyService</code>.
    *
    * @param agentPropertyService the agent property service instance.
    */
   public void setAgentPropertyService(AgentPropertyService agentPropertyService)
   {
      this.agentPropertyService = agentPropertyService;
   }
   
   /**
    * Sets the instance of <code>AuditingServiceMBean</code>.
    *
    * @param auditingService the Auditing instance.
    */
   public void setAuditingServiceMBean(AuditingServiceMBean auditingService)
   {
      auditingServiceMBean = auditingService;
   }

   /**
    * Sets the instance of <code>TaggingService</code>.
    *
    * @param agentTaggingService the Tagging service instance.
    */   
   public void setAgentTaggingService(TaggingService agentTaggingService)
   {
      this.agentTaggingService = agentTaggingService;
   }

   /**
    * Set the instance of <code>ConfigurationServiceMBean</code>
    * 
    * @param configService the configuration service mbean
    */
   public void setConfigurationServiceMBean(ConfigurationServiceMBean configService)
   {
      this.configurationService = configService;
   }

   /**
    * Set the instance of <code>ScheduleServiceInterface</code>
    * @param scheduleService
    */
   public void setScheduleService(ScheduleServiceInterface scheduleService)
   {
      this.scheduleService = scheduleService;
   }
   
   // private --------------------------------------------------------------------
   
   private AgentImpl getAgent(AgentInfo agentInfo, AgentConfigStatus status, Boolean blackedOut, String blackedOutMessage)
   {

      // A null AgentInfo yields null; otherwise status must be non-null, since its flags are read
      // directly.
      AgentImpl agent = null;
      if (agentInfo != null)
      {
         // The type is compared exactly against "JavaEE-Cartridge", so that type string must be
         // non-null.
         boolean isJ2EE = agentInfo.getAgentType().equals("JavaEE-Cartridge");
         // JavaEE-Cartridge agents are never flagged as errors; any other agent is flagged when
         // its config status has no primary, for example a non-JavaEE agent with hasPrimary false
         // gets hasError true.
         boolean hasError = (isJ2EE) ? false : !status.hasPrimary();
         agent = new AgentImpl(agentInfo, status.isPrivate(), status.isUserCreated(), hasError, blackedOut, blackedOutMessage);
         // Remote client id and collecting-data flag are filled in the same way for both builders.
         initializeAgent(agentInfo, agent);
      }

      return agent;
   }
   
   private AgentImpl getAgent(AgentInfo agentInfo)
   {
      // Builder for single lookups: every flag is false and the blackout message is empty.
      AgentImpl agent = null;

      if (agentInfo != null)
      {
         agent = new AgentImpl(agentInfo,false,false,false,false,"");
         initializeAgent(agentInfo, agent);
      }

      return agent;
   }
   

   private void initializeAgent(AgentInfo agentInfo, AgentImpl agent)
   {
      // The remote home is optional; without one the agent gets no remote client id.
      RemoteAgentHome rh = agentInfo.getAgentHome();

      if (rh != null)
      {
         // The remote client id is derived from the home's host name and local id.
         agent.setRemoteClientId(RemoteClientImpl.getRemoteClientId(rh.getHostName(),rh.getLocalId()));
      }

      // Agent state decides how the collecting-data flag is set; only state 4 asks the data
      // collection manager.
      switch (agentInfo.getAgentState())
      {
         case 4:
            // For state 4 the flag is whatever the data collection manager reports for this JMX
            // name.
            agent.setIsCollectingData(dataCollectionManagerMBean.isDataCollectionStarted(agentInfo.getJmxName()));
            break;
         case 5:
            // State 5 is always reported as collecting, without asking the manager.
            agent.setIsCollectingData(Boolean.TRUE);
            break;
         case 6:
            // State 6 is always reported as not collecting.
            agent.setIsCollectingData(Boolean.FALSE);
            break;
         default:
            // Any other state is also reported as not collecting.
            agent.setIsCollectingData(Boolean.FALSE);
      }
   }

   private void auditOperation(Agent agent, String methodName)
   {
      // One record per management operation, built before the operation is forwarded.
      AuditingRecord ar = new AuditingRecord();
      ar.setMethodName(methodName);
      ar.setServiceName("AgentService");
      // Stamped with the current wall clock time in milliseconds.
      ar.setTimeStamp(new java.sql.Timestamp(System.currentTimeMillis()));
      // The user name comes from the current security context via SecUtils.
      ar.setUserName(SecUtils.getCurrentUsername());
      // For an unknown agent the record still has method, service, time and user, but no entity
      // id, name or data.
      if (agent != null)
      {
         ar.setEntityId(agent.getId());
         ar.setName(agent.getName());
         // The data field holds the canonical form of the agent's JMX name.
         ar.setData(agent.getJmxName().getCanonicalName());
      }
      // Auditing happens for every call, found agent or not.
      auditingServiceMBean.audit(ar);

   }
   
   /**
    * Shared by all instances; assigned once in the static block and handed to every invocation as
    * its advisor.
    */
   private static ClassAdvisor aop$classAdvisor$aop;

   
   public org.jboss.aop.Advisor _getAdvisor()
   {
      // Returns the class-level advisor, which the static block sets while the class loads.
      return aop$classAdvisor$aop;
   }
   public org.jboss.aop.InstanceAdvisor _getInstanceAdvisor()
   {
      // Synchronized on this so that concurrent first callers share one instance advisor instead
      // of each creating its own.
      synchronized (this)
      {
         if (_instanceAdvisor == null)
         {
            // Created on first use; a null field, including after deserialization of this
            // transient field, triggers a new one.
            _instanceAdvisor = new org.jboss.aop.ClassInstanceAdvisor(this);
         }         
         return _instanceAdvisor;
      }
   }
   
   public void _setInstanceAdvisor(org.jboss.aop.InstanceAdvisor newAdvisor)
   {
      synchronized (this)
      {
         // The cast means only a ClassInstanceAdvisor is accepted; any other InstanceAdvisor
         // throws ClassCastException.
         _instanceAdvisor = (org.jboss.aop.ClassInstanceAdvisor) newAdvisor;
      }
   }

   /**
    * Transient, so it is not serialized; _getInstanceAdvisor rebuilds it lazily when null.
    */
   protected transient org.jboss.aop.ClassInstanceAdvisor _instanceAdvisor;
   
   /**
    * Activate an agent.  Runs the interceptor chain, if any, before the unadvised implementation.
    * @See {@link AgentService#activate()} 
    */      
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public com.raldaro.nitro.service.sl.interfaces.agent.Agent activate(String agentId)
   {
      // Dispatcher for activate: decides between a direct call and running the interceptor chain.
      try
      {
         org.jboss.aop.joinpoint.Invocation invocation__ = null;
         // The method info is held only through a weak reference and read fresh on each call.
         org.jboss.aop.MethodInfo methodinfo__ = (org.jboss.aop.MethodInfo) aop$MethodInfo_activate2311624677784600294.get();
         // Calling the getter creates the instance advisor on the first call if none exists.
         org.jboss.aop.ClassInstanceAdvisor instanceadvisor__ = (org.jboss.aop.ClassInstanceAdvisor) this._getInstanceAdvisor();
         org.jboss.aop.advice.Interceptor[] chain__ = ((org.jboss.aop.JoinPointInfo) methodinfo__).getInterceptors();
         // Fast path: with no class-level interceptors and no instance aspects the $aop body runs
         // directly and no invocation object is built.
         if (chain__ == null && (instanceadvisor__ == null || !instanceadvisor__.hasInstanceAspects)) 
         {
            return com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$activate$aop(agentId);
         }
         else
         {
            if (instanceadvisor__ != null) 
            {
               // The instance advisor merges its own interceptors with the class chain, which may
               // be null at this point.
               chain__ = instanceadvisor__.getInterceptors(chain__);
            }
            // The invocation carries the argument, the target and the class advisor; invokeNext
            // walks the chain and ends in the $aop body.
            invocation__ = new activate_2311624677784600294(methodinfo__, chain__);
            ((activate_2311624677784600294) invocation__).arg0 = agentId;
            ((activate_2311624677784600294) invocation__).setTargetObject(this);
            ((activate_2311624677784600294) invocation__).typedTargetObject = this;
            ((activate_2311624677784600294) invocation__).setAdvisor(aop$classAdvisor$aop);
            // The chain returns Object, so the result is cast back to Agent.
            return (com.raldaro.nitro.service.sl.interfaces.agent.Agent) ((activate_2311624677784600294) invocation__).invokeNext();
         }
      }
      catch (java.lang.Throwable t)
      {
         // Any Throwable, checked or not, leaves unwrapped; rethrow never returns, so this throw
         // statement only gives Java a terminating path.
         throw rethrow(t);
      }
   }
   /**
    * Weak reference to the method info that activate reads on each call.
    */
   private static java.lang.ref.WeakReference aop$MethodInfo_activate2311624677784600294;
   /**
    * Invocation object for one activate call: carries the String argument and the typed target so
    * the last step can call the $aop body directly.
    */
   public static class activate_2311624677784600294
      extends org.jboss.aop.joinpoint.MethodInvocation
      implements org.jboss.aop.instrument.Untransformable
   {
      /**
       * Typed copy of the single argument, kept in step with the generic arguments array.
       */
      public java.lang.String arg0;
      /**
       * Typed target, so invokeNext can call the $aop body without casting targetObject.
       */
      public AgentServiceImpl typedTargetObject;
      
      /**
       * Used by the dispatcher with the method info and the resolved chain.
       */
      public activate_2311624677784600294(org.jboss.aop.MethodInfo methodinfo, org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(methodinfo, interceptors);
      }
      
      /**
       * Used by copy(), which passes along the method hash, both Method objects and the advisor.
       */
      public activate_2311624677784600294(org.jboss.aop.advice.Interceptor[] interceptors, long l, java.lang.reflect.Method method, java.lang.reflect.Method method1, org.jboss.aop.Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      
      public activate_2311624677784600294(org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(interceptors);
      }
      
      
      public activate_2311624677784600294()
      {
         super();
      }
      
      /**
       * Each interceptor calls invokeNext again to proceed; once the index passes the last
       * interceptor the target method runs.
       */
      public java.lang.Object invokeNext()
         throws java.lang.Throwable
      {
         // With two interceptors: index 0 runs the first with the index at 1; it calls back, which
         // runs the second with the index at 2; the next call falls through to the target.
         if (this.currentInterceptor < this.interceptors.length)
         {
            try
            {
               try
               {
               // The post-increment moves the index before the interceptor runs, so its nested
               // invokeNext reaches the next interceptor.
               return this.interceptors[this.currentInterceptor++].invoke(this);
               }
               catch (java.lang.Throwable t)
               {
                  // The exception passes through unchanged; only the finally below matters here.
                  throw t;
               }
            
            }
            finally
            {
               // Restores the index on return or throw, so after each level unwinds the invocation
               // is back at the position it had on entry.
               this.currentInterceptor--;
            }
         }
         // End of the chain: the unadvised implementation runs with the argument the interceptors
         // left in arg0.
         return typedTargetObject.com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$activate$aop(arg0);
      }
      
      public void setArguments(java.lang.Object[] objects)
      {
         arguments = objects;
         // Interceptors that replace the arguments update arg0 too; the array needs a String at
         // index 0, otherwise a cast or index exception follows.
         this.arg0 = (java.lang.String) arguments[0];
      }
      
      public java.lang.Object[] getArguments()
      {
         // Marshalled arguments take precedence: they are unmarshalled by the superclass and
         // pushed into arg0 as well.
         if (this.marshalledArguments != null)
         {
            java.lang.Object[] args = super.getArguments();
            setArguments(args);
            return args;
         }
         else if (arguments != null) return arguments;
         // Otherwise a one-element array is built from arg0 and kept for later calls.
         arguments = new java.lang.Object[1];
         arguments[0] = arg0;
         return arguments;
      }
      
      public org.jboss.aop.joinpoint.Invocation copy()
      {
         // The copy keeps the chain, method hash, both methods and advisor of this invocation.
         activate_2311624677784600294 ivc = new activate_2311624677784600294(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         // The arguments array and metadata are shared by reference with the original, not
         // duplicated.
         ivc.arguments = this.arguments;
         ivc.metadata = this.metadata;
         // The copy resumes at the same point in the chain as the original.
         ivc.currentInterceptor = this.currentInterceptor;
         ivc.instanceResolver = this.instanceResolver;
         ivc.typedTargetObject = this.typedTargetObject;
         ivc.targetObject = this.targetObject;
         ivc.arg0 = this.arg0;
         return ivc;
      }
      
   }
   
   /**
    * Deactivate an agent.  Runs the interceptor chain, if any, before the unadvised implementation.
    * @See {@link AgentService#deactivate()} 
    */         
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public com.raldaro.nitro.service.sl.interfaces.agent.Agent deactivate(String agentId)
   {
      // Dispatcher for deactivate, identical in shape to activate's.
      try
      {
         org.jboss.aop.joinpoint.Invocation invocation__ = null;
         // Reads deactivate's own method info through its weak reference.
         org.jboss.aop.MethodInfo methodinfo__ = (org.jboss.aop.MethodInfo) aop$MethodInfo_deactivate1439127217836336527.get();
         org.jboss.aop.ClassInstanceAdvisor instanceadvisor__ = (org.jboss.aop.ClassInstanceAdvisor) this._getInstanceAdvisor();
         org.jboss.aop.advice.Interceptor[] chain__ = ((org.jboss.aop.JoinPointInfo) methodinfo__).getInterceptors();
         // No interceptors of either kind means a direct call to the $aop body.
         if (chain__ == null && (instanceadvisor__ == null || !instanceadvisor__.hasInstanceAspects)) 
         {
            return com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$deactivate$aop(agentId);
         }
         else
         {
            if (instanceadvisor__ != null) 
            {
               // Instance-level interceptors are merged with the class chain before use.
               chain__ = instanceadvisor__.getInterceptors(chain__);
            }
            // A deactivate invocation carries the argument and target through the chain.
            invocation__ = new deactivate_1439127217836336527(methodinfo__, chain__);
            ((deactivate_1439127217836336527) invocation__).arg0 = agentId;
            ((deactivate_1439127217836336527) invocation__).setTargetObject(this);
            ((deactivate_1439127217836336527) invocation__).typedTargetObject = this;
            ((deactivate_1439127217836336527) invocation__).setAdvisor(aop$classAdvisor$aop);
            // The Object result of the chain is cast back to Agent.
            return (com.raldaro.nitro.service.sl.interfaces.agent.Agent) ((deactivate_1439127217836336527) invocation__).invokeNext();
         }
      }
      catch (java.lang.Throwable t)
      {
         // Same unwrapped rethrow as in activate.
         throw rethrow(t);
      }
   }
   /**
    * Weak reference to deactivate's method info.
    */
   private static java.lang.ref.WeakReference aop$MethodInfo_deactivate1439127217836336527;
   /**
    * Invocation object for one deactivate call, with the same structure as activate's.
    */
   public static class deactivate_1439127217836336527
      extends org.jboss.aop.joinpoint.MethodInvocation
      implements org.jboss.aop.instrument.Untransformable
   {
      /**
       * Holds the agent id passed along the chain.
       */
      public java.lang.String arg0;
      /**
       * Lets the last step call the deactivate $aop body without a cast.
       */
      public AgentServiceImpl typedTargetObject;
      
      /**
       * Constructor used by the deactivate dispatcher.
       */
      public deactivate_1439127217836336527(org.jboss.aop.MethodInfo methodinfo, org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(methodinfo, interceptors);
      }
      
      /**
       * Full constructor, used by copy().
       */
      public deactivate_1439127217836336527(org.jboss.aop.advice.Interceptor[] interceptors, long l, java.lang.reflect.Method method, java.lang.reflect.Method method1, org.jboss.aop.Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      
      public deactivate_1439127217836336527(org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(interceptors);
      }
      
      
      public deactivate_1439127217836336527()
      {
         super();
      }
      
      /**
       * Walks the chain one interceptor per call, then calls the target.
       */
      public java.lang.Object invokeNext()
         throws java.lang.Throwable
      {
         // The index is below the chain length while interceptors remain.
         if (this.currentInterceptor < this.interceptors.length)
         {
            try
            {
               try
               {
               // The index advances before the interceptor runs.
               return this.interceptors[this.currentInterceptor++].invoke(this);
               }
               catch (java.lang.Throwable t)
               {
                  // Errors propagate unchanged.
                  throw t;
               }
            
            }
            finally
            {
               // The index is restored as each level returns or throws.
               this.currentInterceptor--;
            }
         }
         // After the last interceptor the deactivate body runs with the current arg0.
         return typedTargetObject.com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$deactivate$aop(arg0);
      }
      
      public void setArguments(java.lang.Object[] objects)
      {
         arguments = objects;
         // Keeps arg0 in step with the replaced array.
         this.arg0 = (java.lang.String) arguments[0];
      }
      
      public java.lang.Object[] getArguments()
      {
         // Marshalled arguments are unmarshalled first and copied into arg0.
         if (this.marshalledArguments != null)
         {
            java.lang.Object[] args = super.getArguments();
            setArguments(args);
            return args;
         }
         else if (arguments != null) return arguments;
         // Built lazily from arg0 when no array exists yet.
         arguments = new java.lang.Object[1];
         arguments[0] = arg0;
         return arguments;
      }
      
      public org.jboss.aop.joinpoint.Invocation copy()
      {
         // The copy keeps chain, method hash, methods and advisor.
         deactivate_1439127217836336527 ivc = new deactivate_1439127217836336527(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         ivc.arguments = this.arguments;
         ivc.metadata = this.metadata;
         // The copy keeps the chain position, so it continues from the same interceptor.
         ivc.currentInterceptor = this.currentInterceptor;
         ivc.instanceResolver = this.instanceResolver;
         ivc.typedTargetObject = this.typedTargetObject;
         ivc.targetObject = this.targetObject;
         ivc.arg0 = this.arg0;
         return ivc;
      }
      
   }
   
   /**
    * Mark an agent as obsolete.  Runs the interceptor chain, if any, before the unadvised implementation.
    * @See {@link AgentService#markObsolete()} 
    */            
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public void markObsolete(String agentId)
   {
      // Dispatcher for markObsolete; the same branching as activate but with no return value.
      try
      {
         org.jboss.aop.joinpoint.Invocation invocation__ = null;
         // Reads markObsolete's own method info through its weak reference.
         org.jboss.aop.MethodInfo methodinfo__ = (org.jboss.aop.MethodInfo) aop$MethodInfo_markObsolete3060961256054328863.get();
         org.jboss.aop.ClassInstanceAdvisor instanceadvisor__ = (org.jboss.aop.ClassInstanceAdvisor) this._getInstanceAdvisor();
         org.jboss.aop.advice.Interceptor[] chain__ = ((org.jboss.aop.JoinPointInfo) methodinfo__).getInterceptors();
         // Direct call when neither class nor instance interceptors apply.
         if (chain__ == null && (instanceadvisor__ == null || !instanceadvisor__.hasInstanceAspects)) 
         {
            // The method is void, so the fast path simply calls the body.
            com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$markObsolete$aop(agentId);
         }
         else
         {
            if (instanceadvisor__ != null) 
            {
               // Instance interceptors are merged into the chain.
               chain__ = instanceadvisor__.getInterceptors(chain__);
            }
            // The chain's return value is not used, since the operation returns nothing.
            invocation__ = new markObsolete_3060961256054328863(methodinfo__, chain__);
            ((markObsolete_3060961256054328863) invocation__).arg0 = agentId;
            ((markObsolete_3060961256054328863) invocation__).setTargetObject(this);
            ((markObsolete_3060961256054328863) invocation__).typedTargetObject = this;
            ((markObsolete_3060961256054328863) invocation__).setAdvisor(aop$classAdvisor$aop);
            ((markObsolete_3060961256054328863) invocation__).invokeNext();
         }
      }
      catch (java.lang.Throwable t)
      {
         // Same unwrapped rethrow as the other dispatchers.
         throw rethrow(t);
      }
   }
   /**
    * Weak reference to markObsolete's method info.
    */
   private static java.lang.ref.WeakReference aop$MethodInfo_markObsolete3060961256054328863;
   /**
    * Invocation object for one markObsolete call.
    */
   public static class markObsolete_3060961256054328863
      extends org.jboss.aop.joinpoint.MethodInvocation
      implements org.jboss.aop.instrument.Untransformable
   {
      /**
       * Agent id carried along the chain.
       */
      public java.lang.String arg0;
      public AgentServiceImpl typedTargetObject;
      
      /**
       * Constructor used by the markObsolete dispatcher.
       */
      public markObsolete_3060961256054328863(org.jboss.aop.MethodInfo methodinfo, org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(methodinfo, interceptors);
      }
      
      /**
       * Full constructor, used by copy().
       */
      public markObsolete_3060961256054328863(org.jboss.aop.advice.Interceptor[] interceptors, long l, java.lang.reflect.Method method, java.lang.reflect.Method method1, org.jboss.aop.Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      
      public markObsolete_3060961256054328863(org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(interceptors);
      }
      
      
      public markObsolete_3060961256054328863()
      {
         super();
      }
      
      /**
       * Walks the interceptors, then calls the void body.
       */
      public java.lang.Object invokeNext()
         throws java.lang.Throwable
      {
         // The index must be below the chain length for another interceptor to run.
         if (this.currentInterceptor < this.interceptors.length)
         {
            try
            {
               try
               {
               // Advances the index, then hands this invocation to the next interceptor.
               return this.interceptors[this.currentInterceptor++].invoke(this);
               }
               catch (java.lang.Throwable t)
               {
                  throw t;
               }
            
            }
            finally
            {
               // The index is put back on the way out, whether or not an interceptor threw.
               this.currentInterceptor--;
            }
         }
         // End of the chain: the markObsolete body runs with arg0.
         typedTargetObject.com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$markObsolete$aop(arg0);
         // The body is void, so the chain sees null as the result.
         return null;
      }
      
      public void setArguments(java.lang.Object[] objects)
      {
         arguments = objects;
         // Keeps arg0 consistent with the new arguments array.
         this.arg0 = (java.lang.String) arguments[0];
      }
      
      public java.lang.Object[] getArguments()
      {
         // Unmarshalled arguments replace arg0 when present.
         if (this.marshalledArguments != null)
         {
            java.lang.Object[] args = super.getArguments();
            setArguments(args);
            return args;
         }
         else if (arguments != null) return arguments;
         // Built lazily from arg0 and cached.
         arguments = new java.lang.Object[1];
         arguments[0] = arg0;
         return arguments;
      }
      
      public org.jboss.aop.joinpoint.Invocation copy()
      {
         // The copy keeps the interceptors, methods and advisor.
         markObsolete_3060961256054328863 ivc = new markObsolete_3060961256054328863(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         ivc.arguments = this.arguments;
         ivc.metadata = this.metadata;
         // The copy keeps the chain position of the original.
         ivc.currentInterceptor = this.currentInterceptor;
         ivc.instanceResolver = this.instanceResolver;
         ivc.typedTargetObject = this.typedTargetObject;
         ivc.targetObject = this.targetObject;
         ivc.arg0 = this.arg0;
         return ivc;
      }
      
   }
   
   /**
    * Delete an agent.  Runs the interceptor chain, if any, before the unadvised implementation.
    * @See {@link AgentService#delete()}   
    */
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public void delete(String agentId)
   {
      // Dispatcher for delete, with void handling like markObsolete.
      try
      {
         org.jboss.aop.joinpoint.Invocation invocation__ = null;
         // Reads delete's own method info through its weak reference.
         org.jboss.aop.MethodInfo methodinfo__ = (org.jboss.aop.MethodInfo) aop$MethodInfo_delete_N_5341333926771897608.get();
         org.jboss.aop.ClassInstanceAdvisor instanceadvisor__ = (org.jboss.aop.ClassInstanceAdvisor) this._getInstanceAdvisor();
         org.jboss.aop.advice.Interceptor[] chain__ = ((org.jboss.aop.JoinPointInfo) methodinfo__).getInterceptors();
         // No interceptors means the delete body runs directly.
         if (chain__ == null && (instanceadvisor__ == null || !instanceadvisor__.hasInstanceAspects)) 
         {
            // Direct call; there is no result to return.
            com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$delete$aop(agentId);
         }
         else
         {
            if (instanceadvisor__ != null) 
            {
               // The instance advisor's interceptors are merged in.
               chain__ = instanceadvisor__.getInterceptors(chain__);
            }
            // A delete invocation carries the id and target through the chain.
            invocation__ = new delete_N5341333926771897608(methodinfo__, chain__);
            ((delete_N5341333926771897608) invocation__).arg0 = agentId;
            ((delete_N5341333926771897608) invocation__).setTargetObject(this);
            ((delete_N5341333926771897608) invocation__).typedTargetObject = this;
            ((delete_N5341333926771897608) invocation__).setAdvisor(aop$classAdvisor$aop);
            ((delete_N5341333926771897608) invocation__).invokeNext();
         }
      }
      catch (java.lang.Throwable t)
      {
         // Any Throwable is rethrown as it is.
         throw rethrow(t);
      }
   }
   /**
    * Weak reference to delete's method info.
    */
   private static java.lang.ref.WeakReference aop$MethodInfo_delete_N_5341333926771897608;
   /**
    * Invocation object for one delete call.
    */
   public static class delete_N5341333926771897608
      extends org.jboss.aop.joinpoint.MethodInvocation
      implements org.jboss.aop.instrument.Untransformable
   {
      /**
       * Agent id carried along the chain.
       */
      public java.lang.String arg0;
      public AgentServiceImpl typedTargetObject;
      
      /**
       * Constructor used by the delete dispatcher.
       */
      public delete_N5341333926771897608(org.jboss.aop.MethodInfo methodinfo, org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(methodinfo, interceptors);
      }
      
      /**
       * Full constructor, used by copy().
       */
      public delete_N5341333926771897608(org.jboss.aop.advice.Interceptor[] interceptors, long l, java.lang.reflect.Method method, java.lang.reflect.Method method1, org.jboss.aop.Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      
      public delete_N5341333926771897608(org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(interceptors);
      }
      
      
      public delete_N5341333926771897608()
      {
         super();
      }
      
      /**
       * Runs the next interceptor, or the delete body once the chain is exhausted.
       */
      public java.lang.Object invokeNext()
         throws java.lang.Throwable
      {
         // The index is below the chain length while interceptors remain.
         if (this.currentInterceptor < this.interceptors.length)
         {
            try
            {
               try
               {
               // The index advances before the call, so the nested invokeNext moves forward.
               return this.interceptors[this.currentInterceptor++].invoke(this);
               }
               catch (java.lang.Throwable t)
               {
                  throw t;
               }
            
            }
            finally
            {
               // Resets the index as the call unwinds.
               this.currentInterceptor--;
            }
         }
         // Runs the delete body, which deletes the agent and then marks it obsolete.
         typedTargetObject.com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$delete$aop(arg0);
         // Void body, so the chain result is null.
         return null;
      }
      
      public void setArguments(java.lang.Object[] objects)
      {
         arguments = objects;
         // Syncs arg0 with the replaced array.
         this.arg0 = (java.lang.String) arguments[0];
      }
      
      public java.lang.Object[] getArguments()
      {
         // Marshalled arguments are unmarshalled and copied into arg0.
         if (this.marshalledArguments != null)
         {
            java.lang.Object[] args = super.getArguments();
            setArguments(args);
            return args;
         }
         else if (arguments != null) return arguments;
         // Lazily built single-element array from arg0.
         arguments = new java.lang.Object[1];
         arguments[0] = arg0;
         return arguments;
      }
      
      public org.jboss.aop.joinpoint.Invocation copy()
      {
         // The copy keeps the interceptors, methods and advisor.
         delete_N5341333926771897608 ivc = new delete_N5341333926771897608(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         ivc.arguments = this.arguments;
         ivc.metadata = this.metadata;
         // The copy keeps the current chain position.
         ivc.currentInterceptor = this.currentInterceptor;
         ivc.instanceResolver = this.instanceResolver;
         ivc.typedTargetObject = this.typedTargetObject;
         ivc.targetObject = this.targetObject;
         ivc.arg0 = this.arg0;
         return ivc;
      }
      
   }
   
   /**
    * Start an agent's datacollection.  Runs the interceptor chain, if any, before the unadvised implementation.
    * @See {@link AgentService#startDataCollection()}   
    */
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public com.raldaro.nitro.service.sl.interfaces.agent.Agent startDataCollection(String agentId)
   {
      // Dispatcher for startDataCollection, returning the re-read agent.
      try
      {
         org.jboss.aop.joinpoint.Invocation invocation__ = null;
         // Reads startDataCollection's own method info through its weak reference.
         org.jboss.aop.MethodInfo methodinfo__ = (org.jboss.aop.MethodInfo) aop$MethodInfo_startDataCollection_N_1423275451135667638.get();
         org.jboss.aop.ClassInstanceAdvisor instanceadvisor__ = (org.jboss.aop.ClassInstanceAdvisor) this._getInstanceAdvisor();
         org.jboss.aop.advice.Interceptor[] chain__ = ((org.jboss.aop.JoinPointInfo) methodinfo__).getInterceptors();
         // Direct call when no interceptors apply.
         if (chain__ == null && (instanceadvisor__ == null || !instanceadvisor__.hasInstanceAspects)) 
         {
            return com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$startDataCollection$aop(agentId);
         }
         else
         {
            if (instanceadvisor__ != null) 
            {
               // Instance interceptors are merged into the chain.
               chain__ = instanceadvisor__.getInterceptors(chain__);
            }
            // A startDataCollection invocation carries the id and target through the chain.
            invocation__ = new startDataCollection_N1423275451135667638(methodinfo__, chain__);
            ((startDataCollection_N1423275451135667638) invocation__).arg0 = agentId;
            ((startDataCollection_N1423275451135667638) invocation__).setTargetObject(this);
            ((startDataCollection_N1423275451135667638) invocation__).typedTargetObject = this;
            ((startDataCollection_N1423275451135667638) invocation__).setAdvisor(aop$classAdvisor$aop);
            // The chain result is cast back to Agent.
            return (com.raldaro.nitro.service.sl.interfaces.agent.Agent) ((startDataCollection_N1423275451135667638) invocation__).invokeNext();
         }
      }
      catch (java.lang.Throwable t)
      {
         // Unwrapped rethrow.
         throw rethrow(t);
      }
   }
   /**
    * Weak reference to startDataCollection's method info.
    */
   private static java.lang.ref.WeakReference aop$MethodInfo_startDataCollection_N_1423275451135667638;
   /**
    * Invocation object for one startDataCollection call.
    */
   public static class startDataCollection_N1423275451135667638
      extends org.jboss.aop.joinpoint.MethodInvocation
      implements org.jboss.aop.instrument.Untransformable
   {
      /**
       * Agent id carried along the chain.
       */
      public java.lang.String arg0;
      public AgentServiceImpl typedTargetObject;
      
      /**
       * Constructor used by the dispatcher.
       */
      public startDataCollection_N1423275451135667638(org.jboss.aop.MethodInfo methodinfo, org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(methodinfo, interceptors);
      }
      
      /**
       * Full constructor, used by copy().
       */
      public startDataCollection_N1423275451135667638(org.jboss.aop.advice.Interceptor[] interceptors, long l, java.lang.reflect.Method method, java.lang.reflect.Method method1, org.jboss.aop.Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      
      public startDataCollection_N1423275451135667638(org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(interceptors);
      }
      
      
      public startDataCollection_N1423275451135667638()
      {
         super();
      }
      
      /**
       * Interceptor walk ending in the startDataCollection body.
       */
      public java.lang.Object invokeNext()
         throws java.lang.Throwable
      {
         // More interceptors remain while the index is below the chain length.
         if (this.currentInterceptor < this.interceptors.length)
         {
            try
            {
               try
               {
               // The index advances before delegating to the interceptor.
               return this.interceptors[this.currentInterceptor++].invoke(this);
               }
               catch (java.lang.Throwable t)
               {
                  throw t;
               }
            
            }
            finally
            {
               // The index is restored when the interceptor returns or throws.
               this.currentInterceptor--;
            }
         }
         // End of the chain: enables collection and returns the re-read agent.
         return typedTargetObject.com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$startDataCollection$aop(arg0);
      }
      
      public void setArguments(java.lang.Object[] objects)
      {
         arguments = objects;
         // Updates arg0 with the new first argument.
         this.arg0 = (java.lang.String) arguments[0];
      }
      
      public java.lang.Object[] getArguments()
      {
         // Marshalled arguments take precedence and are copied into arg0.
         if (this.marshalledArguments != null)
         {
            java.lang.Object[] args = super.getArguments();
            setArguments(args);
            return args;
         }
         else if (arguments != null) return arguments;
         // Cached array built from arg0.
         arguments = new java.lang.Object[1];
         arguments[0] = arg0;
         return arguments;
      }
      
      public org.jboss.aop.joinpoint.Invocation copy()
      {
         // The copy keeps the interceptors, methods and advisor.
         startDataCollection_N1423275451135667638 ivc = new startDataCollection_N1423275451135667638(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         ivc.arguments = this.arguments;
         ivc.metadata = this.metadata;
         // Copies the position in the chain.
         ivc.currentInterceptor = this.currentInterceptor;
         ivc.instanceResolver = this.instanceResolver;
         ivc.typedTargetObject = this.typedTargetObject;
         ivc.targetObject = this.targetObject;
         ivc.arg0 = this.arg0;
         return ivc;
      }
      
   }
   
   /**
    * Stop an agent's datacollection.  Runs the interceptor chain, if any, before the unadvised implementation.
    * @See {@link AgentService#stopDataCollection()}   
    */
   @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08",
                        actionMask = 32,
                        errMsg = "AgentService.NoPermToManageAgents")
   public com.raldaro.nitro.service.sl.interfaces.agent.Agent stopDataCollection(String agentId)
   {
      // Dispatcher for stopDataCollection, returning the re-read agent.
      try
      {
         org.jboss.aop.joinpoint.Invocation invocation__ = null;
         // Reads stopDataCollection's own method info through its weak reference.
         org.jboss.aop.MethodInfo methodinfo__ = (org.jboss.aop.MethodInfo) aop$MethodInfo_stopDataCollection2834832077833040160.get();
         org.jboss.aop.ClassInstanceAdvisor instanceadvisor__ = (org.jboss.aop.ClassInstanceAdvisor) this._getInstanceAdvisor();
         org.jboss.aop.advice.Interceptor[] chain__ = ((org.jboss.aop.JoinPointInfo) methodinfo__).getInterceptors();
         // Direct call when no interceptors apply.
         if (chain__ == null && (instanceadvisor__ == null || !instanceadvisor__.hasInstanceAspects)) 
         {
            return com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$stopDataCollection$aop(agentId);
         }
         else
         {
            if (instanceadvisor__ != null) 
            {
               // Instance interceptors are merged into the chain.
               chain__ = instanceadvisor__.getInterceptors(chain__);
            }
            // A stopDataCollection invocation carries the id and target through the chain.
            invocation__ = new stopDataCollection_2834832077833040160(methodinfo__, chain__);
            ((stopDataCollection_2834832077833040160) invocation__).arg0 = agentId;
            ((stopDataCollection_2834832077833040160) invocation__).setTargetObject(this);
            ((stopDataCollection_2834832077833040160) invocation__).typedTargetObject = this;
            ((stopDataCollection_2834832077833040160) invocation__).setAdvisor(aop$classAdvisor$aop);
            // The chain result is cast back to Agent.
            return (com.raldaro.nitro.service.sl.interfaces.agent.Agent) ((stopDataCollection_2834832077833040160) invocation__).invokeNext();
         }
      }
      catch (java.lang.Throwable t)
      {
         // Unwrapped rethrow.
         throw rethrow(t);
      }
   }
   /**
    * Weak reference to stopDataCollection's method info.
    */
   private static java.lang.ref.WeakReference aop$MethodInfo_stopDataCollection2834832077833040160;
   /**
    * Invocation object for one stopDataCollection call.
    */
   public static class stopDataCollection_2834832077833040160
      extends org.jboss.aop.joinpoint.MethodInvocation
      implements org.jboss.aop.instrument.Untransformable
   {
      /**
       * Agent id carried along the chain.
       */
      public java.lang.String arg0;
      public AgentServiceImpl typedTargetObject;
      
      /**
       * Constructor used by the dispatcher.
       */
      public stopDataCollection_2834832077833040160(org.jboss.aop.MethodInfo methodinfo, org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(methodinfo, interceptors);
      }
      
      /**
       * Full constructor, used by copy().
       */
      public stopDataCollection_2834832077833040160(org.jboss.aop.advice.Interceptor[] interceptors, long l, java.lang.reflect.Method method, java.lang.reflect.Method method1, org.jboss.aop.Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      
      public stopDataCollection_2834832077833040160(org.jboss.aop.advice.Interceptor[] interceptors)
      {
         super(interceptors);
      }
      
      
      public stopDataCollection_2834832077833040160()
      {
         super();
      }
      
      /**
       * Interceptor walk ending in the stopDataCollection body.
       */
      public java.lang.Object invokeNext()
         throws java.lang.Throwable
      {
         // More interceptors remain while the index is below the chain length.
         if (this.currentInterceptor < this.interceptors.length)
         {
            try
            {
               try
               {
               // The index advances before delegating.
               return this.interceptors[this.currentInterceptor++].invoke(this);
               }
               catch (java.lang.Throwable t)
               {
                  throw t;
               }
            
            }
            finally
            {
               // The index is restored on unwind.
               this.currentInterceptor--;
            }
         }
         // End of the chain: disables collection and returns the re-read agent.
         return typedTargetObject.com$quest$nitro$service$sl$impl$agent$AgentServiceImpl$stopDataCollection$aop(arg0);
      }
      
      public void setArguments(java.lang.Object[] objects)
      {
         arguments = objects;
         // Updates arg0 with the new first argument.
         this.arg0 = (java.lang.String) arguments[0];
      }
      
      public java.lang.Object[] getArguments()
      {
         // Marshalled arguments take precedence and are copied into arg0.
         if (this.marshalledArguments != null)
         {
            java.lang.Object[] args = super.getArguments();
            setArguments(args);
            return args;
         }
         else if (arguments != null) return arguments;
         // Cached array built from arg0.
         arguments = new java.lang.Object[1];
         arguments[0] = arg0;
         return arguments;
      }
      
      public org.jboss.aop.joinpoint.Invocation copy()
      {
         // The copy keeps the interceptors, methods and advisor.
         stopDataCollection_2834832077833040160 ivc = new stopDataCollection_2834832077833040160(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         ivc.arguments = this.arguments;
         ivc.metadata = this.metadata;
         // Copies the position in the chain.
         ivc.currentInterceptor = this.currentInterceptor;
         ivc.instanceResolver = this.instanceResolver;
         ivc.typedTargetObject = this.typedTargetObject;
         ivc.targetObject = this.targetObject;
         ivc.arg0 = this.arg0;
         return ivc;
      }
      
   }
   
   
   
   /**
    * Runs once when the class loads, so the class advisor exists before any dispatcher uses it.
    */
   static
   {
      try
      {
         // Looks up this class by its own name and asks the AspectManager singleton for its
         // advisor.
         aop$classAdvisor$aop = AspectManager.instance().getAdvisor(Class.forName("com.raldaro.nitro.service.sl.impl.agent.AgentServiceImpl"));
      }
      catch (Throwable t)
      {
         // A failure here escapes the static initializer; anything that is not an Error becomes
         // ExceptionInInitializerError, and the class then cannot be used.
         throw rethrow(t);
      }
   }
	
	
	
	
	/**
	 * Throws any Throwable without declaring it: the cast to T has no runtime check, and T is
	 * inferred as RuntimeException at the call sites. The RuntimeException return type lets
	 * callers write throw rethrow(t), though the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		// rethrows any throwable without declaring it
		throw (T)t;
	}
   
}
