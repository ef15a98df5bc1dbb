/*
 * Gives a cartridge, or the core when the class loader is null, a view of extensions and an
 * MBeanServer, and keeps track of what it registers so that destroy can undo it. A lookup merges
 * three sources into one set: this context's helper, the helper of each class-loader dependency's
 * context, and the shared registry. Registrations go to this context's helper. Subscriptions are
 * forwarded to the shared registry and also recorded here. getMBeanServer builds one delegate
 * proxy over the given server and passes this object as the delegate. The MBean methods here
 * forward to the raw server and record or forget each object name.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.ExtensionBroadcaster;
import com.raldaro.nitro.extension.ExtensionContext;
import com.raldaro.nitro.extension.ExtensionMultipleInstanceException;
import com.raldaro.nitro.extension.ExtensionNotAvailableException;
import com.raldaro.nitro.extension.ExtensionRegistrationListener;
import com.raldaro.nitro.service.extension.ExtensionRegistryHelper;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;
import com.raldaro.nitro.util.DelegateProxyFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Cartridge implementation of the Extension Registry for allowing cartridges to find and communicate with local and remote
 * extensions available through the extension registry.
 */
public class DeployedCartridgeContext implements ExtensionContext, ExtensionBroadcaster {

    private static final LogCategory CAT = LogCategory.getInstance(DeployedCartridgeContext.class);

    /**
     * Holds extensions registered through this context; other cartridges read it when they list
     * this loader as a dependency.
     */
    private final ExtensionRegistryHelper mRegistryHelper;
    private FoglightExtensionRegistry mExtensionRegistry;
    /**
     * Names added by the createMBean and registerMBean methods and removed by unregisterMBean;
     * destroy unregisters whatever is left.
     */
    private final Set<ObjectName> mRegisteredObjectNames = new HashSet<ObjectName>(4);
    /**
     * Built on the first getMBeanServer call and reused afterwards, even when a later call passes
     * a different server.
     */
    private MBeanServer mDelegateMBeanServer;
    /**
     * Replaced on every getMBeanServer call; the MBean methods use it, so getMBeanServer must have
     * run first, otherwise this is null.
     */
    private MBeanServer mMBeanServer;

    /**
     * Null marks the core context.
     */
    private final CartridgeClassLoader mCartridgeLoader;

    /**
     * Constructor
     *
     * @param cartridgeLoader
     *            Loader for cartridge to handle extensions for. The context will use the dependencies existing on this
     *            cartridge loader to create the dependency loader list. If this parameter is null, it indicates the instance
     *            representing the core
     * @param extensionRegistry
     *            The extension registry
     */
    public DeployedCartridgeContext(CartridgeClassLoader cartridgeLoader, FoglightExtensionRegistry extensionRegistry) {

        this.mCartridgeLoader = cartridgeLoader;
        this.mExtensionRegistry = extensionRegistry;
        // The flag tells the helper whether this context is the core.
        this.mRegistryHelper = new ExtensionRegistryHelper(this.mExtensionRegistry, cartridgeLoader == null);
    }

    @Override
    public int count(Class<?> extensionType) {
        // Be aware that this is a "per call" hit on extensions and costly comparately.
        Set<Object> extensions = getAll(extensionType);

        // Counts distinct objects after merging; for example, if the helper returns A, a
        // dependency returns A and B, and the registry returns B, the result is 2.
        return extensions.size();
    }

    private Set<Object> getAll(Class<?> extensionType) {
        Set<Object> extensions = new HashSet<Object>(4);

        // The core has no loader, so it sees only the shared registry.
        if (this.mCartridgeLoader != null) {
            extensions.addAll(this.mRegistryHelper.get(extensionType));
            // Walks only the list that getClassloaderDependency returns, reading each dependency's
            // helper through its own context.
            for (CartridgeClassLoader cartridgeLoader : getCartridgeLoader().getClassloaderDependency()) {
                // Include the extensions registered by each class-loader dependency
                extensions.addAll(cartridgeLoader.getCartridgeContext().mRegistryHelper.get(extensionType));
            }
        }
        extensions.addAll(this.mExtensionRegistry.getAll(extensionType));

        return extensions;
    }

    @Override
    public boolean dependsOn(ExtensionContext context) {

        assert context != null : "context == null";

        // The shared registry itself, or this same context, is always an acceptable dependency.
        if (this.mExtensionRegistry.equals(context) || this == context) {
            // Same registry or ourselves...we can depend on that
            return true;
        } else if (context instanceof DeployedCartridgeContext) {
            // The core is reachable from every cartridge. The core never depends on a cartridge.
            // One cartridge depends on another only if its dependency list holds the other
            // cartridge's loader.
            if (((DeployedCartridgeContext)context).isCore()) {
                // Since we have to be a cartridge at this point (core wouldn't pass above),
                // we can rely on core always
                return true;
            } else if (isCore()) {
                // Core does not depend on a cartridge
                return false;
            } else {
                // extension is some other cartridge that maybe own extension and maybe we depend on or maybe not...
                return getCartridgeLoader().getClassloaderDependency()
                        .contains(((DeployedCartridgeContext)context).getCartridgeLoader());
            }
        } else {
            // Neither core nor another cartridge context
            return false;
        }
    }

