/*
 * Hands out service-layer beans from the Spring application context, either through typed getters
 * that fetch a bean by a fixed name and cast it, or by service number. setApplicationContext must
 * run first: it stores the context, the Hibernate session factory and a map from each Service
 * value to its constant, and every other method reads that state. getServiceByValue turns a number
 * into a Service constant, and getService switches that constant to a bean name or a typed getter.
 * The extension methods pick a cartridge's own context when the caller was loaded by a cartridge
 * class loader.
 */
package com.raldaro.nitro.service.sl;

import com.raldaro.common.util.IntegerHashMap;
import com.raldaro.nitro.extension.ExtensionBroadcaster;
import com.raldaro.nitro.extension.ExtensionContext;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.service.cartridge.api.CartridgeClassLoader;
import com.raldaro.nitro.service.sl.impl.cmdline.CommandLineServiceBean;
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

import org.hibernate.SessionFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ServiceLocatorFactory implements com.raldaro.nitro.service.sl.interfaces.ServiceLocator, ApplicationContextAware {
    /**
     * The holder class is initialized, and the instance created, on the first call to getLocator
     * or getInstance; both return this same object.
     */
    private static final class Singleton {
        private static final ServiceLocatorFactory INSTANCE = new ServiceLocatorFactory();
    }

    /**
     * Returns the instance typed as the interface, so callers see only that interface's methods.
     */
    public static com.raldaro.nitro.service.sl.interfaces.ServiceLocator getLocator() {
        return Singleton.INSTANCE;
    }

    /**
     * Returns the concrete class, giving access to the typed getters and, within this package, the
     * package-private methods.
     */
    public static ServiceLocatorFactory getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The application context stored by setApplicationContext; it is null before that, so every
     * getter would throw NullPointerException.
     */
    private BeanFactory mFactory;
    /**
     * Read once from the hibernateSessionFactory bean when the context is set; ObjectLocator opens
     * and closes its sessions on it.
     */
    private SessionFactory mHibernateSessionFactory;
    /**
     * Maps each Service value to its constant, filled in setApplicationContext and read by
     * getServiceByValue.
     */
    private IntegerHashMap mServices;

    /**
     * Private so the holder's instance is the only one.
     */
    private ServiceLocatorFactory() {
    }

    /**
     * Turns a constant into its bean: most cases call getBean directly and return it uncast, while
     * ALARM, the agent cases, ACTION and SUPPORT_BUNDLE go through typed getters, whose cast
     * throws ClassCastException if the bean has another type. Bean names here repeat those in the
     * typed getters, so a renamed bean must be changed in both places. A null constant makes the
     * switch throw NullPointerException.
     */
    private Object getService(Service service) {
        switch (service) {
            case AUDITING:
                return mFactory.getBean("auditService");
            case CARTRIDGE:
                return mFactory.getBean("cartridgeService");
            case CONFIG:
                return mFactory.getBean("configurationService");
            case DERIVATION:
                return mFactory.getBean("derivationService");
            case PERSISTENCE_CONFIG:
                return mFactory.getBean("persistenceConfigService");
            case REGISTRY:
                return mFactory.getBean("registryService");
            case REPORTING:
                return mFactory.getBean("reportingService");
            case RULE:
                return mFactory.getBean("ruleService");
            case SCHEDULE:
                return mFactory.getBean("scheduleService");
            case SCRIPTING:
                return mFactory.getBean("scriptingService");
            case THRESHOLD:
                return mFactory.getBean("thresholdService");
            case DYNAMIC_MODEL:
                return mFactory.getBean("dynamicModelService");
            // The topology bean is named topologyService2, the same name getTopologyService uses.
            case TOPOLOGY:
                return mFactory.getBean("topologyService2");
            case DATA:
                return mFactory.getBean("dataService");
            case UIQUERY:
                return mFactory.getBean("uiQueryService");
            case ALARM:
                return getAlarmService();
            case SECURITY:
                return mFactory.getBean("securityService");
            case QUERY:
                return mFactory.getBean("queryService");
            case AGENT:
                return mFactory.getBean("agentService");
            case PERSISTENCE:
                return mFactory.getBean("persistenceService");
            case AGENT_ADAPTER:
                return getAgentAdapterService();
            case AGENT_BLACKOUT:
                return getAgentBlackoutService();
            case AGENT_PROPERTY:
                return getAgentPropertyService();
            case REMOTE_AGENT_MANAGEMENT:
                return getRemoteAgentManagementService();
            case ACTION:
                return getActionService();
            case SUPPORT_BUNDLE:
                return getSupportBundleService();
            case LICENSE:
                return mFactory.getBean("licensingService");
            case TASKMANAGER:
                return mFactory.getBean("taskmanagerService");
            // Yields no service; ObjectLocator then finds it is not an EntityLookupSupport and
            // throws ObjectNotFoundException.
            case DATA_COLLECTION_MANAGER:
                return null;
            case INSTALLER_REPOSITORY:
            	return mFactory.getBean("installerRepositoryService");
            case EMAIL:
            	return mFactory.getBean("emailService");
            case TASK_SCHEDULER:
            	return mFactory.getBean("taskSchedulerService");
            // A constant with no case, currently only BASELINE_CONFIG, lands here and yields null
            // too.
            default:
                return null;
        }
    }

    /**
     * Package-private entry used by ServiceLocator and ObjectLocator; for example 17 maps to
     * ALARM, which returns getAlarmService's alarmService bean. If the map yields null for an
     * unknown number, getService's switch throws NullPointerException; before
     * setApplicationContext the map itself is null.
     */
    Object getServiceByValue(int value) {
        return getService((Service) mServices.get(value));
    }

    /**
     * Null until setApplicationContext has run.
     */
    SessionFactory getHibernateSessionFactory() {
        return mHibernateSessionFactory;
    }

    /**
     * Each typed getter fetches by name on every call and caches nothing; a missing bean makes
     * Spring's getBean throw a BeansException, and a bean of another type makes the cast throw
     * ClassCastException.
     */
    public AgentService getAgentService() {
        return (AgentService) mFactory.getBean("agentService");
    }

    public AlarmService getAlarmService() {
        return (AlarmService) mFactory.getBean("alarmService");
    }

    public AuditService getAuditService() {
        return (AuditService) mFactory.getBean("auditService");
    }

    public CartridgeServiceSL getCartridgeService() {
        return (CartridgeServiceSL) mFactory.getBean("cartridgeService");
    }

    public IConfigurationService getConfigurationService() {
        return (IConfigurationService) mFactory.getBean("configurationService");
    }

    public IDataService getDataService() {
        return (IDataService) mFactory.getBean("dataService");
    }

    public DerivationServiceInterface getDerivationService() {
        return (DerivationServiceInterface) mFactory.getBean("derivationService");
    }

    public IDynamicModelService getDynamicModelService() {
        return (IDynamicModelService) mFactory.getBean("dynamicModelService");
    }

    public IPersistenceConfigService getPersistenceConfigService() {
        return (IPersistenceConfigService) mFactory.getBean("persistenceConfigService");
    }

    public IPersistenceService getPersistenceService() {
        return (IPersistenceService) mFactory.getBean("persistenceService");
    }

    public IQueryService getQueryService() {
        return (IQueryService) mFactory.getBean("queryService");
    }

    public IReportingService getReportingService() {
        return (IReportingService) mFactory.getBean("reportingService");
    }

    public Licensing getLicensingService() {
        return (Licensing) mFactory.getBean("licensingService");
    }

    /**
     * Incident, federation, callback, credential, permission and similar services have typed
     * getters only; no Service number reaches them through getService.
     */
    public IncidentService getIncidentService() {
        return (IncidentService) mFactory.getBean("incidentService");
    }

    public RegistryServiceInterface getRegistryService() {
        return (RegistryServiceInterface) mFactory.getBean("registryService");
    }

    public RemoteAgentManagementService getRemoteAgentManagementService() {
        return (RemoteAgentManagementService) mFactory.getBean("remoteAgentManagementService");
    }

    public RuleService getRuleService() {
        return (RuleService) mFactory.getBean("ruleService");
    }

    public ScheduleServiceInterface getScheduleService() {
        return (ScheduleServiceInterface) mFactory.getBean("scheduleService");
    }

    public Scripting getScriptingService() {
        return (Scripting) mFactory.getBean("scriptingService");
    }

    public ISecurityService getSecurityService() {
        return (ISecurityService) mFactory.getBean("securityService");
    }

    public IThresholdService getThresholdService() {
        return (IThresholdService) mFactory.getBean("thresholdService");
    }

    public TopologyServiceInterface getTopologyService() {
        return (TopologyServiceInterface) mFactory.getBean("topologyService2");
    }

    public IUIQueryService getUIQueryService() {
        return (IUIQueryService) mFactory.getBean("uiQueryService");
    }

    public AgentAdapterService getAgentAdapterService() {
        return (AgentAdapterService) mFactory.getBean("agentAdapterService");
    }

    public AgentBlackoutService getAgentBlackoutService() {
        return (AgentBlackoutService) mFactory.getBean("agentBlackoutService");
    }

    public AgentCallbackService getAgentCallbackService() {
        return (AgentCallbackService) mFactory.getBean("agentCallbackService");
    }

    public AgentPropertyService getAgentPropertyService() {
        return (AgentPropertyService) mFactory.getBean("agentPropertyService");
    }
    
    public FederationManagerService getFederationManagerService()
    {
    	return (FederationManagerService) mFactory.getBean("federationManagerService");
    }

    public ActionService getActionService() {
        return (ActionService) mFactory.getBean("actionService");
    }

    public SupportBundleService getSupportBundleService() {
        return (SupportBundleService) mFactory.getBean("supportBundleService");
    }

    public TaskManagerService getTaskmanagerService() {
        return (TaskManagerService) mFactory.getBean("taskmanagerService");
    }

    /**
     * BaselineService is reachable only here, since getService has no BASELINE_CONFIG case.
     */
    public BaselineService getBaselineService() {
        return (BaselineService) mFactory.getBean("baselineService");
    }

    public CanonicalFactory getCanonicalFactory() {
        return (CanonicalFactory) mFactory.getBean("canonicalFactory");
    }
    
    public EmailService getEmailService()
    {
        return (EmailService) mFactory.getBean("emailService");
    }
    
    public TaskSchedulerService getTaskSchedulerService()
    {
        return (TaskSchedulerService) mFactory.getBean("taskSchedulerService");
    }

    /**
     * The command-line bean is named commandLineServiceImpl, and the returned type is the bean
     * class rather than an interface.
     */
    public CommandLineServiceBean getCommandLineServiceBean() {
        return (CommandLineServiceBean) mFactory.getBean("commandLineServiceImpl");
    }
    
    /**
     * Returns the BeanPostProcessor that hands script-exposed proxies to the scripting service;
     * its bean name is scriptingExporter.
     */
    public ScriptingServiceExporter getScriptingServiceExporter() {
        return (ScriptingServiceExporter) mFactory.getBean("scriptingExporter");
    }
    
    public InstallerRepositoryServiceSL getInstallerRepositoryService(){
    	return (InstallerRepositoryServiceSL) mFactory.getBean("installerRepositoryService");
    }

    public TopologyBlackoutService getTopologyBlackoutService() {
        return (TopologyBlackoutService) mFactory.getBean("topologyBlackoutService");
    }

    public IHAMembershipService getHAMembershipService() {
        return (IHAMembershipService) mFactory.getBean("haMembershipService");
    }

    public CredentialManagementService getCredentialManagementService() {
        return (CredentialManagementService) mFactory.getBean("credentialManagementService");
    }

    public CredentialDataAccessService getCredentialDataAccessService() {
        return (CredentialDataAccessService) mFactory.getBean("credentialDataAccessService");
    }

    public CredentialEventService getCredentialEventService() {
        return (CredentialEventService) mFactory.getBean("credentialEventService");
    }

    public CredentialTestingService getCredentialTestingService() {
        return (CredentialTestingService) mFactory.getBean("credentialTestingService");
    }

    public PermissionManagerService getPermissionManagerService() {
        return (PermissionManagerService) mFactory.getBean("permissionManagerService");
    }

    public TopologyAuthorizationService getTopologyAuthorizationService() {
        return (TopologyAuthorizationService) mFactory.getBean("topologyAuthorizationService");
    }

    public ProductInfo getProductInfo() {
        return (ProductInfo) mFactory.getBean("productInfo");
    }

    /**
     * The server's extension registry, which is both the extension context and the broadcaster.
     */
    private Object getExtensionRegistry() {
        // Left uncast so each caller casts to the view it needs.
        return mFactory.getBean("extensionRegistry");
    }

    /**
     * Always the server registry, whatever the caller; getExtensionContext(Object) picks a
     * cartridge's context when one applies and falls back here.
     */
    @Deprecated
    public ExtensionContext getExtensionContext() {
        return (ExtensionContext) getExtensionRegistry();
    }

    /**
     * Same bean as getExtensionContext, cast to the broadcaster view; a bean lacking that
     * interface throws ClassCastException.
     */
    @Deprecated
    public ExtensionBroadcaster getExtensionBroadCaster() {
        return (ExtensionBroadcaster) getExtensionRegistry();
    }

    /**
     * A customizer (an object or a class) loaded by a cartridge gets its cartridge's context, so
     * it sees that cartridge's extensions; any other customizer gets the server registry.
     */
    public ExtensionContext getExtensionContext(Object customizer) {
        // For example, a customizer whose class a cartridge loaded gets that loader's cartridge
        // context, while a null customizer, or a String, whose class has no cartridge loader, gets
        // the server registry.
        CartridgeClassLoader loader = getCartridgeLoader(customizer);
        return loader != null ? loader.getCartridgeContext() : getExtensionContext();
    }

    /**
     * Mirrors getExtensionContext(Object): the cartridge context's type serves as the broadcaster
     * as well.
     */
    public ExtensionBroadcaster getExtensionBroadCaster(Object customizer) {
        CartridgeClassLoader loader = getCartridgeLoader(customizer);
        return loader != null ? loader.getCartridgeContext() : getExtensionBroadCaster();
    }

    /**
     * Finds the cartridge class loader behind a customizer, or null when there is none.
     */
    private static CartridgeClassLoader getCartridgeLoader(Object customizer) {
        if (customizer == null) {
            return null;
        }
        // A Class argument is examined as itself; calling getClass on it would give
        // java.lang.Class, loaded by the bootstrap loader, so no cartridge would ever match.
        Class<?> clazz = customizer instanceof Class ? (Class<?>) customizer : customizer.getClass();
        // Classes from the bootstrap loader return null here, which fails the instanceof test
        // below and yields null.
        ClassLoader loader = clazz.getClassLoader();
        return loader instanceof CartridgeClassLoader ? (CartridgeClassLoader) loader : null;
    }
    
    /**
     * Must run before any other method. The context is stored first because the next line reads
     * the session factory from it; if that getBean throws, the exception propagates and mServices
     * stays unset.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.mFactory = applicationContext;
        mHibernateSessionFactory = (SessionFactory) mFactory.getBean("hibernateSessionFactory");
        mServices = new IntegerHashMap(4);
        // Keys every constant by its value; two constants sharing a value would leave only the
        // later one in the map.
        for (Service service : Service.values())
            mServices.put(service.value(), service);
    }


}
