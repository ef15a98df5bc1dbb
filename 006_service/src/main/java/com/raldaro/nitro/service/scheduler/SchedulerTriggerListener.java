package com.raldaro.nitro.service.scheduler;

/**
 * Callback for triggers that report skipped firings.
 */
public interface SchedulerTriggerListener
{
    /**
     * Called when a trigger has misfired, with the number of skipped firings.
     */
    void triggerMisfired(int misfireDelta);
}
