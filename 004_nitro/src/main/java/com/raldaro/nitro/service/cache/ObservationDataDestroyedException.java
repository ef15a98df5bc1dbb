package com.raldaro.nitro.service.cache;

/**
 * This exception is thrown when modifications on a destroyed ObservationData instance are attempted.
 */
public class ObservationDataDestroyedException extends RuntimeException {
}
