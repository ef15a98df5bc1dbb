/*
 * Storage destination that names a database, readable and settable.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public interface DatabaseStorageDestination extends StorageDestination {

    String getName();

    void setName(String name);
}
