/*
 * Holds per-component state tied to the deployed cartridge context passed in at construction. Its
 * methods only touch a list of extension beans, which callers add to, remove from and read, and
 * which destroy empties.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class DeployedComponentContext {

    private Set<Object> mRegisteredExtensions = new HashSet<Object>(4);
    /**
     * ArrayList keeps insertion order and accepts the same bean twice; removeExtensionBean drops
     * only the first equal entry.
     */
    private Collection<Object> mExtensionBeans = new ArrayList<Object>();
    private final Set<ObjectName> mRegisteredObjectNames = new HashSet<ObjectName>(4);
    private MBeanServer mDelegateMBeanServer;
    private MBeanServer mMBeanServer;
    private final DeployedCartridgeContext mCartridgeContext;

    public DeployedComponentContext(final DeployedCartridgeContext cartridgeContext) {
        mCartridgeContext = cartridgeContext;
    }

    public DeployedCartridgeContext getCartridgeContext() {
        return mCartridgeContext;
    }

    public void addExtensionBean(Object bean) {
        mExtensionBeans.add(bean);
    }

    /**
     * Only the extension bean list is emptied; the cartridge context reference stays set.
     */
    public void destroy() {
        mExtensionBeans.clear();
    }

    public void removeExtensionBean(Object bean) {
        mExtensionBeans.remove(bean);
    }

    /**
     * Returns the backing list itself, so changes made through it appear in this context.
     */
    public Collection<Object> getExtenstionBeans() {
        return mExtensionBeans;
    }
}
