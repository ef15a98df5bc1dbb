package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Lets a rule fire only once the given delay has passed since its instance was created.
 */
public interface InstantiationDelayFiringFilter extends FiringFilter {

    long getDelayPeriod();
}
