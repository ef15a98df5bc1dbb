package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import java.sql.Timestamp;
import java.util.Set;

/**
 * Lifecycle defines a set of lifecycle periods.
 */
public interface Lifecycle extends LifecycleView {

  /** Set name of lifecycle
   */
  public void setName(java.lang.String value);

  /** Get lifecycle PeriodDefinitions
   */
  public Set<LifecyclePeriod> getPeriods();

  /** Set lifecycle PeriodDefinitions
   */
  public void setPeriods(Set<LifecyclePeriod> value);
  
  /** Add lifecycle PeriodDefinition
   */
  public void addPeriod(LifecyclePeriod value);
  
  /** Return the date of the most recent change of this Lifecycle
   */
  public Timestamp getLastChanged();
}
