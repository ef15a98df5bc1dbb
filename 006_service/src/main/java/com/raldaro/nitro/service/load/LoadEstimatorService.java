package com.raldaro.nitro.service.load;

import java.util.Collection;

/**
 * Contract for estimating this instance's load from a set of registered sensors.
 */
public interface LoadEstimatorService
{
   /**
    * Register a sensor to the load estimator
    *
    * @param loadSensor
    */
   void registerLoadSensor(final LoadSensor loadSensor);

   /**
    * Unregisters a sensor from the load estimator
    *
    * @param loadSensor
    */
   void unregisterLoadSensor(final LoadSensor loadSensor);

   /**
    * Produces one metric per contributing sensor.
    */
   Collection<LoadMetric> calculateLoadMetrics();

   /**
    * Return the overall load of this instance.
    */
   double getOverallLoad();

}
