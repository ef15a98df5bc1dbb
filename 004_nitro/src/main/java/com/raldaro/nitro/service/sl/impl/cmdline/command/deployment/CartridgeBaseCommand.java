/*
 * Shared base for cartridge deploy commands. It defines the required -n name and -v version
 * options, holds the injected cartridge service, and declares that no input or output file options
 * exist. It also renders a DeploymentResult as response text. Subclasses read -n and -v, call the
 * service and pass its DeploymentResult to buildCommandResponse.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public abstract class CartridgeBaseCommand extends AbstractCommand{
	public static final String NAME_ARGUMENT_NAME = "name"; // specifies cartridge name
	public static final String NAME_ARGUMENT_FLAG = "n"; // "-n name" - cartridge name (example: "-n com.raldaro.nitro.service.cartridge.oradb")
	public static final String VERSION_ARGUMENT_NAME = "version"; // specifies cartridge version
	public static final String VERSION_ARGUMENT_FLAG = "v"; // "-v version" - cartridge version (example: "-v 1.0.0")

	/**
	 * Injected through setCartridgeService; subclasses use it directly in process.
	 */
	protected CartridgeServiceSL mCartridgeService;

	/**
	 * Both options are required and take one value, so commons-cli rejects a command line that
	 * lacks either one.
	 */
	public Options buildNameVersionOptions() {
		Options options = new Options();

		Option name = new Option(NAME_ARGUMENT_FLAG, true, "cartridge name");
		name.setArgName(NAME_ARGUMENT_NAME);
		name.setArgs(1);
		name.setRequired(true);
		options.addOption(name);

		Option version = new Option(VERSION_ARGUMENT_FLAG, true, "cartridge version");
		version.setArgName(VERSION_ARGUMENT_NAME);
		version.setArgs(1);
		version.setRequired(true);
		options.addOption(version);
		return options;
	}

	public Options buildFileInOptions() {
		return null;
	}


	public Options buildFileOutOptions() {
		return null;
	}

	public void setCartridgeService(CartridgeServiceSL cartridgeService) {
		mCartridgeService = cartridgeService;
	}
	
	/**
	 * Builds up to three sections: enabled ids, disabled ids, then the result's error string. A
	 * section is left out when it is empty, so an empty result yields an empty response. Example:
	 * enabled ids A and B, with B cascading, gives "Cartridges enabled: \nA\nB: enabled because of
	 * dependency\n".
	 */
	protected CommandInvocationResponse buildCommandResponse(DeploymentResult result) {
		StringBuffer response = new StringBuffer();
		if (result.getEnabledCartridgeIds().size() > 0) {
			response.append("Cartridges enabled: \n");
			for (String id : result.getEnabledCartridgeIds()) {
				response.append(id);
				// A cascading deployment means the id was enabled as a consequence of another
				// cartridge's activation.
				if (result.getDeploymentType(id).isCascadingDeployment()) {
					response.append(": enabled because of dependency");
				}
				response.append("\n");
			}
		}
		if (result.getDisabledCartridgeIds().size() > 0) {
			response.append("Cartridges disabled: \n");
			for (String id : result.getDisabledCartridgeIds()) {
				response.append(id);
				// The pending-dependency check comes first, so an id that is both pending and
				// cascading shows only ": pending dependency".
				if (result.getDeploymentType(id).isUndeployPendingDependency()) {
					response.append(": pending dependency");
				} else if (result.getDeploymentType(id).isCascadingDeployment()) {
					response.append(": disabled because of incompatibility");
				}
				response.append("\n");
			}
		}
		
		// The error text is appended once as a whole, not per failed id.
		if (result.getErrorCartridgeIds().size() > 0) {
			response.append(result.getErrorString()).append("\n");
		}
		
		return new CommandInvocationResponse(response.toString());
	}

}
