package com.raldaro.nitro.service.monitor;

import com.raldaro.common.config.InvalidConfigException;

/**
 * The {@code Mbean} interface for {@link JvmMonitor}.
 */
public interface JvmMonitorMBean extends AbstractMonitorMBean {
    /**
     * Sets the configuration for the monitor.
     *
     * @param configText     The configuration, in {@link com.raldaro.common.config.Config} format.
     * @throws InvalidConfigException thrown if the configuration is invalid for any reason.
     */
    void setConfig(String configText) throws InvalidConfigException;
}