    /**
     * @return cartridge loader
     */
    protected CartridgeClassLoader getCartridgeLoader() {
        return this.mCartridgeLoader;
    }

    private boolean isCore() {
        return this.mCartridgeLoader == null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ExtensionType> ExtensionType get(Class<ExtensionType> extensionType) throws ExtensionNotAvailableException,
            ExtensionMultipleInstanceException {
        Collection<Object> extensions = getAll(extensionType);
        // Exactly one match is required: none or several both fail instead of picking one.
        if (extensions.size() == 0) {
            throw new ExtensionNotAvailableException("Service type not available: " + extensionType.getName());
        }
        if (extensions.size() > 1) {
            throw new ExtensionMultipleInstanceException("Service type has " + extensions.size() + "instances registered");
        }
        return (ExtensionType) extensions.iterator().next();
    }

    @Override
    public void register(Object extension) {
        // Visible to this context's lookups and to cartridges that list this loader as a
        // dependency.
        this.mRegistryHelper.register(extension);
    }

    @Override
    public void unregister(Object extension) {
        this.mRegistryHelper.unregister(extension);
    }

    /**
     * Maps each listener to its type so that destroy can reach every listener subscribed through
     * this context.
     */
    private final Map<ExtensionRegistrationListener<?>, Object> mSubscribedListeners = new ConcurrentHashMap<ExtensionRegistrationListener<?>, Object>(
            4);

    @Override
    public <ExtensionType> void subscribe(Class<ExtensionType> extensionType, ExtensionRegistrationListener<ExtensionType> listener) {
        // Recorded locally before forwarding, so destroy can also unsubscribe the listener.
        this.mSubscribedListeners.put(listener, extensionType);
        this.mExtensionRegistry.subscribe(extensionType, listener);
    }

    @Override
    public void unsubscribe(ExtensionRegistrationListener<?> listener) {
        this.mSubscribedListeners.remove(listener);
        this.mExtensionRegistry.unsubscribe(listener);
    }

    /**
     * Cleans up the subscriptions, extensions and MBeans registered through this context
     */
    public void destroy() {
        // Unsubscribe all
        for (ExtensionRegistrationListener<?> listener : this.mSubscribedListeners.keySet()) {
            // Each recorded listener is unsubscribed from the shared registry only.
            this.mExtensionRegistry.unsubscribe(listener);
        }
        // Unregister all
        this.mRegistryHelper.destroy();

        // MBeans are tracked through the delegate, so this step only runs once getMBeanServer has
        // been called.
        if (this.mDelegateMBeanServer != null) {
            // Unregister all mbeans
            for (ObjectName mbeanName : new HashSet<ObjectName>(this.mRegisteredObjectNames)) {
                try {
                    // Loops over a copy, because unregistering through the delegate can remove
                    // names from the tracked set during the loop.
                    this.mDelegateMBeanServer.unregisterMBean(mbeanName);
                } catch (Throwable t) {
                    // A failure is logged and skipped so that the remaining MBeans are still
                    // unregistered.
                    CAT.ignoreException("Ignoring unregistration error with " + mbeanName + ", continue to unregistration of MBean", t);
                }
            }
        }
    }

    @Override
    public MBeanServer getMBeanServer(MBeanServer mbeanServer) {
        // The raw server is always replaced, but the proxy is created only once.
        this.mMBeanServer = mbeanServer;

        if (this.mDelegateMBeanServer == null) {
            // This object is passed as the delegate for the proxy.
            this.mDelegateMBeanServer = DelegateProxyFactory.getDelegateProxy(MBeanServer.class, this.mMBeanServer, this);
        }

        return this.mDelegateMBeanServer;
    }

    @Override
    public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {

        ObjectInstance instance = this.mMBeanServer.createMBean(className, name);
        // The name is recorded only if creation succeeded; an exception thrown above leaves it
        // untracked.
        registerObjectName(name);

        return instance;
    }

    @Override
    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException,
            InstanceNotFoundException {

        ObjectInstance instance = this.mMBeanServer.createMBean(className, name, loaderName);
        registerObjectName(name);

        return instance;
    }

    @Override
    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
            NotCompliantMBeanException {

        ObjectInstance instance = this.mMBeanServer.createMBean(className, name, params, signature);
        registerObjectName(name);

        return instance;
    }

    @Override
    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
            NotCompliantMBeanException, InstanceNotFoundException {

        ObjectInstance instance = this.mMBeanServer.createMBean(className, name, loaderName, params, signature);
        registerObjectName(name);

        return instance;
    }

    @Override
    public ObjectInstance registerMBean(Object object, ObjectName name) throws InstanceAlreadyExistsException,
            MBeanRegistrationException, NotCompliantMBeanException {

        ObjectInstance instance = this.mMBeanServer.registerMBean(object, name);
        registerObjectName(name);

        return instance;
    }

    @Override
    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {

        // If unregistration throws, the name stays tracked and destroy tries it again.
        this.mMBeanServer.unregisterMBean(name);
        unregisterObjectName(name);
    }

    private void registerObjectName(ObjectName name) {
        this.mRegisteredObjectNames.add(name);
    }

    private void unregisterObjectName(ObjectName name) {
        this.mRegisteredObjectNames.remove(name);
    }
}
