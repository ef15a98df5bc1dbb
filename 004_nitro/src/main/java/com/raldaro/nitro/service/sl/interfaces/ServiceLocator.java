/*
 * Declares a single access point through which callers obtain each service of the system. Each
 * service has its own getter, and one further getter returns a CanonicalFactory. The interface
 * holds no state and fixes no call order, leaving how each service is created, cached or looked up
 * to implementations. Callers depend only on the returned interface types, so an implementation
 * can change the object behind any getter without affecting them.
 */
package com.raldaro.nitro.service.sl.interfaces;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapterService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackoutService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentCallbackService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.alarm.AlarmService;
import com.raldaro.nitro.service.sl.interfaces.auditing.AuditService;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineService;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.config.IConfigurationService;
import com.raldaro.nitro.service.sl.interfaces.data.IDataService;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.federation.FederationManagerService;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentService;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerRepositoryServiceSL;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.model.IDynamicModelService;
import com.raldaro.nitro.service.sl.interfaces.persistence.IPersistenceService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.IPersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.reporting.IReportingService;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.scheduler.TaskSchedulerService;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerService;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.uiquery.IUIQueryService;

/**
 * Every method takes no arguments and returns one interface type. Adding a getter here forces
 * every implementation to supply it.
 */
public interface ServiceLocator {

	ActionService getActionService();
	AuditService getAuditService();
	CartridgeServiceSL getCartridgeService();
	IConfigurationService getConfigurationService();
	DerivationServiceInterface getDerivationService();
	/**
	 * This getter and getPersistenceService return separate interface types, and nothing here
	 * links the two.
	 */
	IPersistenceConfigService getPersistenceConfigService();
	RegistryServiceInterface getRegistryService();
	IReportingService getReportingService();
	RuleService getRuleService();
	ScheduleServiceInterface getScheduleService();
	Scripting getScriptingService();
	IThresholdService getThresholdService();
	IDynamicModelService getDynamicModelService();
	/**
	 * Returns TopologyServiceInterface, the same contract that TopologyServiceBean implements by
	 * delegation.
	 */
	TopologyServiceInterface getTopologyService();
	IDataService getDataService();
	/**
	 * Returns IUIQueryService, the contract that UIQueryServiceBean implements.
	 */
	IUIQueryService getUIQueryService();
	AlarmService getAlarmService();
	ISecurityService getSecurityService();
	IQueryService getQueryService();
	AgentService getAgentService();
	IPersistenceService getPersistenceService();
	RemoteAgentManagementService getRemoteAgentManagementService();
	AgentAdapterService getAgentAdapterService();
	AgentBlackoutService getAgentBlackoutService();
	AgentCallbackService getAgentCallbackService();
	AgentPropertyService getAgentPropertyService();
	SupportBundleService getSupportBundleService();
	FederationManagerService getFederationManagerService();
	Licensing getLicensingService();
	IncidentService getIncidentService();
	InstallerRepositoryServiceSL getInstallerRepositoryService();
	TaskManagerService getTaskmanagerService();
	BaselineService getBaselineService();
	/**
	 * The only getter that returns a factory rather than a service interface.
	 */
	CanonicalFactory getCanonicalFactory();
	/**
	 * Separate from getScheduleService and getTaskmanagerService; each getter returns its own
	 * type, and the interface relates none of them.
	 */
	TaskSchedulerService getTaskSchedulerService();
	
}
