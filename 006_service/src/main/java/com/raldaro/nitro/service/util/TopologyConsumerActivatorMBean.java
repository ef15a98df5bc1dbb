package com.raldaro.nitro.service.util;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * Activates a collection of {@link ActivatableService}s when the topology provider completes its initial load or when it is timed out.
 * This class will need to change the synchronization mechanism if topology provider is allowed to do incrementally loading in the future.
 * 
 * 
 */
public interface TopologyConsumerActivatorMBean extends AbstractNitrogenServiceMBean
{
   /**
    * Management interface. A call through JMX to activateServices sets the activated state the
    * same way the timeout or load notification does.
    */
   boolean isActivated();
   void activateServices() throws Exception;
   void deactivateServices() throws Exception;
}
