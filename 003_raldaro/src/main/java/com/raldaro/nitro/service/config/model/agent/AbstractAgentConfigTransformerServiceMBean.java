/*
 * Management interface that combines the transformer operations with the injection point for the
 * configuration service, which must be supplied before the service starts.
 */
package com.raldaro.nitro.service.config.model.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.config.ConfigurationServiceMBean;

/**
 * 
 * Management interface of the Agent Configuration Transformer Service.
 * 
 */
public interface AbstractAgentConfigTransformerServiceMBean extends AgentConfigTransformer, AbstractNitrogenServiceMBean
{
    public void setConfigService(ConfigurationServiceMBean configService);
}
