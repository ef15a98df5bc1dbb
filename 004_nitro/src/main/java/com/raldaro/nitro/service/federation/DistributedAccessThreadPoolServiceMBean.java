package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

import javax.management.ObjectName;

/**
 * Management interface for the per-host thread pools used for remote federation calls.
 */
public interface DistributedAccessThreadPoolServiceMBean extends AbstractMonitorMBean {

    /**
     * Number of times an executor has been disrupted, counted by the implementation.
     */
    int getNumDisruptions();

    /**
     * Used for diagnostics only!
     * Check how many active work items are pending on that host
     * @param remoteHostURL remote host
     * @param blockForTermination if true, this call will block until all pending tasks have finished;
     * in case of unresponsive remote peer blocking refers to the read-call timeout at the TCP/IP socket level
     * @return text summarizing the freed items
     */
    String diagnosticResetExecutor(String remoteHostURL, boolean blockForTermination);

    /**
     * Used for diagnostics only!
     * Terminate current thread pool and create new one
     * @param remoteHostURL remote host
     * @param blockForTermination if true, this call will block until all pending tasks have finished;
     * in case of unresponsive remote peer blocking refers to the read-call timeout at the TCP/IP socket level
     * @return text summarizing what happened
     */
    String diagnosticDisruptExecutor(String remoteHostURL, boolean blockForTermination);

    void setCorePoolSize(int corePoolSize);

    int getCorePoolSize();

    void setMaxPoolSize(int maxPoolSize);

    int getMaxPoolSize();

    void setKeepAliveMillis(int keepAliveMillis);

    int getKeepAliveMillis();

    void setMaxQueueSize(int maxQueueSize);

    int getMaxQueueSize();

    /**
     * Time a pool stays in the broken state; the unit is not fixed by this interface.
     */
    void setBrokenStateTimeout(long brokenStateTimeout);

    /**
     * Minimal guaranteed time a broken pool is kept before it is removed.
     */
    long getExpectedMaxQueueCleanUpTimeMillis();

    /**
     * @param millis minimal guaranteed time period a broken thread pool will be kept around before it is being removed
     */
    void setExpectedMaxQueueCleanUpTimeMillis(long millis);

    /**
     * Connection manager that supplies the remote hosts the pools serve.
     */
    void setConnectionManagerService(ObjectName service);
}
