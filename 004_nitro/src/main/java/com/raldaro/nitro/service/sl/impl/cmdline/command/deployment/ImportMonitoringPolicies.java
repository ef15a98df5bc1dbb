/*
 * Imports monitoring policies from the file given by the -f input-file argument. It first checks
 * that the file exists and only then hands its absolute path to the import/export service. Service
 * failures are rethrown as CommandExceptions with the same message, and success returns empty
 * text.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesImportExport;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ImportMonitoringPolicies extends AbstractCommand {

	protected MonitoringPoliciesImportExport mMonitoringPoliciesImportExport;

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws CommandException {

		// Only the first value of the "f" input argument is used; buildFileInOptions defines it.
		File importFile = new File(inputFilesArguments.getArgument("f").getFirstValue());
		// Only existence is checked here; whether the path is a readable file is left to the
		// service.
		if (!importFile.exists()) {
			throw new CommandException("File " + importFile.getAbsolutePath() + " does not exist.");
		}

		try {
			mMonitoringPoliciesImportExport.importFromFile(importFile.getAbsolutePath());
		} catch (MonitoringPoliciesDeploymentException e) {
			// Keeps the service's message and attaches the original exception as the cause.
			throw new CommandException(e.getMessage(), e);
		}

		return new CommandInvocationResponse("");
	}

	@Override
	public Options buildOptions() {
		// No options besides the input file.
		return null;
	}

	@Override
	public Options buildFileInOptions() {
		// Supplies the -f input file read in process.
		return buildFileParamOptions();
	}

	@Override
	public Options buildFileOutOptions() {
		return null;
	}

	public MonitoringPoliciesImportExport getMonitoringPoliciesImportExport() {
		return mMonitoringPoliciesImportExport;
	}

	public void setMonitoringPoliciesImportExport(MonitoringPoliciesImportExport monitoringPoliciesImportExport) {
		this.mMonitoringPoliciesImportExport = monitoringPoliciesImportExport;
	}

}
