package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * A filter that holds back the firing of a rule; see HitRateFiringFilter and
 * InstantiationDelayFiringFilter for the kinds a rule creates.
 */
public interface FiringFilter {
}
