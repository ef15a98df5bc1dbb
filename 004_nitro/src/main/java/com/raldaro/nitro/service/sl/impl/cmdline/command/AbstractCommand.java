package com.raldaro.nitro.service.sl.impl.cmdline.command;

import com.raldaro.nitro.service.sl.impl.cmdline.Argument;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLinePrepareResponse;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Base for command line commands. Option sets are built lazily by prepareOptions, and file options
 * are split into input and output so the client knows which paths to upload and which to download.
 */
public abstract class AbstractCommand implements Command {
	private static final int USAGE_MESSAGE_MAX_WIDTH = 79;
	protected Options mFileInOptions;
	protected Options mFileOutOptions;
	protected Options mOtherOptions;
	protected Licensing mLicensingService;
	protected CommandLineParser mParser = new GnuParser();
	protected static final String FILE_FLAG = "f";
	protected static final String FILE_NAME = "file path";
	private static final String TEMP_FILE_PREFIX = "cmdline_";
	private static final String TEMP_FILE_SUFFIX = ".to_download";

	private String mDescription = "";

	protected String mRequireLicensedServerFeature;

	/**
	 * parsePrepare must run on this instance first, since getOptions reads option sets that only
	 * prepareOptions fills.
	 */
	@Override
	public final CommandInvocationResponse invoke(String commandName,
												  String[] commandLine, Arguments inputFilesArguments, Arguments outputFilesArguments, boolean isRemote) throws CommandException {
		try {
			// A feature is checked only when one is configured, and then the licensing service
			// must be set.
			if (getRequireLicensedServerFeature() != null && !mLicensingService.isFeatureLicensed(getRequireLicensedServerFeature())) {
				throw new CommandException("The server is not licensed for the feature. Aborting command.");
			}

			CommandLine cmdLine = mParser
					.parse(this.getOptions(), commandLine, false);
			// For remote calls, the client's output paths are replaced with server temp files. The
			// caller reads the new paths from the response and sends those files back.
			if(isRemote) {
				replaceWithTmpFileNames(outputFilesArguments);
			}
			CommandInvocationResponse resp = process(cmdLine, inputFilesArguments, outputFilesArguments);
			resp.setOutputFileArguments(outputFilesArguments);
			return resp;
		} catch (MissingOptionException loEx) {
			throw new CommandException(getOptionsUsage(commandName)
					+ "\n Missing option: " + loEx.getMessage());
		} catch (MissingArgumentException loEx) {
			throw new CommandException(getOptionsUsage(commandName) + "\n "
					+ loEx.getMessage());
		} catch (AlreadySelectedException loEx) {
			throw new CommandException(getOptionsUsage(commandName) + "\n "
					+ loEx.getMessage());
		} catch (ParseException loEx) {
			throw new CommandException(getOptionsUsage(commandName) + "\n "
					+ loEx.getMessage());
		}
		finally {
			// Uploaded input files are deleted for remote calls even when parsing or processing
			// fails.
			if(isRemote) {
				cleanupTempFiles(inputFilesArguments);
			}
		}
	}

