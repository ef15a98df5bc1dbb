/*
 * Marker management interface adding nothing to the common service MBean contract.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface AgentEventProducerMBean extends AbstractNitrogenServiceMBean {}
