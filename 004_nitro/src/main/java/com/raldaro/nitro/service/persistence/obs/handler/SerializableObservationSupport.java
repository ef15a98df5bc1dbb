/*
 * Process-wide slot holding the running handler, set on start and cleared on stop, so callers can
 * initialize values by name.
 */
package com.raldaro.nitro.service.persistence.obs.handler;

import java.util.concurrent.atomic.AtomicReference;

public interface SerializableObservationSupport {
    AtomicReference<SerializableObservationSupport> sInstance = new AtomicReference<SerializableObservationSupport>();

    void initialize(String typeName, String property, Object value);
}
