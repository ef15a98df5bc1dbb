package com.raldaro.forge.data;

/**
 * A read-only structured data object, such as a distribution definition, a distribution mapping
 * or a custom agent configuration item.
 */
public interface Structure {
}
