package com.raldaro.nitro.service.sl.interfaces.cmdline;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.net.URL;

/**
 * Service interface for invoking command line commands and obtaining information from them.
 */
@ForgeService(name = "CommandLineService")
public interface CommandLineService {

	/**
	 * Executes a command line suite.
	 *
	 * @param commandName
	 *            The name of the command to be called.
	 * @param commandArgs
	 *            The arguments to be passed to the script.
	 * @param sourceArguments
	 *            The arguments to be passed to the script for the source system.
	 * @param targetArguments
	 *            The arguments to be passed to the script for the target system.
	 * @param synchronous
	 *            Determines whether or not the script should be allowed to run asynchronously.
	 * @param contextName
	 *            The name of the 'instance' the script is running in, to provide context when getting ID information from
	 *            the system.
	 * @param hostName
	 *            The name of the computer / user the script will be run as.
	 * @return The result of the script being run.
	 * @throws RemoteCommandException
	 *             if any problems occurred.
	 */
	CommandInvocationResponse invoke(final String commandName, final String[] commandArgs, final Arguments sourceArguments, final Arguments targetArguments,
			final boolean synchronous, final String contextName, final String hostName) throws RemoteCommandException;

	/**
	 * Parses a command line to return the order and instance IDs of types which will be entered in the command line before
	 * it launches.
	 *
	 * @param commandName
	 *            the command to get the type orders for.
	 * @param commandArgs
	 *            The arguments to the script to get the type orders for.
	 * @param contextName
	 *            The name of the 'instance' the script is running in, to provide context when getting ID information from
	 *            the system.
	 * @param hostName
	 *            The name of the computer / user the script will be run as.
	 * @return a wrapper object providing access to the command line info.
	 * @throws RemoteCommandException
	 *             if any problems occurred.
	 */
	CommandLinePrepareResponse parsePrepare(final String commandName, final String[] commandArgs, final String contextName, final String hostName)
			throws RemoteCommandException;

	/**
	 * Gets the URL for the primary forge server located on the same address as the forge server the client is connected to.
	 *
	 * @param serverUrl
	 *            the url used by the client
	 * @return the URL to the primary forge server
	 * @throws RemoteCommandException
	 *             if any problems occur getting the primary server URL
	 */
	URL getPrimaryServerURL(final URL serverUrl) throws RemoteCommandException;

}
