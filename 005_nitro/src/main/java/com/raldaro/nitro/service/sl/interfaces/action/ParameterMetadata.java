package com.raldaro.nitro.service.sl.interfaces.action;

/**
 * Used to encapsulate properties of Actionparameters.  These properties can be of use when prompting a user for
 * input variable value parameters for an Action.
 */
public interface ParameterMetadata {

    String getName();

    /**
     * This is a raw Class, so callers must check or cast parameter values against it themselves.
     */
    Class getType();

    String getDescription();

    /**
     * if this param is mandatory
     * @return boolean
     */
    boolean isMandatory();

    /**
     * this param default value
     * @return Object
     */
    Object getDefaultValue();

    /**
     * @return true indicates that this parameter is a selective parameter
     */
    boolean isSelective();
}
