package com.raldaro.nitro.service.action.api;

/**
 * Meta data class for registry value parameters.
 */
public class RegistryValueActionParameterMetaData
        extends SimpleActionParameterMetaData
{
    /**
     * Constructor.
     *
     * @param name         the name of this parameter
     * @param type         the type of this parameter
     * @param description  the description of this parameter
     * @param isMandatory  is this parameter mandatory
     * @param defaultValue is the default value of this parameter
     */
    public RegistryValueActionParameterMetaData(String name, Class type, String description,
                                                boolean isMandatory, Object defaultValue)
    {
        // Adds no behaviour of its own; its only role is to mark registry value parameters by
        // their type.
        super(name, type, description, isMandatory, defaultValue);
    }
}
