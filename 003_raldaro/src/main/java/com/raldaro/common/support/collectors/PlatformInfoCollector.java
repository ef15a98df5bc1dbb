/*
 * Writes the architecture name, OS name and combined platform name from PlatformName as three
 * name: value lines through the inherited appendField helper, placed at common/platform-utils.txt
 * under the bundle root.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Logger;
import com.raldaro.common.util.PlatformName;

import java.io.File;
import java.io.OutputStream;

public class PlatformInfoCollector extends J2EECommonCodeCollector
{
    public void collect(OutputStream output, Logger logger) throws Exception
    {
        appendField(output, "Arch name", PlatformName.getArchName());
        appendField(output, "OS name", PlatformName.getOSName());
        appendField(output, "Platform name", PlatformName.getPlatformName());
    }

    public boolean enabled()
    {
        return true;
    }

    public String getCollectorName()
    {
        return "J2EECommon platform utils data collector";
    }

    public String getSuggestedLocation()
    {
        return "common" + File.separator + "platform-utils.txt";
    }
}
