/*
 * Central lookup for extensions. It answers which objects are filed under a class or interface by
 * merging its own helper with every core helper, and it relays registration changes to listeners.
 * Helpers announce themselves through registerExtensionRegistryHelper. Each helper goes into
 * mAllRegistryHelpers, and core helpers also go into mCoreRegistryHelpers. Lookups (get, getAll,
 * count) read only the core helpers, while subscribe replays extensions from every helper. Change
 * notices run on mThreadPool, so setThreadPool must be called before anything is registered. The
 * registry also keeps cartridge contexts by id.
 */
package com.raldaro.nitro.service.extension;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.ExtensionContext;
import com.raldaro.nitro.extension.ExtensionException;
import com.raldaro.nitro.extension.ExtensionMultipleInstanceException;
import com.raldaro.nitro.extension.ExtensionNotAvailableException;
import com.raldaro.nitro.extension.ExtensionRegistrationListener;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.cartridge.api.DeployedCartridgeContext;
import com.raldaro.nitro.service.util.UtilityThreadPoolService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class FoglightExtensionRegistry extends AbstractNitrogenService implements FoglightExtensionRegistryMBean
{
    private final static LogCategory CAT = LogCategory.getInstance(FoglightExtensionRegistry.class);

    private final Set<ExtensionRegistryHelper> mAllRegistryHelpers = new CopyOnWriteArraySet<ExtensionRegistryHelper>();
    private final Set<ExtensionRegistryHelper> mCoreRegistryHelpers = new CopyOnWriteArraySet<ExtensionRegistryHelper>();
    /**
     * Building this helper calls registerExtensionRegistryHelper(this) while the registry is still
     * being constructed. The two helper sets are declared above this field, so they already exist
     * at that point. Because the helper is core, it lands in mCoreRegistryHelpers as well.
     */
    private final ExtensionRegistryHelper mRegistryHelper = new ExtensionRegistryHelper(this, true);
    private UtilityThreadPoolService mThreadPool;

    public void setThreadPool(UtilityThreadPoolService threadPool)
    {
        mThreadPool = threadPool;
    }

    /**
     * Returns the single registered instance; several registered instances are reported as ambiguous.
     */
    public <ExtensionType> ExtensionType get(Class<ExtensionType> extensionType) throws ExtensionNotAvailableException, ExtensionMultipleInstanceException
    {
        // The size is that of the merged, de-duplicated set from getAll, so one object filed by
        // two core helpers counts once.
        Collection<ExtensionType> extensions = getAll(extensionType);

        if (extensions.size() == 0)
            throw new ExtensionNotAvailableException("Service type not available: " + extensionType.getName());

        if (extensions.size() > 1)
            throw new ExtensionMultipleInstanceException("Service type has " + extensions.size() + "instances registered");

        return extensions.iterator().next();
    }

    /**
     * Like get, but a missing or ambiguous extension is reported as a RuntimeException.
     */
    public <ExtensionType> ExtensionType getSingleton(Class<ExtensionType> extensionType)
    {
        try
        {
            return get(extensionType);
        }
        catch (ExtensionException e)
        {
            throw new RuntimeException(e);
        }
    }

    public int count(Class<?> extensionType)
    {
        return getAll(extensionType).size();
    }

    public boolean dependsOn(ExtensionContext context)
    {
        // True only when the context equals this registry itself.
        return equals(context);
    }

    public void register(Object extension)
    {
        mRegistryHelper.register(extension);
    }

    public void unregister(Object extension)
    {
        mRegistryHelper.unregister(extension);
    }

    @SuppressWarnings("unchecked")
    public <ExtensionType> Set<ExtensionType> getAll(Class<ExtensionType> extensionType)
    {
        // Copy, so that the helper's own registrations are not modified
        Set<Object> extensions = new HashSet<Object>(mRegistryHelper.get(extensionType));

        // mRegistryHelper is also in mCoreRegistryHelpers, so its set is added a second time; the
        // HashSet drops the duplicates. Non-core helpers are never consulted here.
        for (ExtensionRegistryHelper helper : mCoreRegistryHelpers)
        {
            extensions.addAll(helper.get(extensionType));
        }

        // The double cast is unchecked; register(Object) files an object only under classes and
        // interfaces it is an instance of.
        return (Set<ExtensionType>) (Set<?>) extensions;
    }

    /**
     * Keyed by the exact class passed to subscribe, so a listener hears only about extensions
     * filed under that very class or interface.
     */
    private final Map<Class<?>, Set<ExtensionRegistrationListener<?>>> mExtensionListeners = new ConcurrentHashMap<Class<?>, Set<ExtensionRegistrationListener<?>>>(32);

    public <ExtensionType> void subscribe(Class<ExtensionType> type, ExtensionRegistrationListener<ExtensionType> listener)
    {
        Set<ExtensionRegistrationListener<?>> listeners = mExtensionListeners.get(type);

        if (listeners == null)
        {
            listeners = new CopyOnWriteArraySet<ExtensionRegistrationListener<?>>();
            mExtensionListeners.put(type, listeners);
        }

        listeners.add(listener);

        // Existing extensions from every helper, core or not, are replayed synchronously on the
        // caller's thread. Later changes arrive instead through the thread pool.
        for (ExtensionRegistryHelper helper : mAllRegistryHelpers)
        {
            for (Object extension : helper.get(type))
            {
                try
                {
                    ((ExtensionRegistrationListener)listener).extensionRegistered(extension);
                }
                catch (Throwable t)
                {
                    CAT.log("errorNotifyingExtensionRegistration", new Object[] { listener, extension }, t);
                }
            }
        }
    }

    public void unsubscribe(ExtensionRegistrationListener<?> listener)
    {
        // Removes the listener from every type's set; the emptied sets stay in the map.
        for (Set<ExtensionRegistrationListener<?>> listeners : mExtensionListeners.values())
        {
            listeners.remove(listener);
        }
    }

    public <ExtensionType> void notifyExtensionRegistered(final Class<ExtensionType> type, final ExtensionType extension)
    {
        // The listener lookup happens inside the task, so it sees the listeners present when the
        // task runs, not when it was submitted.
        mThreadPool.submit(new Runnable()
        {
            public void run()
            {
                Set<ExtensionRegistrationListener<?>> listeners = mExtensionListeners.get(type);

                if (listeners != null)
                {
                    for (ExtensionRegistrationListener<?> listener : listeners)
                    {
                        // Each listener is isolated: a throw is logged and the loop moves on to
                        // the remaining listeners.
                        try
                        {
                            ((ExtensionRegistrationListener)listener).extensionRegistered(extension);
                        }
                        catch (Throwable t)
                        {
                            CAT.log("errorNotifyingExtensionRegistration", new Object[] { listener, extension }, t);
                        }
                    }
                }
            }
        });
    }

    public <ExtensionType> void notifyExtensionUnregistered(final Class<ExtensionType> clazz, final Object object)
    {
        // A helper calls this once for each class an extension was filed under, so unregistering
        // one object queues one task per interface and superclass.
        mThreadPool.submit(new Runnable()
        {
            public void run()
            {
                Set<ExtensionRegistrationListener<?>> listeners = mExtensionListeners.get(clazz);

                if (listeners != null)
                {
                    for (ExtensionRegistrationListener<?> listener : listeners)
                    {
                        try
                        {
                            ((ExtensionRegistrationListener)listener).extensionUnregistered(object);
                        }
                        catch (Throwable t)
                        {
                            CAT.log("errorNotifyingExtensionUnregistration", new Object[] { listener, object }, t);
                        }
                    }
                }
            }
        });
    }

    public void registerExtensionRegistryHelper(ExtensionRegistryHelper helper)
    {
        // Every helper feeds the subscribe replay; only core helpers also feed getAll.
        mAllRegistryHelpers.add(helper);

        if (helper.isCore())
            mCoreRegistryHelpers.add(helper);
    }

    public void unregisterExtensionRegistryHelper(ExtensionRegistryHelper helper)
    {
        mAllRegistryHelpers.remove(helper);

        if (helper.isCore())
            mCoreRegistryHelpers.remove(helper);
    }

    private final Map<String, CoreCartridgeContext> mCoreCartridgeContexts = new ConcurrentHashMap<String, CoreCartridgeContext>(4);

    /**
     * A context built here stores itself in mCoreCartridgeContexts from its constructor and
     * removes itself on destroy.
     */
    private class CoreCartridgeContext extends DeployedCartridgeContext
    {
        private final String mId;

        public CoreCartridgeContext(String id)
        {
            super(null, FoglightExtensionRegistry.this);
            mId = id;
            mCoreCartridgeContexts.put(id, this);
        }

        @Override
        public void destroy()
        {
            // Removed first, so a later getCartridgeContext with the same id builds a new context.
            mCoreCartridgeContexts.remove(mId);
            super.destroy();
        }
    }

    public DeployedCartridgeContext getCartridgeContext(String id)
    {
        // Get-or-create: the first call for an id builds a context, which its constructor stores,
        // so later calls return that same object until it is destroyed.
        CoreCartridgeContext context = mCoreCartridgeContexts.get(id);

        if (context == null)
            context = new CoreCartridgeContext(id);

        return context;
    }
}
