package com.raldaro.nitro.admin.ui.data.rule.impl;

/**
 * The default value of a registry-reference action parameter: the name of the registry value it
 * refers to, kept with the name of the parameter.
 */
public class RegistryReferenceDefaultValue {
    private final String registryValueName;

    private final String parameterName;

    public RegistryReferenceDefaultValue(String registryValueName, String parameterName) {
        this.registryValueName = registryValueName;
        this.parameterName = parameterName;
    }

    public String getRegistryValueName() {
        return registryValueName;
    }

    public String getParameterName() {
        return parameterName;
    }

    /**
     * The registry value name, as the default value is shown.
     */
    @Override
    public String toString() {
        return String.valueOf(registryValueName);
    }
}
