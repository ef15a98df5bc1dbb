package com.raldaro.nitro.extension;

import com.raldaro.forge.extension.ExtensionSubscription;

/**
 * Represents an {@link ExtensionSubscription} that accesses the underlying {@link ExtensionContext}.
 * 
 */
public interface LocalExtensionSubscription<ExtensionType> extends ExtensionSubscription<ExtensionType> {

    /**
     * Gives subscribers the context the subscription resolves extensions through.
     */
    public ExtensionContext getExtensionContext();

}
