/*
 * Installs cartridges from an archive file, activates the ones that installed unless told
 * otherwise, and reports the outcome as text. process reads the "f" input-file argument and calls
 * installCar on the inherited cartridge service. If the "passive" switch is absent, it passes the
 * installed ids to activateCartridges, then builds one report from both results. A
 * CartridgeServiceException from install or activation ends the command as a CommandException, so
 * no partial report is returned.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceException;
import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.File;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class InstallCartridge extends CartridgeBaseCommand {

    /**
     * Name of the switch that suppresses activation; when it is present on the command line, no
     * cartridge is enabled.
     */
    private static final String ACTIVATE_ARGUMENT_FLAG = "passive";

    public InstallCartridge() {
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {
        final File importFile = new File(inputFilesArguments.getArgument("f").getFirstValue());

        if (!importFile.exists()) {
            throw new CommandException("File " + importFile.getAbsolutePath() + " does not exist.");
        }

        try {
            // Install
            DeploymentResult results = mCartridgeService.installCar(importFile.getAbsolutePath());

            // Stays null when nothing installed or the passive switch is given; the report then
            // prints no enable status for any cartridge.
            DeploymentResult deployResults = null;
            final Collection<String> installedCartridges = results.getInstalledCartridgeIds();
            if (!installedCartridges.isEmpty() && !cmdLine.hasOption(ACTIVATE_ARGUMENT_FLAG)) {
                // Enable cartridge(s)
                deployResults = mCartridgeService.activateCartridges(installedCartridges, true);
            }

            // Build output
            StringBuffer response = new StringBuffer();
            if (installedCartridges.size() > 0) {
                response.append("Cartridges installed:\n").append("----\n");
                for (String id : installedCartridges) {
                    Identity identity = new Identity(id);
                    response.append("Name: ").append(identity.getName()).append(" version: ").append(identity.getVersion());
                    // Example: A and B installed, and activation enabled A but recorded an error
                    // with message m for B. The lines then end in (enabled) and (cannot enable:
                    // m). A cartridge that is neither enabled nor carries an error gets no suffix.
                    if (deployResults != null) {
                        if (deployResults.getEnabledCartridgeIds().contains(id)) {
                            response.append(" (enabled)");
                        } else {
                            Throwable t = deployResults.getError(id);
                            if (t != null) {
                                response.append(" (cannot enable: ").append(t.getMessage()).append(")");
                            }
                        }
                    }
                    response.append("\n");
                }
                response.append("\n");
            }
            Collection<String> errorCartridgeIds = results.getErrorCartridgeIds();
            if (errorCartridgeIds.size() > 0) {
                response.append("Cartridges not installed:\n").append("----\n");
                // Ids in the error list without a recorded Throwable are skipped, so the header
                // can appear with no entries under it.
                for (String id : errorCartridgeIds) {
                    Throwable t = results.getError(id);
                    if (t != null) {
                        Identity identity = new Identity(id);
                        response.append("Name: ").append(identity.getName()).append(" version: ").append(identity.getVersion())
                                .append(" (failed to install: ").append(t.getMessage()).append(")").append("\n");
                    }
                }
            }
            // The buffer is still empty here only when both the installed list and the error list
            // are empty.
            if (response.length() == 0) {
                response.append("No cartridge to install.");
            }
            return new CommandInvocationResponse(response.toString());
        } catch (CartridgeServiceException e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    @Override
    public Options buildOptions() {
        Options options = new Options();
        Option noactive = new Option(ACTIVATE_ARGUMENT_FLAG, true, "do not activate");
        noactive.setArgName(ACTIVATE_ARGUMENT_FLAG);
        // setArgs(0) makes the option a bare switch, overriding the true hasArg value given to the
        // constructor, so only its presence is tested in process.
        noactive.setArgs(0);
        noactive.setRequired(false);
        options.addOption(noactive);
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
