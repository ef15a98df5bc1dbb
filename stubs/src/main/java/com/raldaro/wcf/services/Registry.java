// Stand-in for the portal framework that hosts the admin console (the web console framework,
// com.raldaro.wcf, not in the tree): where the host application hands the portal the locator of
// the services the portal uses.
package com.raldaro.wcf.services;

public final class Registry
{
    private static volatile ServiceLocator sLocator;

    private Registry()
    {
    }

    public static void setLocator(ServiceLocator locator)
    {
        sLocator = locator;
    }
}
