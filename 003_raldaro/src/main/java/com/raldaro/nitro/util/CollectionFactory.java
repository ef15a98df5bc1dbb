package com.raldaro.nitro.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates the collections used throughout the server, so that the implementation
 * chosen for them is decided in one place.
 */
public final class CollectionFactory
{
    private CollectionFactory()
    {
    }

    /**
     * Returns a new, empty, modifiable set.
     */
    public static <T> Set<T> getSet()
    {
        return new HashSet<T>();
    }
}
