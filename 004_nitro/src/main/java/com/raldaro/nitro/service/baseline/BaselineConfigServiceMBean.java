package com.raldaro.nitro.service.baseline;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;

/**
 * Baseline configuration service.
 */
public interface BaselineConfigServiceMBean extends AbstractNitrogenServiceMBean, DeploymentSupport
{    
    /**
     * Undeploys a baseline configuration. Intended for diagnostic use only.
     * 
     * @param id  id of the configuration
     */
    void diagnosticUndeployConfig(String id);
}
