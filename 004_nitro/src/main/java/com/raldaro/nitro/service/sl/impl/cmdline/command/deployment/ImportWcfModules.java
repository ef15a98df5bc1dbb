/*
 * Imports a module package from a file named on the command line into the persistence manager
 * injected through setWcfPersistenceManager. process turns the "f" input-file argument into a File
 * and rejects paths that do not exist. It then hands the absolute path to importModulePackage. An
 * IOException from the import is rethrown as a CommandException with the original as its cause. No
 * command-line options or output-file options are declared.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ImportWcfModules extends AbstractCommand {
    /**
     * Set only by the setter below. process uses it without a null check, so the setter must run
     * before the first call.
     */
    private WCFPersistenceManagerServiceMBean mWcfPersistenceManager;

    public ImportWcfModules() {
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {
        final File importFile = new File(inputFilesArguments.getArgument("f").getFirstValue());

        // A missing file stops the command here, before the persistence manager is called, with
        // the absolute path in the message.
        if (!importFile.exists()) {
            throw new CommandException("File " + importFile.getAbsolutePath() + " does not exist.");
        }

        try {
            mWcfPersistenceManager.importModulePackage(importFile.getAbsolutePath());
        } catch (IOException e) {
            throw new CommandException(e.toString(), e);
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

    public void setWcfPersistenceManager(WCFPersistenceManagerServiceMBean wcfPersistenceManager) {
        mWcfPersistenceManager = wcfPersistenceManager;
    }
}
