/*
 * Marker management interface adding no members to the common service MBean contract.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface DefaultRemoteClientManagerMBean extends AbstractNitrogenServiceMBean {}
