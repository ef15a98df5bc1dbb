package com.raldaro.nitro.service.sl.impl.support;

import com.raldaro.nitro.service.sl.interfaces.support.SystemVersionInfo;
import com.raldaro.nitro.service.sl.interfaces.support.VersionInfo;

/**
 * The versions of this server, its JVM and OS, and of the web console framework, as one instance
 * for the server. The web console framework's version and build are known while the admin
 * console runs: the console sets them when it starts and clears them when it stops.
 */
public class SystemVersionInfoImpl extends VersionInfo implements SystemVersionInfo
{
    private static final SystemVersionInfoImpl INSTANCE = new SystemVersionInfoImpl();

    public static SystemVersionInfoImpl getInstance()
    {
        return INSTANCE;
    }

    public void setWcfInfo(String version, String build)
    {
        setWcfVersion(version);
        setWcfBuild(build);
    }

    public void clearWcfInfo()
    {
        setWcfInfo(null, null);
    }
}
