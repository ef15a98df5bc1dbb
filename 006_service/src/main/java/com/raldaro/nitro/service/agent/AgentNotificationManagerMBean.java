/*
 * Exposes the pipeline executor's maximum queue size as a read-write long attribute through a
 * getter and setter.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface AgentNotificationManagerMBean extends AbstractNitrogenServiceMBean {
	public long getMaxPipeLineExecutorQueueSize();
    
    public void setMaxPipeLineExecutorQueueSize(long maxPipeLineExecutorQueueSize);
}
