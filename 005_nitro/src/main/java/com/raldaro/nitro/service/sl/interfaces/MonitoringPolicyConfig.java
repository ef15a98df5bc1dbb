package com.raldaro.nitro.service.sl.interfaces;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceTimeTableInterface;

/**
 *
 * This class incapsulates penetration - the value, on setting that is 
 * defined at pos, is calclated for all objects that fall under penetration
 * rule
 *
 */
public interface MonitoringPolicyConfig<T>
{
        /**
         * Get topology object
         * @return TopologyObject defined for this rule might be null for top level object
         */
        public TopologyObject getTopologyObject();

        /**
         * Method to check is rule configured (has usre defined value)
         * @return true, if rule has user defined configuration
         */
        public boolean isConfigured();

        /**
         * Get limit configed for current object
         * @return Instance of limit configed
         */
        public T getConfigedValue();

        /**
         * Method to set T value that will be used as defined by user
         * @param aConfigedValue
         */
        public void setConfigedValue(T aConfigedValue);

        /**
         * Get performance time table 
         * @return performance time table
         */
        PerformanceTimeTableInterface<T> getPerformanceTimeTable();

        /**
         * Clears the user-defined value, which affects isConfigured.
         */
        void resetConfig();
}
