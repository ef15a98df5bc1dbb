/*
 * Exports the result of a topology query, optionally limited to named properties, to a file from
 * the command line. buildOptions declares a required query option and an optional comma-separated
 * list of property names. process splits that list, calls the injected export service, and writes
 * the returned text to the file named by the "f" output argument. The service must be injected
 * through setMetricExportService before process runs.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.topology;

import com.raldaro.nitro.service.impexp.topology.MetricExportServiceMBean;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class TopologyExportCommand extends AbstractCommand {
	/**
	 * Same service type as the metric export command uses; process calls its topology method and
	 * never checks the field for null.
	 */
	protected MetricExportServiceMBean mExportSvcMBean;

	private static final String TOPOLOGY_QUERY_ARG_FLAG = "topology_query";
	private static final String PROPERTY_NAMES_ARG_FLAG = "property_names";


	public CommandInvocationResponse process(CommandLine cmdLine,
			Arguments inputFilesArguments, Arguments outputFilesArguments)
			throws CommandException {

		String topQuery = cmdLine.getOptionValue(TOPOLOGY_QUERY_ARG_FLAG);
		// The property list is optional, so this value may be null.
		String propNameStr = cmdLine.getOptionValue(PROPERTY_NAMES_ARG_FLAG);
        String[] propNames = null;
        // An absent or empty list leaves propNames null, and null is what the service receives in
        // that case.
        if (propNameStr != null && propNameStr.length() > 0) {
        	// split does not trim, so "name, size" yields "name" and " size"; trailing empty
        	// entries are dropped, so "name,," yields just "name".
        	propNames = propNameStr.split(",");
        }
		
		// Only the first value of the "f" output argument is used as the target path.
		File exportFile = new File(outputFilesArguments.getArgument(
				"f").getFirstValue());
		
		String result = null;
		try {
			// Exceptions from the service or from file output are all wrapped in CommandException
			// below.
			result = mExportSvcMBean.exportTopologyProps(topQuery, propNames);

			// export the result
			PrintWriter fw = new PrintWriter(new FileWriter(exportFile));
			// The result is written followed by a line separator, and any previous file content is
			// overwritten.
			fw.println(result);
			fw.close();
		} catch (Exception e) {
			throw new CommandException(e);
		}

		// note, I assume the outputFile will always present
		return new CommandInvocationResponse("");
	}

	@Override
	public Options buildOptions() {
		Options options = new Options();
		Option topQuery = new Option(TOPOLOGY_QUERY_ARG_FLAG, true,
				"Topology query");
		topQuery.setArgName(TOPOLOGY_QUERY_ARG_FLAG);
		topQuery.setArgs(1);
		topQuery.setRequired(true);

		Option propNames = new Option(PROPERTY_NAMES_ARG_FLAG, true,
				"Property names (comma-separated)");
		propNames.setArgName(PROPERTY_NAMES_ARG_FLAG);
		propNames.setArgs(1);
		// Optional, unlike the query, which is why process must handle a null value.
		propNames.setRequired(false);

		options.addOption(topQuery).addOption(propNames);
		return options;
	}

	@Override
	public Options buildFileInOptions() {
		// No input files are accepted by this command.
		return null;
	}

	@Override
	public Options buildFileOutOptions() {
		// Inherited helper from AbstractCommand; it supplies the "f" argument that process reads.
		return buildFileParamOptions();
	}

	public void setMetricExportService(MetricExportServiceMBean expSvc) {
		mExportSvcMBean = expSvc;
	}
}
