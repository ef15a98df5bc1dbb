/*
 * A service facade for support bundles. It checks its arguments and passes listing, creation,
 * retrieval and deletion to SupportBundleDao. Spring injects the collaborators through setters,
 * and the class hands them to the DAO for local creation. The BeanFactory supplies
 * "supportBundleSpec" beans used as templates when no spec is given. The no-argument create fills
 * a spec with the current user, a match-everything query and a description, then returns the
 * absolute path of the stored file.
 */
package com.raldaro.nitro.service.sl.impl.support;

import com.raldaro.common.support.DataCollector;
import com.raldaro.nitro.service.agent.AgentManager;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.diagnostic.DiagnosticServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.support.persistence.SupportBundleDao;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesImportExport;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;
import com.raldaro.nitro.service.sl.interfaces.support.SystemVersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Business logic for SupportBundle.
 */
public class SupportBundleServiceImpl implements
        SupportBundleService,
        BeanFactoryAware {

    /** The DAO to be used. */
    private SupportBundleDao dao;

    /** The service to be used in collecting diagnostic info. */
    private DiagnosticServiceMBean diagnosticService;

    /**
     * The cartridge, auditing, diagnostic and import/export collaborators are never called here;
     * they are only passed to the DAO during local creation.
     */
    private CartridgeServiceMBean cartridgeService;

    private AuditingServiceMBean auditingService;

    private MonitoringPoliciesImportExport importExportUtil;

    /**
     * Set by Spring through setBeanFactory. It is the source of the "supportBundleSpec" beans,
     * which are cast to SupportBundle.
     */
    private BeanFactory mBeanFactory;

    private AgentManager mAgentManager;
    private RemoteAgentManagementService mRemoteAgentManagementService;

    /**
     * Holds an unmodifiable copy made in setCollectors and stays null until that setter runs.
     */
    private Collection<DataCollector> mCollectors;

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService#listBundles(java.lang.String)
     */
    public List<SupportBundle> listBundles(String username)
    {
        // A null user is rejected here instead of being passed on to the DAO query.
        if (username == null) {
            throw new IllegalArgumentException("username was null");
        }
        return dao.findByUser(username);
    }

    public List<SupportBundle> listAllBundles() {
        return dao.findAll();
    }

    @Auditable
    public SupportBundle createSupportBundle(SupportBundle bundleSpec) {
        if (bundleSpec == null) {
            throw new IllegalArgumentException("bundleSpec was null");
        }
        return dao.createSupportBundle(
                bundleSpec,
                diagnosticService,
                importExportUtil,
                cartridgeService,
                auditingService,
                mAgentManager,
                mRemoteAgentManagementService,
                mCollectors);
    }

    /**
     * When no spec is given, the remote path builds one from the bean factory. The spec's
     * component name feeds the bundle's base name, so adapter "A" on host "h" puts "_A_h",
     * normalized, into the file name.
     */
    public SupportBundle createSupportBundle(final RemoteClient client, SupportBundle bundleSpec)
    {
        if (bundleSpec == null) {
            bundleSpec = getSupportBundleSpec();
            bundleSpec.setUsername(SecUtils.getCurrentUsername());
            bundleSpec.setDescription(String.format("Support Bundle created on %s by %s for  Remote Client %s",
                                                    new Date(),
                                                    SecUtils.getCurrentUsername(),
                                                    client.getId()));
            // The leading "" forces string concatenation, so a null adapter or host name shows up
            // as "null" rather than throwing.
            bundleSpec.setComponentName("" + client.getAdapterName() + "_" + client.getHostName());
        }

        return dao.createSupportBundle(bundleSpec, client, mAgentManager);
    }

    public File retrieveBundle(SupportBundle bundleSpec) {
        if (bundleSpec == null) {
            throw new IllegalArgumentException("bundleSpec was null");
        }
        return dao.retrieveBundle(bundleSpec);
    }

    /**
     * @see com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService#createSupportBundle()
     */
    @Auditable
    public String createSupportBundle() {
        // Uses the same bean name as getSupportBundleSpec.
        SupportBundle bundleSpec = (SupportBundle)mBeanFactory.getBean("supportBundleSpec");
        bundleSpec.setUsername(SecUtils.getCurrentUsername());
        // In JMX syntax, "*:*" is the pattern that matches every MBean in every domain.
        bundleSpec.addQuery("*:*");
        bundleSpec.setDescription(String.format("Bundle created on %s by %s",
                                                new Date(),
                                                SecUtils.getCurrentUsername()));
        // The returned bundle replaces the spec, so the retrieval below uses whatever the DAO
        // stored.
        bundleSpec = createSupportBundle(bundleSpec);
        File bundleFile = dao.retrieveBundle(bundleSpec);

        return bundleFile.getAbsolutePath();
    }

    /**
     * @see com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService#deleteBundle(SupportBundle)
     */
    @Auditable
    public void deleteBundle(SupportBundle bundleSpec) {
        dao.deleteBundle(bundleSpec);
    }

    /**
     * @param dao the dao to set
     */
    public void setSupportBundleDao(SupportBundleDao dao)
    {
        this.dao = dao;
    }

    /**
     * @param diagnosticService the diagnosticService to set
     */
    public void setDiagnosticService(DiagnosticServiceMBean diagnosticService)
    {
        this.diagnosticService = diagnosticService;
    }

    /**
     * @param cartridgeService the cartridgeService to set
     */
    public void setCartridgeService(CartridgeServiceMBean cartridgeService)
    {
        this.cartridgeService = cartridgeService;
    }

    /**
     * @param importExportUtil the importExportUtil to set
     */
    public void setImportExportUtil(MonitoringPoliciesImportExport importExportUtil)
    {
        this.importExportUtil = importExportUtil;
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.BeanFactory)
     */
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException
    {
        this.mBeanFactory = beanFactory;
    }

    /**
     * @param agentManager
     *            the agentManager to set
     */
    public void setAgentManager(AgentManager agentManager)
    {
        this.mAgentManager = agentManager;
    }

    public void setCollectors(Collection<? extends DataCollector> collectors)
    {
        // The defensive copy keeps later changes to the caller's collection out of this service.
        // Wrapping it stops changes through this field. A null argument throws from the ArrayList
        // constructor.
        this.mCollectors = Collections.unmodifiableCollection(new ArrayList<DataCollector>(collectors));
    }

    /**
    * @param auditingService the auditingService to set
    */
    public void setAuditingService(AuditingServiceMBean auditingService)
    {
        this.auditingService = auditingService;
    }

    public SupportBundle getSupportBundleSpec()
    {
        // Supplies the template spec that the remote create path uses when none is given.
        return (SupportBundle) mBeanFactory.getBean("supportBundleSpec");
    }

    public SystemVersionInfo getSystemVersionInfo()
    {
        // Returns the same shared singleton that each new SupportBundle starts with.
        return SystemVersionInfoImpl.getInstance();
    }
    /**
     * @param remoteAgentManagementService the remoteAgentManagementService to set
     */
    public void setRemoteAgentManagementService(
                                                RemoteAgentManagementService remoteAgentManagementService)
    {
        this.mRemoteAgentManagementService = remoteAgentManagementService;
    }
}
