package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.schedule.ScheduleTrigger;

/**
 * This interface defines the mutator methods that configure a derivation calculation.
 * You firstly define the trigger method and then set the valid values for that trigger
 * type.
 */
public interface DerivationCalculationInterface extends DerivationCalculationInfoInterface {  
  /** Set the expression text.
   */
  public void setExpressionText(java.lang.String expressionText);
  
  /** Set the domain query for domain limited rules.
   */
  public void setDomainQuery(java.lang.String filterText);
  
  /** Set the interval at which a time driven calculation may be evaluated.
   * @param intervalMS Interval in milliseconds between evaluations.
   */
  public void setFiringInterval(long intervalMS);
  
  /** Indicate the rule is time driven and set the rule evaluation interval between rule executions.
   * @param intervalMS Interval in milliseconds between rule execution.
   * @param evaluateWithoutData Return true if the rule should be evaluated even when there is no data for the rule instance.
   */
  public void setTimeDriven(long intervalMS, boolean evaluateWithoutData);
  
  /** Indicate the rule is data driven. Usually the rule is calculated every time it is triggered.
   * If the trigger is based on a sample's data values the rule must be calculated for each sample in turn.
   * If you know the calculation behavior you may optimize either a rate or distribution calculation.
   * This applies to the trigger sample plus the majority of the other samples for a domain.
   */
  public void setDataDriven();
  
  /** Set the attributes for a schedule driven calculation
   * @param scheduleId Id of the schedule that drives this calculation.
   * @param triggerTiming Trigger timing for the schedule
   * @param evaluateWithoutData Flag to indicate the calculation should be evaluated even when there is no data
   */
  public void setScheduleDriven(java.lang.String scheduleId, ScheduleTrigger.TriggerTiming triggerTiming, boolean evaluateWithoutData);
  
  /** Set the description text
   */
  public void setDescription(java.lang.String description);
}
