package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyType;

/**
 * Extends TopologyType by adding methods to access and replace the proxied topology type itself.
 */
public interface TopologyTypeProxy extends TopologyType
{
	/**
	 * The proxy delegates to this instance; setType and refresh swap it without changing the proxy
	 * reference held by callers.
	 */
	TopologyType getType();
	void setType(TopologyType type);
	
	/**
	 * Refreshes the proxied topology type from the specified instance.
	 * 
	 * @param updated  the new topology type instance
	 */
	void refresh(TopologyType updated);
}
