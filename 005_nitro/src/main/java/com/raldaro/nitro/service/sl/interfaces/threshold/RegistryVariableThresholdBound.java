package com.raldaro.nitro.service.sl.interfaces.threshold;

/**
 * The variable string must carry the "var:" prefix; a bare variable id does not match the
 * documented format.
 */
public interface RegistryVariableThresholdBound extends ThresholdBound {

    /**
     * Gets the registry variable that is the source of the threshold value.
     * This string uses the standard var id, i.e. the id of the variable
     * itself with a "var:" prefix.
     *
     * @return return string representation of the variable id
     */
    String getVariable();

    /**
     * Sets the registry variable that is the source of the threshold value.
     * This string uses the standard var id, i.e. the id of the variable
     * itself with a "var:" prefix.
     *
     * @param variable string representation of a variable id
     */
    void setVariable(String variable);


}
