package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Logger;
import com.raldaro.common.util.SysInfo;

import java.io.OutputStream;

/**
 * This collector gathers information on the Solaris
 * operating system.
 */
public class SolarisSystemCollector extends UnixCollector
{
    /**
     * Our commands for our Solaris specific information
     */
    private final String[][] mSolarisCommands =
    {
        /* Get the solaris version */
        { "/usr/bin/showrev" },

        /* Get the number of physical CPU's */
        { "/usr/sbin/psrinfo", "-v" },

        /* Get the kernel type */
        { "/usr/bin/isainfo", "-v" },

        /* Get the CPU type */
        { "/usr/bin/isalist" },

        /* display all the network interfaces */
        { "/usr/sbin/ifconfig", "-a" },

        /* list the zonename */
        { "/usr/bin/zonename" },

        /* List the zones */
        { "/usr/sbin/zoneadm", "list", "-i", "-c", "-v" }
    };

    public void collect(OutputStream output, Logger logger)
        throws Exception
    {
        super.collect(output, logger);
        runCommands(mSolarisCommands, logger, output);
    }

    public boolean enabled()
    {
        return SysInfo.isSolaris();
    }

    protected String getOSName()
    {
        return "Solaris";
    }
}
