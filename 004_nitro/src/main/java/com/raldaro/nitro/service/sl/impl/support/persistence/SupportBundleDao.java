package com.raldaro.nitro.service.sl.impl.support.persistence;

import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.diagnostic.DiagnosticServiceMBean;
import com.raldaro.nitro.service.sl.impl.support.SupportBundle;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesImportExport;

import java.io.File;
import java.util.List;

/**
 * <p>Defines some standard DAO operations to access SupportBundles from a persistent store.</p>
 */
public interface SupportBundleDao {

    /**
     * Returns all the SupportBundles created by the specified user.
     *
     * @param username the user for which to return the SupportBundles.
     * @return all the SupportBundles created by the specified user.
     */
    public List<SupportBundle> findByUser(String username);

    /**
     * Returns all the SupportBundles in the store, no matter who created them.
     *
     * @return all the SupportBundles.
     */
    public List<SupportBundle> findAll();

    /**
     * Creates a support bundle from the given bundle and returns the bundle to the user
     */
    public SupportBundle createSupportBundle(SupportBundle bundleSpec, DiagnosticServiceMBean diagnosticService, MonitoringPoliciesImportExport importExportUtil, CartridgeServiceMBean cartridgeService, AuditingServiceMBean auditingService);

    /**
     * Retrieves a support bundle 
     */
    public File retrieveBundle(SupportBundle bundleSpec);

    /**
     * Deletes a support bundle 
     */
    public void deleteBundle(SupportBundle bundleSpec);
}
