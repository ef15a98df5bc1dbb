package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface EnvComplexityEstimatorMBean extends AbstractNitrogenServiceMBean {
    /**
     * @return the estimated size of aggregate agent weight in the environment
     */
    double getAggregateAgentWeight();
}
