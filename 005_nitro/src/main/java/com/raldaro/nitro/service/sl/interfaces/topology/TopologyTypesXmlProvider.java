package com.raldaro.nitro.service.sl.interfaces.topology;

/**
 * Provides a xml document to be consumed by {@link TopologyServiceInterface#loadTypesFromXML(TopologyTypesXmlProvider)}.
 */
public interface TopologyTypesXmlProvider {

	/**
	 * @return The XML document for the type definition
	 */
	public String getTopologyTypesXml();

}
