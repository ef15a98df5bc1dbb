package com.raldaro.nitro.service.sl.interfaces.persistence;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Defines the interface for performing functionality tied to persisted data, including manipulating existing
 * data storage and modifying persistence policies and lifecycle scheduling.
 */
public interface IPersistenceService {

    /**
     * Returns a Future which will be executed when the given list of metrics will be scaled by the given scaling
     * factor.  This operation will scale every element of each metric, and if the metric is computed from its children,
     * those children will be effected too.
     *
     * @param types  The Set of TopologyObjects which have metrics to be scaled.
     * @param props  The Set of TopologyProperties which are to be scaled.
     * @param factor The factor by which the given metrics should be scaled.
     * @return A Future which will be executed when the given list of metrics will be scaled by the given scaling
     * factor.
     */
    Future<Object> scaleMetrics(Set<TopologyObject> types, Set<TopologyProperty> props, double factor);

    /**
     * Converts metrics provided in an aggregation interval to observation data rates for the given list of observation
     * properties.  Any metrics which support any of these observation properties (and any of their descendants through
     * computed metrics) will be effected.
     *
     * @param types  The Set of TopologyObjects which have metrics to be scaled.
     * @param props  The Set of TopologyProperties which are to be scaled.
     * @param period The length of time, in seconds, of the aggregation period that will be used to convert metrics to
     *               rates.
     * @return A Future which will be executed when the given list of metrics will be converted to observation rates.
     */
    Future<Object> convertMetricsToRates(Set<TopologyObject> types, Set<TopologyProperty> props, long period);

    /**
     * Moves all historical observation data from one set of observation  properties (and optionally topology objects)
     * to another set of properties (and objects).
     *
     * @param objMapping  The mapping of original topology objects to moved objects.
     * @param propMapping The mapping of original observation properties to moved properties.
     * @return A Future which will be executed when the given list of metrics will be moved to the other metrics.
     */
    Future<Object> moveObservations(Map<TopologyObject, TopologyObject> objMapping,
                                    Map<TopologyProperty, TopologyProperty> propMapping);

    /**
     * Schedule a purging of the observation data that match the given Topology Query, and are older than the given age
     * in seconds.
     *
     * @param topologyQuery The OQL query that is executed against the Topology Manager to fetch a list of Topology
     *                      Objects to look for matching observation data.
     * @param age           The age, in seconds, of the observation data that should be removed.
     * @return The scheduled ObservationPurgeOperation that holds identification information about the operation.
     */
    ObservationPurgeOperation scheduleObservationPurge(final String topologyQuery, final long age);

    /**
     * Get a collection of all scheduled observation purging operations.  These represent the purge operations that have
     * been scheduled, but are not currently executing.  If a purge operation is completed, it is removed from this list.
     *
     * @return A Collection of ObservationPurgeOperation's which are stored for later execution.
     */
    Collection<ObservationPurgeOperation> getAllScheduledObservationPurges();

    /**
     * Cancels an observation purge operation that was previously scheduled.
     *
     * @param purgeOperation The ObservationPurgeOperation that should be cancelled.  The given object must match the
     *                       object that is stored internally.
     */
    void cancelObservationPurge(final ObservationPurgeOperation purgeOperation);

}
