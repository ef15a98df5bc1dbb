/*
 * Writes host naming details as one field per line through the inherited appendField helpers: an
 * override read from a system property, the chosen best host name, and the valid host names, IP
 * addresses and inet addresses.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Logger;
import com.raldaro.common.util.HostUtils;
import com.raldaro.common.util.SystemProperties;

import java.io.File;
import java.io.OutputStream;

public class HostUtilsCollector extends J2EECommonCodeCollector
{
    /**
     * Fields are written in this fixed order and nothing is flushed or closed here; if the
     * override lookup yields null, its line reads (null).
     */
    public void collect(OutputStream output, Logger logger) throws Exception
    {
        // give us the quest.host.name override if set
        appendField(output, "Host name override", SystemProperties.get("quest.host.name"));

        // best host name
        appendField(output, "Best host name", HostUtils.getBestHostName());

        // valid host names
        appendField(output, "Valid host names", HostUtils.getValidHostNames());

        // valid IP addresses
        appendField(output, "Valid IP addresses", HostUtils.getValidIpAddresses());

        // valid inet addresses
        appendField(output, "Valid inet addresses", HostUtils.getValidInetAddresses());
    }

    public boolean enabled()
    {
        return true;
    }

    public String getCollectorName()
    {
        return "J2EECommon host utils information";
    }

    public String getSuggestedLocation()
    {
        return "common" + File.separator + "host-utils.txt";
    }

}
