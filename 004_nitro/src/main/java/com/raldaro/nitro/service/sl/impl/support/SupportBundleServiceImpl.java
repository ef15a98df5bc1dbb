package com.raldaro.nitro.service.sl.impl.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.diagnostic.DiagnosticServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.support.persistence.SupportBundleDao;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesImportExport;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Default implementation of the {@link SupportBundleService} interface.
 */
public class SupportBundleServiceImpl implements SupportBundleService, BeanFactoryAware {

    /**
     * The dao for accessing SupportBundles.
     */
    private SupportBundleDao dao;

    /**
     * The diagnostic service for accessing diagnostic info from the server.
     */
    private DiagnosticServiceMBean diagnosticService;

    /**
     * The cartridge service for accessing installed cartridge info from the server.
     */
    private CartridgeServiceMBean cartridgeService;

    /**
     * The auditing service
     */
    private AuditingServiceMBean auditingService;

    /**
     * The monitoring policy import export utility service for getting the monitoring policies from the server.
     */
    private MonitoringPoliciesImportExport importExportUtil;

    /**
     * The bean factory used to manage beans needed by this service.
     */
    private BeanFactory mBeanFactory;

    /**
     * The time window hours.
     */
    private static final int TIME_WINDOW_HOURS = 168;

    static private final LogCategory CAT = LogCategory.getInstance(SupportBundleServiceImpl.class);

    /**
     * Returns the bundles created by the specified user.
     *
     * @param username the user for which to return their bundles.
     * @return the bundles created by the specified user.
     */
    public List<SupportBundle> listBundles(String username) {
        // Null is rejected rather than treated as matching every user; use listAllBundles for
        // that.
        if (null == username) throw new IllegalArgumentException("username was null");

        return dao.findByUser(username);
    }

    /**
     * Returns all the SupportBundles created by all users.
     *
     * @return all the SupportBundles created by all users.
     */
    public List<SupportBundle> listAllBundles() {
        return dao.findAll();
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService#createSupportBundle(com.raldaro.nitro.service.sl.impl.support.SupportBundle)
     */
    @Auditable
    public SupportBundle createSupportBundle(SupportBundle bundleSpec) {
        if (null == bundleSpec) throw new IllegalArgumentException("bundleSpec was null");

        // pass the work off to the DAO
        return dao.createSupportBundle(bundleSpec, diagnosticService, importExportUtil, cartridgeService, auditingService);
    }


    /* (non-Javadoc)
    * @see com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService#retrieveBundle(com.raldaro.nitro.service.sl.impl.support.SupportBundle)
    */
    public File retrieveBundle(SupportBundle bundleSpec) {
        if (null == bundleSpec) throw new IllegalArgumentException("bundleSpec was null");

        // pass the work off to the DAO
        return dao.retrieveBundle(bundleSpec);
    }

    /**
     * Creates a simple support bundle.
     *
     * @return the path of the new bundle.
     * @see com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService#createSupportBundle()
     */
    @Auditable
    public String createSupportBundle() {
        // create the SupportBundle bean from the spring bean factory.
        SupportBundle bundleSpec = (SupportBundle) mBeanFactory.getBean("supportBundleSpec");

        // get the user that is calling this service
        bundleSpec.setUsername(SecUtils.getCurrentUsername());

        // query all MBeans
        bundleSpec.addQuery("*:*");

        // put a nice description on this bundle
        bundleSpec.setDescription(String.format("Bundle created on %s by %s", new Date(), SecUtils.getCurrentUsername()));

        // create the bundle
        bundleSpec = createSupportBundle(bundleSpec);

        // get the support bundle file
        File bundleFile = dao.retrieveBundle(bundleSpec);

        // return the absolute path to the bundle
        return bundleFile.getAbsolutePath();
    }

    /**
     * @see com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService#deleteBundle(com.raldaro.nitro.service.sl.impl.support.SupportBundle)
     */
    @Auditable
    public void deleteBundle(SupportBundle bundleSpec) {
        // Unlike the other methods, this does not check bundleSpec for null; that is left to the
        // DAO.
        dao.deleteBundle(bundleSpec);
    }

    /**
     * Sets the dao to use when accessing SupportBundles.
     *
     * @param dao the dao to use when accessing SupportBundles.
     */
    public void setSupportBundleDao(SupportBundleDao dao) {
        this.dao = dao;
    }

    /**
     * Sets the diagnostic service used by this service.
     *
     * @param diagnosticService the diagnostic service used by this service.
     */
    public void setDiagnosticService(DiagnosticServiceMBean diagnosticService) {
        this.diagnosticService = diagnosticService;
    }

    /**
     * Sets the cartridge service used by this service.
     *
     * @param cartridgeService the cartridge service used by this service.
     */
    public void setCartridgeService(CartridgeServiceMBean cartridgeService) {
        this.cartridgeService = cartridgeService;
    }

    /**
     * Sets the monitoring policy importExport utility service used by this service.
     *
     * @param importExportUtil the monitoring policy importExport utility service used by this service.
     */
    public void setImportExportUtil(MonitoringPoliciesImportExport importExportUtil) {
        this.importExportUtil = importExportUtil;
    }

    /**
     * Sets the bean factory manages beans used by this service.
     *
     * @param beanFactory the bean factory manages beans used by this service.
     */
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.mBeanFactory = beanFactory;
    }

    /**
     * Sets the auditing service used by this service.
     *
     * @param auditingService auditing service
     */
    public void setAuditingService(AuditingServiceMBean auditingService) {
        this.auditingService = auditingService;
    }

    /**
     * Returns a freshly configured spec.
     *
     * @return a freshly configured spec.
     * @see com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService#getSupportBundleSpec()
     */
    public SupportBundle getSupportBundleSpec() {
        // create the SupportBundle bean from the spring bean factory.
        SupportBundle bundleSpec = (SupportBundle) mBeanFactory.getBean("supportBundleSpec");
        // The instance comes from the bean factory, so its config and defaults are those defined
        // for the "supportBundleSpec" bean.
        return bundleSpec;
    }

}
