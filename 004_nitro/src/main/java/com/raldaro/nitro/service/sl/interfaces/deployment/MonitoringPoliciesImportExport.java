/*
 * Imports and exports monitoring policies as XML, to and from files, strings or an output stream.
 * Every method except export(OutputStream) carries Spring's @Transactional and rolls back when
 * MonitoringPoliciesDeploymentException is thrown, so a failing import does not keep the partial
 * changes made in that transaction. Exports come in a whole-infrastructure form, exportToFile, and
 * a series of narrower per-topic forms, all of which take a filename.
 */
package com.raldaro.nitro.service.sl.interfaces.deployment;

import java.io.OutputStream;

import org.springframework.transaction.annotation.Transactional;

public interface MonitoringPoliciesImportExport {
	
	/**
	 * Import from an XML file the monitoring policies
	 * @param filename
	 * @throws MonitoringPoliciesDeploymentException
	 */
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void importFromFile(String filename) throws MonitoringPoliciesDeploymentException;
	
	/**
	 * Export the current monitoring infrastructure to an XML file.
	 * NOTE: filenames should have a path relative to the classpath, nothing else is accepted.
	 * @param filename
	 * @throws MonitoringPoliciesDeploymentException
	 */
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void exportToFile(String filename) throws MonitoringPoliciesDeploymentException;
	
    /**
     * These are per-topic counterparts of exportToFile, each named for one kind of setting (rules,
     * security settings, derivations, schedules and so on) and each taking a filename. The
     * classpath-relative filename rule documented above is stated only for exportToFile.
     */
    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportRulesToFile(String filename) throws MonitoringPoliciesDeploymentException;

    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportSecuritySettingsToFile(String filename) throws MonitoringPoliciesDeploymentException;

    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportDerivationsToFile(String filename) throws MonitoringPoliciesDeploymentException;

    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportSchedulesToFile(String filename) throws MonitoringPoliciesDeploymentException;

    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportRegistryVariablesToFile(String filename) throws MonitoringPoliciesDeploymentException;

    /**
     * The agent and persistence configuration exports take the filename as given. The interface
     * does not say whether an existing file is replaced.
     */
    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportAgentConfigToFile(String filename) throws MonitoringPoliciesDeploymentException;

    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportPersistenceConfigToFile(String filename) throws MonitoringPoliciesDeploymentException;

    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportThresholdsToFile(String filename) throws MonitoringPoliciesDeploymentException;

    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportScheduledReportsToFile(String filename) throws MonitoringPoliciesDeploymentException;

    /**
     * This is the last of the per-topic exports; exportToFile above covers the current monitoring
     * infrastructure as a whole.
     */
    @Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
    public void exportDynamicModelAssociationsToFile(String filename) throws MonitoringPoliciesDeploymentException;
	
	/**
	 * importAsString and exportAsString work on a String in place of a file. exportAsString
	 * returns the contents instead of writing them anywhere.
	 */
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void importAsString(String contents) throws MonitoringPoliciesDeploymentException;
	
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public String exportAsString() throws MonitoringPoliciesDeploymentException;
	
	/**
	 * Please provide the proper output stream.
	 * @param out
	 * @throws MonitoringPoliciesDeploymentException
	 */
	public void export(OutputStream out) throws MonitoringPoliciesDeploymentException;
	
	/**
	 * Only export the user edits.
	 * @param filename
	 * @throws MonitoringPoliciesDeploymentException
	 */
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void exportUserEditsToFile(String filename) throws MonitoringPoliciesDeploymentException;
}
