/*
 * Activates one cartridge, identified by the required -n name and -v version. With -a it first
 * expands that cartridge into its dependency set through the cartridge service, then activates the
 * whole set in one call. Both paths format the resulting DeploymentResult through the shared
 * base-class helper.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceException;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Activate a cartridge 
 */
public class ActivateCartridge extends CartridgeBaseCommand {

	/**
	 * Presence of -a selects the dependency-expanding path in process.
	 */
	public static final String ENABLE_DEPENDENCY_ARGUMENT_FLAG = "a"; 
	public static final String ENABLE_DEPENDENCY_ARGUMENT_NAME = "autoenabledependencies";

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
			Arguments inputFilesArguments, Arguments outputFilesArguments)
			throws CommandException {
		String name = cmdLine.getOptionValue(NAME_ARGUMENT_FLAG);
		String version = cmdLine.getOptionValue(VERSION_ARGUMENT_FLAG);
		
		if (cmdLine.hasOption(ENABLE_DEPENDENCY_ARGUMENT_FLAG)) {
			Collection<String> ids = new ArrayList<String>();
			// Identity joins name and version into the single identifying string the service
			// expects; the collection holds just this one id.
			ids.add(new Identity(name, version).getIdentfingName());
			try {
				// The dependency lookup's result is passed straight to the bulk activation call,
				// together with a true flag.
				return buildCommandResponse(mCartridgeService.activateCartridges(mCartridgeService.getDependOnCartridges(ids), true));
			} catch (CartridgeServiceException e) {
				// Only the dependency path declares CartridgeServiceException, so only it is wrapped
				// here.
				throw new CommandException(e);
			}
		}
		
		// Without -a only the named cartridge is passed to the service.
		return buildCommandResponse(mCartridgeService.activateCartridge(new Identity(name, version).getIdentfingName()));

	}

	@Override
	public Options buildOptions() {
		// Starts from the required -n/-v pair defined by the base class.
		Options options = buildNameVersionOptions();
		Option enableDependency = new Option(ENABLE_DEPENDENCY_ARGUMENT_FLAG, true, "automatically enable other cartridges required by dependencies");
		enableDependency.setArgName(ENABLE_DEPENDENCY_ARGUMENT_NAME);
		// Zero arguments makes -a a bare switch, which process tests with hasOption.
		enableDependency.setArgs(0);
		enableDependency.setRequired(false);
		options.addOption(enableDependency);
		options.addOption(enableDependency);
		return options;
	}

}
