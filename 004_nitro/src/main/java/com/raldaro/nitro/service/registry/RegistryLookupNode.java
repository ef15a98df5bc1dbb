/*
 * Holds one step of a registry lookup as an immutable, serializable record: the target, the
 * registry value found there and its performance calendar. Two constructors let the target be
 * either a topology object or a topology type, and both are stored in one field.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;

import java.io.Serializable;

/**
 * Small holder of a registry lookup step: the target (a topology object or a
 * topology type), the registry value found there and its calendar.
 */
public class RegistryLookupNode implements Serializable {
  /**
   * Typed as Object because either constructor may fill it, so callers must test with instanceof
   * whether it holds a TopologyObject or a TopologyType.
   */
  protected final Object                 mTarget;
  protected final RegistryValueInfo      mRegValue;
  protected final PerformanceCalendarInfo mCalendar;

  public RegistryLookupNode(TopologyObject target, RegistryValueInfo regValue,
                            PerformanceCalendarInfo calendar) {
    mTarget = target;
    mCalendar = calendar;
    mRegValue = regValue;
  }

  public RegistryLookupNode(TopologyType target, RegistryValueInfo regValue,
                            PerformanceCalendarInfo calendar) {
    mTarget = target;
    mCalendar = calendar;
    mRegValue = regValue;
  }

  public Object getTarget() {
    return mTarget;
  }

  public PerformanceCalendarInfo getCalendar() {
    return mCalendar;
  }

  public RegistryValueInfo getRegValue() {
    return mRegValue;
  }
}
