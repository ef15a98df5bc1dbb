/*
 * Holds one lazily filled slot per back-end administration service, plus two derived wrapper
 * objects, and hands them out to callers of the admin data source. Each name setter stores the
 * configured name in its ServiceComponent and then resolves the service right away. Most resolve
 * it by name through AdminDataSourceHelper.getService; the query, HA membership and scripting
 * setters ask the global service locator instead. Any failure is logged under a per-service
 * message key and rethrown unchecked. The service getters refuse to return an unresolved slot, and
 * isAvailable reports whether every slot and both wrappers have been filled, so all setters must
 * run before the manager counts as ready.
 */
package com.raldaro.nitro.wcf.datasource.admin;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.policyconfig.PolicyConfigService;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapterService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackoutService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.auditing.AuditService;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineService;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.config.IConfigurationService;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.ha.IHAMembershipService;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerRepositoryServiceSL;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.IPersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerService;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.wcf.datasource.admin.util.ServiceComponent;
import com.raldaro.nitro.wcf.type.ActionServiceWrapper;
import com.raldaro.nitro.wcf.type.agentproperties.AgentPropertyServiceWrapper;
import com.raldaro.nitro.wcf.type.retention.ObservationLifecycleService;

/**
 * Instances are plain beans: the setters act as the configuration entry points and each one binds
 * its service eagerly, so a bad name fails at configuration time rather than on first use.
 */
public class AdminDataSourceServiceManager {
    /**
     * Every log call passes a message key rather than literal text, with either the configured
     * name, the manager ID or no arguments.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AdminDataSourceServiceManager.class);

    // Service Manager attributes
    private String mID;
    /**
     * Only read back through getDescription; no lookup or check in this class uses it.
     */
    private String mDescription;

    // Service components;
    private ServiceComponent<ScheduleServiceInterface> mScheduleServiceComponent = new ServiceComponent<>();
    /**
     * Each component pairs a configured name with the resolved service object. The setters write
     * both parts, the service getters read the service part, and isAvailable asks each component
     * whether it is usable.
     */
    private ServiceComponent<TopologyServiceInterface> mTopologyServiceComponent = new ServiceComponent<>();
    private ServiceComponent<RegistryServiceInterface> mRegistryServiceComponent = new ServiceComponent<>();
    private ServiceComponent<DerivationServiceInterface> mDerivationServiceComponent = new ServiceComponent<>();
    private ServiceComponent<RuleService> mRuleServiceComponent = new ServiceComponent<>();
    private ServiceComponent<ActionServiceWrapper> mActionServiceComponent = new ServiceComponent<>();
    private ServiceComponent<IThresholdService> mThresholdServiceComponent = new ServiceComponent<>();
    private ServiceComponent<CartridgeServiceSL> mCartridgeServiceComponent = new ServiceComponent<>();
    private ServiceComponent<Licensing> mLicenseServiceComponent = new ServiceComponent<>();
    private ServiceComponent<AuditService> mAuditServiceComponent = new ServiceComponent<>();
    private ServiceComponent<SupportBundleService> mSupportBundleServiceComponent = new ServiceComponent<>();
    private ServiceComponent<BaselineService> mBaselineServiceComponent = new ServiceComponent<>();
    private ServiceComponent<IConfigurationService> mConfigurationServiceComponent = new ServiceComponent<>();
    private ServiceComponent<IPersistenceConfigService> mPersistenceConfigServiceComponent = new ServiceComponent<>();
    private ServiceComponent<AgentService> mAgentServiceComponent = new ServiceComponent<>();
    private ServiceComponent<AgentAdapterService> mAgentAdapterServiceComponent = new ServiceComponent<>();
    private ServiceComponent<AgentBlackoutService> mAgentBlackoutServiceComponent = new ServiceComponent<>();
    private ServiceComponent<RemoteAgentManagementService> mRemoteAgentManagementServiceComponent = new ServiceComponent<>();
    private ServiceComponent<InstallerRepositoryServiceSL> mInstallerRepositoryServiceComponent = new ServiceComponent<>();
    private ServiceComponent<TaskManagerService> mTaskmanagerServiceComponent = new ServiceComponent<>();
    /**
     * Unlike every other component, isAvailable never checks this one directly; it checks
     * mAgentPropertyService, which is only assigned after this component's service has been set.
     */
    private ServiceComponent<AgentPropertyService> mmAgentPropertyServiceComponent = new ServiceComponent<>();
    private ServiceComponent<ISecurityService> mSecurityServiceComponent = new ServiceComponent<>();
    private ServiceComponent<Scripting> mScriptingServiceComponent = new ServiceComponent<>();
    private ServiceComponent<IQueryService> mQueryServiceComponent = new ServiceComponent<>();
    private ServiceComponent<IHAMembershipService> mHaMembershipServiceComponent = new ServiceComponent<>();
    /**
     * Filled by setPolicyConfigServiceName and counted by isAvailable like the other components.
     */
    private ServiceComponent<PolicyConfigService> mPolicyConfigServiceComponent = new ServiceComponent<>();
    // Service wrappers:
    private AgentPropertyServiceWrapper mAgentPropertyService;
    /**
     * Neither wrapper has its own setter: mAgentPropertyService is built inside
     * setAgentPropertyServiceName and mObservationLifecycleService is looked up inside
     * setPersistenceConfigServiceName, so each stays null until that setter succeeds.
     */
    private ObservationLifecycleService mObservationLifecycleService;

