package com.raldaro.forge.data;

/**
 * A writable copy of a structured data object; changes take effect once it is saved by the
 * service that handed it out.
 */
public interface Writable extends Structure {
}
