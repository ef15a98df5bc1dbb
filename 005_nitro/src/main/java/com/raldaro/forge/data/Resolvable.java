package com.raldaro.forge.data;

/**
 * A data object whose values are resolved in the context they are used in, for example a
 * threshold definition resolved for a topology object.
 */
public interface Resolvable {
}
