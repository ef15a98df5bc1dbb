/*
 * Adds setters to PermissionInfo for the name, display name, description, default value, domain,
 * cartridge name and cartridge version, so a permission can be filled in field by field.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

public interface PermissionDefinition extends PermissionInfo {

    void setCartridgeName(String name);

    void setCartridgeVersion(String version);

    void setName(String name);

    void setDisplayName(String displayName);

    void setDescription(String description);

    void setDomain(String domain);

    void setDefaultValue(boolean defaultValue);
}
