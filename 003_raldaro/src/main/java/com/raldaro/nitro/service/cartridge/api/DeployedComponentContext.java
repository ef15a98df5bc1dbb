/*
 * Keeps the extension beans added for one component, tied to its cartridge context; destroy only
 * empties the list. getExtenstionBeans returns the live list, so callers see later changes.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.util.ArrayList;
import java.util.Collection;

public class DeployedComponentContext {
    /**
     * Duplicates are kept, and removeExtensionBean removes only the first equal entry.
     */
    private Collection<Object> mExtensionBeans = new ArrayList<Object>();

    private final DeployedCartridgeContext mCartridgeContext;

    public DeployedComponentContext(DeployedCartridgeContext cartridgeContext) {
        this.mCartridgeContext = cartridgeContext;
    }

    public DeployedCartridgeContext getCartridgeContext() {
        return mCartridgeContext;
    }

    public void addExtensionBean(Object bean) {
        mExtensionBeans.add(bean);
    }

    public void destroy() {
        this.mExtensionBeans.clear();
    }

    public void removeExtensionBean(Object bean) {
        this.mExtensionBeans.remove(bean);
    }

    public Collection<Object> getExtenstionBeans() {
        return mExtensionBeans;
    }
}