    // --------------------------------
    // ID and description methods
    // --------------------------------

    public String getId() {
        // Several service getters pass this ID as the log argument when their service is missing,
        // so it identifies which manager failed.
        return mID;
    }

    public void setId(String id) {
        this.mID = id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String desc) {
        this.mDescription = desc;
    }

    // --------------------------------
    // Name setter/getter methods
    // --------------------------------

    public String getQueryServiceName() {
        // Returns the stored name even when the lookup in the setter threw, because the name is
        // recorded before the lookup runs.
        return mQueryServiceComponent.getServiceName();
    }

    /**
     * The name is stored but plays no part in the lookup; the service comes from the locator's
     * dedicated query accessor, and the name appears only in the failure log.
     */
    public void setQueryServiceName(String cName) {
        mQueryServiceComponent.setServiceName(cName);

        try {
            // Resolved eagerly here so that getQueryService can later return without any lookup.
            mQueryServiceComponent.setService(ServiceLocatorFactory.getLocator().getQueryService());
        } catch (Exception e) {
            // The configured name goes into the log, and the original exception is kept as the
            // cause of the unchecked exception thrown to the caller.
            CAT.log("queryNameNotBound", new Object[]{cName}, e);
            // If this throws, setService was never called, so the component keeps whatever service
            // it held before, while its name already reflects the new value.
            throw new RuntimeException(e);
        }
    }

    public String getHaMembershipServiceName() {
        return mHaMembershipServiceComponent.getServiceName();
    }

