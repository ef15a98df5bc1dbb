/*
 * Pairs a topology property with the type it was found on, exposing the property's numeric id as a
 * string and its name.
 */
package com.raldaro.nitro.wcf.type.retention;

import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;

public class TopologyPropertyWrapper
{
	private TopologyType type;
	private TopologyProperty prop;
	
	public TopologyPropertyWrapper(TopologyType type, TopologyProperty prop)
	{
		this.type = type;
		this.prop = prop;
	}
	
	public String getUniqueId()
	{
		// String.valueOf turns the numeric property id into text, for example 42 becomes "42".
		return String.valueOf(prop.getPropertyID());
	}
	
	public String getName()
	{
		return prop.getName();
	}

	public TopologyProperty getTopologyProperty()
	{
		return prop;
	}
	
	public TopologyType getTopologyType()
	{
		return type;
	}
}
