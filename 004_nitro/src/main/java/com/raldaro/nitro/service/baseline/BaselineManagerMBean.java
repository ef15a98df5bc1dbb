package com.raldaro.nitro.service.baseline;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * Manager of baselines. Allows retrying of the pending baseline config entries.
 */
public interface BaselineManagerMBean extends AbstractNitrogenServiceMBean
{
    /**
     * Triggers a retry of the pending baseline configurations. It is a diagnostic command.
     */
    void retryPendingConfigs();
}
