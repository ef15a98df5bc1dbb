package com.raldaro.nitro.service.sl.interfaces;

/**
 * Interface is for enable/disable parameter in configuration object
 */
public interface EnableDisableConfig extends MonitoringPolicyConfig<Boolean>
{
    /**
     * Method use to setup enabled value for config object
     */
    void setEnabled( final Boolean value );

    /**
     * Method use to get enabled value from current config object
     */
    Boolean getEnabled();
}
