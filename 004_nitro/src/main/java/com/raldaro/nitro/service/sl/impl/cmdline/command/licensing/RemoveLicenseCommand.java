/*
 * Removes the license whose serial number is given with the required "serial" option. process
 * reads the option value and passes it to removeLicense on the injected Licensing service. A
 * LicenseNotFoundException is rethrown as a CommandException with its message and cause. No file
 * arguments are declared.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.licensing;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class RemoveLicenseCommand extends AbstractCommand {
    /**
     * Injected through setLicensing and used unchecked by process, so it must be set first.
     */
    protected Licensing mLicensing;
    private static final String SERIAL_ARGUMENT_FLAG = "serial";

    public RemoveLicenseCommand() {
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {
       // buildOptions marks this option as required with one argument, so a command line parsed
       // with those options is expected to carry a value here.
       String serialNum = cmdLine.getOptionValue(SERIAL_ARGUMENT_FLAG);
       try {
           mLicensing.removeLicense(serialNum);
       } catch (LicenseNotFoundException e) {
           throw new CommandException(e.getMessage(), e);
       }
       // Do nothing to return output to command line
       return new CommandInvocationResponse("");
    }

    @Override
    public Options buildOptions() {
        Options options = new Options();
        Option serialNum = new Option(SERIAL_ARGUMENT_FLAG, true, "License serial number");
        serialNum.setArgName(SERIAL_ARGUMENT_FLAG);
        // The one argument is the serial number itself, which process reads back with
        // getOptionValue.
        serialNum.setArgs(1);
        serialNum.setRequired(true);
        options.addOption(serialNum);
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

    public void setLicensing(Licensing licensing) {
        mLicensing = licensing;
    }
}
