package com.raldaro.forge.extension;

/**
 * Public face of the lookup of extensions; the server's lookup adds the lookup methods.
 */
public interface ExtensionLookup {
}
