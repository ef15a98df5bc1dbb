package com.raldaro.nitro.extension.event;

import com.raldaro.nitro.model.topology.DataObject;

/**
 * Interface for subscribing to global events.
 */
public interface EventServiceSubscriber
{

    /**
     * Listener method for receiving events.
     *
     * @param eventObj the event object for this event
     */
    void process(DataObject eventObj);
}
