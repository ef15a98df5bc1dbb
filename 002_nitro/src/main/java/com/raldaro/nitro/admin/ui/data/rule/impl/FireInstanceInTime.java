/*
 * Wraps an instantiation-delay firing filter for editing: the delay is held in a TimeLengthHelper
 * exposed through getN, and createStrategy turns it into a new filter.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.rule.FiringStrategyWrapper;
import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.InstantiationDelayFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;

public class FireInstanceInTime extends FiringStrategyWrapper {
  private TimeLengthHelper timeLength;

  public FireInstanceInTime() {
    this.timeLength = new TimeLengthHelper();
  }

  public FireInstanceInTime(InstantiationDelayFiringFilter filter) {
    super(filter);
    this.timeLength = new TimeLengthHelper(filter.getDelayPeriod());
  }

  @Override
  public FiringFilter createStrategy(Rule factory) {
    return factory.createInstantiationDelayFiringFilter(timeLength.getTime());
  }

  public TimeLengthHelper getN() {
    return this.timeLength;
  }

  /**
   * Reads the delay of the filter held by the superclass, not the edited timeLength value.
   */
  public long getDelay() {
    return ((InstantiationDelayFiringFilter) this.getStrategy()).getDelayPeriod();
  }
}
