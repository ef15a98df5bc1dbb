/*
 * Registry value bound to one topology object, exposing its type, unique id and display name, and
 * converting to a TopologyObjectRegistryValue entity.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.TopologyObjectRegistryValue;

public interface TopologyObjectRegistryValueInterface extends RegistryValueInterface
{
    public String getTopologyType();
    public String getObjectUniqueId();
    public String getDisplayableName();

    public TopologyObjectRegistryValue getEntityObject() throws RegistryCreateException;
}
