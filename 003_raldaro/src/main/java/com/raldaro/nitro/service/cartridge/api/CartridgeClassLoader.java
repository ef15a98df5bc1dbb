package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.util.deployer.LocalClassLoader;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * This is the base class to load the classes within a cartridge. Class loading
 * can conceptually happen from 2 ways: one way is from parent and the other way
 * is from the {@link CartridgeClassLoader} itself. We load the class
 * from {@link CartridgeClassLoader} first if the cartridge class loading is
 * local first (
 * {@link DeploymentHandler#classloadingLocalFirst(Cartridge)} is true).
 * <p>
 * Public jars of the cartridge are loaded by a separate
 * {@link PublicApiClassLoader}. This class also provides traceability to the
 * originating {@link Cartridge}.
 */
public class CartridgeClassLoader extends AbstractLocalClassLoader
    implements LocalClassLoader, CartridgeInfo {

  private static final LogCategory CAT =
      LogCategory.getInstance(CartridgeClassLoader.class);

  private final Identity mCartridgeIdentity;
  private final CartridgeManager mCartridgeManager;

  private final Collection<CartridgeClassLoader> mClassloaderDependency;

  private final PublicApiClassLoader mPublicClassLoader;

  private DeployedCartridgeContext mCartridgeContext;

  /**
   * If enforce "local first" classloading?
   */
  private final boolean mLoadLocalClassFirst;

  /**
   * Construct classloader for a cartridge. The constructor will register the
   * new CartridgeClassLoader with
   * {@link CartridgeManager#registerCartridgeClassLoader(CartridgeClassLoader)}.
   *
   * @param cartridgeManager {@link CartridgeManager} associated to this
   * classloader.
   * @param cartridge The cartridge owns this classloader.
   * @throws CartridgeException
   */
  CartridgeClassLoader(final CartridgeManager cartridgeManager,
      final Cartridge cartridge) throws CartridgeException {

    // The URL list starts empty; cartridge jars are added later through addURL.
    super(new URL[] {}, CartridgeClassLoader.class.getClassLoader());

    mCartridgeManager = cartridgeManager;
    mCartridgeIdentity = cartridge.getIdentity();
    mClassloaderDependency =
        cartridgeManager.findCartridgeClassLoaderDependency(
            mCartridgeIdentity);
    mCartridgeContext =
        new DeployedCartridgeContext(this, cartridgeManager.getExtensionRegistry());
    // Registration happens inside the constructor, before mLoadLocalClassFirst and
    // mPublicClassLoader are assigned, so the manager can see this loader while those fields are
    // still unset.
    cartridgeManager.registerCartridgeClassLoader(this);

    mLoadLocalClassFirst =
        cartridgeManager.getDeploymentHandler().classloadingLocalFirst(
            cartridge);

    // Creating a class loader may need a permission; doPrivileged runs it with this code's
    // permissions rather than the caller's.
    mPublicClassLoader =
        AccessController.doPrivileged(new PrivilegedAction<PublicApiClassLoader>() {

          public PublicApiClassLoader run() {
            return new PublicApiClassLoader();
          }
        });
  }

  @Override
  protected Collection<CartridgeClassLoader> getClassloaderDependency() {
    return mClassloaderDependency;
  }

  @Override
  protected boolean isLocalFirst() {
    return mLoadLocalClassFirst;
  }

  @Override
  protected boolean isForceParentFirstClassloading(final String className) {
    return mCartridgeManager.getDeploymentHandler()
        .forceParentFirstClassloading(className);
  }

  /**
   * Widens the protected addURL to public so that callers can add cartridge jars.
   */
  @Override
  public void addURL(final URL url) {
    super.addURL(url);
  }

  /**
   * Looks for the class in the public classloader first, then in this
   * classloader.
   */
  @Override
  public Class<?> findClass(final String name) throws ClassNotFoundException {
    // Classes in public jars take precedence over private ones with the same name.
    try {
      return getPublicClassLoader().findClass(name);
    } catch (final ClassNotFoundException e) {
      CAT.ignoreException("Ignore ClassNotFoundException and continue to search", e);
      return super.findClass(name);
    }
  }

  /**
   * Find an already loaded class, checking the public classloader first.
   */
  @Override
  public Class<?> findLocalLoadedClass(final String className) {
    final Class<?> loadedClass =
        getPublicClassLoader().findLocalLoadedClass(className);
    if (loadedClass == null) {
      return findLoadedClass(className);

    }
    return loadedClass;

  }

  /**
   * Get package for the class.
   */
  @Override
  public Package getPackage(final String name) {
    Package pkg = null;

    // In parent-first mode the parent is consulted first. In local-first mode it is consulted
    // last, after the public loader.
    if (!mLoadLocalClassFirst) {
      pkg = super.getPackage(name);
    }

    if (pkg != null) {
      return pkg;
    }

    pkg = getPublicClassLoader().getPackage(name);

    if ((pkg == null) && mLoadLocalClassFirst) {
      return super.getPackage(name);
    }
    return pkg;
  }

  /**
   * Get packages for the class
   */
  @Override
  public Package[] getPackages() {

    // A set merges packages that both loaders report; the initial capacity of 4 is only a sizing
    // hint.
    final Set<Package> packages = new HashSet<Package>(4);

    addAllPackages(packages, getPublicClassLoader().getPackages());
    addAllPackages(packages, super.getPackages());

    return packages.toArray(new Package[packages.size()]);
  }

  void addAllPackages(final Set<Package> packages, final Package[] addPackages) {
    for (int i = 0; i < addPackages.length; i++) {
      packages.add(addPackages[i]);
    }
  }

  /**
   * Add public URL. The URL is loaded by the public classloader of this
   * cartridge.
   *
   * @param url The location of an public jar to be added
   */
  public void addPublicJarURL(final URL url) {
    getPublicClassLoader().addURL(url);
  }

  /**
   * Find resources from either this cartridge classloader or the public
   * classloader
   */
  @Override
  public Enumeration<URL> findResources(final String name) throws IOException {
    final Collection<URL> resources = new ArrayList<URL>();
    // Public-loader URLs come before this loader's URLs in the combined enumeration.
    addAll(resources, mPublicClassLoader.findResources(name));
    addAll(resources, super.findResources(name));

    return Collections.enumeration(resources);
  }

  /**
   * Find a resource in the public classloader first, then in this
   * classloader.
   */
  @Override
  public URL findResource(final String name) {
    URL res = null;
    res = mPublicClassLoader.findResource(name);
    if (res == null) {
      res = super.findResource(name);
    }
    return res;
  }

  CartridgeManager getCartridgeManager() {
    return mCartridgeManager;
  }

  protected PublicApiClassLoader getPublicClassLoader() {
    return mPublicClassLoader;
  }

  /**
   * Get Cartridge Identity associated to this classloader.
   *
   * @return Identity of the cartridge
   */
  public Identity getCartridgeIdetity() {
    return mCartridgeIdentity;
  }

  public DeployedCartridgeContext getCartridgeContext() {
    return mCartridgeContext;
  }

  /**
   * Get a textual representation of this class loader.
   */
  @Override
  public String toString() {
    return "Cartridge classloader for " + mCartridgeIdentity;
  }

  /**
   * Output a textual snapshot of this class loader.
   *
   * @param os The output stream that we are going to print the content
   */
  public void diagnosticSnapshot(final PrintStream os) {

    os.println("    " + toString());
    if (mLoadLocalClassFirst) {
      os.println("        Load local class first");
    } else {
      os.println("        Load class from parent first");
    }

    os.print("        URLs: ");
    for (final URL url : getURLs()) {
      os.print(url);
      os.print(";");
    }
    os.println();
    os.print("        Public URLs: ");
    for (final URL url : mPublicClassLoader.getURLs()) {
      os.print(url);
      os.print(";");
    }
    os.println();
    os.println("        Dependent cartridge classloaders: ");
    for (final CartridgeClassLoader depended : mClassloaderDependency) {
      os.println("            " + depended);
    }
  }

  /**
   * Walks up the parent chain and returns the first cartridge loader found. A public loader maps
   * to its owning cartridge loader, and null is returned if neither is found.
   */
  public static CartridgeClassLoader getParentCartridgeClassLoader(
      ClassLoader loader) {
    while (loader != null) {
      if (loader instanceof CartridgeClassLoader) {
        return (CartridgeClassLoader) loader;
      } else if (loader instanceof PublicApiClassLoader) {
        return ((PublicApiClassLoader) loader).getCartridgeClassLoader();
      } else {
        loader = loader.getParent();
      }
    }
    return null;
  }

  public String getCartridgeName() {
    return mCartridgeIdentity.getName();
  }

  public String getCartridgeVersion() {
    return mCartridgeIdentity.getVersion();
  }

  /**
   * The classloader for Public API.
   */
  public class PublicApiClassLoader extends AbstractLocalClassLoader
      implements CartridgeInfo {

    public PublicApiClassLoader() {
      super(new URL[] {}, PublicApiClassLoader.class.getClassLoader());
    }

    /**
     * Return the first non-null package found.
     */
    @Override
    public Package getPackage(final String name) {
      Package pkg = null;
      // The public packages of dependencies take precedence over this loader's own packages, in
      // the iteration order of the dependency collection.
      for (final CartridgeClassLoader dependencyLoader : getClassloaderDependency()) {
        pkg = dependencyLoader.getPublicClassLoader().getPackage(name);
        if (pkg != null) {
          return pkg;
        }
      }
      return super.getPackage(name);
    }

    /**
     * Combine all packages found in all dependent loaders
     */
    @Override
    public Package[] getPackages() {
      final Set<Package> packages = new HashSet<Package>(4);

      for (final CartridgeClassLoader dependencyLoader : getClassloaderDependency()) {
        addAllPackages(packages,
            dependencyLoader.getPublicClassLoader().getPackages());
      }
      addAllPackages(packages, super.getPackages());
      return packages.toArray(new Package[packages.size()]);
    }

    public String getCartridgeName() {
      return CartridgeClassLoader.this.getCartridgeName();
    }

    public String getCartridgeVersion() {
      return CartridgeClassLoader.this.getCartridgeVersion();
    }

    protected CartridgeClassLoader getCartridgeClassLoader() {
      return CartridgeClassLoader.this;
    }

    @Override
    protected boolean isLocalFirst() {
      return CartridgeClassLoader.this.isLocalFirst();
    }

    @Override
    protected Collection<CartridgeClassLoader> getClassloaderDependency() {
      return CartridgeClassLoader.this.getClassloaderDependency();
    }

    @Override
    protected boolean isForceParentFirstClassloading(final String className) {
      return CartridgeClassLoader.this.isForceParentFirstClassloading(
          className);
    }
  }
}
