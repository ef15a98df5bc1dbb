package com.raldaro.nitro.service.event;

import com.raldaro.nitro.extension.event.EventFilter;
import com.raldaro.nitro.extension.event.EventServiceSubscriber;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * Event service allows subscription for events. Subscribers are called
 * back asynchronously after an event has been published.
 */
public interface EventServiceMBean extends AbstractNitrogenServiceMBean
{
    /**
     * Publish an event to all subscribers registered for its type.
     *
     * @param event Instance of an object that holds all the specifics about an event.
     */
    public void publish(DataObject event);

    /**
     * Subscribe without a filter; returns an ID for unsubscribe.
     */
    public long subscribe(String eventName, EventServiceSubscriber subscriber);

    /**
     * Subscribe with a filter; single-parameter filters are matched by lookup rather than by
     * evaluating them on each event.
     */
    public long subscribe(String eventName, EventServiceSubscriber subscriber, EventFilter filter);

    /**
     * Removes the subscription registered under this ID.
     */
    public void unsubscribe(long subscriptionID);
}
