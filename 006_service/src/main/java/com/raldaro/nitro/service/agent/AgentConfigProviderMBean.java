/*
 * Adds no members; it only joins the configuration provider contract to the common service MBean
 * contract.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.ConfigurationProvider;

public interface AgentConfigProviderMBean extends ConfigurationProvider, AbstractNitrogenServiceMBean {}
