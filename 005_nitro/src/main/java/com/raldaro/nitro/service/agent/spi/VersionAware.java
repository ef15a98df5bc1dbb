/*
 * Exposes a version string and a build identifier for implementors.
 */
package com.raldaro.nitro.service.agent.spi;

public interface VersionAware
{
    public String getVersion();

    public String getBuildId();
}
