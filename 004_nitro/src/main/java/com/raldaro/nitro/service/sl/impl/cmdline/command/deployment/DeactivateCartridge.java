/*
 * Deactivates the cartridge given by the required -n name and -v version. It combines them into an
 * Identity, calls the cartridge service and formats the DeploymentResult with the shared
 * base-class helper.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Deactivate a cartridge 
 */
public class DeactivateCartridge extends CartridgeBaseCommand {

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
			Arguments inputFilesArguments, Arguments outputFilesArguments)
			throws CommandException {
		String name = cmdLine.getOptionValue(NAME_ARGUMENT_FLAG);
		String version = cmdLine.getOptionValue(VERSION_ARGUMENT_FLAG);
		// The response can also list other cartridges disabled or left pending as a result.
		return buildCommandResponse(mCartridgeService.deactivateCartridge(new Identity(name, version).getIdentfingName()));
	}

	@Override
	public Options buildOptions() {
		// Only the required name/version pair is needed.
		return buildNameVersionOptions();

	}

}
