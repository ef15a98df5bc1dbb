package com.raldaro.nitro.service;

/**
 * This interface is defined in support of the deployment service
 * defined in Nitrogen.  If a service is configurable via the
 * deployment service, then implementors MUST implement this interface.
 */
public interface DeploymentSupport {

    /**
     * Deploy an object to a repository.
     * @param context if true the entry point for the deployment is a context object. If false the entry point
     * is a model object.
     * @param descriptor the path to the deployment descriptor file
     * @param cartridgeName A name that uniquely identifies the object to be deployed. A null value for the
     * cartridgeName/cartridgeVersion combination indicates that the entry point is not through a cartridge.
     * lack of a cartridge is discouraged.
     * @param cartridgeVersion The version of the cartridge. A null value for the cartridgeName/cartridgeVersion
     * combination indicates that the entry point is not through a cartridge. Lack of a cartridge is discouraged.
     * @throws DeploymentSupportException if there is an error deploying
     */
    public void deployObject(Object context, String descriptor, String cartridgeName, String cartridgeVersion) throws DeploymentSupportException;

    /**
     * Undeploy an object to a repository.
     * @param context if true the entry point for the deployment is a context object. If false the entry point
     * is a model object.
     * @param descriptor the path to the deployment descriptor file
     * @param cartridgeName A name that uniquely identifies the object to be undeployed. A null value for the
     * cartridgeName/cartridgeVersion combination indicates that the entry point is not through a cartridge.
     * lack of a cartridge is discouraged.
     * @param cartridgeVersion The version of the cartridge. A null value for the cartridgeName/cartridgeVersion
     * combination indicates that the entry point is not through a cartridge. Lack of a cartridge is discouraged.
     * @param clean if true indicates that the entry point that this object is a part of is being undeployed.
     * @throws DeploymentSupportException if there is an error deploying
     */
    public void undeployObject(Object context, String descriptor, String cartridgeName, String cartridgeVersion, boolean clean) throws DeploymentSupportException;

    /**
     * Undeploy an object to a repository.
     * @param context if true the entry point for the deployment is a context object. If false the entry point
     * is a model object.
     * @param descriptor the path to the deployment descriptor file
     * @param cartridgeName A name that uniquely identifies the object to be undeployed. A null value for the
     * cartridgeName/cartridgeVersion combination indicates that the entry point is not through a cartridge.
     * lack of a cartridge is discouraged.
     * @param cartridgeVersion The version of the cartridge. A null value for the cartridgeName/cartridgeVersion
     * combination indicates that the entry point is not through a cartridge. Lack of a cartridge is discouraged.
     * @throws DeploymentSupportException if there is an error deploying
     */
    public void undeployObjectClean(Object context, String descriptor, String cartridgeName, String cartridgeVersion) throws DeploymentSupportException;

    /**
     * Import a set of sample data for ingestion into the nitrogen server.
     * @param context if true the entry point for the deployment is a context object. If false the entry point
     * is a model object.
     * @param descriptor the path to the deployment descriptor file
     * @throws DeploymentSupportException if there is an error deploying
     */
    public void importObject(Object context, String descriptor) throws DeploymentSupportException;

    /**
     * Force a deployment of an object to a repository.
     * @param context if true the entry point for the deployment is a context object. If false the entry point
     * is a model object.
     * @param descriptor the path to the deployment descriptor file
     * @param cartridgeName A name that uniquely identifies the object to be deployed. A null value for the
     * cartridgeName/cartridgeVersion combination indicates that the entry point is not through a cartridge.
     * lack of a cartridge is discouraged.
     * @param cartridgeVersion The version of the cartridge. A null value for the cartridgeName/cartridgeVersion
     * combination indicates that the entry point is not through a cartridge. Lack of a cartridge is discouraged.
     * @throws DeploymentSupportException if there is an error deploying
     */
    public void forceDeployObject(Object context, String descriptor, String cartridgeName, 
            String cartridgeVersion) throws DeploymentSupportException;
}
