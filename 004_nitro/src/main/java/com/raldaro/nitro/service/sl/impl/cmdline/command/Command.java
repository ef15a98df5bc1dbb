package com.raldaro.nitro.service.sl.impl.cmdline.command;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLinePrepareResponse;

/**
 * A command that can be deployed under a name. Clients call parsePrepare to learn which file paths
 * to transfer, then call invoke with those files.
 */
public interface Command {
	/**
	 * Process the invocation and return response.
	 *
	 * @param commandName commandName
	 * @param commandLine the array that contains full command
	 * @param inputFileArguments input file arguments
	 * @param outputFileArguments output file arguments
	 * @param isRemote whether the invocation comes from a remote client
	 * @return response with invocation result.
	 * @throws com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException if the execution failed
	 */
	CommandInvocationResponse invoke(String commandName, String[] commandLine, Arguments inputFileArguments, Arguments outputFileArguments, boolean isRemote)
			throws CommandException;
	/**
	 * Parse the command line and try to extract all file paths and
	 * other relevant information without actual execution of a command.
	 *
	 * @param commandName command name.
	 * @param commandLine the array that contains full command.
	 * @return returns all file paths and other relevant information
	 * @throws com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException if the command failed
	 */
	CommandLinePrepareResponse parsePrepare(String commandName, String[] commandLine)
			throws CommandException;

	/**
	 * Text shown to users describing the command.
	 */
	String getDescription();
}
