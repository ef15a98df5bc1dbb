package com.raldaro.nitro.service.sl.interfaces.config;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigVariable;

import java.sql.Timestamp;

/**
 * A stored configuration whose variable image must be synced back explicitly, because edits to the
 * image are not persisted alone.
 */
public interface IPersistableConfigModel extends EntityInfo, VersionInfo {

	/**
	 * Exposes the underlying variables for this configuration file
	 * Consumers must call syncBackConfigVariableImage() to persist changes
	 * @return
	 */
	IConfigVariable getConfigVariableImage();
	
	/**
	 * Persists back your config variable changes.
	 * @param newVar some function cartridge passes you the image to save. Return back self since no advanced hierarchy here.
	 * @return realized instance of model
	 */
	IPersistableConfigModel syncBackConfigVariableImage(IConfigVariable newVar);
	
	/**
	 * The name that can be used to retrieve this configuration.
	 * @return
	 */
	String getKnownName();
	
	/**
	 * If instance is shared, all agent shares their configuration. 
	 * In addition to the agent name sharing top configuration, this contains also the list of shared nodes and secondary asp names shared by the agents in the configuration.
	 * Never NULL for default configuration. Never NULL for secondary ASP. NULL for primary ASP not shared.
	 * Format is agentName[;agent1;...agent5]:[sp1,...,spn]
	 * Example:
	 *   "node1"
	 *   "node1;node2;node3:ASPName1,ASPName2"     // These nodes and secondary asp share the same configuration
	 * @return
	 */
	String getSharingName();
	
	/**
	 * Creation timestamp.
	 * @return
	 */
	Timestamp getCreatedTimestamp();

}
