package com.raldaro.nitro.service.monitor;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * The management interface for {@link AbstractMonitor}.
 */
public interface AbstractMonitorMBean extends AbstractNitrogenServiceMBean {
    /**
     * Returns the current monitoring period, in seconds, for the monitor.
     *
     * @return the current monitoring period, in seconds, for the monitor.
     */
    public long getMonitorPeriod();

    /**
     * Sets the monitoring period for the monitor
     *
     * @param period Period for the monitor, in seconds.
     */
    public void setMonitorPeriod(long period);

    /**
     * Returns whether concurrent execution of the monitor is currently disabled, i.e. if the previous run of the monitor
     * must finish before the next can be started.
     *
     * @return {@code true} if concurrent execution is disabled, otherwise {@code false}.
     */
    public boolean isSkipConcurrentExecution();

    /**
     * Sets whether concurrent execution of the monitor is disabled. If it is, this means that the previous run of the
     * monitor must finish before the next can be started.
     *
     * @param skipConcurrentExecution
     *            Whether concurrent execution of the monitor should be disabled.
     */
    public void setSkipConcurrentExecution(boolean skipConcurrentExecution);
}
