package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * An observation a rule can refer to, with its description and unit.
 */
public interface Observation {

    String getName();

    String getDescription();

    String getUnitName();
}
