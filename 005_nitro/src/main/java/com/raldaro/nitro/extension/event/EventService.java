package com.raldaro.nitro.extension.event;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.model.topology.DataObject;

/**
 * Interface for a service which publishes events via a pub/sub model.
 */
@CoreService
public interface EventService
{

    /**
     * Publish an event.
     *
     * @param event object containing the event's data.
     */
    void publish(DataObject event);

    /**
     * Subscribe to an event.
     * @param eventName name of the event to subscribe to.
     * @param subscriber subscriber used for event notification
     * @return subscription ID.
     */
    long subscribe(String eventName, EventServiceSubscriber subscriber);

    /**
     * Subscribe to an event. The subscriber will only be notified of events matching the filter
     * @param eventName name of the event to subscribe to.
     * @param subscriber subscriber used for event notification
     * @param filter filter used to filter events based on parameters
     * @return subscription ID.
     */
    long subscribe(String eventName, EventServiceSubscriber subscriber, EventFilter filter);

    /**
     * Unsubscribe to an event.
     * 
     * @param id subscription id returned from call to subscribe
     */
    void unsubscribe(long id);
}
