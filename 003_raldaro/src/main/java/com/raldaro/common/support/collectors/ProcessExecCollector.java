/*
 * Runs one external command and writes its command text, exit code, standard output and standard
 * error into the bundle. The constructor derives a default output file from the first argument,
 * which setOutputLocation may replace; null or blank locations are ignored.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.support.DataCollector;
import com.raldaro.common.support.Logger;
import com.raldaro.common.support.utils.BundleProcessExec;

import java.io.File;
import java.io.OutputStream;

public class ProcessExecCollector implements DataCollector
{
    private final String[] mArgs;
    private String mOutputLocation;

    public ProcessExecCollector(String[] args)
    {
        // Copies the array so later changes by the caller leave the command alone; an empty array
        // fails during construction, since getNormalName reads element zero.
        mArgs = new String[args.length];
        System.arraycopy(args, 0, mArgs, 0, args.length);
        mOutputLocation = "processoutput" + File.separator +
                          getNormalName() + "-output.txt";
    }

    public boolean enabled()
    {
        return true;
    }

    public void collect(OutputStream output, Logger logger)
        throws Exception
    {
        // If run throws, the exception propagates before any bytes reach the stream.
        BundleProcessExec proc = new BundleProcessExec(mArgs);
        proc.run(logger);
        String name = proc.getArgsAsText(mArgs);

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

    public String getCollectorName()
    {
        return mArgs[0] + " process output collector";
    }

    public String getSuggestedLocation()
    {
        return mOutputLocation;
    }

    public void setOutputLocation(String location)
    {
        if (location != null && location.trim().length() > 0)
        {
            mOutputLocation = location;
        }
    }
    
    private String getNormalName()
    {
        // Turns both slash kinds into dashes so the name is one file name: /usr/bin/uptime becomes
        // -usr-bin-uptime, giving processoutput/-usr-bin-uptime-output.txt.
        return mArgs[0].replace('/', '-').replace('\\', '-');
    }
}
