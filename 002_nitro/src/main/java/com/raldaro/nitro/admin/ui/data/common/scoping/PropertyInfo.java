package com.raldaro.nitro.admin.ui.data.common.scoping;

import com.raldaro.nitro.model.topology.TopologyProperty;

/**
 * PropertyInfo is a wrapper class for property information to be displayed
 */
public class PropertyInfo
{
    /**
     * Both fields are captured once at construction and never change afterwards.
     */
    private String name;
    private String topologyType;

    public PropertyInfo(TopologyProperty prop)
    {
        this.name = prop.getName();
        // The property's topology type must be non-null here, or construction throws.
        this.topologyType = prop.getTopologyType().getName();
    }

    /**
     * @return the name
     */
    public String getName()
    {
        if (this.name == null)
        {
            return "";
        }
        return this.name;
    }

    /**
     * @return the topologyType
     */
    public String getTopologyType()
    {
        if (this.topologyType == null)
        {
            return "";
        }
        return this.topologyType;
    }
}
