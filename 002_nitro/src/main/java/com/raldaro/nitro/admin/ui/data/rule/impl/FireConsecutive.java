package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.admin.ui.data.rule.FiringStrategyWrapper;
import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.HitRateFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;

/**
 * Wraps a hit-rate filter that fires on N consecutive hits: a threshold of N within a window of N.
 */
public class FireConsecutive extends FiringStrategyWrapper {
  private int consecutiveHits = 0;

  public FireConsecutive() {

  }

  public FireConsecutive(HitRateFiringFilter filter) {
    super(filter);
    this.consecutiveHits = filter.getMonitoredHitThreshold();
  }

  @Override
  public FiringFilter createStrategy(Rule factory) {
    return factory.createHitRateFiringFilter(consecutiveHits, consecutiveHits);
  }

  public int getN() {
    return consecutiveHits;
  }

  public void setN(int consecutiveHits) {
    this.consecutiveHits = consecutiveHits;
  }
}
