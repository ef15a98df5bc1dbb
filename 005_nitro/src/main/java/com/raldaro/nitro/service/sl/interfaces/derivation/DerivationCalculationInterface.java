package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.sl.interfaces.rule.ScheduleTriggerTiming;

/**
 * This interface defines information about individual derivation definition.
 *
 */
public interface DerivationCalculationInterface extends DerivationCalculationInfoInterface {
    void setDomainQuery(String domainQuery);

    void setExpressionText(String expr);

    /**
     *
     * @param firingInterval in milliseconds
     * @throws IllegalStateException If rule is not time driven.
     */
    void setFiringInterval(long firingInterval);

    /**
     * Switches to time driven mode; firingInterval is in milliseconds, matching setFiringInterval,
     * which throws IllegalStateException unless the calculation is time driven.
     */
    void setTimeDriven(long firingInterval, boolean triggerWithoutData);
    /**
     * Switches to data driven mode, after which the time and schedule getters must no longer be
     * called.
     */
    void setDataDriven();

    /**
     *
     * @param scheduleId
     * @param triggerTiming 
     * @param triggerWithoutData only if true if rule should be triggered even without triggering data
     * @deprecated - use setScheduleDriven
     */
    @Deprecated
    void setScheduleDriven(String scheduleId, ScheduleTrigger.TriggerTiming triggerTiming, boolean triggerWithoutData);

    /**
     *
     * @param scheduleId
     * @param triggerTiming 
     * @param triggerWithoutData only if true if rule should be triggered even without triggering data
     */
     void setScheduleDriven(String scheduleId, ScheduleTriggerTiming triggerTiming, boolean triggerWithoutData);

    /**
     * Description only; it does not change the trigger mode set by the other setters.
     */
    void setDescription(String desc);
}
