/*
 * Exports the text result of a metric query to a file from the command line. buildOptions declares
 * two required single-value options, and buildFileOutOptions supplies the output-file parameters.
 * process reads the parsed options, asks the injected export service for the text, and writes it
 * to the file named by the "f" output argument. setMetricExportService has to be called before
 * process, since process uses the service without a null check.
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

public class MetricExportCommand extends AbstractCommand {
	/**
	 * Set only through setMetricExportService; process dereferences it directly.
	 */
	protected MetricExportServiceMBean mExportSvcMBean;

	private static final String METRIC_QUERY_ARG_FLAG = "metric_query";
	private static final String OUTPUT_FORMAT_ARG_FLAG = "output_format";


	public CommandInvocationResponse process(CommandLine cmdLine,
			Arguments inputFilesArguments, Arguments outputFilesArguments)
			throws CommandException {

		// Both values are declared required in buildOptions and are passed to the service
		// unchanged, with no validation of the query or format here.
		String metricQuery = cmdLine.getOptionValue(METRIC_QUERY_ARG_FLAG);
		String outFormat = cmdLine.getOptionValue(OUTPUT_FORMAT_ARG_FLAG);
		
		// Only the first value of the "f" output argument is used; any further values are ignored.
		File exportFile = new File(outputFilesArguments.getArgument(
				"f").getFirstValue());
		
		String result = null;
		try {
			// Any failure from the service call or from opening and writing the file is rethrown
			// as a CommandException.
			result = mExportSvcMBean.exportMetric(metricQuery, outFormat);

			// export the result
			PrintWriter fw = new PrintWriter(new FileWriter(exportFile));
			// println appends a line separator after the result, and FileWriter replaces any
			// existing content of the file.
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
		// setArgs(1) and setRequired(true) make this a mandatory option taking exactly one value;
		// the output format option below follows the same pattern.
		Option metricQuery = new Option(METRIC_QUERY_ARG_FLAG, true,
				"Metric query");
		metricQuery.setArgName(METRIC_QUERY_ARG_FLAG);
		metricQuery.setArgs(1);
		metricQuery.setRequired(true);

		Option outFormat = new Option(OUTPUT_FORMAT_ARG_FLAG, true,
				"Output format (csv or xml)");
		outFormat.setArgName(OUTPUT_FORMAT_ARG_FLAG);
		outFormat.setArgs(1);
		outFormat.setRequired(true);

		options.addOption(metricQuery).addOption(outFormat);
		return options;
	}

	@Override
	public Options buildFileInOptions() {
		// Returning null declares that the command takes no input files.
		return null;
	}

	@Override
	public Options buildFileOutOptions() {
		// Output file parameters come from the inherited AbstractCommand helper, which is where
		// the "f" argument read in process is defined.
		return buildFileParamOptions();
	}

	public void setMetricExportService(MetricExportServiceMBean expSvc) {
		mExportSvcMBean = expSvc;
	}

}
