/*
 * Marker type for the default storage destination; adds no members.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public interface DefaultStorageDestination extends StorageDestination {
    // marker
}