    /**
     * Same pattern as the query setter: the name is recorded, but the service comes from the
     * locator's HA membership accessor without using it.
     */
    public void setHaMembershipServiceName(String cName) {
        mHaMembershipServiceComponent.setServiceName(cName);

        try {
            mHaMembershipServiceComponent.setService(ServiceLocatorFactory.getLocator().getHAMembershipService());
        } catch (Exception e) {
            CAT.log("haMembershipNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getPolicyConfigServiceName() {
        return mPolicyConfigServiceComponent.getServiceName();
    }

    /**
     * Unlike the query, HA and scripting setters, this one resolves by the given name through the
     * helper. A lookup that returns an object of the wrong type raises ClassCastException, which
     * the catch below also logs and wraps.
     */
    public void setPolicyConfigServiceName(String cName) {
        mPolicyConfigServiceComponent.setServiceName(cName);

        try {
            mPolicyConfigServiceComponent.setService((PolicyConfigService) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("policyConfigServiceNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getScriptingServiceName() {
        return mScriptingServiceComponent.getServiceName();
    }

    /**
     * The scripting service is taken from the locator regardless of scriptingServiceName; the name
     * is stored and used only for logging.
     */
    public void setScriptingServiceName(String scriptingServiceName) {
        mScriptingServiceComponent.setServiceName(scriptingServiceName);

        try {
            mScriptingServiceComponent.setService(ServiceLocatorFactory.getLocator().getScriptingService());
        } catch (Exception e) {
            CAT.log("scriptingNameNotBound", new Object[]{scriptingServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getRegistryServiceName() {
        return mRegistryServiceComponent.getServiceName();
    }

    /**
     * The common named-lookup pattern: store the name, fetch the object the helper binds to that
     * name, cast it to the registry interface, then store it. For example, if the name is regA and
     * the lookup throws, the log gets key registryNameNotBound with argument regA, and the caller
     * receives a RuntimeException wrapping the cause.
     */
    public void setRegistryServiceName(String registryServiceName) {
        mRegistryServiceComponent.setServiceName(registryServiceName);

        try {
            mRegistryServiceComponent.setService((RegistryServiceInterface) AdminDataSourceHelper.getService(registryServiceName));
        } catch (Exception e) {
            CAT.log("registryNameNotBound", new Object[]{registryServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getBaselineServiceName() {
        return mBaselineServiceComponent.getServiceName();
    }

    /**
     * Same named-lookup pattern, with failures logged under baselineNameNotBound.
     */
    public void setBaselineServiceName(String baselineServiceName) {
        mBaselineServiceComponent.setServiceName(baselineServiceName);

        try {
            mBaselineServiceComponent.setService((BaselineService) AdminDataSourceHelper.getService(baselineServiceName));
        } catch (Exception e) {
            CAT.log("baselineNameNotBound", new Object[]{baselineServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getTaskmanagerServiceName() {
        return mTaskmanagerServiceComponent.getServiceName();
    }

    /**
     * Same pattern; the stored object is later returned by getTaskmanagerService.
     */
    public void setTaskmanagerServiceName(String taskmanagerServiceName) {
        mTaskmanagerServiceComponent.setServiceName(taskmanagerServiceName);

        try {
            mTaskmanagerServiceComponent.setService((TaskManagerService) AdminDataSourceHelper.getService(taskmanagerServiceName));
        } catch (Exception e) {
            CAT.log("taskmanagerNameNotBound", new Object[]{taskmanagerServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getScheduleServiceName() {
        return mScheduleServiceComponent.getServiceName();
    }

    /**
     * Same pattern for the schedule slot, the first slot isAvailable checks.
     */
    public void setScheduleServiceName(String scheduleServiceName) {
        mScheduleServiceComponent.setServiceName(scheduleServiceName);

        try {
            mScheduleServiceComponent.setService((ScheduleServiceInterface) AdminDataSourceHelper.getService(scheduleServiceName));
        } catch (Exception e) {
            CAT.log("scheduleNameNotBound", new Object[]{scheduleServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getTopologyServiceName() {
        return mTopologyServiceComponent.getServiceName();
    }

    /**
     * Same pattern; a failed lookup leaves the topology slot's previous service unchanged.
     */
    public void setTopologyServiceName(String topologyServiceName) {
        mTopologyServiceComponent.setServiceName(topologyServiceName);

        try {
            mTopologyServiceComponent.setService((TopologyServiceInterface) AdminDataSourceHelper.getService(topologyServiceName));
        } catch (Exception e) {
            CAT.log("topologyNameNotBound", new Object[]{topologyServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getDerivationServiceName() {
        return mDerivationServiceComponent.getServiceName();
    }

    /**
     * Same pattern, casting the looked-up object to the derivation interface.
     */
    public void setDerivationServiceName(String derivationServiceName) {
        mDerivationServiceComponent.setServiceName(derivationServiceName);

        try {
            mDerivationServiceComponent.setService((DerivationServiceInterface) AdminDataSourceHelper.getService(derivationServiceName));
        } catch (Exception e) {
            CAT.log("derivationNameNotBound", new Object[]{derivationServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getRuleServiceName() {
        return mRuleServiceComponent.getServiceName();
    }

    /**
     * Same pattern; getRuleService later tests the stored service for null rather than asking the
     * component.
     */
    public void setRuleServiceName(String ruleServiceName) {
        mRuleServiceComponent.setServiceName(ruleServiceName);

        try {
            mRuleServiceComponent.setService((RuleService) AdminDataSourceHelper.getService(ruleServiceName));
        } catch (Exception e) {
            CAT.log("ruleNameNotBound", new Object[]{ruleServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * No matching name getter exists in this class; the service is read through
     * getThresholdService.
     */
    public void setThresholdServiceName(String thresholdServiceName) {
        mThresholdServiceComponent.setServiceName(thresholdServiceName);

        try {
            mThresholdServiceComponent.setService((IThresholdService) AdminDataSourceHelper.getService(thresholdServiceName));
        } catch (Exception e) {
            CAT.log("thresholdNameNotBound", new Object[]{thresholdServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pattern, with failures logged under configurationNameNotBound.
     */
    public void setConfigurationServiceName(String configurationServiceName) {
        mConfigurationServiceComponent.setServiceName(configurationServiceName);

        try {
            mConfigurationServiceComponent.setService((IConfigurationService) AdminDataSourceHelper.getService(configurationServiceName));
        } catch (Exception e) {
            CAT.log("configurationNameNotBound", new Object[]{configurationServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Performs two lookups. Both failures are logged under the persistence-config key with
     * pServiceName, even when only the second lookup failed.
     */
    public void setPersistenceConfigServiceName(String pServiceName) {
        mPersistenceConfigServiceComponent.setServiceName(pServiceName);

        try {
            // Done first, so if the second lookup throws, the persistence config component has
            // already been updated.
            mPersistenceConfigServiceComponent.setService((IPersistenceConfigService) AdminDataSourceHelper.getService(pServiceName));
            // Uses a fixed name rather than a parameter, so this wrapper can only be (re)bound by
            // calling the persistence config setter.
            mObservationLifecycleService = (ObservationLifecycleService) AdminDataSourceHelper.getService("observationLifecycleService");
        } catch (Exception e) {
            CAT.log("persistenceConfigNameNotBound", new Object[]{pServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pattern; getCartridgeService checks the stored service for null rather than calling
     * isAvailable.
     */
    public void setCartridgeServiceName(String cName) {
        mCartridgeServiceComponent.setServiceName(cName);

        try {
            mCartridgeServiceComponent.setService((CartridgeServiceSL) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("cartridgeNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pattern, casting to Licensing; failures are logged under licenseNameNotBound.
     */
    public void setLicenseServiceName(String cName) {
        mLicenseServiceComponent.setServiceName(cName);

        try {
            mLicenseServiceComponent.setService((Licensing) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("licenseNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pattern, with failures logged under auditNameNotBound.
     */
    public void setAuditServiceName(String cName) {
        mAuditServiceComponent.setServiceName(cName);

        try {
            mAuditServiceComponent.setService((AuditService) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("auditNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getAuditServiceName() {
        return mAuditServiceComponent.getServiceName();
    }

    /**
     * Same pattern, with failures logged under supportBundleNameNotBound.
     */
    public void setSupportBundleServiceName(String cName) {
        mSupportBundleServiceComponent.setServiceName(cName);

        try {
            mSupportBundleServiceComponent.setService((SupportBundleService) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("supportBundleNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pattern for the agent slot, which isAvailable also requires.
     */
    public void setAgentServiceName(String cName) {
        mAgentServiceComponent.setServiceName(cName);

        try {
            mAgentServiceComponent.setService((AgentService) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("agentNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getAgentServiceName() {
        return mAgentServiceComponent.getServiceName();
    }

    public String getAgentAdapterServiceName() {
        return mAgentAdapterServiceComponent.getServiceName();
    }

    /**
     * Same pattern, with failures logged under agentAdapterNameNotBound.
     */
    public void setAgentAdapterServiceName(String cName) {
        mAgentAdapterServiceComponent.setServiceName(cName);

        try {
            mAgentAdapterServiceComponent.setService((AgentAdapterService) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("agentAdapterNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getAgentBlackoutServiceName() {
        return mAgentBlackoutServiceComponent.getServiceName();
    }

    /**
     * Same pattern, with failures logged under agentBlackoutNameNotBound.
     */
    public void setAgentBlackoutServiceName(String cName) {
        mAgentBlackoutServiceComponent.setServiceName(cName);

        try {
            mAgentBlackoutServiceComponent.setService((AgentBlackoutService) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("agentBlackoutNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getRemoteAgentManagementServiceName() {
        return mRemoteAgentManagementServiceComponent.getServiceName();
    }

    /**
     * Same pattern, with failures logged under remoteAgentManagementNameNotBound.
     */
    public void setRemoteAgentManagementServiceName(String cName) {
        mRemoteAgentManagementServiceComponent.setServiceName(cName);

        try {
            mRemoteAgentManagementServiceComponent.setService((RemoteAgentManagementService) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("remoteAgentManagementNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getInstallerRepositoryServiceName() {
        return mInstallerRepositoryServiceComponent.getServiceName();
    }

    /**
     * Same pattern, with failures logged under installerRepositoryNameNotBound.
     */
    public void setInstallerRepositoryServiceName(String cName) {
        mInstallerRepositoryServiceComponent.setServiceName(cName);

        try {
            mInstallerRepositoryServiceComponent.setService((InstallerRepositoryServiceSL) AdminDataSourceHelper.getService(cName));
        } catch (Exception e) {
            CAT.log("installerRepositoryNameNotBound", new Object[]{cName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getSupportBundleServiceName() {
        return mSupportBundleServiceComponent.getServiceName();
    }

    public String getLicenseServiceName() {
        return mLicenseServiceComponent.getServiceName();
    }

    public String getAgentPropertyServiceName() {
        return mmAgentPropertyServiceComponent.getServiceName();
    }

    /**
     * Binds the raw agent-property service and then builds the wrapper from it, so both
     * getAgentPropertyService and getAgentPropertyServiceWrapper depend on this one call.
     */
    public void setAgentPropertyServiceName(String agentPropertyServiceName) {
        this.mmAgentPropertyServiceComponent.setServiceName(agentPropertyServiceName);

        try {
            mmAgentPropertyServiceComponent.setService((AgentPropertyService) AdminDataSourceHelper.getService(agentPropertyServiceName));

            // Reads the service back from the component just set, so the wrapper is built from the
            // same object stored there; if getInstance throws, the component is already updated
            // but the wrapper field keeps its old value.
            mAgentPropertyService = AgentPropertyServiceWrapper.getInstance(mmAgentPropertyServiceComponent.getService());
        } catch (Exception e) {
            CAT.log("agentPropertyNameNotBound", new Object[]{agentPropertyServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getCartridgeServiceName() {
        return mCartridgeServiceComponent.getServiceName();
    }

    public String getActionServiceName() {
        return mActionServiceComponent.getServiceName();
    }

    /**
     * The helper's object for this name is cast directly to the wrapper type, not to an interface
     * from the service-locator packages.
     */
    public void setActionServiceName(String actionServiceName) {
        mActionServiceComponent.setServiceName(actionServiceName);

        try {
            mActionServiceComponent.setService((ActionServiceWrapper) AdminDataSourceHelper.getService(actionServiceName));
        } catch (Exception e) {
            CAT.log("actionNameNotBound", new Object[]{actionServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    public String getSecurityServiceName() {
        return mSecurityServiceComponent.getServiceName();
    }

    /**
     * Same pattern; getSecurityService later logs the manager ID if this slot is unusable.
     */
    public void setSecurityServiceName(String securityServiceName) {
        mSecurityServiceComponent.setServiceName(securityServiceName);

        try {
            mSecurityServiceComponent.setService((ISecurityService) AdminDataSourceHelper.getService(securityServiceName));
        } catch (Exception e) {
            CAT.log("securityNameNotBound", new Object[]{securityServiceName}, e);
            throw new RuntimeException(e);
        }
    }

    // -------------------------------------
    // Service methods
    // -------------------------------------

    public Scripting getScriptingService() {
        // Guards every caller: an unresolved slot never comes back as null but raises an unchecked
        // exception after logging.
        if (!mScriptingServiceComponent.isAvailable()) {
            CAT.log("scriptingServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("ScriptingService not configured");
        }

        return mScriptingServiceComponent.getService();
    }

    public InstallerRepositoryServiceSL getInstallerRepositoryService() {
        if (!mInstallerRepositoryServiceComponent.isAvailable()) {
            CAT.log("installerRepositoryServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("InstallerRepositoryService not configured");
        }

        return mInstallerRepositoryServiceComponent.getService();
    }

    /**
     * Like the derivation, registry, schedule, topology, HA membership and query getters, this one
     * logs the manager ID so the failing manager can be identified.
     */
    public ISecurityService getSecurityService() {
        if (!mSecurityServiceComponent.isAvailable()) {
            CAT.log("securityServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Security Service not configured.");
        }

        return mSecurityServiceComponent.getService();
    }

    public RuleService getRuleService() {
        // Tests the stored service for null instead of calling isAvailable, so the check does not
        // depend on how the component judges availability.
        if (mRuleServiceComponent.getService() == null) {
            CAT.log("ruleServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Rule Service not configured.");
        }

        return mRuleServiceComponent.getService();
    }

    public ActionServiceWrapper getActionService() {
        // Same null test as getRuleService; the exception carries only fixed text, while the ID
        // goes to the log.
        if (mActionServiceComponent.getService() == null) {
            CAT.log("actionServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Action Service not configured.");
        }

        return mActionServiceComponent.getService();
    }

    public IThresholdService getThresholdService() {
        // Same null test, but logged with no arguments.
        if (mThresholdServiceComponent.getService() == null) {
            CAT.log("thresholdServiceNotConfigured", (Object[]) null);

            throw new RuntimeException("ThresholdService not configured.");
        }

        return mThresholdServiceComponent.getService();
    }

    public IConfigurationService getConfigurationService() {
        if (!mConfigurationServiceComponent.isAvailable()) {
            CAT.log("configurationServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("ConfigurationService not configured.");
        }

        return mConfigurationServiceComponent.getService();
    }

    public IPersistenceConfigService getPersistenceConfigService() {
        if (!mPersistenceConfigServiceComponent.isAvailable()) {
            CAT.log("persistenceConfigServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("PersistenceConfigService not configured.");
        }

        return mPersistenceConfigServiceComponent.getService();
    }

    public CartridgeServiceSL getCartridgeService() {
        // Same null test as the rule, action and threshold getters.
        if (mCartridgeServiceComponent.getService() == null) {
            CAT.log("cartridgeServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("CartridgeService not configured");
        }

        return mCartridgeServiceComponent.getService();
    }

    public Licensing getLicenseService() {
        if (!mLicenseServiceComponent.isAvailable()) {
            CAT.log("licenseServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("LicenseService not configured");
        }

        return mLicenseServiceComponent.getService();
    }

    public TaskManagerService getTaskmanagerService() {
        if (!mTaskmanagerServiceComponent.isAvailable()) {
            CAT.log("taskmanagerServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("TaskmanagerService not configured");
        }

        return mTaskmanagerServiceComponent.getService();
    }

    public BaselineService getBaselineService() {
        if (!mBaselineServiceComponent.isAvailable()) {
            CAT.log("baselineServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("BaselineService not configured");
        }

        return mBaselineServiceComponent.getService();
    }

    public AgentPropertyServiceWrapper getAgentPropertyServiceWrapper() {
        // Checks the field directly because the wrapper lives outside any ServiceComponent; it is
        // null until setAgentPropertyServiceName completes its wrapper step.
        if (mAgentPropertyService == null) {
            CAT.log("agentPropertyServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("AgentPropertyService not configured.");
        }

        return mAgentPropertyService;
    }

    public AgentPropertyService getAgentPropertyService() {
        // Shares its log key and message with the wrapper getter above, so the log alone does not
        // show which accessor was called.
        if (!mmAgentPropertyServiceComponent.isAvailable()) {
            CAT.log("agentPropertyServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("AgentPropertyService not configured.");
        }

        return mmAgentPropertyServiceComponent.getService();
    }

    public AuditService getAuditService() {
        if (!mAuditServiceComponent.isAvailable()) {
            CAT.log("auditServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("AuditService not configured");
        }

        return mAuditServiceComponent.getService();
    }

    public SupportBundleService getSupportBundleService() {
        if (!mSupportBundleServiceComponent.isAvailable()) {
            CAT.log("supportBundleServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("SupportBundleService not configured");
        }

        return mSupportBundleServiceComponent.getService();
    }

    public AgentService getAgentService() {
        if (!mAgentServiceComponent.isAvailable()) {
            CAT.log("agentServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("AgentService not configured");
        }

        return mAgentServiceComponent.getService();
    }

    public AgentAdapterService getAgentAdapterService() {
        if (!mAgentAdapterServiceComponent.isAvailable()) {
            CAT.log("agentAdapterServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("AgentAdapterService not configured");
        }

        return mAgentAdapterServiceComponent.getService();
    }

    public AgentBlackoutService getAgentBlackoutService() {
        if (!mAgentBlackoutServiceComponent.isAvailable()) {
            CAT.log("agentBlackoutServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("AgentBlackoutService not configured");
        }

        return mAgentBlackoutServiceComponent.getService();
    }

    public RemoteAgentManagementService getRemoteAgentManagementService() {
        if (!mRemoteAgentManagementServiceComponent.isAvailable()) {
            CAT.log("remoteAgentManagementServiceNotConfigured", (Object[]) null);
            throw new RuntimeException("RemoteAgentManagementService not configured");
        }

        return mRemoteAgentManagementServiceComponent.getService();
    }

    public DerivationServiceInterface getDerivationService() {
        if (!mDerivationServiceComponent.isAvailable()) {
            // Logs the manager ID as the single argument before throwing.
            CAT.log("derivationServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Derivation Service not configured.");
        }

        return mDerivationServiceComponent.getService();
    }

    public RegistryServiceInterface getRegistryService() {
        if (!mRegistryServiceComponent.isAvailable()) {
            // Same guard, logging the manager ID.
            CAT.log("registryServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Registry Service not configured.");
        }

        return mRegistryServiceComponent.getService();
    }

    public ScheduleServiceInterface getScheduleService() {
        if (!mScheduleServiceComponent.isAvailable()) {
            // Same guard, logging the manager ID.
            CAT.log("scheduleServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Schedule Service not configured.");
        }

        return mScheduleServiceComponent.getService();
    }

    public TopologyServiceInterface getTopologyService() {
        if (!mTopologyServiceComponent.isAvailable()) {
            // Same guard, logging the manager ID.
            CAT.log("topologyServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Topology Service not configured.");
        }

        return mTopologyServiceComponent.getService();
    }

    /**
     * Despite its name, this returns the resolved HA membership service, not the component that
     * holds it.
     */
    public IHAMembershipService getHaMembershipServiceComponent() {
        if (!mHaMembershipServiceComponent.isAvailable()) {
            CAT.log("haMembershipServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("HA Membership Service not configured.");
        }
        return mHaMembershipServiceComponent.getService();
    }

    public IQueryService getQueryService() {
        // Returns the object the query setter fetched from the locator, not one looked up by the
        // configured name.
        if (!mQueryServiceComponent.isAvailable()) {
            CAT.log("queryServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Query Service not configured.");
        }
        return mQueryServiceComponent.getService();
    }

    public ObservationLifecycleService getObservationLifecycleService() {
        // Logs the persistence-config key because this wrapper is only loaded by
        // setPersistenceConfigServiceName, so its absence means that setter never finished.
        if (mObservationLifecycleService == null) {
            CAT.log("persistenceConfigServiceNotConfigured", new Object[]{mID});

            throw new RuntimeException("Persistence Config Service not configured.");
        }
        return mObservationLifecycleService;
    }

    /**
     * Checks the components in a fixed order and stops at the first unusable one. For example, if
     * every setter ran except the scripting one, the checks pass through remote agent management
     * and return false at the scripting slot, without reaching query, HA membership or the
     * wrappers.
     */
    public boolean isAvailable() {
        if (!mScheduleServiceComponent.isAvailable()) {
            return false;
        }

        if (!mTopologyServiceComponent.isAvailable()) {
            return false;
        }

        if (!mRegistryServiceComponent.isAvailable()) {
            return false;
        }

        if (!mDerivationServiceComponent.isAvailable()) {
            return false;
        }

        if (!mRuleServiceComponent.isAvailable()) {
            return false;
        }

        if (!mActionServiceComponent.isAvailable()) {
            return false;
        }

        if (!mThresholdServiceComponent.isAvailable()) {
            return false;
        }

        if (!mCartridgeServiceComponent.isAvailable()) {
            return false;
        }

        if (!mLicenseServiceComponent.isAvailable()) {
            return false;
        }

        if (!mAuditServiceComponent.isAvailable()) {
            return false;
        }

        if (!mSupportBundleServiceComponent.isAvailable()) {
            return false;
        }

        if (!mSecurityServiceComponent.isAvailable()) {
            return false;
        }

        if (!mConfigurationServiceComponent.isAvailable()) {
            return false;
        }

        if (!mPersistenceConfigServiceComponent.isAvailable()) {
            return false;
        }

        if (!mInstallerRepositoryServiceComponent.isAvailable()) {
            return false;
        }

        if (!mAgentServiceComponent.isAvailable()) {
            return false;
        }

        if (!mTaskmanagerServiceComponent.isAvailable()) {
            return false;
        }

        if (!mBaselineServiceComponent.isAvailable()) {
            return false;
        }

        if (!mAgentAdapterServiceComponent.isAvailable()) {
            return false;
        }

        if (!mAgentBlackoutServiceComponent.isAvailable()) {
            return false;
        }

        if (!mRemoteAgentManagementServiceComponent.isAvailable()) {
            return false;
        }

        if (!mScriptingServiceComponent.isAvailable()) {
            return false;
        }

        if (!mQueryServiceComponent.isAvailable()) {
            return false;
        }

        if (!mHaMembershipServiceComponent.isAvailable()) {
            return false;
        }

        if (!mPolicyConfigServiceComponent.isAvailable()) {
            return false;
        }

        // Check Service Wrappers as well.
        if (mAgentPropertyService == null) {
            // Reached when setAgentPropertyServiceName never succeeded; this check also stands in
            // for the agent-property component, which is not checked on its own.
            return false;
        }

        // Null unless the second lookup in setPersistenceConfigServiceName succeeded, even if the
        // persistence config component itself is usable.
        if (mObservationLifecycleService == null) {
            return false;
        }

        // Reached only after all 25 checked components report available and both wrapper fields
        // are non-null.
        return true;
    }
}
