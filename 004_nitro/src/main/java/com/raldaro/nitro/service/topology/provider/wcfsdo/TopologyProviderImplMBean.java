/*
 * Management interface joining the topology provider and service contracts, adding only the
 * threshold service setter the implementation uses.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.threshold.ThresholdService;
import com.raldaro.nitro.service.topology.TopologyProvider;

public interface TopologyProviderImplMBean extends TopologyProvider, AbstractNitrogenServiceMBean {
  
  void setThresholdService(ThresholdService service);

}
