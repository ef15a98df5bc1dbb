package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.topology.TopologyProperty;

import java.util.Map;

/**
 * MBean interface of the cache of observation indexes: each scalar metric property is given a row
 * and column in the scalar metric tables, and this cache maps properties to those positions.
 */
public interface ObservationIndexCacheMBean
{
    /**
     * Returns the index registered for the property, or null when it has none.
     *
     * @param property the observation property
     * @return the index of the property, or null
     */
    ObservationIndex getObservationIndex(TopologyProperty property);

    /**
     * Returns the index registered for the property; when it has none and create is true, a new
     * index is registered for it and returned.
     *
     * @param property the observation property
     * @param create whether a missing index is registered
     * @return the index of the property, or null when it has none and create is false
     */
    ObservationIndex getObservationIndex(TopologyProperty property, boolean create);

    /**
     * Returns the index registered for the observation (property) id, or null when it has none.
     *
     * @param observationId the id of the observation property
     * @return the index of the observation, or null
     */
    ObservationIndex getObservationIndex(long observationId);

    /**
     * Registers a new index for the property (or returns the one it has).
     *
     * @param property the observation property
     * @return the index of the property
     */
    ObservationIndex addObservationIndex(TopologyProperty property);

    /**
     * Returns the rows used by the properties of the type (not its ancestors), keyed by row
     * number; each array holds the indexes of the row by column.
     *
     * @param typeId the id of the topology type
     * @return the rows of the type, or null when the type has none
     */
    Map<Integer, ObservationIndex[]> getRowsForType(long typeId);
}
