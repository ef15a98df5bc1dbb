/*
 * Editable registry variable that creates type, object and plain values, sets name, comment, value
 * class and global default, and converts to a RegistryVariable entity.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.RegistryVariable;

import java.sql.Timestamp;
import java.util.List;

public interface RegistryVariableInterface extends RegistryVariableInfo
{
    public TopologyObjectRegistryValueInterface createTopologyObjectRegistryValue(String topologyObjectID);

    public TopologyTypeRegistryValueInterface createTopologyTypeRegistryValue(String topologyType);

    public RegistryValueInterface createRegistryValue();

    /**
     * Renaming and changing the value class can fail with RegistryServiceException, unlike the
     * other setters.
     */
    public void setName(String name) throws RegistryServiceException;

    public void setComment(String comment);

    public void setValueClass(Class valueClass) throws RegistryServiceException;

    public void setGlobalDefault(RegistryValueInterface globalDefault);

    /**
     * These take the editable value type; the inherited getValueScopedByType and
     * getValueScopedByObject return read views.
     */
    public List<RegistryValueInterface> getRegistryValues();

    public void setRegistryValues(List<RegistryValueInterface> registryValues);

    public RegistryVariable getEntityObject() throws RegistryCreateException;

    public RegistryValueInterface getGlobalDefault();

    public Timestamp getLastChanged();
}
