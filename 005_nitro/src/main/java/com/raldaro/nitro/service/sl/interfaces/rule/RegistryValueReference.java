package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * An action parameter, by name, bound to a registry value, by registry value name.
 */
public interface RegistryValueReference {

    String getName();

    void setName(String name);

    String getRegistryValueName();

    void setRegistryValueName(String name);
}
