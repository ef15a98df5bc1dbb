/*
 * Runs an LDAP configuration import from the command line. process takes the first value of the
 * "f" input-file argument, turns it into an absolute path and passes that to the security service,
 * which must be set through setSecurityService before process runs. The command declares no
 * ordinary or output-file options, only the input-file parameter built by the inherited helper.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.security;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ImportLdapConfigCommand extends AbstractCommand {

    private ISecurityService mSecSvc;
    
    /* 
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#process(org.apache.commons.cli.CommandLine, com.raldaro.nitro.service.sl.impl.cmdline.Arguments, com.raldaro.nitro.service.sl.impl.cmdline.Arguments)
     */
    @Override
    public CommandInvocationResponse process(CommandLine cmdLine,
            Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {
        // getAbsolutePath below resolves a relative path against this process's working directory.
        File importFile = new File(inputFilesArguments.getArgument("f").getFirstValue()); // $NON-NLS-1$
        try {
            mSecSvc.importLdapConfig(importFile.getAbsolutePath());
        } catch(Exception e) {
            // Any failure from the service, checked or unchecked, reaches the caller as a
            // CommandException.
            throw new CommandException(e);
        }
        // A successful import returns no text.
        return new CommandInvocationResponse(""); //$NON-NLS-1$
    }

    /* 
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#buildFileInOptions()
     */
    @Override
    public Options buildFileInOptions() {
        return buildFileParamOptions();
    }

    
    /* 
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#buildFileOutOptions()
     */
    @Override
    public Options buildFileOutOptions() {
        return null;
    }
    
    
    /**
     * @param secSvc the Security Service implementation
     * @uml.property name="mSecSvc"
     */
    public void setSecurityService(ISecurityService secSvc) {
        mSecSvc = secSvc;
    }

    @Override
    public Options buildOptions() {
        return null;
    }

}
