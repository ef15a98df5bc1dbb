/*
 * Wraps a hit-rate firing filter as an editable pair, with N as the hit threshold and M as the
 * window size, and rebuilds the filter from them.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.admin.ui.data.rule.FiringStrategyWrapper;
import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.HitRateFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;

public class FireNooM extends FiringStrategyWrapper {
  private int hitThreshold = 0;
  private int windowSize = 0;

  public FireNooM() {

  }

  public FireNooM(HitRateFiringFilter filter) {
    super(filter);
    this.hitThreshold = filter.getMonitoredHitThreshold();
    this.windowSize = filter.getMonitorWindowSize();
  }

  @Override
  public FiringFilter createStrategy(Rule factory) {
    return factory.createHitRateFiringFilter(hitThreshold, windowSize);
  }

  public int getM() {
    return windowSize;
  }

  public void setM(int windowSize) {
    this.windowSize = windowSize;
  }

  public int getN() {
    return hitThreshold;
  }

  public void setN(int hitThreshold) {
    this.hitThreshold = hitThreshold;
  }

  /**
   * The pair 0 and 0 is accepted; otherwise both must be non-negative and 1 <= N <= M. For
   * example, N=2, M=5 passes, while N=6, M=5 and N=0, M=3 fail, as does N=2, M=0.
   */
  public boolean isValid() {
    if (this.getN() == 0 && this.getM() == 0) {
      return true;
    } else if (this.getM() < 0 || this.getN() < 0) {
      return false;
    } else if (this.getN() == 0 && this.getM() > 0) {
      return false;
    } else if (this.getN() > this.getM()) {
      return false;
    } else {
      return true;
    }
  }

}
