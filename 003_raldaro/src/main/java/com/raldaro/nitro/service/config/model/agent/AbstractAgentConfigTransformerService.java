/*
 * Base for transformer services that, once started, register themselves with an injected
 * configuration service under the key returned by getEncodingSystem, and deregister under that
 * same key when stopped. setConfigService must be called before startService runs, because both
 * lifecycle methods use mConfigService.
 */
package com.raldaro.nitro.service.config.model.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.config.ConfigurationServiceMBean;

/**
 * 
 * Agent Configuration Transformer Service, a superclass for transformers that
 * registers itself with the configuration service under its encoding system.
 * 
 */
public abstract class AbstractAgentConfigTransformerService extends AbstractNitrogenService implements AgentConfigTransformer, AbstractAgentConfigTransformerServiceMBean
{
    protected ConfigurationServiceMBean mConfigService;
    private static final LogCategory CAT = LogCategory.getInstance(AbstractAgentConfigTransformerService.class);

    @Override
    protected void startService() throws Exception
    {
        super.startService();
        CAT.debug("Resolving Configuration Service...");
        // Registration comes after the superclass start, so the service is started before the
        // configuration service can hand it out.
        mConfigService.registerAgentConfigTransformer(getEncodingSystem(), this);
    }

    @Override
    protected void stopService() throws Exception
    {
        // Deregistration uses the same key as registration, so getEncodingSystem must return the
        // same value at stop as at start.
        mConfigService.deregisterAgentConfigTransformer(getEncodingSystem());
        super.stopService();
    }
    
    public String getDisplayName() {
        // For an encoding system "X", this returns "X Config AgentTransformer".
        return getEncodingSystem() + " Config AgentTransformer" ;
    }
    
    public void setConfigService(ConfigurationServiceMBean configService)
    {
        mConfigService = configService;
    }
}
