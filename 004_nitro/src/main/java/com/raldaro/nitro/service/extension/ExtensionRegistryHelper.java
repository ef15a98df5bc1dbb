/*
 * Keeps, for each class or interface, the set of extension objects filed under it, and reports
 * every addition or removal to the owning registry so that the registry can notify its listeners.
 * The constructor hands the helper to the registry at once, so the registry tracks it from
 * creation on, and a core helper is merged into lookups from then on. register(Object) files an
 * extension under each interface its class declares and under its class and each superclass up to
 * Object; unregister(Object) walks the same path. destroy announces every stored pair as
 * unregistered and then detaches the helper.
 */
package com.raldaro.nitro.service.extension;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Helper providing insulation between different kinds of extensions. **DO NOT USE !!**
 * 
 */ 
public class ExtensionRegistryHelper
{

    /**
     * Keyed by exact Class; each value is a CopyOnWriteArraySet, so get can hand out the live set
     * to callers that iterate while registrations change.
     */
    private final Map<Class<?>, Set<Object>> mRegisteredExtensions = new ConcurrentHashMap<Class<?>, Set<Object>>(32);
    private final FoglightExtensionRegistry mBroadcaster;
    final boolean mCore;

    public ExtensionRegistryHelper(FoglightExtensionRegistry broadcaster, boolean core)
    {
        mBroadcaster = broadcaster;
        mCore = core;
        // Called from the constructor, so the registry knows this helper before anything is
        // registered in it.
        mBroadcaster.registerExtensionRegistryHelper(this);
    }

    public synchronized <ExtensionType> void register(Class<ExtensionType> type, Object extension)
    {
        Set<Object> registered = mRegisteredExtensions.get(type);

        if (registered == null)
        {
            registered = new CopyOnWriteArraySet<Object>();
            mRegisteredExtensions.put(type, registered);
        }

        registered.add(extension);
        // The broadcaster is notified on every call, even when add finds the extension already
        // present.
        mBroadcaster.notifyExtensionRegistered((Class<Object>) type, extension);
    }

    private synchronized void unregister(Class<?> type, Object extension)
    {
        Set<Object> registered = mRegisteredExtensions.get(type);

        // The notice is sent only when this helper actually held the extension.
        if (registered != null && registered.remove(extension))
            mBroadcaster.notifyExtensionUnregistered(type, extension);
    }

    public Collection<Object> getAllRegistered()
    {
        // This works because register(Object) walks the superclass chain up to Object, which files
        // every extension under Object.class.
        return get(Object.class);
    }

    public Set<Object> get(Class<?> type)
    {
        Set<Object> registered = mRegisteredExtensions.get(type);
        // Returns the stored set itself, not a copy; an unknown type yields a fresh empty set, so
        // callers never receive null.
        return registered == null ? new HashSet<Object>(0) : registered;
    }

    /**
     * Register the extension to all interfaces it implements and to its class
     * 
     * @param extension
     *            the registered extension
     */
    public void register(Object extension)
    {
        Class<?> clazz = extension.getClass();
        // getInterfaces lists only the interfaces declared directly on the concrete class, not
        // those of its superclasses or superinterfaces.
        Class<?>[] interfaces = clazz.getInterfaces();

        for (Class<?> inf : interfaces)
            register(inf, extension);

        do
        {
            register(clazz, extension);
            clazz = clazz.getSuperclass();
        }
        while (clazz != null);
    }

    /**
     * Unregister the extension from all interfaces it implements and from its class
     * 
     * @param extension
     *            the extension to be unregistered
     */
    public void unregister(Object extension)
    {
        Class<?> clazz = extension.getClass();
        Class<?>[] interfaces = clazz.getInterfaces();

        for (Class<?> inf : interfaces)
            unregister(inf, extension);

        do
        {
            unregister(clazz, extension);
            clazz = clazz.getSuperclass();
        }
        while (clazz != null);
    }

    public void destroy()
    {
        for (Map.Entry<Class<?>, Set<Object>> entry : mRegisteredExtensions.entrySet())
        {
            Set<Object> extensions = entry.getValue();
            Class<?> clazz = entry.getKey();

            for (Object extension : extensions)
                mBroadcaster.notifyExtensionUnregistered(clazz, extension);
        }

        // Detached only after every stored extension has been announced as unregistered.
        mBroadcaster.unregisterExtensionRegistryHelper(this);
    }

    public boolean isCore()
    {
        return mCore;
    }

}
