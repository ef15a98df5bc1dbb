package com.raldaro.common.support.collectors;

import com.raldaro.common.support.BundleException;
import com.raldaro.common.support.DataCollector;
import com.raldaro.common.support.Logger;
import com.raldaro.common.support.utils.BundleProcessExec;

import java.io.File;
import java.io.OutputStream;

/**
 * Base class for all system information collection
 * objects
 * </p>
 */
public abstract class SystemCollector implements DataCollector
{

    /**
     * Get the OS name of this particular collector.
     * @return The OS name string.
     */
    protected abstract String getOSName();

    public String getCollectorName()
    {
        return getOSName() + " specific system info";
    }

    public String getSuggestedLocation()
    {
        // For example "Linux" gives "system/Linux-system-info.txt" on Unix.
        return "system" + File.separator + getOSName() +
            "-system-info.txt";
    }
    
    /**
     * A simple helper method that attempts to
     * run all of the commands that are listed
     * in the arrays that are passed.
     * </p>
     * @param args All of the commands to run, specified
     *    in the same format as Runtime.exec()
     * @param logger All logging data go into here.
     * @param output All stdout data go into here.
     * @throws Exception If any errors occur. 
     */
    protected void runCommands(String[][] args, Logger logger, OutputStream output)
        throws Exception
    {
        // Only a BundleException skips a command. Any other exception stops the rest of the list.
        for (int i = 0; i < args.length; ++i)
        {
            try
            {
                runCommand(args[i], logger, output);
            }
            catch (BundleException ioe)
            {
                // Only the program name is logged, not its arguments.
                logger.error("Could not run: " + args[i][0] + " skipping it", ioe);
            }
        }
    }
    
    /**
     * A simple helper method that will run a command that is specified
     * in the same manner as the arguments to be passed to the
     * Runtime.exec() method.
     * </p>
     * @param args The set of arguments to run, specified in the same
     *    manner as Runtime.exec() arrays.
     * @param logger All logging data goes into here.
     * @param output All stdout data goes into here
     * @throws Exception If any file I/O errors occur.
     */
    protected void runCommand(String[] args, Logger logger, OutputStream output)
        throws Exception
    {
        BundleProcessExec proc = new BundleProcessExec(args);
        try
        {
            proc.run(logger);
        }
        finally
        {
            String name = proc.getArgsAsText(args);

            // write the output to our bundle
            output.write("\n".getBytes());
            output.write(name.getBytes());
            output.write("\n".getBytes());
            output.write("----------------------------------------------------------------------\n".getBytes());
            String text = "[exit code]: " + proc.getExitCode() + "\n";
            output.write(text.getBytes());
            output.write("\n".getBytes());
            output.write(proc.getStdoutBytes());
            output.write("\n".getBytes());
            output.write(proc.getStderrBytes());
            output.write("\n".getBytes());
            proc = null;
        }
    }

    /**
     * Subclasses choose the command list and call runCommands.
     */
    public abstract void collect(OutputStream output, Logger logger) throws Exception;

    public abstract boolean enabled();
}
