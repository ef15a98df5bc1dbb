/*
 * Registry value bound to a topology type name, convertible to a TopologyTypeRegistryValue entity.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.TopologyTypeRegistryValue;

public interface TopologyTypeRegistryValueInterface extends RegistryValueInterface
{
    public String getTopologyType();

    public TopologyTypeRegistryValue getEntityObject() throws RegistryCreateException;
}
