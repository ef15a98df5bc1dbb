package com.raldaro.nitro.service.sl.interfaces.config;

import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigVariable;

import java.sql.Timestamp;

/**
 * Notes:
 * - The Schema may contain more than one configuration tree in the persistent store.
 * 	
 * - Any one of the configuration trees may contain one and only one Primary ASP. It may no effect and is irrelevant and 
 * is ignored by IVI.   
 * 
 * - All user-defined configuration trees that are NOT associated with a specific agent will NOT contain primary asps.  
 * This is to ensure they won't be used (by accident no matter how remote it is) in runtime processing.  Specifically this 
 * excludes all system-defined configs and user defined primary configs (aka manager configs).
 *  
 * - If the same tree in the model is associated with more than one agent then the tree will not contain the Primary ASP 
 * if the same Primary arg block is associated with the asp as the Primary Arg Block in Config_Params.  See below:

 * IVI_Agent 		IVI_Agent_Type 			Config_Params
 * ASP_Arg_Block 	Primary_Arg_Block 		Primary_Arg_Block *

 * NOTE: It doesn't mean the Agent_Params.Primary_Arg_Block must change when there are more than one primary config tree 
 * but rather how we get/set data from/into WIDL.

 * - Future.  The Agent_Params table has a Primary_Arg_Block field.  This may be populated with the agent instance id for 
 * configuration trees that correspond to identical trees but are themselves unique.  That is each agent controls it 
 * own instances and each instance may be configured in a certain manner but all are treated as a single type of agent 
 * and the configuration tree reflects both the set of all instances with fields set to reflect the majority case.  In 
 * runtime processing (that is in WIDL land) this means NitroCore must read a single agent param to determine the tree 
 * the corresponds to the primary asp of interest.
 *
 */
public interface IPersistableConfigModel extends EntityInfo, VersionInfo, CartridgeInfo
{
	/**
	 * @return	the config variable image of this instance, for updating or copying
	 */
	IConfigVariable getConfigVariableImage();

	/**
	 * Synchronize back from the config model.
	 * 
	 * @param cv
	 * @return	the updated instance
	 */
	IPersistableConfigModel syncBackConfigVariableImage(IConfigVariable cv);
	
	/**
	 * Returns the knownName of a config.
	 * @return	known name
	 */
	String getKnownName();

	/**
	 * Returns the sharingName of a config.
	 * @return	sharing name
	 */
	String getSharingName();

	/**
	 * @return the Timestamp indicating the creation of the config.
	 */
	Timestamp getCreatedTimestamp();

	/**
	 * Returns indication whether the config is private (<code>true</code>) indicating the config
	 * is not shared with agent instances.
	 * @return indication whether the config is private
	 */
	boolean isPrivate();

	/**
	 * Returns indication whether the config is default (<code>true</code>) to be used by the agent type
	 * specified by the config entity.
	 * @return indication whether the config is default
	 */
	boolean isDefault();

	/**
	 * Returns indication whether the config is to be saved private (<code>true</code>) per agent instance.
	 * @return indication whether the config is to be saved private 
	 */
	boolean isSaveAsPrivate();
	
	/**
	 * @return	namespace
	 */
	String getNamespace();

	/**
	 * @return agent type identifier
	 */
	String getAgentType();

	/**
	 * @return agent id
	 */
	String getAgentInstanceId();
}
