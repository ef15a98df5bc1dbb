/*
 * Declares one lookup point through which callers obtain the platform's service-layer interfaces,
 * with one accessor per service, covering areas such as actions, auditing, agents, alarms,
 * topology, credentials, persistence, security and scheduling. Callers depend only on the returned
 * interfaces, and whether a call yields a shared or a new object is left to the implementation.
 * ServiceLocatorAware is the matching setter contract for objects that are handed a locator. Some
 * agent and extension accessors are deprecated, and the extension ones are paired with overloads
 * that take a customizer argument.
 */
package com.raldaro.nitro.service.sl.interfaces;

import com.raldaro.nitro.extension.ExtensionBroadcaster;
import com.raldaro.nitro.extension.ExtensionContext;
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
import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialEventService;
import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementService;
import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialTestingService;
import com.raldaro.nitro.service.sl.interfaces.credentials.access.CredentialDataAccessService;
import com.raldaro.nitro.service.sl.interfaces.data.IDataService;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.email.EmailService;
import com.raldaro.nitro.service.sl.interfaces.federation.FederationManagerService;
import com.raldaro.nitro.service.sl.interfaces.ha.IHAMembershipService;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentService;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerRepositoryServiceSL;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.model.IDynamicModelService;
import com.raldaro.nitro.service.sl.interfaces.persistence.IPersistenceService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.IPersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.productinfo.ProductInfo;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.reporting.IReportingService;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.scheduler.TaskSchedulerService;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.security.auth.PermissionManagerService;
import com.raldaro.nitro.service.sl.interfaces.security.auth.TopologyAuthorizationService;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerService;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyBlackoutService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.uiquery.IUIQueryService;

/**
 * All members are parameterless accessors apart from the two customizer overloads, so an
 * implementing class must define every one of them unless it is abstract.
 */
public interface ServiceLocator
{
    public ActionService getActionService();
    /**
     * AuditService shares the auditing interfaces package with AuditableEvent, the type
     * AuditingRecord implements.
     */
    public AuditService getAuditService();
    public CartridgeServiceSL getCartridgeService();
    public IConfigurationService getConfigurationService();
    public DerivationServiceInterface getDerivationService();
    public IPersistenceConfigService getPersistenceConfigService();
    public RegistryServiceInterface getRegistryService();
    public IReportingService getReportingService();
    public RuleService getRuleService();
    public ScheduleServiceInterface getScheduleService();
    public Scripting getScriptingService();
    public IThresholdService getThresholdService();
    public IDynamicModelService getDynamicModelService();
    public TopologyServiceInterface getTopologyService();
    public IDataService getDataService();
    public IUIQueryService getUIQueryService();
    public AlarmService getAlarmService();
    public ISecurityService getSecurityService();
    public IQueryService getQueryService();
    public AgentService getAgentService();
    public IPersistenceService getPersistenceService();
    public RemoteAgentManagementService getRemoteAgentManagementService();
    public AgentAdapterService getAgentAdapterService();
    public AgentBlackoutService getAgentBlackoutService();
    public TopologyBlackoutService getTopologyBlackoutService();
    public AgentCallbackService getAgentCallbackService();
    /**
     * @deprecated should use new {@link #getAgentService()}
     */
    @Deprecated
    public AgentPropertyService getAgentPropertyService();
    public SupportBundleService getSupportBundleService();
    public FederationManagerService getFederationManagerService();
    public Licensing getLicensingService();
    public IncidentService getIncidentService();
    public InstallerRepositoryServiceSL getInstallerRepositoryService();
    /**
     * The accessor is spelled Taskmanager with a lower-case m while the type is
     * TaskManagerService; callers and implementations must use the declared spelling.
     */
    public TaskManagerService getTaskmanagerService();
    public BaselineService getBaselineService();
    /**
     * Returns a CanonicalFactory from the model package rather than a service-layer interface,
     * unlike the accessors around it.
     */
    public CanonicalFactory getCanonicalFactory();
    public TaskSchedulerService getTaskSchedulerService();
    public IHAMembershipService getHAMembershipService();
    /**
     * Deprecated with no replacement note; the overload below that takes a customizer returns the
     * same ExtensionContext type and is not deprecated.
     */
    @Deprecated
    public ExtensionContext getExtensionContext();
    /**
     * BroadCaster here has a capital C, unlike the ExtensionBroadcaster type; the customizer
     * overload below uses the same spelling.
     */
    @Deprecated
    public ExtensionBroadcaster getExtensionBroadCaster();
    
    /**
     * The customizer is typed Object, so the compiler accepts any argument; how it affects the
     * returned object is up to the implementation.
     */
    ExtensionContext getExtensionContext(Object customizer);
    ExtensionBroadcaster getExtensionBroadCaster(Object customizer);
    
    /**
     * Credential handling is split across four accessors for management, data access, events and
     * testing, so a caller can depend on just the one interface it needs.
     */
    public CredentialManagementService getCredentialManagementService();
    public CredentialDataAccessService getCredentialDataAccessService();
    public CredentialEventService getCredentialEventService();
    public CredentialTestingService getCredentialTestingService();
     public EmailService getEmailService();
    /**
     * Permission management and topology authorization have their own accessors, separate from
     * getSecurityService.
     */
    public PermissionManagerService getPermissionManagerService();
    public TopologyAuthorizationService getTopologyAuthorizationService();
    /**
     * Returns a ProductInfo object, the only accessor here drawn from the productinfo package.
     */
    public ProductInfo getProductInfo();
}
