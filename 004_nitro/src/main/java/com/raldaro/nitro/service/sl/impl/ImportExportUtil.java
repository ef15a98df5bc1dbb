/*
 * Wraps another MonitoringPoliciesImportExport and forwards every call to it unchanged, adding
 * Spring transaction boundaries. Most methods carry @Transactional with a rollback rule naming
 * MonitoringPoliciesDeploymentException. When the delegate throws that exception or a subclass,
 * the transaction for the call is rolled back instead of committed; by default Spring rolls back
 * only on unchecked exceptions and errors. The annotations take effect only when the method is
 * called through a Spring transactional proxy, and the delegate must be injected through the
 * setter before any call.
 */
package com.raldaro.nitro.service.sl.impl;

import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesImportExport;

import java.io.OutputStream;

import org.springframework.transaction.annotation.Transactional;

/**
 *
 * a utility class used to export/import the components around the monitoring policies
 *
 */
public class ImportExportUtil implements MonitoringPoliciesImportExport {
	
	/**
	 * Delegate that does the actual import or export work; it is supplied from outside and never
	 * created here.
	 */
	private MonitoringPoliciesImportExport mMonitoringPoliciesImportExport;
	
	/**
	 * Running the import in one transaction means that, when the delegate reports a failure,
	 * changes made within that transaction are undone.
	 */
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void importFromFile(String filePath)
			throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.importFromFile(filePath);
	}

	/**
	 * Each export method passes filePath through unchanged; where and how the file is written is
	 * decided by the delegate.
	 */
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void exportToFile(String filePath)
			throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportToFile(filePath);
	}
	
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void exportUserEditsToFile(String filePath)
			throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportUserEditsToFile(filePath);
	}
	
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void exportRulesToFile(String filePath)
			throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportRulesToFile(filePath);		
	}
	
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void exportSecuritySettingsToFile(String filePath)
			throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportSecuritySettingsToFile(filePath);		
	}	
	
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void exportDerivationsToFile(String filePath)
			throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportDerivationsToFile(filePath);		
	}
	
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void exportSchedulesToFile(String filePath)
			throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportSchedulesToFile(filePath);		
	}

	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void exportRegistryVariablesToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportRegistryVariablesToFile(filePath);
	}

	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	@Override
	public void exportAgentConfigToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportAgentConfigToFile(filePath);
	}

	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	@Override
	public void exportPersistenceConfigToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportPersistenceConfigToFile(filePath);
	}

	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	@Override
	public void exportThresholdsToFile(String filePath)throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportThresholdsToFile(filePath);
	}

	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	@Override
	public void exportScheduledReportsToFile(String filePath)throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportScheduledReportsToFile(filePath);
	}	

	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void exportDynamicModelAssociationsToFile(String filePath)throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.exportDynamicModelAssociationsToFile(filePath);
	}

	/**
	 * Takes the configuration as a string instead of a file path, with the same rollback rule as
	 * importFromFile.
	 */
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void importAsString(String config)
			throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.importAsString(config);
	}

	/**
	 * Returns the delegate's string form of the configuration as is.
	 */
	@Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public String exportAsString()
			throws MonitoringPoliciesDeploymentException {
		return mMonitoringPoliciesImportExport.exportAsString();
	}

	@Override
	public void export(OutputStream os) throws MonitoringPoliciesDeploymentException {
		mMonitoringPoliciesImportExport.export(os);
	}

	public MonitoringPoliciesImportExport getMonitoringPoliciesImportExport() {
		return mMonitoringPoliciesImportExport;
	}

	/**
	 * Injection point for the delegate. It must not be this same object, since every method would
	 * then call itself without end.
	 */
	public void setMonitoringPoliciesImportExport(
			MonitoringPoliciesImportExport monitoringPoliciesDeployerBean) {
		mMonitoringPoliciesImportExport = monitoringPoliciesDeployerBean;
	}	
}
