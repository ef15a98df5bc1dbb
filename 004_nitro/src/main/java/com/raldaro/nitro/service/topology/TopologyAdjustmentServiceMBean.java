package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * This interface defines the MBean interface for the Topology Adjustment service
 */
public interface TopologyAdjustmentServiceMBean extends AbstractNitrogenServiceMBean {
    /**
     * Prompts service to reload rules
     */
    void reloadRules();

    /**
     * Resets the delta for the service metrics in this MBean
     */
    void prepareServiceabilityMetrics();

    /**
     * Returns the total time spent while processing merge operation. This metric may exceed
     * amount of time spent by merge rules because it includes the time spent retrieving the rules
     * and evaluating their conditions.
     * @return cumulative processing time
     */
    long getTotalProcessingTime();

    /**
     * Returns the number of merge operations attempted
     * @return number of merge operations since last call to 'prepare'
     */
    long getCallCount();

    /**
     * Returns total execution time for Script rules
     * @return execution time
     */
    long getScriptRuleExecTime();

    /**
     * Returns total execution time for Regular Expression rules
     * @return execution time
     */
    long getRegExRuleExecTime();

    /**
     * Returns total execution time for Query rules
     * @return execution time
     */
    long getQueryExecTime();

    /**
     * Returns delay, in milliseconds, forced on the change to the merging rule before
     * it is effective.
     * @return delay in ms
     */
    long getRuleReloadDelay();

    /**
     * Sets delay, in milliseconds, forced on the change to the merging rule before
     * it is effective
     * @param ruleReloadDelay delay in ms
     */
    void setRuleReloadDelay(long ruleReloadDelay);
}
