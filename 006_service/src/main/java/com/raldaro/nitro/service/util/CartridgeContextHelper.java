/*
 * Returns the cartridge identity from the first CartridgeClassLoader in the object's class loader
 * chain, else from the thread's context class loader. It returns null for a null object, when
 * nothing matches, or when the lookup throws, which is logged.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.CartridgeClassLoader;
import com.raldaro.nitro.service.cartridge.api.Identity;

public class CartridgeContextHelper
{
    private static final LogCategory CAT = LogCategory.getInstance(CartridgeContextHelper.class);

    public static Identity findAssociatedCartridge(Object obj)
    {
        if (null == obj)
        {
            return null;
        }

        try
        {
            ClassLoader loader = (obj).getClass().getClassLoader();
            // A class loaded by the bootstrap loader has a null loader and goes straight to the
            // fallback.
            while (null != loader)
            {
                if (loader instanceof CartridgeClassLoader)
                {
                    return ((CartridgeClassLoader)loader).getCartridgeIdetity();
                }
                loader = loader.getParent();
            }

            // fall back to the thread's context class loader
            loader = Thread.currentThread().getContextClassLoader();
            // Only the context loader itself is checked, not its parents.
            if (loader instanceof CartridgeClassLoader)
            {
                return ((CartridgeClassLoader)loader).getCartridgeIdetity();
            }
        }
        catch (Exception e)
        {
            CAT.errorUnexpected("Failed to determine associated cartridge", e);
        }


        return null;
    }
}
