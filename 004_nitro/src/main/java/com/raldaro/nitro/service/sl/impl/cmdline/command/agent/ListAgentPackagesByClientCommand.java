/*
 * Formats the agent packages that can be installed, grouped by client. processPackages receives
 * PackageContainer entries that pair an installer with its packages. For each entry it writes the
 * client ID, and the installer ID only when advanced installer options are in use. It then writes
 * each package's ID, cartridge name and cartridge version, plus any non-blank version, OS, OS
 * version and architecture. A dashed separator follows each client, and an empty collection yields
 * a single message instead of a report.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Display the available agent packages by client.
 */
public class ListAgentPackagesByClientCommand extends AgentPackageCommand
{
    @Override
    protected CommandInvocationResponse processPackages(Collection<PackageContainer> packages, CommandLine cmdLine)
    throws CommandException
    {
        if (packages.isEmpty())
        {
            return new CommandInvocationResponse("No clients that can install agent packages were found.");
        }

        StringBuffer response = new StringBuffer();
        // The report starts with a newline, so the first "Client ID" line begins on a fresh line.
        response.append("\n");

        for (PackageContainer pc : packages)
        {
            response.append("Client ID: ");
            response.append(pc.getInstaller().getRemoteClient().getId()).append('\n');
            if (isUsingAdvancedInstallerOptions())
            {
                response.append("Installer ID: ");
                response.append(pc.getInstaller().getId()).append('\n');
            }

            // A client with no packages still gets its header, a note and a separator, so every
            // container appears in the output.
            if (pc.getPackages().isEmpty())
            {
                response.append("     No agent packages are available for this client.").append('\n');
            }
            else
            {
                // Adds a blank line between packages of the same client, but not before the first
                // package.
                boolean first = true;
                for (InstallerInfoSL installerInfo : pc.getPackages())
                {
                    // Add a new line
                    if (!first)
                    {
                        response.append('\n');
                    }
                    first = false;

                    response.append("     Agent Package ID: ");
                    response.append(installerInfo.getId()).append('\n');

                    response.append("     Agent Package Cartridge Name: ");
                    response.append(installerInfo.getCartridgeName()).append('\n');

                    response.append("     Agent Package Cartridge Version: ");
                    response.append(installerInfo.getCartridgeVersion()).append('\n');

                    // Only these four fields are optional; ID and cartridge name and version are
                    // always written, and a null value appends as "null".
                    appendOptional(response, "     Agent Package Version: ", installerInfo.getVersion());
                    appendOptional(response, "     Agent Package OS: ", installerInfo.getOS());
                    appendOptional(response, "     Agent Package OS Version: ", installerInfo.getOSVersion());
                    appendOptional(response, "     Agent Package OS Architecture: ", installerInfo.getArch());
                }
            }

            response.append("------------------------------------").append('\n');
        }

        return new CommandInvocationResponse(response.toString());
    }

    /**
     * Writes msg, then info, then a newline only when info has non-whitespace content; for
     * example, "  " trims to length 0 and is skipped.
     */
    private static void appendOptional(StringBuffer response, String msg, String info)
    {
        if (info != null && info.trim().length() != 0)
        {
            response.append(msg).append(info).append('\n');
        }
    }

    @Override
    public Options buildFileInOptions()
    {
        return null;
    }

    @Override
    public Options buildFileOutOptions()
    {
        return null;
    }
}
