package com.raldaro.nitro.service.event;

/**
 * Interface common to all events.
 */
public interface Event
{
    /**
     * Name of the type of event.
     *
     * @return Unique name of the event type.
     */
    public String getName();
}
