package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Lets a rule fire only when it was hit at least getMonitoredHitThreshold times within the last
 * getMonitorWindowSize evaluations.
 */
public interface HitRateFiringFilter extends FiringFilter {

    int getMonitoredHitThreshold();

    int getMonitorWindowSize();
}
