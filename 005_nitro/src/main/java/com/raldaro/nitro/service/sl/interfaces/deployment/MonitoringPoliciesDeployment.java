package com.raldaro.nitro.service.sl.interfaces.deployment;

import java.io.InputStream;

/**
 * 
 * This interface provides various ways of deploying monitoring policies into the system.
 *
 */
public interface MonitoringPoliciesDeployment {

    /**
     * Forcefully deploy monitoring policies to the system.
     * Such deployments will completely overwrite or remove any existing monitoring policies.
     * @param zipInputStream The input stream contains the monitoring policies to be deployed.
     * @param cartridgeId The identifier of the cartridge to be deployed.
     * @param version The version of the cartridge.
     * @throws MonitoringPoliciesDeploymentException
     */
    void forceDeploy(InputStream zipInputStream, String cartridgeId, String version) throws MonitoringPoliciesDeploymentException;

    /**
     * Deploy monitoring policies to the system.
     * Such deployment will merge the monitoring policies that are already deployed.
     * @param zipInputStream The input stream contains the monitoring policies to be deployed.
     * @param cartridgeId The identifier of the cartridge to be deployed.
     * @param version The version of the cartridge.
     * @throws MonitoringPoliciesDeploymentException
     */
    void deploy(InputStream zipInputStream, String cartridgeId, String version) throws MonitoringPoliciesDeploymentException;

    /**
     * Undeploy monitoring policies from the system.
     * Such undeploy will remove corresponding rules, security privileges, template themes, and topology registration rules.
     * @param zipInputStream The input stream contains the monitoring policies to be undeployed.
     * @param cartridgeId The identifier of the cartridge to be undeployed.
     * @param version The version of the cartridge.
     * @throws MonitoringPoliciesDeploymentException
     */
    void undeploy(InputStream zipInputStream, String cartridgeId, String version) throws MonitoringPoliciesDeploymentException;

    /**
     * Undeploy monitoring policies from the system with the intension to upgrade from a cartridge.
     * Such undeploy will remove corresponding rules, security privileges, template themes, and topology registration rules.
     * @param zipInputStream The input stream contains the monitoring policies to be undeployed.
     * @param cartridgeId The identifier of the cartridge to be undeployed.
     * @param version The version of the cartridge.
     * @throws MonitoringPoliciesDeploymentException
     */
    void undeployForUpgrade(InputStream zipInputStream, String cartridgeId, String version) throws com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException;

    /**
     * Undeploy monitoring policies from the system and clean up their data.
     * Such undeploy will purge all data associated with the corresponding rules as well as completely 
     * remove corresponding rules, security privileges, template themes, and topology registration rules.
     * @param zipInputStream The input stream contains the monitoring policies to be undeployed.
     * @param cartridgeId The identifier of the cartridge to be removed.
     * @param version The version of the cartridge.
     * @throws MonitoringPoliciesDeploymentException
     */
    void undeployClean(InputStream zipInputStream, String cartridgeId, String version) throws MonitoringPoliciesDeploymentException;

    /**
     * Deploy monitoring policies to the system, using a deployment configuration.
     * Such deployment will be carried out based on the context of the deployment.
     * @param zipInputStream The input stream contains the monitoring policies to be deployed.
     * @param context The deployment configurations, such as whether forceful deployment shall be performed, what ID/version to use when persisting the information, etc.
     * @throws MonitoringPoliciesDeploymentException
     */
    void deploy(InputStream zipInputStream, DeploymentContext context) throws MonitoringPoliciesDeploymentException;
}
