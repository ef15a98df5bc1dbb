package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Logger;
import com.raldaro.common.util.SysInfo;

import java.io.OutputStream;

/**
 * A collection of system related commands that are LINUX specific.
 */
public class LinuxSystemCollector extends UnixCollector
{
    /**
     * Our commands for our Linux specific information
     */
    private final String[][] mLinuxCommands =
    {
        /* Display memory info */
        { "free", "-m" },

        /* Display cpu info */
        { "cat", "/proc/cpuinfo" },

        /* Display all the network interfaces */
        { "/sbin/ifconfig", "-a" }
    };

    public void collect(OutputStream output, Logger logger)
        throws Exception
    {
        super.collect(output, logger);
        runCommands(mLinuxCommands, logger, output);
    }

    public boolean enabled()
    {
        return SysInfo.isLinux();
    }

    protected String getOSName()
    {
        return "Linux";
    }
}
