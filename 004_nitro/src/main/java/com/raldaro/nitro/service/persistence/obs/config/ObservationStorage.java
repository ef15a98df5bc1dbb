package com.raldaro.nitro.service.persistence.obs.config;

import java.util.List;
import java.util.Set;

/**
 * A storage represents the core configuration of a set of observation data, made up of
 * generations and tables.
 *
 */
public interface ObservationStorage {

    /**
     * Returns the configuration associated with this storage.
     */
    StorageConfiguration getConfiguration();
    
    /**
     * Sets the configuration associated with this storage.
     * @param configuration Assigns a {@link StorageConfiguration} instance.
     */
    void setConfiguration(StorageConfiguration configuration);

    /**
     * Returns the configured storage type for this storage.
     */
    String getStorageType();

    /**
     * Returns the generations configured for this storage instance.
     */
    List<ObservationGeneration> getGenerations();

    /**
     * Appends a generation at the end of the generations list.
     * @param generation Adds a {@link ObservationGeneration} instance.
     */
    void addGeneration(ObservationGeneration generation);

    /*
     * Adds a generation to the specified index.
     */
    public void addGeneration(int index, ObservationGeneration generation);

    /**
     * Removes the {@link ObservationGeneration} at the specified index from the list of generations.
     * @param index Identifies the position of the generation to remove.
     */
    void removeGeneration(int index);

    /**
     * Returns the next counting number to use as the next {@link ObservationTable} index for
     * this storage.
     * @return Returns a counting number.
     */
    int getNextTableNumber();

    /**
     * Sets the next counting number to use as the next {@link ObservationTable} index for this
     * storage.
     * @param number Specifies the next table number; should be one greater than the largest
     *               index assigned to a table in this storage instance.
     */
    void setNextTableNumber(int number);

    /**
     * Returns the set of ObservationTables that make up this storage instance.
     */
    Set<ObservationTable> getTables();

    /**
     * Adds an {@link ObservationTable} to this storage instance.
     * @param table Adds (associates) an {@link ObservationTable} instance with this storage.
     */
    void addTable(ObservationTable table);

    /**
     * Removes the specified table from this storage.
     * @param table Disassociates an {@link
     * ObservationTable} instance from this storage.
     */
    void removeTable(ObservationTable table);

}
