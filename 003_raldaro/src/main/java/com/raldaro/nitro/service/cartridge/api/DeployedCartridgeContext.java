/*
 * Gives one deployed cartridge, or the core when no cartridge class loader is given, a view of
 * extensions and a tracked MBean server. Lookups merge three sources: extensions registered
 * through this context's helper, those of each dependency loader's context helper, and those in
 * the shared extension registry. get and getSingleton then narrow that merged set to exactly one.
 * Listener subscriptions go straight to the shared registry but are remembered so destroy can drop
 * them. Once getMBeanServer has supplied a server, the MBean creation and registration methods
 * record each name they register, and destroy unregisters whatever names remain.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.ExtensionBroadcaster;
import com.raldaro.nitro.extension.ExtensionContext;
import com.raldaro.nitro.extension.ExtensionException;
import com.raldaro.nitro.extension.ExtensionMultipleInstanceException;
import com.raldaro.nitro.extension.ExtensionNotAvailableException;
import com.raldaro.nitro.extension.ExtensionRegistrationListener;
import com.raldaro.nitro.service.extension.ExtensionRegistryHelper;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;
import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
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

public class DeployedCartridgeContext implements ExtensionContext, ExtensionBroadcaster, CartridgeInfo {

    /**
     * Logger that destroy and getSingleton use to report errors they swallow or wrap.
     */
    private static final LogCategory CAT = LogCategory.getInstance(DeployedCartridgeContext.class);

    /**
     * Holds the extensions registered through this context; getAll of a cartridge context also
     * reads its dependency contexts' helpers directly.
     */
    private final ExtensionRegistryHelper mRegistryHelper;

    /**
     * Shared registry that every lookup consults, and the only target of subscribe and
     * unsubscribe.
     */
    private FoglightExtensionRegistry mExtensionRegistry;

    /**
     * Filled only after a create or register call succeeds and emptied entry by entry by
     * unregisterMBean; destroy unregisters whatever is left.
     */
    private final Set<ObjectName> mRegisteredObjectNames = new HashSet<ObjectName>(4);

    /**
     * Built once, by the first getMBeanServer call, and used by destroy; while it is null no
     * server was ever handed out, so destroy skips MBean unregistration.
     */
    private MBeanServer mDelegateMBeanServer;

    /**
     * Real server behind the create, register and unregister methods; it is replaced on every
     * getMBeanServer call and is null until the first one, so those methods need getMBeanServer to
     * run before them.
     */
    private MBeanServer mMBeanServer;

    /**
     * Null marks the core context; getCartridgeName and getCartridgeVersion read it without a
     * check, so they need a cartridge context.
     */
    private final CartridgeClassLoader mCartridgeLoader;

    public DeployedCartridgeContext(CartridgeClassLoader cartridgeLoader, FoglightExtensionRegistry extensionRegistry) {
        this.mCartridgeLoader = cartridgeLoader;
        this.mExtensionRegistry = extensionRegistry;
        // The flag passed to the helper is true only for the core context.
        this.mRegistryHelper = new ExtensionRegistryHelper(this.mExtensionRegistry, cartridgeLoader == null);
    }

    /**
     * Builds the full merged set, so it costs as much as a getAll call.
     */
    public int count(Class<?> extensionType) {
        return getAll(extensionType).size();
    }

    /**
     * For a cartridge context, adds its own helper's extensions, then each dependency loader's
     * context helper's, then the shared registry's; the core context reads only the registry. The
     * HashSet drops duplicates by equals, so an extension visible both locally and in the registry
     * counts once. The per-element cast is unchecked and relies on each source returning instances
     * of extensionType.
     */
    @SuppressWarnings("unchecked")
    public <ExtensionType> Set<ExtensionType> getAll(Class<ExtensionType> extensionType) {
        Set<Object> extensions = new HashSet<Object>(4);
        if (mCartridgeLoader != null) {
            extensions.addAll(mRegistryHelper.get(extensionType));
            for (CartridgeClassLoader dependencyLoader : getCartridgeLoader().getClassloaderDependency()) {
                extensions.addAll(dependencyLoader.getCartridgeContext().mRegistryHelper.get(extensionType));
            }
        }
        extensions.addAll(mExtensionRegistry.getAll(extensionType));

        Set<ExtensionType> results = new HashSet<ExtensionType>(extensions.size());
        for (Object ext : extensions) {
            results.add((ExtensionType) ext);
        }
        return results;
    }

    /**
     * Checks run in order: the shared registry or this same context gives true, any core target
     * gives true, a core this with a cartridge target gives false, and otherwise the answer is
     * whether the target's loader is in this loader's getClassloaderDependency collection. Any
     * other ExtensionContext type gives false. Example: if cartridge A's loader lists B's loader,
     * A.dependsOn(B) is true, while B.dependsOn(A) stays false unless B's loader also lists A's.
     */
    public boolean dependsOn(ExtensionContext context) {
        // Checked only when assertions are enabled.
        assert context != null;
        if (this.mExtensionRegistry.equals(context) || this == context) {
            return true;
        }
        if (context instanceof DeployedCartridgeContext) {
            if (((DeployedCartridgeContext) context).isCore()) {
                return true;
            }
            if (isCore()) {
                return false;
            }
            return getCartridgeLoader().getClassloaderDependency().contains(
                (((DeployedCartridgeContext) context).getCartridgeLoader()));
        }
        return false;
    }

    protected CartridgeClassLoader getCartridgeLoader() {
        return mCartridgeLoader;
    }

    private boolean isCore() {
        return mCartridgeLoader == null;
    }

    /**
     * Demands exactly one match in the merged getAll set. Zero matches throw
     * ExtensionNotAvailableException, and two or more throw ExtensionMultipleInstanceException
     * carrying the count, e.g. "Service type has 2 instances registered".
     */
    public <ExtensionType> ExtensionType get(Class<ExtensionType> extensionType) throws ExtensionNotAvailableException,
                                                                                 ExtensionMultipleInstanceException {
        Collection<ExtensionType> extensions = getAll(extensionType);
        if (extensions.size() == 0) {
            throw new ExtensionNotAvailableException("Service type not available: " + extensionType.getName());
        }

        if (extensions.size() > 1) {
            throw new ExtensionMultipleInstanceException("Service type has " + extensions.size() + " instances registered");
        }

        return extensions.iterator().next();
    }

    /**
     * Registration goes only to this context's helper, not to the shared registry.
     */
    public void register(Object extension) {
        mRegistryHelper.register(extension);
    }

    public void unregister(Object extension) {
        mRegistryHelper.unregister(extension);
    }

    /**
     * Maps each listener subscribed here to its extension type so destroy can unsubscribe them
     * all. ConcurrentHashMap rejects null keys and values, so a null listener or type fails here,
     * before the registry is called.
     */
    private final Map<ExtensionRegistrationListener<?>, Object> mSubscribedListeners = new ConcurrentHashMap<ExtensionRegistrationListener<?>, Object>(4);

    /**
     * A listener subscribed twice keeps a single map entry holding the latest type, while the
     * registry receives both calls.
     */
    public <ExtensionType> void subscribe(Class<ExtensionType> extensionType, ExtensionRegistrationListener<ExtensionType> listener) {
        mSubscribedListeners.put(listener, extensionType);
        mExtensionRegistry.subscribe(extensionType, listener);
    }

    public void unsubscribe(ExtensionRegistrationListener<?> listener) {
        mSubscribedListeners.remove(listener);
        mExtensionRegistry.unsubscribe(listener);
    }

    /**
     * Runs in this order: unsubscribe every remembered listener from the shared registry, destroy
     * the helper, then unregister the recorded MBeans through the delegate server.
     */
    public void destroy() {
        for (ExtensionRegistrationListener<?> listener : mSubscribedListeners.keySet()) {
            mExtensionRegistry.unsubscribe(listener);
        }
        mRegistryHelper.destroy();

        // unregister the MBeans that have been registered automatically
        if (mDelegateMBeanServer != null) {
            // Iterates over a copy so that any change to the recorded set while the loop runs
            // cannot break the iteration. Each failure is logged and skipped, so the remaining
            // MBeans are still unregistered.
            for (ObjectName mbeanName : new HashSet<ObjectName>(mRegisteredObjectNames)) {
                try {
                    mDelegateMBeanServer.unregisterMBean(mbeanName);
                } catch (Throwable t) {
                    CAT.ignoreException("Ignoring unregistration error with " + mbeanName + ", continue to unregistration of MBean", t);
                }
            }
        }
    }

    /**
     * Stores the given server as the target of this context's MBean methods and returns the
     * delegate built from it and this context. The delegate is created only once, so later calls
     * swap the target server but still return the same proxy object, built on the first server.
     */
    public MBeanServer getMBeanServer(MBeanServer mbeanServer) {
        mMBeanServer = mbeanServer;
        if (mDelegateMBeanServer == null) {
            mDelegateMBeanServer = DelegateProxyFactory.getDelegateProxy(MBeanServer.class, mMBeanServer, this);
        }
        return mDelegateMBeanServer;
    }

    /**
     * Each creation or registration overload below forwards to the real server and records the
     * name only after that call returns; if the server throws, nothing is recorded.
     */
    public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException,
                                                                        InstanceAlreadyExistsException, MBeanRegistrationException,
                                                                        MBeanException, NotCompliantMBeanException {
        ObjectInstance instance = mMBeanServer.createMBean(className, name);
        registerObjectName(name);
        return instance;
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) throws ReflectionException,
                                                                                               InstanceAlreadyExistsException,
                                                                                               MBeanRegistrationException, MBeanException,
                                                                                               NotCompliantMBeanException,
                                                                                               InstanceNotFoundException {
        ObjectInstance instance = mMBeanServer.createMBean(className, name, loaderName);
        registerObjectName(name);
        return instance;
    }

    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature) throws ReflectionException,
                                                                                                            InstanceAlreadyExistsException,
                                                                                                            MBeanRegistrationException,
                                                                                                            MBeanException,
                                                                                                            NotCompliantMBeanException {
        ObjectInstance instance = mMBeanServer.createMBean(className, name, params, signature);
        registerObjectName(name);
        return instance;
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
                                                                                                                                    throws ReflectionException,
                                                                                                                                    InstanceAlreadyExistsException,
                                                                                                                                    MBeanRegistrationException,
                                                                                                                                    MBeanException,
                                                                                                                                    NotCompliantMBeanException,
                                                                                                                                    InstanceNotFoundException {
        ObjectInstance instance = mMBeanServer.createMBean(className, name, loaderName, params, signature);
        registerObjectName(name);
        return instance;
    }

    public ObjectInstance registerMBean(Object object, ObjectName name) throws InstanceAlreadyExistsException,
                                                                       MBeanRegistrationException, NotCompliantMBeanException {
        ObjectInstance instance = mMBeanServer.registerMBean(object, name);
        registerObjectName(name);
        return instance;
    }

    /**
     * The name leaves the record only when the server unregistration succeeds; on
     * InstanceNotFoundException it stays, and destroy will try it again.
     */
    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
        mMBeanServer.unregisterMBean(name);
        unregisterObjectName(name);
    }

    private void registerObjectName(ObjectName name) {
        mRegisteredObjectNames.add(name);
    }

    private void unregisterObjectName(ObjectName name) {
        mRegisteredObjectNames.remove(name);
    }

    public String getCartridgeName() {
        return mCartridgeLoader.getCartridgeName();
    }

    public String getCartridgeVersion() {
        return mCartridgeLoader.getCartridgeVersion();
    }

    /**
     * This catch compiles only because both exceptions that get declares extend
     * ExtensionException. Either failure, no instance or several, is logged at debug level and
     * resurfaces as an unchecked RuntimeException that wraps it.
     */
    @Override
    public <ExtensionType> ExtensionType getSingleton(Class<ExtensionType> extensionType) {
        try {
            return get(extensionType);
        } catch (ExtensionException e) {
            CAT.debug("Unexpected extension exception occurs, rethrow a RuntimeException", e);
            throw new RuntimeException(e);
        }
    }
}
