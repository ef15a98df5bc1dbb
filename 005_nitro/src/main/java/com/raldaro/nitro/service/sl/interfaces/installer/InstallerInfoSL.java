/*
 * Describes one installer package on top of EntityInfo: its version, target OS and architecture,
 * locale, file name, the cartridge and component it carries, and the agent types it contains.
 */
package com.raldaro.nitro.service.sl.interfaces.installer;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentType;

import java.util.Collection;

public interface InstallerInfoSL extends EntityInfo {
	
	String getVersion();
	String getOS();
	String getOSVersion();
	String getArch();
	String getInstallerLocale();
	String getFilename();
	String getCartridgeName();
	String getCartridgeVersion();
	String getComponentName();
	String getComponentVersion();
	String getType();
	Collection<? extends AgentType> getContainedAgentTypes();
}
