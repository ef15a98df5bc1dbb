/*
 * Exports one or more WCF modules, named by the required -m option, to the file given by the -f
 * output-file argument. All names go to the WCF persistence manager in a single call, and an
 * IOException from it becomes a CommandException.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ExportWcfModules extends AbstractCommand {
	/**
	 * Injected through setWcfPersistenceManager; process dereferences it without a check.
	 */
	private WCFPersistenceManagerServiceMBean mWcfPersistenceManager;

	private static final String MODULE_ARGUMENT_FLAG = "m";
	private static final String MODULE_ARGUMENT_NAME = "module";

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws CommandException {

		/*
		 * Arguments are: -f - File -m <Module ...> - module type name
		 * (example: APC Wireframe)
		 */

		File exportFile = new File(outputFilesArguments.getArgument("f").getFirstValue());

		// Every value given to -m, in order; for example "-m A B" yields {"A", "B"}.
		String[] moduleNames = cmdLine.getOptionValues(MODULE_ARGUMENT_FLAG);

		try {
			// All modules are written to the one file in a single call.
			mWcfPersistenceManager.exportModules(moduleNames, exportFile.getAbsolutePath());
		} catch (IOException e) {
			// toString puts the exception's class name before its message in the command error.
			throw new CommandException(e.toString(), e);
		}

		return new CommandInvocationResponse("");
	}

	@Override
	public Options buildOptions() {
		Options options = new Options();

		Option module = new Option(MODULE_ARGUMENT_FLAG, true, "module name");
		module.setArgName(MODULE_ARGUMENT_NAME);
		// Unlimited values let a single -m flag take several module names.
		module.setArgs(Option.UNLIMITED_VALUES);
		// Required, so commons-cli rejects a command line without -m.
		module.setRequired(true);
		options.addOption(module);

		return options;
	}

	@Override
	public Options buildFileInOptions() {
		return null;
	}

	@Override
	public Options buildFileOutOptions() {
		// Supplies the -f output file read in process.
		return buildFileParamOptions();
	}

	public void setWcfPersistenceManager(WCFPersistenceManagerServiceMBean wcfPersistenceManager) {
		mWcfPersistenceManager = wcfPersistenceManager;
	}

}
