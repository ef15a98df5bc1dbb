/*
 * Imports a license from a file named by the "f" input-file argument into the injected Licensing
 * service. process checks that the file exists, then passes its absolute path to
 * importLicenseFromFile. An InvalidLicenseException is rethrown as a CommandException carrying its
 * message and cause. Only input-file options are declared, through buildFileParamOptions.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.licensing;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.licensing.InvalidLicenseException;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ImportLicenseCommand extends AbstractCommand {
    /**
     * Protected and set by setLicensing. It must be set before process runs, because process calls
     * it without a null check.
     */
    protected Licensing mLicensing;

    public ImportLicenseCommand() {
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {
        final File importFile = new File(inputFilesArguments.getArgument("f").getFirstValue());

        // A missing file fails here with its absolute path in the message, before Licensing is
        // called.
        if (!importFile.exists()) {
            throw new CommandException("File " + importFile.getAbsolutePath() + " does not exist.");
        }

            try {
                mLicensing.importLicenseFromFile(importFile.getAbsolutePath());
            } catch (InvalidLicenseException e) {
                throw new CommandException(e.getMessage(), e);
            }

        // Do nothing to return output to command line
        return new CommandInvocationResponse("");
    }

    @Override
    public Options buildOptions() {
       return null;
    }

    @Override
    public Options buildFileInOptions() {
        return buildFileParamOptions();
    }

    @Override
    public Options buildFileOutOptions() {
        return null;
    }

    public void setLicensing(Licensing licensing) {
        mLicensing = licensing;
    }
}
