package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Logger;
import com.raldaro.common.util.SysInfo;

import java.io.OutputStream;

/**
 * Data collector for AIX system information.
 */
public class AIXSystemCollector extends UnixCollector
{
    /**
     * Our commands for AIX specific information
     */
    private final String[][] mAIXCommands =
    {
        /* display real memory */
        { "lsattr", "-EHl", "sys0", "-a", "realmem", "-a", "modelname" },

        /* Get the AIX oslevel */
        { "oslevel" },

        /* Get the AIX oslevel */
        { "oslevel", "-r" },

        /* Get the AIX oslevel */
        { "oslevel", "-rq" },

        /* display all the network interfaces  */
        { "/etc/ifconfig", "-a" },

        /* display device configuration */
        { "/usr/sbin/prtconf" }
    };

    /**
     * Writes the common Unix output first, then appends the AIX commands below it in the same
     * stream.
     */
    public void collect(OutputStream output, Logger logger)
        throws Exception
    {
        super.collect(output, logger);
        runCommands(mAIXCommands, logger, output);
    }

    /**
     * This collector only takes part when the running system reports itself as AIX.
     */
    public boolean enabled()
    {
        return SysInfo.isAIX();
    }

    /**
     * Used as both the display name and the output file name, so it gives
     * "system/AIX-system-info.txt".
     */
    protected String getOSName()
    {
        return "AIX";
    }
}
