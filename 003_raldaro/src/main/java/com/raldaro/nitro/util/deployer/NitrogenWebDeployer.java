package com.raldaro.nitro.util.deployer;

/**
 * Holds the class loader of the cartridge whose web applications are being deployed or
 * undeployed, so that the web deployment uses it as the parent of the web application loaders.
 */
public final class NitrogenWebDeployer
{
    private static volatile ClassLoader sCartridgeContextLoader;

    private NitrogenWebDeployer()
    {
    }

    /**
     * Sets the loader of the cartridge being (un)deployed; null when no cartridge is.
     */
    public static void setCartridgeContextLoader(ClassLoader loader)
    {
        sCartridgeContextLoader = loader;
    }

    /**
     * Returns the loader of the cartridge being (un)deployed, or null.
     */
    public static ClassLoader getCartridgeContextLoader()
    {
        return sCartridgeContextLoader;
    }
}
