package com.raldaro.nitro.service.topology.changes;

import java.io.Serializable;

/**
 * Holds the change details of a property with a cardinality of at least one.
 *
 */
public interface PropertyValueChange extends Serializable
{
    /**
     * Returns the number of values that were changed.  This will be one for single-valued properties, or the number
     * of recorded changes for multi-valued properties.
     *
     * @return  The number of values changed.
     */
    int getNumChanges();
}
