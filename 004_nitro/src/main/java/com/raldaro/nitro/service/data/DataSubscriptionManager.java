package com.raldaro.nitro.service.data;

import com.raldaro.nitro.model.canonical.ObservationKey;

/**
 * This interface defines methods to subscribe to and unsubscribe from
 * asynchronous updates of an observation.
 */
public interface DataSubscriptionManager
{
    /**
     * The returned id is the only handle for a later unsubscribe, so callers must keep it.
     */
    public String subscribe(ObservationKey observationKey, long interval);

    public void unsubscribe(String subscriptionId);
}
