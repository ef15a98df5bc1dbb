package com.raldaro.nitro.testcar;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * testcar:hello [-n name]: greets, and tells what the cartridge's lifecycle script and Spring bean
 * left in the system properties.
 */
public class HelloCommand extends AbstractCommand {

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments,
            Arguments outputFilesArguments) {
        String name = cmdLine.getOptionValue("n", "world");
        return new CommandInvocationResponse("Hello, " + name + ", from TestCar (lifecycle script: "
                + System.getProperty("testcar.lifecycle") + ", Spring bean: "
                + System.getProperty("testcar.spring") + ")");
    }

    @Override
    public Options buildOptions() {
        Options options = new Options();
        Option name = new Option("n", true, "whom to greet");
        name.setArgName("name");
        name.setRequired(false);
        options.addOption(name);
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
}
