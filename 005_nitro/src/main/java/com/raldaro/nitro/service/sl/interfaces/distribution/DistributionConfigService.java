package com.raldaro.nitro.service.sl.interfaces.distribution;

import com.raldaro.forge.data.Structure;
import com.raldaro.forge.data.Type;
import com.raldaro.forge.data.Writable;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.ForgeService;

/**
 * Registered under this service name, so renaming the interface does not change how it is looked
 * up.
 */
@ForgeService(name = "DistributionConfigService")
public interface DistributionConfigService {

	/**
	 * Creates a new DistributionDefinition object but does not persist it.
	 * 
	 * @param type DistributionDefinition or DistributionMapping
	 */
	public Writable createObject(Type type);
	
	/**
	 * Saves either a DistributionDefinition or a DistributionMapping object.
	 */
	public Structure save(Writable obj);
	
	/**
	 * Saves a set of DistributionDefinition and DistributionMapping objects.
	 * The process is transactional and all will be saved or no objects
	 * will be saved.
	 */
	public Iterable<Structure> save(Iterable<Writable> objects);
	
	/**
	 * Returns a writable copy of a stored definition or mapping; changes take effect only once
	 * passed to save.
	 */
	public Writable edit(Structure s);
	
	public void delete(Structure s);
	
	public void delete(Iterable<Structure> structures);
	
	public Iterable<Structure> getAllDefinitions();
	
	public Structure getDefinition(String name);
	
	public Structure getDefinitionByHash(String hashId);
	
	/**
	 * Takes an int hash, unlike getDefinitionByHash, which takes the hash as a String.
	 */
	public Structure getDefinitionByHashId(int hashId);
	
	public Structure getDefinition(TopologyObject topObject, String configProperty);
	
	/**
	 * Returns one mapping for the object and property, while getTopologyMappings returns every
	 * matching mapping.
	 */
	public Structure getApplicableMapping(TopologyObject topObject, String configProperty);
	
	/**
	 * Looks up the mapping used when no topology or agent mapping applies, keyed by definition and
	 * component name.
	 */
	public Structure getDefaultMapping(String definitionName, String componentName);
	
	public Iterable<Structure> getTopologyMappings(TopologyObject topObject, String configProperty);
	
	public Iterable<Structure> getAgentMappings(String agentId, String configProperty);
	
	/**
	 * Determines the bucket index for the given key based on the provided
	 * distribution definition.
	 */
	public int getBucketIndex(Structure definition, long key);
	
	/**
	 * Determines the bucket index for the given key based on the provided
	 * distribution definition.
	 */
	public int getBucketIndex(Structure definition, String key);
	
	/**
	 * Determines if two distribution definition are compatible which means 
	 * their distribution modulo and bucket count are compatible to place an
	 * object key in bucket X for bucket count Y or Z.
	 */
	public boolean isCompatible(Structure definition1, Structure definition2);
	
	/**
	 * Creates a new Distribution Definition that would be compatible with
	 * all of the definitions provided. Will throw an exception if no 
	 * distribution can be found.
	 */
	public Writable createCompatibleDefinition(Iterable<Structure> definitions);
	
}
