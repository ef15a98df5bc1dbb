/*
 * Read-only view of an agent adapter: its name, health, active flag, cartridge and errors.
 */
package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.List;

public interface AgentAdapter {

	String getSimpleName();

	String getHealthState();

	boolean getActive();
	
	String getCartridgeName();

	String getCartridgeVersion();
	
	List<String> getErrorMessages(); 
}
