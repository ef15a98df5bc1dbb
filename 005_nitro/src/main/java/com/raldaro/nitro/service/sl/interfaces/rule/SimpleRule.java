package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * A rule with a single conditional severity, the one it fires.
 */
public interface SimpleRule extends Rule {

    ConditionalSeverity getFire();

    void setFire(ConditionalSeverity severity);

    ConditionalSeverity createFireSeverity();
}
