package com.raldaro.nitro.service.sl.interfaces.threshold;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * Thrown when a specific request for a threshold failed to find a result.
 */
public class ThresholdNotFoundException extends ServiceLayerRuntimeException {

    /**
     * Unchecked, so threshold lookups need not declare it and callers may miss it on an unknown id
     * or date.
     */
    public ThresholdNotFoundException() {
        super();
    }

    /**
     * Message-only form for when no underlying exception exists.
     */
    public ThresholdNotFoundException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure as a not-found result.
     */
    public ThresholdNotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps both the message and the underlying cause.
     */
    public ThresholdNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
