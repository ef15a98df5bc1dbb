/*
 * Prints the names of the modules held by the injected persistence manager, one per line after a
 * leading blank line. listModules is the only call made to the manager. An IOException from it is
 * rethrown as a CommandException with the original as its cause. No options or file arguments are
 * declared.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ListWcfModules extends AbstractCommand {
    /**
     * Must be set through setWcfPersistenceManager before process runs, since process uses it
     * without a check.
     */
    private WCFPersistenceManagerServiceMBean mWcfPersistenceManager;

    public ListWcfModules() {
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {
        StringBuffer depl = new StringBuffer();
        depl.append("\n");

        try {
            // An empty collection still produces a response, holding only the leading newline.
            Collection<String> moduleNames = mWcfPersistenceManager.listModules();

            for (String moduleName : moduleNames) {
                depl.append(moduleName).append("\n");
            }

            return new CommandInvocationResponse(depl.toString());
        } catch (IOException e) {
            throw new CommandException(e.toString(), e);
        }
    }

    @Override
    public Options buildOptions() {
       return null;
    }

    @Override
    public Options buildFileInOptions() {
        return null;
    }

    @Override
    public Options buildFileOutOptions() {
        return null;
    }

    public void setWcfPersistenceManager(WCFPersistenceManagerServiceMBean wcfPersistenceManager) {
        mWcfPersistenceManager = wcfPersistenceManager;
    }
}
