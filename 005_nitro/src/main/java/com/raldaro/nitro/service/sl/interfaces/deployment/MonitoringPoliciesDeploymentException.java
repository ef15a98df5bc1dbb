/*
 * Exception used by the monitoring policy deploy, undeploy, import and export interfaces; each of
 * its four constructors passes its arguments unchanged to the matching
 * ServiceLayerRuntimeException constructor.
 */
package com.raldaro.nitro.service.sl.interfaces.deployment;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * Because it extends ServiceLayerRuntimeException, a handler for that base type also catches these
 * failures.
 */
public class MonitoringPoliciesDeploymentException extends ServiceLayerRuntimeException {

    public MonitoringPoliciesDeploymentException() {
        super();
    }

    public MonitoringPoliciesDeploymentException(String message) {
        super(message);
    }

    public MonitoringPoliciesDeploymentException(String message, Throwable cause) {
        super(message, cause);
    }

    public MonitoringPoliciesDeploymentException(Throwable cause) {
        super(cause);
    }
}
