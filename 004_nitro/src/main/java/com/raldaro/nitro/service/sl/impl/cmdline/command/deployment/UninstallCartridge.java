/*
 * Uninstalls one cartridge chosen by the name and version options on the command line. process
 * reads the "n" and "v" option values and combines them through Identity into the identifying
 * name. It then passes that name to uninstallCartridge on the inherited cartridge service. A
 * CartridgeServiceException becomes a CommandException.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceException;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class UninstallCartridge extends CartridgeBaseCommand {
    public UninstallCartridge() {
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {

        // getOptionValue returns null for an absent option, and that null is passed on into
        // Identity unchecked.
        String name = cmdLine.getOptionValue("n");
        String version = cmdLine.getOptionValue("v");

        try {
            mCartridgeService.uninstallCartridge(new Identity(name, version).getIdentfingName());
        } catch (CartridgeServiceException e) {
            throw new CommandException(e.getMessage(), e);
        }
        // Do nothing to return output to command line
       return new CommandInvocationResponse("");
    }

    @Override
    public Options buildOptions() {
        return buildNameVersionOptions();
    }
}
