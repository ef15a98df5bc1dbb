/*
 * Exposes agent lifecycle timing settings as longs; two names state milliseconds, while the state
 * change timeout names no unit.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface AgentLifecycleManagerMBean extends AbstractNitrogenServiceMBean {
    void setRefreshExecDelayMillis(long delay);
    
    long getRefreshExecDelayMillis();
    
    long getStateChangeTimeout();
    
    void setStateChangeTimeout(long timeout);
    
    void setMaxIntervalWithoutRefreshMillis(long timeout);
}
