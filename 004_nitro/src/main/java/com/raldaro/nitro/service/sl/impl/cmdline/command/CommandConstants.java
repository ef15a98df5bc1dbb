package com.raldaro.nitro.service.sl.impl.cmdline.command;

/**
 * The constant values which are used by different commands.
 */
public final class CommandConstants {


	/**
	 * Names that identify the registry variable commands.
	 */
	public static final String REGISTRY_SET_VARIABLE = "registrySetVariableCommand";
	public static final String REGISTRY_DELETE_VARIABLE = "registryDeleteVariableCommand";
	public static final String REGISTRY_GET_VARIABLE_BY_NAME = "registryGetVariableByNameCommand";

	private CommandConstants() {
	}
}
