/*
 * Deploys and undeploys monitoring policies read from an InputStream; each operation is also given
 * a filename and a username. Every method carries Spring's @Transactional with rollback tied to
 * MonitoringPoliciesDeploymentException, so when that exception is thrown, the changes made in
 * that call's transaction are rolled back.
 */
package com.raldaro.nitro.service.sl.interfaces.deployment;

import java.io.InputStream;

import org.springframework.transaction.annotation.Transactional;

public interface MonitoringPoliciesDeployment {
	/**
	 * Private, accessible only through cartridge service, deployment manager
	 * @param file
	 * @param filename
	 * @param username
	 * @throws MonitoringPoliciesDeploymentException
	 */
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void forceDeploy(InputStream file, String filename, String username) throws MonitoringPoliciesDeploymentException;
	
	/**
	 * deploy, undeploy and the two undeploy variants below take the same arguments and follow the
	 * same rollback rule as forceDeploy. The interface itself does not spell out how their effects
	 * differ.
	 */
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void deploy(InputStream file, String filename, String username) throws MonitoringPoliciesDeploymentException;
	
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void undeploy(InputStream file, String filename, String username) throws MonitoringPoliciesDeploymentException;
	
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void undeployForUpgrade(InputStream file, String filename, String username) throws MonitoringPoliciesDeploymentException;
	
	@Transactional(rollbackForClassName={"com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException"})
	public void undeployClean(InputStream file, String filename, String username) throws MonitoringPoliciesDeploymentException;
}
