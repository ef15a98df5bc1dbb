package com.raldaro.nitro.service.action.impl.command;

import com.raldaro.nitro.service.action.api.BaseActionMBean;

/**
 * MBean interface for CommandAction
 */
public interface CommandActionMBean extends BaseActionMBean {
	// //////////////////////////
	// Constants
	//
	
	/** Command and arguments parameter constant */
	String COMMAND_LINE = "COMMAND_LINE";
	
	
	/** Execution environment params name constant */
	String ENVIRONMENT_VARIABLES = "ENVIRONMENT_VARIABLES";
	
}
