/*
 * Management view joining the topology persistence contract with the service MBean, adding the
 * exception count.
 */
package com.raldaro.nitro.service.topology.persistence;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface TopologyPersistenceMBean extends com.raldaro.nitro.service.topology.TopologyPersistence, AbstractNitrogenServiceMBean {
    int getExceptionCount();
}
