package com.raldaro.nitro.service.cartridge.api;

import java.net.URL;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.jboss.mx.loading.HeirarchicalLoaderRepository3;
import org.jboss.mx.loading.RepositoryClassLoader;
import org.jboss.mx.loading.UnifiedClassLoader3;

/**
 * A custom class loader repository to enable cartridges class loader to be
 * aware of its containing cartridge.
 */
public class CartridgeArchiveLoaderRepository extends HeirarchicalLoaderRepository3
{

	public CartridgeArchiveLoaderRepository(MBeanServer server, ObjectName parentLoader) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException
	{
		super(server, parentLoader);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jboss.mx.loading.HeirarchicalLoaderRepository3#newClassLoader(java.net.URL, boolean)
	 */
	@Override
	public RepositoryClassLoader newClassLoader(URL url, boolean addToRepository) throws Exception
	{
		// No original URL is passed when only the class loader URL is given.
		return newClassLoader(url, null, addToRepository);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jboss.mx.loading.HeirarchicalLoaderRepository3#newClassLoader(java.net.URL, java.net.URL, boolean)
	 */
	@Override
	public RepositoryClassLoader newClassLoader(URL url, URL origURL, boolean addToRepository) throws Exception
	{
		// The thread's context loader must be the owning cartridge loader; with assertions off,
		// another loader fails at the cast.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		assert(cl instanceof CartridgeClassLoader);

		CartridgeClassLoader cartridgeClassLoader = (CartridgeClassLoader) cl;

		// The new archive loader keeps the cartridge loader, so loaded classes can find their
		// cartridge.
		UnifiedClassLoader3 localClassLoader = new CartridgeArchiveClassLoader(url, origURL, cartridgeClassLoader, this);

		// In this case the caller has determined this is a new loader and should be added
		if (addToRepository)
		{
			// When addToRepository is false the loader is returned but not registered, and the
			// caller must add it.
			this.addClassLoader(localClassLoader);
		}

		return localClassLoader;
	}

}
