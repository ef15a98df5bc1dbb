/*
 * Lists every cartridge known to the inherited cartridge service as one text block. Each cartridge
 * gets an entry with name, version, an optional build id and status, closed by a dashed separator
 * line. It takes no options and no file arguments. A CartridgeServiceException from the listing
 * becomes a CommandException before any entry is written.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.deployment;

import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceException;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ListCartridges extends CartridgeBaseCommand {
    public ListCartridges() {
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {

        StringBuffer depl = new StringBuffer();
        // The leading newline is always present, so an empty cartridge list yields a response of
        // just a single newline.
        depl.append("\n");

        List<CartridgeInfoSL> cartridges;

        try {
            cartridges = mCartridgeService.listCartridges();
        } catch (CartridgeServiceException e) {
            throw new CommandException(e.getMessage(), e);
        }

        for (CartridgeInfoSL cartridge : cartridges) {
            depl.append("Name: ");
            depl.append(cartridge.getName()).append("\n");
            depl.append("Version: ");
            depl.append(cartridge.getVersion()).append("\n");
            // The Build line is written only when the identity carries a build id; otherwise the
            // entry goes straight from Version to Status.
            if (cartridge.getIdentity().getBuildId() != null) {
                depl.append("Build: ").append(cartridge.getIdentity().getBuildId()).append("\n");
            }
            depl.append("Status: ");
            depl.append(cartridge.getCartridgeStatus()).append("\n");
            depl.append("------------------------------------").append("\n");
        }
        return new CommandInvocationResponse(depl.toString());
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
}
