package com.raldaro.nitro.service.persistence.obs.handler;

/**
 * The interface for a scalar MBean.
 */
public interface ScalarMetricHandlerMBean
      extends AbstractObservationStorageHandlerMBean, MetricSubHandler
{

   /**
    * @return the current number of rows inserted into the database
    */
   int getNumRowsInserted();

}