	/**
	 * Rewrites each value array in place, so the caller's Arguments object sees the new paths.
	 */
	private void replaceWithTmpFileNames(Arguments outputFilesArguments) throws CommandException {
		for(Argument arg : outputFilesArguments.getArguments()) {
			String[] filePaths = arg.getValues();
			for(int i = 0; i < filePaths.length; i++) {
				try {
					// The temp files are created empty here, and processing then writes into them.
					filePaths[i] = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX).getAbsolutePath();
				} catch (IOException ce){
					throw new CommandException("Could not create a temporary file" + ce.getMessage());
				}
			}
		}
	}

	/**
	 * Deletion failures are ignored, and a null argument set is a no-op.
	 */
	protected void cleanupTempFiles(Arguments inputFilesArguments) {
		if(inputFilesArguments != null) {
			for (Argument argument : inputFilesArguments.getArguments()) {
				for (String filePath : argument.getValues()) {
					File fileToDelete = new File(filePath);
					fileToDelete.delete();
				}
			}
		}
	}

	/**
	 * Process request and return response.
	 *
	 * @param cmdLine
	 *            CommandLine object
	 * @param inputFilesArguments
	 *            arguments with paths to input files
	 * @param outputFilesArguments
	 *            arguments with paths to output files
	 * @return CommandInvocationResponse
	 * @throws CommandException
	 */
	public abstract CommandInvocationResponse process(CommandLine cmdLine,
			Arguments inputFilesArguments, Arguments outputFilesArguments)
			throws CommandException;

	/**
	 * Build the standard (non-file) options, as CLI 'Option's
	 *
	 * @return Apache Commons CLI Options
	 */
	public abstract Options buildOptions();

	/**
	 * Build options that correspond to deploying input files to server, as CLI
	 * 'Option's
	 *
	 * @return Apache Commons CLI Options
	 */
	public abstract Options buildFileInOptions();

	/**
	 * Build options that correspond to output files returned from server, as CLI
	 * 'Option's
	 *
	 * @return Apache Commons CLI Options
	 */
	public abstract Options buildFileOutOptions();

	/**
	 * True when the command accepts any input file option. It needs prepareOptions to have run
	 * first.
	 */
	public boolean isFilePathsParamRequred() {
		return this.mFileInOptions.getOptions().size() > 0;
	}

	/**
	 * Returns the usage of command
	 *
	 * @param commandName
	 *            command name
	 * @return String with usage information.
	 */
	private String getOptionsUsage(String commandName) {
		return getOptionsMessage("The following options are available for command: "
				+ commandName + ".");
	}

	/**
	 * Utility function that formats the optiosn to string
	 * @param header - the header
	 * @return the string with optiosn information
	 */
	protected final String getOptionsMessage(String header) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter pw = new PrintWriter(stringWriter);
		HelpFormatter formatter = new HelpFormatter();
		// Output is wrapped at 79 columns to fit a standard 80 column terminal.
		formatter.printWrapped(pw, USAGE_MESSAGE_MAX_WIDTH, header);
		formatter.printOptions(pw, USAGE_MESSAGE_MAX_WIDTH, this.getOptions(),
				0, 1);
		formatter.printUsage(pw, USAGE_MESSAGE_MAX_WIDTH, "", this.getOptions());
		pw.close();
		return stringWriter.toString();
	}

	/**
	 * Builds object that contains all options
	 *
	 * @return Apache Commons CLI Options
	 */
	private Options getOptions() {
		// Options are merged in the order other, file in, file out. An option with the same short
		// name added later replaces an earlier one.
		Options combinedOptions = new Options();
		combinedOptions = appendOptions(this.mOtherOptions, combinedOptions);
		combinedOptions = appendOptions(this.mFileInOptions, combinedOptions);
		combinedOptions = appendOptions(this.mFileOutOptions, combinedOptions);
		return combinedOptions;
	}

	/**
	 * Copies {@link Option}s from one {@link Options} to another
	 *
	 * @param from
	 *            source options
	 * @param to
	 *            destination options
	 * @return destination options
	 */
	private Options appendOptions(Options from, Options to) {
		for (Object optionObject : from.getOptions()) {
			Option option = (Option) optionObject;
			to.addOption(option);
		}
		return to;
	}

	/**
	 * @see Command#parsePrepare(String, String[])
	 */
	@Override
	public CommandLinePrepareResponse parsePrepare(String commandName,
			String[] arguments) throws CommandException {
		CommandLine cmdLine = null;
		// Options are built once per instance and then reused by later calls.
		this.prepareOptions();
		try {
			// The final false makes unknown arguments fail parsing instead of being kept as plain
			// arguments.
			cmdLine = mParser.parse(this.getOptions(), arguments, false);
			CommandLinePrepareResponse response = new CommandLinePrepareResponse();
			response.setInputFileArguments(createArgumentsByTemplate(
					cmdLine.getOptions(), this.mFileInOptions));
			response.setOutputFilArguments(createArgumentsByTemplate(
					cmdLine.getOptions(), this.mFileOutOptions));
			return response;
		} catch (MissingOptionException loEx) {
			throw new CommandException(getOptionsUsage(commandName)
					+ "\n Missing option: " + loEx.getMessage());
		} catch (MissingArgumentException loEx) {
			throw new CommandException(getOptionsUsage(commandName) + "\n "
					+ loEx.getMessage());
		} catch (AlreadySelectedException loEx) {
			throw new CommandException(getOptionsUsage(commandName) + "\n "
					+ loEx.getMessage());
		} catch (ParseException loEx) {
			throw new CommandException(getOptionsUsage(commandName) + "\n "
					+ loEx.getMessage());
		}
	}

	@Override
	public String getDescription() {
		return this.mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	/**
	 * Create {@link Arguments} that follow passed in template. createArguments
	 * recreates only values (file paths) from command line.
	 *
	 * @param options
	 *            command line options.
	 * @param fileOptions
	 *            template options.
	 * @return argument object which follows types from passed in template.
	 */
	private Arguments createArgumentsByTemplate(Option[] options,
			Options fileOptions) {
		Arguments newArguments = new Arguments();
		for (Option option : options) {
			// Only options defined in the template are kept. For example, with -f a.txt -x 1 and
			// an input template holding only f, the result has a single argument f holding a.txt.
			if (fileOptions.hasOption(option.getOpt())) {
				newArguments.addArgument(new Argument(option.getOpt(), option
						.getValues()));
			}
		}
		return newArguments;
	}

	/**
	 * Prepare all options that should be used by command line
	 */
	private void prepareOptions() {
		if (this.mFileInOptions == null) {
			this.mFileInOptions = buildFileInOptions();
			// A null from a build method is treated as an empty set, so later code never has to
			// check for null.
			this.mFileInOptions = (this.mFileInOptions == null ? new Options()
					: this.mFileInOptions);
		}
		if (this.mFileOutOptions == null) {
			this.mFileOutOptions = buildFileOutOptions();
			this.mFileOutOptions = (this.mFileOutOptions == null ? new Options()
					: this.mFileOutOptions);
		}
		if (this.mOtherOptions == null) {
			this.mOtherOptions = buildOptions();
			this.mOtherOptions = (this.mOtherOptions == null ? new Options()
					: this.mOtherOptions);
		}
	}

	/**
	 * Builds basic options for file paths transfer to server
	 *
	 * @return {@link Options} instance
	 */
	protected static Options buildFileParamOptions() {
		Options options = new Options();
		Option file = new Option(FILE_FLAG, true, "file path");
		file.setArgName("file path");
		file.setRequired(true);
		file.setArgs(1);
		options.addOption(file);
		return options;
	}

	/**
	 * Builds basic options for file paths transfer from server
	 *
	 * @return {@link Options} instance
	 */
	protected static Options buildOutputFileParamOptions() {
		Options options = new Options();
		Option file = new Option(FILE_FLAG, true, "path to output file");
		file.setArgName("file path");
		file.setRequired(true);
		file.setArgs(1);
		options.addOption(file);
		return options;
	}

	public void setRequireLicensedServerFeature(
			String licensedServerFeature) {
		this.mRequireLicensedServerFeature = licensedServerFeature;
	}

	public String getRequireLicensedServerFeature() {
		return mRequireLicensedServerFeature;
	}

	public void setLicensingService(Licensing service) {
		this.mLicensingService = service;
	}}
