package com.raldaro.nitro.service.sl.interfaces.data;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.NodeWrapper;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 *
 * This interface provides the ability to publish and retrieve information from
 * the underlying time series infrastructure.
 *
 *
 */
public interface IDataService {
    /**
     * Publish a node to the service. An exception will be thrown if the service raises an error while trying. If exception is not thrown, assume successful delivery.
     *
     * @param node
     */
    void publish(Node node);

    /**
     * Publish a node to the server with a separate attributes supplied for this observation. If the caller expects that attributes may have changed, they should be passed in. An exception will be thrown if the service raises an error while trying. If exception is not thrown, assume successful delivery.
     *
     * @param node
     * @param attributes
     */
    void publish(Node node, Map<String, String> attributes);

    /**
     * Publish a node wrapper to the server. An exception will be thrown if the service raises an error while trying. If exception is not thrown, assume successful delivery.
     *
     * @param nodeWrapper wrapper of data to be published.
     */
    void publish(NodeWrapper nodeWrapper);

    /**
     * Publish a node wrapper to the server with a separate attributes supplied for this observation. If an exception is thrown, delivery is not guaranteed.
     *
     * @param nodeWrapper wrapper of data to be published.
     * @param attributes attributes that may have changed.
     */
    void publish(NodeWrapper nodeWrapper, Map<String, String> attributes);

    /**
     * Get the canonical factory used by the underlying service.
     *
     * @return
     */
    CanonicalFactory getCanonicalFactory();

    /**
     * Retrieve observable data for a TopologyObject, property, and time range. If either start or end time are null, time is not considered a factor in the query. Granularity indicates the frequency of returned datapoints. Units and remaining attributes as applicable. Note, granularity of the underlying service may be greater than requested, resulting in more delivered points than expected.
     *
     * @param to
     * @param propertyName
     * @param start
     * @param end
     * @param granularity
     * @return
     */
    List<ObservedValue> retrieve(TopologyObject to, String propertyName, Timestamp start, Timestamp end, long granularity);

    /**
     * Obtains the value for the specified object and propery at time of now
     *
     * @param to
     * @param propertyName
     * @return
     */
    ObservedValue retrieveLatestValue(TopologyObject to, String propertyName);

    /**
     * Retrieve observable data for a TopologyObject, property, and time range. If either start or end time are null, time is not considered a factor in the query. Note: service layer may choose to reduce the number of points returned.
     *
     * @param to
     * @param propertyName
     * @param start
     * @param end
     * @return
     */
    List<ObservedValue> retrieve(TopologyObject to, String propertyName, Timestamp start, Timestamp end);

    /**
     * Retrieve an aggregated (distilled) set of value points for the specified object, property, and time range. If either start or end time are null, time is not considered a factor in the query. Note: the returned observed value may be a proxy for several distilled points, but it is safe to consider it reduntant.
     *
     * @param to
     * @param propertyName
     * @param start
     * @param end
     * @return
     */
    ObservedValue retrieveAggregate(TopologyObject to, String propertyName, Timestamp start, Timestamp end);

    /**
     * Retrieves the last 'N' readings that occured, inclusive of the specified dateTime. If inclusive dateTime is null, the last datapoints as of now are selected.
     *
     * @param object
     * @param propertyName
     * @param n
     * @param dateTime
     * @return list of the last reading(s), each at a different date/time.
     */
    List<ObservedValue> retrieveLastNValues(TopologyObject object, String propertyName, int n, Timestamp dateTime);

    /**
     * Obtains the last N readings for the specified object and property
     *
     * @param object
     * @param propertyName
     * @param n
     * @return last N readings, each at a different date/time.
     */
    List<ObservedValue> retrieveLastNValues(TopologyObject object, String propertyName, int n);

    /**
     * Obtains the oldest date/time for the specified object and property
     *
     * @param object
     * @param propertyName
     * @return a timestamp or null if not supported.
     */
    Timestamp retrieveEarliestTime(TopologyObject object, String propertyName);

    /**
     * Creates a new observation query. Use the ObservationQuery return object to perform the query on the data service.
     *
     * @return a new query.
     */
    ObservationQuery createObservationQuery();

    /**
     * Performs the given observation query on the data service.
     *
     * @param query
     * @return result Final results. null on service error.
     */
    ObservationQueryResult performQuery(ObservationQuery query);
}
