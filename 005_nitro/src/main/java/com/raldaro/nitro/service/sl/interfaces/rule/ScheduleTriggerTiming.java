package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * When a schedule driven rule or derivation is triggered by its schedule.
 */
public enum ScheduleTriggerTiming {
    /**
     * When the schedule changes from being excluded to included.
     */
    TRIGGER_ENTER,
    /**
     * When the schedule changes from being included to excluded.
     */
    TRIGGER_EXIT,
    /**
     * When the schedule changes to included or excluded.
     */
    TRIGGER_ENTER_EXIT
}
