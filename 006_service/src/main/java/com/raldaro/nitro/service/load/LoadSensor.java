package com.raldaro.nitro.service.load;

/**
 * A sensor that contributes a load value to the load estimator.
 *
 */

public interface LoadSensor
{
   /**
    * Calculate a load for this sensor.
    *
    * @return load for this sensor, between {@link LoadMetric#MIN_VALUE}
    *         (idle) and {@link LoadMetric#MAX_VALUE} (busy).
    */
   double calculateLoad();
}
