/*
 * Callback that receives one component together with the deployment operation applied to it.
 */
package com.raldaro.nitro.api.adapter;

import com.raldaro.nitro.api.deployment.DeploymentOperation;

public interface AdapterExtensionHandler {
    void handleComponentDeployment(AdapterExtensionComponent component, DeploymentOperation operation);
}
