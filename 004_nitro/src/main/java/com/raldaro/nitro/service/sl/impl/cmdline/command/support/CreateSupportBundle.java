/*
 * Builds a support bundle and copies it to a file named on the command line. process reads the
 * destination from the first value of the "f" output-file argument. It then asks the injected
 * SupportBundleService to build the bundle, which returns a path, and copies the file at that path
 * to the destination. Only the output-file parameter is declared; there are no ordinary or
 * input-file options.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.impl.Util;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * A command class which creates a support bundle.
 *
 */
public class CreateSupportBundle extends AbstractCommand
{
    /**
     * The Support Bundle Service
     */
    protected SupportBundleService mSupportBundleService;
    
    /**
     * Used to log copy failures.
     */
    private static final LogCategory CAT = LogCategory.getInstance(CreateSupportBundle.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#process(org.apache.commons.cli.CommandLine,
     * com.raldaro.nitro.service.sl.impl.cmdline.Arguments, com.raldaro.nitro.service.sl.impl.cmdline.Arguments)
     */
    @Override
    public CommandInvocationResponse process( CommandLine cmdLine,
            Arguments inputFilesArguments, Arguments outputFilesArguments )
            throws CommandException
    {
    	
    	// The destination is read before the bundle is built.
    	File exportFile = new File(outputFilesArguments.getArgument("f").getFirstValue());
    	
    	// Exceptions thrown by the service here are not wrapped and propagate unchanged.
    	String path = mSupportBundleService.createSupportBundle();
    	
    	try
		{
			Util.copy(new File(path), exportFile);
		} catch (IOException e)
		{
			// A copy failure is logged with its stack trace and also returned to the caller as a
			// CommandException naming the absolute destination path.
			CAT.errorUnexpected( "Could not copy the output file: " + exportFile.getAbsolutePath(), e );
			throw new CommandException("Could not copy the output file: " + exportFile.getAbsolutePath(), e);
		}
    	
        // A successful run returns an empty message.
        CommandInvocationResponse resp = new CommandInvocationResponse("");
        return resp;
    }

    
    /**
     * Set the Support Bundle Service
     * @param supportBundleService The support Bundle Service
     */
    public void setSupportBundleService(SupportBundleService supportBundleService)
    {
        mSupportBundleService = supportBundleService;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#buildOptions()
     */
    @Override
    public Options buildOptions()
    {
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#buildFileInOptions()
     */
    @Override
    public Options buildFileInOptions()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#buildFileOutOptions()
     */
    @Override
    public Options buildFileOutOptions()
    {
    	return buildFileParamOptions();
    }

}
