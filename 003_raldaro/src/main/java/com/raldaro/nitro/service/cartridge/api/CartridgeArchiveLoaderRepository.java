/*
 * A JBoss hierarchical loader repository whose class loaders are CartridgeArchiveClassLoader
 * instances. Each one is tied to the CartridgeClassLoader that is the calling thread's context
 * class loader. Both newClassLoader overloads end in the three-argument form, which builds the
 * loader inside a privileged block and registers it with this repository only when asked to.
 * Callers must make a CartridgeClassLoader the context class loader before requesting a loader.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.jboss.mx.loading.HeirarchicalLoaderRepository3;
import org.jboss.mx.loading.RepositoryClassLoader;
import org.jboss.mx.loading.UnifiedClassLoader3;

public class CartridgeArchiveLoaderRepository extends HeirarchicalLoaderRepository3
{

    public CartridgeArchiveLoaderRepository(MBeanServer server, ObjectName repositoryName)
            throws AttributeNotFoundException, InstanceNotFoundException, MBeanException,
            ReflectionException
    {
        super(server, repositoryName);
    }

    public RepositoryClassLoader newClassLoader(URL url, final boolean addToRepository)
            throws Exception
    {
        // No original URL is passed along.
        return newClassLoader(url, null, addToRepository);
    }

    public RepositoryClassLoader newClassLoader(final URL url, final URL origURL,
            final boolean addToRepository) throws Exception
    {
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // With assertions off, a different context loader fails at the cast below with
        // ClassCastException.
        assert cl instanceof CartridgeClassLoader;
        final CartridgeClassLoader cartridgeClassLoader = (CartridgeClassLoader) cl;
        // Built inside doPrivileged, so creating the loader runs with this code's own permissions
        // rather than those of its callers.
        return AccessController.doPrivileged(new PrivilegedAction<RepositoryClassLoader>()
        {
            public RepositoryClassLoader run()
            {
                UnifiedClassLoader3 ucl = new CartridgeArchiveClassLoader(url, origURL, cartridgeClassLoader, CartridgeArchiveLoaderRepository.this);
                // Without registration the loader is still returned, but this repository does not
                // know about it.
                if(addToRepository)
                    addClassLoader(ucl);
                return ucl;
            }
        });
    }

}
