package com.raldaro.nitro.service.load;

import com.raldaro.nitro.api.load.MemoryLoadProvider;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * Sensor whose load is the heap usage ratio.
 */
public interface MemoryLoadSensorMBean extends AbstractNitrogenServiceMBean, MemoryLoadProvider
{
   /**
    * Calculate a heap usage ratio.
    *
    * @return A heap usage ratio.
    */
   double calculateLoad();


   /**
    * Reloads the sensor's settings.
    */
   void reloadConfig();
}
