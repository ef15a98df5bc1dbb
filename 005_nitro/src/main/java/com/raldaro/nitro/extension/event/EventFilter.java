package com.raldaro.nitro.extension.event;

import com.raldaro.nitro.model.topology.DataObject;

/**
 * An interface for filtering out event objects
 * 
 */
public interface EventFilter
{
    /**
     * Implementation of this method checks the DataObject and determines if the event matches.
     * 
     * @param eventObj the event object
     * @return true if the given event object matches the filter
     */
    boolean match(DataObject eventObj);
}
