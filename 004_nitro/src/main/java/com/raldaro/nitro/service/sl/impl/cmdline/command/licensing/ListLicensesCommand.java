/*
 * Renders every license known to the injected Licensing service as text. Each license shows its
 * serial, expiration date, licensed server features and per-agent-type license counts, and is
 * closed by a dashed line. A ParseException raised while reading the licenses aborts the whole
 * listing as a CommandException, so no partial text is returned. No options or file arguments are
 * declared.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.licensing;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseInfo;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.text.ParseException;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ListLicensesCommand extends AbstractCommand {
    protected Licensing mLicensing;

    public ListLicensesCommand() {
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {

        StringBuffer license = new StringBuffer();
        // With no licenses, the response is this newline alone.
        license.append("\n");
        try {
            for (LicenseInfo info : mLicensing.getLicenses()) {
                license.append("License Serial: ");
                license.append(info.getSerialNumber()).append("\n");

                license.append("License Expiration Date: ");
                // Long.MAX_VALUE marks a license that does not expire
                if (info.getExpirationDate().getTime() == Long.MAX_VALUE) {
                    // The check compares raw milliseconds, so only exactly Long.MAX_VALUE prints
                    // never; any other value is printed as the date itself.
                    license.append("never \n");
                } else {
                    license.append(info.getExpirationDate()).append("\n");
                }

                license.append("Licensed Server Features: ").append("\n");
                // Features print one per line, indented by four spaces; an empty feature list
                // leaves the header with nothing under it.
                for (String feature : info.getServerFeatureLicenses()) {
                    license.append("    ").append(feature).append("\n");
                }

                license.append("\n").append("Agent Licenses: ").append("\n");
                Map<String, Integer> agentTypeLicenses = info.getAgentTypeLicenses();
                for (String agent : info.getAgentTypeLicenses().keySet()) {
                    // Each agent type prints as an indented line with its count; for example, an
                    // entry mapping X to 5 gives "    X: 5".
                    license.append("    ").append(agent).append(": ").append(agentTypeLicenses.get(agent)).append("\n");
                }

                license.append("------------------------------------").append("\n");
            }
        } catch (ParseException e) {
            throw new CommandException(e.getMessage(), e);
        }

        return new CommandInvocationResponse(license.toString());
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

    public void setLicensing(Licensing licensing) {
        mLicensing = licensing;
    }
}
