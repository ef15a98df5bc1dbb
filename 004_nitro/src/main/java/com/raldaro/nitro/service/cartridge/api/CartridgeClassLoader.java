package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.deployer.LocalClassLoader;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * A classloader encapsulating a deployed cartridge. Classes and resources are
 * looked up in the public classpaths of the cartridges this one depends on,
 * then in this cartridge's public and local classpaths. The parent
 * classloader is consulted first or last, depending on the deployment
 * handler's setting for the cartridge.
 */
public class CartridgeClassLoader extends URLClassLoader implements
		LocalClassLoader {

	private static final LogCategory CAT = LogCategory
			.getInstance(CartridgeClassLoader.class);

	private final Identity mCartridgeIdentity;

	private final CartridgeManager mCartridgeManager;

	private final Collection<CartridgeClassLoader> mClassloaderDependency;

	private final BasicLocalClassLoader mPublicClassLoader=new BasicLocalClassLoader();

	private DeployedCartridgeContext mCartridgeContext;

	private final boolean mLoadLocalClassFirst;

	CartridgeClassLoader(CartridgeManager cartridgeManager, Cartridge cartridge)
			throws CartridgeException {
		// Starts with no URLs; the local classpath is filled later through addURL, and public jars
		// go to a separate loader through addPublicJarURL.
		super(new URL[] {}, CartridgeClassLoader.class.getClassLoader());
		mCartridgeManager = cartridgeManager;
		mCartridgeIdentity = cartridge.getIdentity();
		// The classloaders this one depends on are resolved by the cartridge
		// manager from the cartridge identity.
		mClassloaderDependency = cartridgeManager
				.findCartridgeClassLoaderDependency(mCartridgeIdentity);
		mCartridgeContext = new DeployedCartridgeContext(this, cartridgeManager
				.getExtensionRegistry());
		// Registers this loader before mLoadLocalClassFirst is assigned, so the manager can see
		// this instance while that field is still false.
		cartridgeManager.registerCartridgeClassLoader(this);
		mLoadLocalClassFirst = cartridgeManager.getDeploymentHandler()
				.classloadingLocalFirst(cartridge);
	}

	protected Collection<CartridgeClassLoader> getClassloaderDependency() {
		return mClassloaderDependency;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addURL(URL url) {
		super.addURL(url);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		return super.findClass(name);
	}

	public URL findLocalResource(String name) {
		URL res = null;
		// Dependencies are searched through their findLocalResource, which also walks their own
		// dependencies, so the search is transitive and the first hit wins.
		for (CartridgeClassLoader dependencyLoader : mClassloaderDependency) {
			res = dependencyLoader.findLocalResource(name);
			if (res != null) {
				return res;
			}
		}
		// Has to find in public before local. Otherwise a local class can not
		// use public
		// resources from its own cartridge. While for dependent cartridges,
		// local resources are hidden.
		res = mPublicClassLoader.findLocalResource(name);
		if (res != null) {
			return res;
		}
		// findResource reads only this loader's own URLs, not the parent.
		return findResource(name);
	}

	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve)
			throws ClassNotFoundException {
		Class<?> c = null;
		// Keeps the parent from being tried twice when the class is not found locally.
		boolean parentAttempted = false;
		// In parent-first mode, or when the deployment handler forces it for
		// this class, the parent is tried first. Otherwise the local
		// classpath is searched before the parent.

		if (!mLoadLocalClassFirst
				|| mCartridgeManager.getDeploymentHandler()
						.forceParentFirstClassloading(name)) {
			// Normal flow, try to load class form parent classloader.
			try {
				if (getParent() != null) {
					c = getParent().loadClass(name);
				} else {
					c = findSystemClass(name);
				}
				if (resolve) {
					resolveClass(c);
				}
			} catch (ClassNotFoundException e) {
				CAT
						.ignoreException(
								"Cannot find class in parent classloader, continue to search local classpath",
								e);
			}
			parentAttempted = true;
		}

		// The parent lookup above may have failed with its exception logged and ignored, leaving c
		// null.
		if (c == null) {
			// Normal flow, try to load class form local class path.
			c = loadLocalClass(name, resolve);
		}
		// In local-first mode the parent is the last resort. A ClassNotFoundException from the
		// parent is not caught here, so it goes straight to the caller.
		if (c == null && !parentAttempted) {
			// Try to load from parent
			if (getParent() != null) {
				c = getParent().loadClass(name);
			} else {
				c = findSystemClass(name);
			}
			if (resolve) {
				resolveClass(c);
			}
		}

		if (c == null) {
			throw new ClassNotFoundException(name);
		}

		return c;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URL getResource(String name) {

		URL url = null;

		if (!mLoadLocalClassFirst) { // Standard delegation to parent
			// getParent() is assumed non-null here, unlike in loadClass.
			url = getParent().getResource(name);
		}

		if (url == null) {
			url = findLocalResource(name);
		}

		if (url == null && mLoadLocalClassFirst) {
			url = getParent().getResource(name);
		}

		return url;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		Collection<URL> resources = new ArrayList<URL>();
		addAll(resources, findLocalResources(name));
		// Local matches come before the parent's in the enumeration, whichever loading mode is
		// set.
		addAll(resources, getParent().getResources(name));

		return Collections.enumeration(resources);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Package getPackage(String name) {
		Package pkg = null;
		if (!mLoadLocalClassFirst) {
			pkg = super.getPackage(name);
		}

		if (pkg != null) {
			return pkg;
		}

		// Dependency packages are consulted before this cartridge's public loader, matching the
		// class lookup order.
		for (CartridgeClassLoader dependencyLoader : getClassloaderDependency()) {
			pkg = dependencyLoader.getPackage(name);
			if( pkg!=null ) {
				return pkg; 
			}
		}

		pkg = getPublicClassLoader().getPackage(name);
		if (pkg == null && mLoadLocalClassFirst) {
			return super.getPackage(name);
		}
		return pkg;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Package[] getPackages() {
		// A set, so a package reported by more than one loader appears once.
		Set<Package> packages = new HashSet<Package>(4);
		for (CartridgeClassLoader dependencyLoader : getClassloaderDependency()) {
			addAll(packages, dependencyLoader.getPackages());
		}

		addAll(packages, getPublicClassLoader().getPackages());
		addAll(packages, super.getPackages());

		Package[] aPackages = new Package[packages.size()];
		return packages.toArray(aPackages);
	}

	private void addAll(Set<Package> packages, Package[] addPackages) {
		for (int i = 0; i < addPackages.length; i++) {
			packages.add(addPackages[i]);
		}
	}

	/**
	 * Gives dependents only the public classpath, which keeps this cartridge's local classes
	 * hidden from them.
	 */
	protected Class<?> findPublicClass(String name, boolean resolve) {
		return getPublicClassLoader().loadLocalClass(name, resolve);
	}

	/**
	 * @param url
	 */
	public void addPublicJarURL(URL url) {
		getPublicClassLoader().addURL(url);
	}

	public Enumeration<URL> findLocalResources(String name) throws IOException {
		Collection<URL> resources = new ArrayList<URL>();
		for (CartridgeClassLoader dependencyLoader : mClassloaderDependency) {
			addAll(resources, dependencyLoader.findLocalResources(name));
		}

		addAll(resources, mPublicClassLoader.findLocalResources(name));
		addAll(resources, findResources(name));

		return Collections.enumeration(resources);
	}

	protected void addAll(Collection<URL> collection,
			Enumeration<URL> enumeration) {
		while (enumeration.hasMoreElements()) {
			collection.add(enumeration.nextElement());
		}
	}

	CartridgeManager getCartridgeManager() {
		return mCartridgeManager;
	}

	protected BasicLocalClassLoader getPublicClassLoader() {
		return mPublicClassLoader;
	}

	/**
	 * Order is dependency public classes, own public classes, already-loaded classes, then own
	 * local URLs. The result is null, not an exception, when nothing is found, so callers can fall
	 * back to the parent.
	 */
	public Class<?> loadLocalClass(String name, boolean resolve) {
		Class<?> c = null;

		for (CartridgeClassLoader dependencyLoader : mClassloaderDependency) {
			c = dependencyLoader.findPublicClass(name, resolve);
			if (c != null) {
				break;
			}
		}

		if (c == null) {
			c = findPublicClass(name, resolve);
		}

		if (c == null) {
			c = findLoadedClass(name);

			if (c == null) {
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					// Ignore as the class may be found in the parent.
					CAT.ignoreException(
							"Proceed to find class in parent classloader", e);
				}
			}

			if (resolve && c != null) {
				resolveClass(c);
			}
		}

		return c;
	}

	public Identity getCartridgeIdetity() {
		return mCartridgeIdentity;
	}

	public DeployedCartridgeContext getCartridgeContext() {
		return mCartridgeContext;
	}

	@Override
	public String toString() {
		return "Cartridge classloader for " + mCartridgeIdentity;
	}

	/**
	 * Writes one block per loader: its mode, local URLs, public URLs and dependency loaders.
	 */
	public void diagnosticSnapshot(PrintStream os) {
		os.println("    " + toString());
		if (mLoadLocalClassFirst) {
			os.println("        Load local class first");
		} else {
			os.println("        Load class from parent first");
		}
		os.print("        URLs: ");
		for (URL url : getURLs()) {
			os.print(url);
			os.print(";");

		}
		os.println();
		os.print("        Public URLs: ");
		for (URL url : mPublicClassLoader.getURLs()) {
			os.print(url);
			os.print(";");
		}
		os.println();
		os.println("        Dependent cartridge classloaders: ");
		for (CartridgeClassLoader depended : mClassloaderDependency) {
			os.println("            " + depended);
		}

	}
}
