package com.raldaro.nitro.service.sl.impl.cmdline.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLinePrepareResponse;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.junit.Test;

/**
 * The rules every command line command shares: options are parsed into the command line the
 * command processes, file options are split out for transfer, and a bad argument gives an error
 * that carries the usage of the command.
 */
public class AbstractCommandTest {

	private static final String NAME = "test:greet";

	/** A command with one required option and an input file option. */
	private static class GreetCommand extends AbstractCommand {
		CommandLine processed;

		@Override
		public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments,
				Arguments outputFilesArguments) throws CommandException {
			processed = cmdLine;
			return new CommandInvocationResponse("hello " + cmdLine.getOptionValue("n"));
		}

		@Override
		public Options buildOptions() {
			Options options = new Options();
			Option name = new Option("n", true, "who to greet");
			name.setRequired(true);
			options.addOption(name);
			return options;
		}

		@Override
		public Options buildFileInOptions() {
			return buildFileParamOptions();
		}

		@Override
		public Options buildFileOutOptions() {
			return null;
		}
	}

	@Test
	public void parsesOptionsAndSplitsFileArguments() throws Exception {
		GreetCommand command = new GreetCommand();
		String[] line = { "-n", "bob", "-f", "/tmp/in.txt" };

		CommandLinePrepareResponse prepared = command.parsePrepare(NAME, line);
		assertEquals(1, prepared.getInputFileArguments().getArguments().size());
		assertEquals("/tmp/in.txt", prepared.getInputFileArguments().getArgument("f").getFirstValue());
		assertTrue(prepared.getOutputFilArguments().getArguments().isEmpty());
		assertTrue(command.isFilePathsParamRequred());

		Arguments out = new Arguments();
		CommandInvocationResponse response = command.invoke(NAME, line, prepared.getInputFileArguments(), out, false);
		assertEquals("hello bob", response.getMessage());
		assertEquals("bob", command.processed.getOptionValue("n"));
		assertEquals("/tmp/in.txt", command.processed.getOptionValue("f"));
		assertEquals(out, response.getOutputFileArguments());
	}

	@Test
	public void badArgumentGivesUsageError() throws Exception {
		GreetCommand command = new GreetCommand();
		command.parsePrepare(NAME, new String[] { "-n", "bob", "-f", "/tmp/in.txt" });
		try {
			command.invoke(NAME, new String[] { "-n", "bob", "-f", "/tmp/in.txt", "-z" }, new Arguments(),
					new Arguments(), false);
			fail("an unknown option must be refused");
		} catch (CommandException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(
					"The following options are available for command: " + NAME + "."));
			assertTrue(e.getMessage(), e.getMessage().contains("-z"));
			// the usage lists the options of the command
			assertTrue(e.getMessage(), e.getMessage().contains("who to greet"));
		}
		assertNull("the command must not run", command.processed);

		try {
			command.parsePrepare(NAME, new String[] { "-f", "/tmp/in.txt" });
			fail("a missing required option must be refused");
		} catch (CommandException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Missing option"));
		}
	}
}
