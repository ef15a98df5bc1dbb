package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.storage.StorageHandler;

/**
 * The Interface AbstractObservationStorageHandlerMBean.
 */
public interface AbstractObservationStorageHandlerMBean extends StorageHandler, AbstractObservationPersisterMBean {

    /**
     * Checks if query hints are suppressed.
     *
     * @return true, if is suppress query hints.
     */
    boolean isSuppressQueryHints();

    /**
     * Set to true to turn off query hints.
     *
     * @param suppressQueryHints If true, suppress query hints.
     */
    void setSuppressQueryHints(boolean suppressQueryHints);

    /**
     * Checks if query hints are suppressed for LastN queries.
     *
     * @return true, if is suppress query hints.
     */
    boolean isSuppressLastNHints();

    /**
     * Set to true to turn off query hints for LastN queries.
     *
     * @param suppressLastNHints the suppress last n hints flag
     */
    void setSuppressLastNHints(boolean suppressLastNHints);

    /**
     * Set the storage type ID.
     *
     * @param storageType the new storage type ID.
     */
    void setStorageType(String storageType);

    /**
     * Set the resource path to the configuration.
     *
     * @param resourcePath the new resource path
     */
    void setResourcePath(String resourcePath);

    /**
     * Sets the table prefix.
     *
     * @param tablePrefix the new table prefix
     */
    void setTablePrefix(String tablePrefix);

    /**
     * Returns the storage configuration.
     *
     * @return the configuration
     */
    ObservationStorage getConfiguration();

}
