package com.raldaro.nitro.util.deployer;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * A class loader whose own classes and resources can be searched without going through its
 * parents, so that several such loaders can be searched in an order of their owner's choosing.
 */
public interface LocalClassLoader
{
    /**
     * Returns the class of this name that this loader has already defined, or null.
     */
    Class<?> findLocalLoadedClass(String name);

    /**
     * Finds and defines a class of this loader's own URLs only.
     */
    Class<?> findClass(String name) throws ClassNotFoundException;

    /**
     * Finds a resource in this loader's own URLs only.
     */
    URL findResource(String name);

    /**
     * Finds all resources of this name in this loader's own URLs only.
     */
    Enumeration<URL> findResources(String name) throws IOException;

    /**
     * Adds a URL to search for classes and resources.
     */
    void addURL(URL url);

    Package[] getPackages();

    Package getPackage(String name);
}
