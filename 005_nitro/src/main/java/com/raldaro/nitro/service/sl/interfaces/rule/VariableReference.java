package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * An action parameter, by name, bound to a rule variable, by variable name.
 */
public interface VariableReference {

    String getName();

    void setName(String name);

    String getVariableName();

    void setVariableName(String name);
}
