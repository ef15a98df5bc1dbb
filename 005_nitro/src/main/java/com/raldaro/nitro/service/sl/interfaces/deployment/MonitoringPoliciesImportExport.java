package com.raldaro.nitro.service.sl.interfaces.deployment;

import java.io.OutputStream;

/**
 * An interface containing services for import and export of monitoring policies related entities.
 * Both one single or several related entities can be imported/exported using the services available in this interface.
 * 
 */
public interface MonitoringPoliciesImportExport {

    /**
     * Import entities that are contained in a configuration file.
     * That file is specified by its path.
     * 
     * @param importFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occurs during import operation.
     */
    void importFromFile(String importFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export all monitoring policies related entities to a specified file given as a path of the file.
     * 
     * @param exportFileName String specifying path of the file where text content will be stored.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the rules along with their associated data stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportRulesToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain security settings stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportSecuritySettingsToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain derivations stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportDerivationsToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain schedules stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportSchedulesToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain registry variables stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportRegistryVariablesToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain agent configuration stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportAgentConfigToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain persistence configuration stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportPersistenceConfigToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain thresholds stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportThresholdsToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain scheduled reports stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportScheduledReportsToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Export the domain dynamic model associations stored in the system to a file.
     * The exported data are reflected by a content string, which is stored in the file at the given path.
     *
     * @param exportFileName String containing path to specified file.
     * @throws MonitoringPoliciesDeploymentException if an error occur during export operation.
     */
    void exportDynamicModelAssociationsToFile(String exportFileName) throws MonitoringPoliciesDeploymentException;

    /**
     * Add content of an import configuration file to the data managed by the service layer.
     * Note: Content is expected to be a string that conforms to syntax used for configuration files.
     *
     * @param importConfigurationAsString the configuration string.
     * @throws MonitoringPoliciesDeploymentException
     */
    void importAsString(final String importConfigurationAsString) throws MonitoringPoliciesDeploymentException;

    /**
     * Export monitoring policies related entities as string, conforming to syntax used for configuration files.
     *
     * @return a string containing the exported data.
     * @throws MonitoringPoliciesDeploymentException
     */
    String exportAsString() throws MonitoringPoliciesDeploymentException;

    /**
     * Export monitoring policies related entities to the given stream.
     *
     * @param outputStream the stream receiving the exported data.
     * @throws MonitoringPoliciesDeploymentException
     */
    void export(final OutputStream outputStream) throws MonitoringPoliciesDeploymentException;

    /**
     * Export edits imported and updated to the domain that were created in the UI
     * @param exportUserEditsFileName
     */
    void exportUserEditsToFile(String exportUserEditsFileName) throws MonitoringPoliciesDeploymentException;

}
