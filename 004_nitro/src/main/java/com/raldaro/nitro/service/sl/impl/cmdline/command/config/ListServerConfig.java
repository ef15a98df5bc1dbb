/*
 * Prints HA membership system configuration values. With no -n option every property is printed,
 * one "key = value" line each. With -n only the named value is printed. Any value whose key
 * contains "password" is replaced by a fixed mask in both modes. The membership service must be
 * injected through setHaMembershipService before process runs.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.config;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.ha.IHAMembershipService;

import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ListServerConfig extends AbstractCommand {

	/**
	 * "-n name" - config name specifies the arguments to list
	 */
	private static final String NAME_ARGUMENT_FLAG = "n";
	private static final String NAME_ARGUMENT_NAME = "name";

	/**
	 * Mask printed instead of any value whose key contains "password".
	 */
	private static final String HIDDEN_VALUE = "****";

	/**
	 * Set only through setHaMembershipService; process dereferences it without a check.
	 */
	private IHAMembershipService mHAMembershipService;

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
			Arguments inputFilesArguments, Arguments outputFilesArguments)
			throws CommandException {
		String name = cmdLine.getOptionValue(NAME_ARGUMENT_FLAG);
		StringBuffer response = new StringBuffer();

		// A missing -n selects the full listing.
		if (name == null) {
			Properties configs = mHAMembershipService.getSystemConfigs();
			// Properties is a Hashtable, so keys come out in hash order, not sorted or insertion
			// order.
			for (Object key : configs.keySet()) {
				String strKey = (String) key;
				response.append(strKey).append(" = ");
				String value = (String) configs.get(key);
				// Case-sensitive substring test, so a key such as "db.password" is masked wherever
				// "password" appears in it.
				if(strKey.contains("password")){
					value = HIDDEN_VALUE;
				}
				response.append(value).append('\n');
			}
		} else {
			// A single named config is printed with the same masking as the full listing; a
			// missing name appends "null".
			String config = mHAMembershipService.getSystemConfig(name);
			if (config != null && name.contains("password")) {
				config = HIDDEN_VALUE;
			}
			response.append(config);
		}

		return new CommandInvocationResponse(response.toString());
	}

	@Override
	public Options buildOptions() {
		Options options = new Options();

		// Optional -n taking exactly one value, for example "-n db.password", which prints the
		// mask.
		Option adaptor = new Option(NAME_ARGUMENT_FLAG, true, "config name");
		adaptor.setArgName(NAME_ARGUMENT_NAME);
		adaptor.setArgs(1);
		adaptor.setRequired(false);
		options.addOption(adaptor);

		return options;
	}

	@Override
	public Options buildFileInOptions() {
		return null;
	}

	@Override
	public Options buildFileOutOptions() {
		return null;
	}

	public void setHaMembershipService(IHAMembershipService haMembershipService) {
		mHAMembershipService = haMembershipService;
	}
}
