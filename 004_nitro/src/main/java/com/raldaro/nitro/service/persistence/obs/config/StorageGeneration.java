package com.raldaro.nitro.service.persistence.obs.config;

/**
 * This represents the link between the configuration and the actual objects inside the ObjectStore.
 *
 */
public interface StorageGeneration
{
    /**
     * Returns the 'parent' configuration.
     *
     * @return the 'parent' configuration
     */
    StorageConfiguration getConfiguration();

    /**
     * Sets the 'parent' configuration.
     *
     * @param config
     *            the 'parent' configuration
     */
    void setConfiguration(StorageConfiguration config);

    /**
     * The consecutive generation number of this generation within the configuration.
     *
     * @return the generation number
     */
    int getNumber();

    /**
     * Sets the generation's consecutive number.
     *
     * @param number
     *            the generation number
     */
    void setNumber(int number);

    /**
     * The duration of this generation.
     *
     * @return the duration
     */
    StorageDuration getGenerationSize();

    /**
     * Sets the duration of this generation.
     *
     * @param duration
     *            the duration
     */
    void setGenerationSize(StorageDuration duration);

    /**
     * The duration of the timeslice element
     *
     * @return the duration
     */
    StorageDuration getTimesliceSize();

    /**
     * Sets the duration of this generation into multiple timeslices
     *
     * @param duration
     *            the timeslice duration
     */
    void setTimesliceSize(StorageDuration duration);
}
