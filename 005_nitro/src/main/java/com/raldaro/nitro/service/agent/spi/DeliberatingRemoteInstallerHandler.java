package com.raldaro.nitro.service.agent.spi;

/**
 * 
 * Utility interface that cleans up the installation of handlers depending on which
 * probes and cartridges are available in a give Foglight instance.
 *
 */
public interface DeliberatingRemoteInstallerHandler extends RemoteInstallerHandler
{
    /**
     * Indicates whether the handler should accept an {@link Installer} when building
     * a list of available remote installers.
     *
     * @param installer The installer to register (never <code>null</code>).
     * @return <code>true</code> if the handler should handle the specified {@link Installer},
     *          <code>false</code> to ignore it.
     */
    boolean acceptsInstaller( Installer installer );
}
