package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;

/**
 * This interface defines all of the possible attributes of a derivation calculation.
 * One derivation can have many calculations definitions.
 * The attributes are specific to the different TriggerTypes. So different attributes
 * are valid depending on the trigger type.
 */
public interface DerivationCalculationInfoInterface {
  /** Return the domain query for the calculation or null for an unlimited domain.
   */
  public String getDomainQuery();

  /** Return the string of the trigger type.
   */
  public String getTriggerTypeString();
  
  /** Return the type of triggering mechanism used to initiate this calculation.
   */
  public Rule.TriggerType getTriggerType();

  /** Return the expression text for the calculation definition.
   */
  public String getExpressionText();

  /** If the trigger type is timed driven then return the interval at which the rule may be evaluated.
   */
  public long getFiringInterval();

  /** Return the id of the schedule that drives calculation for scheduled derivations 
   */
  public String getTriggeringScheduleId();

  /** Return the trigger timing for scheduled derivations. 
   */
  public ScheduleTrigger.TriggerTiming getScheduleTriggerTiming();
  
  /** If the trigger type is timed driven then return a flag to indicate if the rule should be evaluated 
   * even when there is no data in which case null data will be supplied to the expression.
   */
  public boolean isTriggerWithoutData();
  
  /** Return the description of this calculation associated with the derivation
   */
  public String getDescription();
}
