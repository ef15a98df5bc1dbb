/*
 * Binds a rulette to sets of observation keys; resubscribe receives both the old and the new key
 * set, so one call can carry a change.
 */
package com.raldaro.nitro.service.rule.service;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.service.rule.rule.Rulette;

import java.util.Set;

public interface TriggeringDispatcherSubscription {
    void subscribe(Rulette rulette, Set<ObservationKey> keys);
    void resubscribe(Rulette rulette, Set<ObservationKey> oldKeys, Set<ObservationKey> keys);
    void unsubscribe(Rulette rulette, Set<ObservationKey> keys);
}
