package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Logger;
import com.raldaro.common.util.SysInfo;

import java.io.OutputStream;

/**
 * Data collector for HP-UX system information.
 */
public class HPUXSystemCollector extends UnixCollector
{
    /**
     * Our commands for our HP-UX specific information
     */
    private final String[][] mHPUXCommands =
    {
        /* Get the hardware model */
        { "model", "-D" },

        /* Get the kernel bits */
        { "getconf", "KERNEL_BITS" },

        /* Can you support hostbits? */
        { "getconf", "HW_32_64_CAPABLE" },

        /* Get the CPU type */
        { "getconf", "CPU_CHIP_TYPE" },

        /* Get the CPU version */
        { "getconf", "CPU_VERSION" },

        /* Display the lan status */
        { "/usr/sbin/lanscan", "-v" },

        /* Boot log */
        { "cat", "/etc/rc.log" }
    };

    public void collect(OutputStream output, Logger logger)
        throws Exception
    {
        super.collect(output, logger);
        runCommands(mHPUXCommands, logger, output);
    }

    public boolean enabled()
    {
        return SysInfo.isHPUX();
    }

    protected String getOSName()
    {
        return "HP-UX";
    }
}
