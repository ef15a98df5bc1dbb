package com.raldaro.nitro.service.sl.interfaces.deployment;

/**
 * This interface provides services that are intended to be used by Vfoglight Tooling. These services allow for export of data from the system that do not adhere to the normally used MonitoringPolicies schema.
 * Using that schema is preferred ONLY when the data will later be re-imported.
 *
 */
public interface MonitoringPoliciesToolingExport {

    /**
     * Export custom monitoring policies.
     *
     * @param cartridgeId the identifier of the cartridge to be exported.
     * @param version should be used when the identifier of a cartridge will be essential. Otherwise, send in null or the empty string.
     * @return a string containing the exported data.
     * @throws MonitoringPoliciesDeploymentException
     */
    String exportMonitoringPolicies(
            final String cartridgeId,
            final String version) throws MonitoringPoliciesDeploymentException;


    /**
     * Export unassigned monitoring policies.
     *
     * @return a string containing the exported data.
     * @throws MonitoringPoliciesDeploymentException
     */
    String exportUnassignedMonitoringPolicies() throws MonitoringPoliciesDeploymentException;

}
