/*
 * Holds a topology service together with its "TopologyObject" and "Observation" types in static
 * fields. Every non-null service passed to getInstance or setTopologyService refreshes them.
 * Instance methods and the static getObservationProperties read these shared fields, so a service
 * must have been set before either is used.
 */
package com.raldaro.nitro.wcf.type.retention;

import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TopologyServiceWrapper
{

	private static TopologyServiceInterface topologyService = null;
	private static TopologyType topologyObject = null;
	private static TopologyType observation = null;
	
	private static TopologyServiceWrapper onlyInstance;

    private TopologyServiceWrapper(TopologyServiceInterface tService)
    {
    	setTopologyService(tService);
    }
	
    /**
     * A null service is ignored and the previous service and types stay in place; otherwise both
     * types are looked up again from the new service.
     */
    public static void setTopologyService(TopologyServiceInterface tService)
    {
		if (tService != null)
		{
			topologyService = tService;
			topologyObject = topologyService.getType("TopologyObject");
			observation = topologyService.getType("Observation");
		}
    }
    
    /**
     * Finds the properties of tType whose type is the cached Observation type. Returns null, not
     * an empty list, when there are none; otherwise returns one wrapper per property, each paired
     * with tType.
     */
    public static List<TopologyPropertyWrapper> getObservationProperties(TopologyType tType)
    {
    	Set<TopologyProperty> props = tType.getContainedPropertiesOfType(observation);
    	if (props == null || props.size() == 0)
    		return null;
    	
    	List<TopologyPropertyWrapper> wrappers = new ArrayList<TopologyPropertyWrapper>();
    	for (TopologyProperty p : props)
    	{
    		wrappers.add(new TopologyPropertyWrapper(tType, p));
    	}
    	return wrappers;
    }
    
	public static TopologyServiceWrapper getInstance(TopologyServiceInterface tService)
	{
	        // After the first call the same instance is returned, but the given service still
	        // replaces the shared static state.
	        if (onlyInstance == null)
	        {
	            onlyInstance = new TopologyServiceWrapper(tService);
	        }
	        else
	        	setTopologyService(tService);
	        	
	        return onlyInstance;
	}
	
	public List<TopologyType> getDescendentOfTopologyObject()
	{
		ArrayList<TopologyType> returnList = null;
		
    	// All types descending from TopologyObject are copied into a list; the result is null when
    	// there are none.
    	Set<TopologyType> topologies = topologyService.getDescendentTypes(topologyObject);
    	if(topologies != null && topologies.size() > 0)
    	{
    		returnList = new ArrayList<TopologyType>();
    		returnList.addAll(topologies);
    	}
    	
    	return returnList;
    }
	 
	public TopologyType getTopologyType(String name)
	{
		return topologyService.getType(name);
	}
}
