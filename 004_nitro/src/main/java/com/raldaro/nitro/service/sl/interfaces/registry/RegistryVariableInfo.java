/*
 * Read view of a registry variable, adding its comment, value class, cartridge name and version,
 * global default, and values by topology type name or object id, on top of entity and version
 * info.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

public interface RegistryVariableInfo extends EntityInfo, VersionInfo
{
    public String getComment();
    public Class getValueClass();
    public String getValueClassName();
    public RegistryValueInfo getValueForType(String topologyTypeName);
    public RegistryValueInfo getValueScopedByType(String topologyTypeName);
    public RegistryValueInfo getValueScopedByObject(String topologyObjectID);
    public String getCartridgeName();
    public String getCartridgeVersion();
    public RegistryValueInfo getGlobalDefaultValueInfo();
}
