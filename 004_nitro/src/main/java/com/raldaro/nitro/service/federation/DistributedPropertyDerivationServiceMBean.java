/*
 * Management view of the distributed property derivation service: its execution timeout and
 * counters, which the implementation publishes per prepareServiceabilityMetrics interval.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface DistributedPropertyDerivationServiceMBean extends AbstractNitrogenServiceMBean {
    
    void setExecTimeout(long execTimeout);

    long getExecTimeout();

    void prepareServiceabilityMetrics();

    long getNumTimeouts();

    long getCallCount();

    long getRemoteCallCount();

    long getRemoteCallErrors();

    long getRemoteCallTotalTime();

}
