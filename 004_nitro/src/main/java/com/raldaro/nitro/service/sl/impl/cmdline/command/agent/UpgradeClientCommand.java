package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.ClientUpgrade;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class UpgradeClientCommand extends AgentClientCommand {
	
	private static final LogCategory CAT = LogCategory.getInstance(UpgradeClientCommand.class);
	
	private static final int MS_IN_SECOND = 1000;
	
	private static final String FORCE_ARGUMENT_FLAG = "force";
	private static final String LIST_ARGUMENT_FLAG = "list";
	private static final String TIMEOUT_ARGUMENT_FLAG = "timeout";
	private static final String VERSION_ARGUMENT_FLAG = "to";
	private static final String BUILD_ARGUMENT_FLAG = "tobuild";
	
	@Override
	public Options buildOptions () {
		Options options = super.buildOptions();
	    
	    // -force: Process all selected clients
	    options.addOption(buildOption(FORCE_ARGUMENT_FLAG, false, null, 0, "Process all selected clients"));
	    
	    // -list: Lists available upgrade versions (does not actually upgrade clients)
	    options.addOption(buildOption(LIST_ARGUMENT_FLAG, false, null, 0, "Lists available upgrade versions (does not actually upgrade clients)"));
	    
	    // -timeout: Specifies the maximum time to wait for... (in seconds, 0 indicates no limit)
	    options.addOption(buildOption(TIMEOUT_ARGUMENT_FLAG, false, "seconds", 1, "Specifies the maximum time to wait in seconds (if omitted or set to 0 (zero) the command will wait until upgrades complete)"));
	    
	    // -to: Specifies the version to which the selected clients should be upgraded
	    options.addOption(buildOption(VERSION_ARGUMENT_FLAG, false, "version", 1, "Specifies the version to which the selected clients should be upgraded"));
	    
	    // -tobuild: Specifies the build number to which the selected clients should be upgraded
	    options.addOption(buildOption(BUILD_ARGUMENT_FLAG, false, "build id", 1, "Specifies the build number to which the selected clients should be upgraded (optional)"));
	    
	    return options;
	}
	
	@Override
	protected boolean shouldSelectAllClientsByDefault() {
		return false;
	}
	
	@Override
	protected CommandInvocationResponse process (Collection<RemoteClient> clients, CommandLine cmdLine, Arguments inputFiles, Arguments outputFiles)
		throws CommandException
	{
		boolean list = cmdLine.hasOption(LIST_ARGUMENT_FLAG);
		// Listing only reads data, so it may cover many clients without -force.
		boolean force = cmdLine.hasOption(FORCE_ARGUMENT_FLAG) || list; // 'force' is implied when 'list' is there
		
		// This check runs before the empty check, so zero or one selected client passes without
		// -force.
		if (!force && (clients.size() > 1)) {
			throw new CommandException("More than one client is selected to be upgraded; use the -" + FORCE_ARGUMENT_FLAG + " option to apply this command to all of them.");
		}
		
		// Reached only when force is set or at most one client is selected.
		if (clients.isEmpty()) {
			return new CommandInvocationResponse("No clients matched current options.");
		}
		
		String targetVersion = cmdLine.getOptionValue(VERSION_ARGUMENT_FLAG);
		String targetBuild = cmdLine.getOptionValue(BUILD_ARGUMENT_FLAG);
		// A missing timeout defaults to "0", meaning wait until upgrades complete; a non-numeric
		// value throws NumberFormatException here, before any client is touched.
		long timeoutSeconds = Long.parseLong(cmdLine.getOptionValue(TIMEOUT_ARGUMENT_FLAG, "0"));
		
		// With -list, the -to, -tobuild and -timeout values are parsed but ignored.
		if (list) { 
			return processListAvailableUpgrades(clients);
		}
		else {
			return processUpgrades(clients, targetVersion, targetBuild, timeoutSeconds);
		}
	}

	//-------------------------
	// AvailableUpgrades private methods
	//-------------------------
	
	private CommandInvocationResponse processListAvailableUpgrades (Collection<RemoteClient> clients) {
		// List available upgrades for each of the selected clients
		
		StringWriter wr = new StringWriter();
		PrintWriter pr = new PrintWriter(wr);
		
		for (RemoteClient client : clients) {
			pr.print("Client ID: ");
			pr.println(client.getId());
			
			pr.print("Client Name: ");
			pr.println(client.getDisplayName());
			
			if (client.getClientVersion() != null) {
				pr.print("Client Version: ");
				pr.print(client.getClientVersion());
				if (client.getClientBuildId() != null) {
					pr.print(" (");
					pr.print(client.getClientBuildId());
					pr.print(")");
				}
				pr.println();
			}
			
			boolean upgradable = client.isUpgradable();
			// Each branch prints the "Upgradable" line itself, so it appears exactly once either
			// way.
			if (upgradable) {
				pr.print("Upgradable: ");
				pr.println(upgradable);
				
				Collection<ClientUpgrade> upgrades = getRemoteAgentManagementService().findAvailableUpgrades(client.getId());
				
				if (upgrades.size() > 0) {
					pr.println("Available upgrades:");
				} 
				else {
					pr.println("No upgrades are available for this client at this moment");
				}
				for (ClientUpgrade upgrade : upgrades) {
					// An upgrade with no version but a build id prints a line starting with ",
					// Build:".
					if (upgrade.getVersion() != null) {
						pr.print("  Version: ");
						pr.print(upgrade.getVersion());
					}
					if (upgrade.getBuildId() != null) {
						pr.print(", Build: ");
						pr.print(upgrade.getBuildId());
					}
					pr.println();
				}
			} 
			else {
				pr.print("Upgradable: ");
				pr.println(upgradable);
			}
			pr.println();
		}
		
		pr.close();
		return new CommandInvocationResponse(wr.toString());
	}
	
	//-------------------------
	// Upgrade private methods
	//-------------------------
	
	private CommandInvocationResponse processUpgrades (Collection<RemoteClient> clients, String targetVersion, String targetBuild, long timeoutSeconds) throws CommandException {
		// Use client management to upgrade clients

		Collection<String> errorMsgs = new LinkedList<String>();
		Collection<String> messages = new LinkedList<String>();
		for (RemoteClient client : clients) {
			// Upgrade a client platform to specified version
			try {
				String msg = processUpgrade(client, targetVersion, targetBuild, timeoutSeconds);
				if (msg != null) {
					messages.add(msg);
				}
			} 
			catch (CommandException ex) {
				// Failures are collected, not rethrown, so the remaining clients are still
				// processed.
				CAT.ignoreException("Adding to combined error response msg: " + ex, ex);
				errorMsgs.add(ex.getMessage());
			}
		}
		
		// Build concatenated response message if there were no errors
		
		if (errorMsgs.size() == 0) {
			return new CommandInvocationResponse(concatMessages(messages));
		}
		
		// Since there were errors we add the non-error messages to the end of the errorMsgs list
		// and throw a concatenated CommandException with the combined messages.
		
		errorMsgs.addAll(messages);
		throw new CommandException(concatMessages(errorMsgs));
	}
	
	/**
	 * Returns the success message for one client, or throws CommandException if the upgrade is
	 * rejected, fails, or times out.
	 */
	private String processUpgrade (RemoteClient client, String targetVersion, String targetBuild, long timeoutSeconds) throws CommandException {
		// Use client management to upgrade a client platform to specified version. 
		// Returns a message to be sent to the client or null if there is no message.
		// A CommandException is thrown if the upgrade fails or does not finish in time.
		
		String versionInfo = buildVersionInfoString(targetVersion, targetBuild);
		
		try {
			// Upgrade to specified version
			ClientUpgrade newVersion = getRemoteAgentManagementService().upgradeClient(client.getId(), targetVersion, targetBuild, timeoutSeconds * MS_IN_SECOND);
			
			// A null result is treated as a timeout.
			if (newVersion == null) {
				throw new CommandException("The client " + client.getId() + " did not finish upgrading within the specified time period (" + timeoutSeconds + " sec)");
			}
			
			// Formulate message with the effective upgraded version.
			versionInfo = buildVersionInfoString(newVersion.getVersion(), newVersion.getBuildId());
			
			return "The client " + client.getId() + " was successfully upgraded to " + versionInfo;
		} 
		catch (RemoteAgentManagementService.IncompatiblePackageException ex) {
			throw new CommandException("The client " + client.getId() + " cannot be upgraded to " + versionInfo, ex);
		} 
		catch (RemoteAgentManagementService.UpgradeException ex) {
			throw new CommandException("The client " + client.getId() + " failed to upgrade to " + versionInfo, ex);
		} 
		catch (CommandException ex) {
	        throw ex;
        } 
		catch (Exception ex) {
			throw new CommandException("Upgrade failed for client " + client.getId() + ": " + ex.toString(), ex);
		}
	}
	
	/**
	 * Joins whichever parts are present, e.g. ("2.0", "17") gives "version: 2.0, build: 17"; both
	 * null gives an empty string.
	 */
	private static String buildVersionInfoString (String version, String build) {
		String versionInfo = "";
		if (version != null) {
			versionInfo += "version: " + version;
		}
		if (build != null) {
			if (versionInfo.length() > 0) {
				versionInfo += ", ";
			}
			versionInfo += "build: " + build;
		}
		return versionInfo;
	}
	
	/**
	 * Each message ends with the platform line separator; an empty collection gives an empty
	 * string.
	 */
	private static String concatMessages (Collection<String> messages) {
		StringWriter wr = new StringWriter();
		PrintWriter pw = new PrintWriter(wr);
		for (String message : messages) {
			pw.println(message);
		}
		pw.close();
		return wr.toString();
	}

	@Override
	public Options buildFileInOptions() {
		return null;
	}

	@Override
	public Options buildFileOutOptions() {
		return null;
	}

}
