package com.raldaro.nitro.service.sl.impl.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.Rollup;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ScheduledRollup;

/**
 * Implementation of the {@link Rollup}. Subclasses include {@link GenerationalRollupImpl} and
 * {@link ScheduledRollupImpl}.
 * 
 */
public class RollupImpl
  implements Rollup, ScheduledRollup
{

  /**
   * When the observations reach this age, they are rolled up.
   */
  private TimeDurationImpl mAge = new TimeDurationImpl();

  /**
   * How often the observations are rolled up.
   */
  private TimeDurationImpl mGranularity = new TimeDurationImpl();


  /**
   * {@inheritDoc}
   * 
   * @see Rollup#getAge
   */
  public TimeDurationImpl getAge()
  {
    // Returns the live duration, so callers configure a rollup by changing the returned object;
    // there is no setter for it.
    return mAge;
  }


  /**
   * {@inheritDoc}
   * 
   * @see Rollup#getGranularity
   */
  public TimeDurationImpl getGranularity()
  {
    // Never null, since both durations are created along with the rollup, but their unit stays
    // null until it is set.
    return mGranularity;
  }


  /**
   * Displays the age and granularity.
   * 
   * @return A string representation of this object
   */
  public String toString()
  {
    // A newly created rollup prints "Age: 0 null; Granularity: 0 null" until its durations are
    // set.
    return "Age: " + mAge + "; Granularity: " + mGranularity;
  }

}
