package com.raldaro.forge.extension;

/**
 * A subscription to the extensions of one type that register with the server.
 *
 * @param <ExtensionType> the type of the extensions subscribed to
 */
public interface ExtensionSubscription<ExtensionType> {
}
