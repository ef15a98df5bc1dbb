package com.raldaro.nitro.service.sl.impl.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ConfigurableTimeDuration;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.TimeDuration;

/**
 * The implementation of the {@link ConfigurableTimeDuration} interface.
 * 
 */
public class TimeDurationImpl
  implements TimeDuration, ConfigurableTimeDuration
{

  /**
   * The duration.
   */
  private int mDuration;

  /**
   * The units of the duration.
   */
  private TimeUnit mUnit;


  /**
   * {@inheritDoc}
   * 
   * @see com.raldaro.nitro.service.sl.interfaces.persistence.config.TimeDuration#getDuration
   */
  public int getDuration()
  {
    return mDuration;
  }


  /**
   * **For internal use only.** Set the duration.
   * 
   * @param duration
   *          the duration to set
   */
  public void setDuration(int duration)
  {
    mDuration = duration;
  }


  /**
   * {@inheritDoc}
   * 
   * @see com.raldaro.nitro.service.sl.interfaces.persistence.config.TimeDuration#getUnit
   */
  public TimeUnit getUnit()
  {
    return mUnit;
  }


  /**
   * **For internal use only.** Set the unit.
   * 
   * @param unit
   *          the unit to set
   */
  public void setUnit(TimeUnit unit)
  {
    mUnit = unit;
  }


  /**
   * {@inheritDoc}
   * 
   * @see com.raldaro.nitro.service.sl.interfaces.persistence.config.ConfigurableTimeDuration#setDuration
   */
  public void setDuration(int duration, TimeUnit unit)
  {
    // Sets both fields together so the duration and the unit always agree.
    mDuration = duration;
    mUnit = unit;
  }


  /**
   * {@inheritDoc}
   * 
   * @see com.raldaro.nitro.service.sl.interfaces.persistence.config.TimeDuration#toMilliseconds
   */
  public long toMilliseconds()
  {
    // Throws a NullPointerException while no unit has been set. For example, 5 with a unit of
    // minutes gives 300000 milliseconds.
    return mUnit.toMillis(mDuration);
  }


  /**
   * Displays the duration followed by the unit.
   * 
   * @return A string representation of this object
   */
  public String toString()
  {
    // Shows "0 null" for a duration that has not been configured yet.
    return mDuration + " " + mUnit;
  }
}
