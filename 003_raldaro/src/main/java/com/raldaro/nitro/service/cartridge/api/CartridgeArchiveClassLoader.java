/*
 * A JBoss repository class loader that keeps no classes of its own. It adds its URL to a shared
 * CartridgeClassLoader and forwards the class, resource and package lookups it overrides to that
 * loader. Archive loaders built on the same CartridgeClassLoader therefore add their URLs to one
 * loader, and their contents are found through it.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.jboss.mx.loading.UnifiedClassLoader3;

public class CartridgeArchiveClassLoader extends UnifiedClassLoader3
{
    private final CartridgeClassLoader mCartridgeClassLoader;

    public CartridgeArchiveClassLoader(final URL url, final URL origURL,
            CartridgeClassLoader classLoader, CartridgeArchiveLoaderRepository repository)
    {
        super(url, origURL, repository);
        // Assigned first, because the URL registration that follows uses this field.
        mCartridgeClassLoader = classLoader;

        // class and resource lookups are delegated to the cartridge class loader
        mCartridgeClassLoader.addURL(url);
    }

    /**
     * URLs added later also go to the shared loader, so this loader's own search path never sees
     * them.
     */
    public void addURL(URL url)
    {
        mCartridgeClassLoader.addURL(url);
    }
    
    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException
    {
        return mCartridgeClassLoader.findClass(name);
    }

    @Override
    public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        // Takes this archive loader's lock, and the loading itself then follows the shared
        // loader's rules.
        return mCartridgeClassLoader.loadClass(name, resolve);
    }

    @Override
    public URL getResource(String name)
    {
        return mCartridgeClassLoader.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException
    {
        return mCartridgeClassLoader.getResources(name);
    }

    @Override
    public Package getPackage(String name)
    {
        return mCartridgeClassLoader.getPackage(name);
    }

    @Override
    public Package[] getPackages()
    {
        return mCartridgeClassLoader.getPackages();
    }

}
