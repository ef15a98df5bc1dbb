/*
 * Exports monitoring policies to the file named by the -f output-file argument. The export is
 * either full or, with -edited, only user-edited items. The import/export service must be set
 * before process runs. Service failures become CommandExceptions carrying the service's message,
 * and success returns empty response text.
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
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ExportMonitoringPolicies extends AbstractCommand {
	/**
	 * Bare switch; its presence alone selects the user-edits-only export.
	 */
	private static final String USEREDITS_ARG_FLAG = "edited";
	/**
	 * Injected through the setter; process dereferences it without a check.
	 */
	protected MonitoringPoliciesImportExport mMonitoringPoliciesImportExport;

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws CommandException {

		// Only the first value of the "f" output argument is used; that argument is provided by
		// buildFileOutOptions.
		File exportFile = new File(outputFilesArguments.getArgument("f").getFirstValue());
		boolean userEdits = cmdLine.hasOption(USEREDITS_ARG_FLAG);

		try {
			if (userEdits) {
				// getAbsolutePath resolves a relative name against the working directory of the
				// process running this command.
				mMonitoringPoliciesImportExport.exportUserEditsToFile(exportFile.getAbsolutePath());
			} else {
				mMonitoringPoliciesImportExport.exportToFile(exportFile.getAbsolutePath());
			}

		} catch (MonitoringPoliciesDeploymentException e) {
			// Keeps the service's message as the command's message and attaches the original as
			// the cause.
			throw new CommandException(e.getMessage(), e);
		}

		// Success produces no text; the result is the written file.
		return new CommandInvocationResponse("");
	}

	@Override
	public Options buildOptions() {
		Options result = new Options();

		Option edits = new Option(USEREDITS_ARG_FLAG, false, "User edited items only");
		edits.setArgName(USEREDITS_ARG_FLAG);
		edits.setRequired(false);
		result.addOption(edits);

		return result;
	}

	@Override
	public Options buildFileInOptions() {
		return null;
	}

	@Override
	public Options buildFileOutOptions() {
		// Supplies the -f file parameter read in process.
		return buildFileParamOptions();
	}

	public MonitoringPoliciesImportExport getMonitoringPoliciesImportExport() {
		return mMonitoringPoliciesImportExport;
	}

	public void setMonitoringPoliciesImportExport(MonitoringPoliciesImportExport monitoringPoliciesImportExport) {
		this.mMonitoringPoliciesImportExport = monitoringPoliciesImportExport;
	}

}
