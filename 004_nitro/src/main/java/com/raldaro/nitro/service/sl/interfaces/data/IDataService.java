package com.raldaro.nitro.service.sl.interfaces.data;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.NodeWrapper;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;

import java.sql.Timestamp;
import java.util.List;

/**
 * Nitro system uses the underlying database for collecting its data
 * This DataService allows you to publish observation/properties and to retrieve data.
 */
public interface IDataService {
	
	/**
	 * If your canonical factory is the Nitro system one, you have to publish() separate calls for observations and for properties.
	 * If your canonical factory is the ASP one, the DataService will feed the right data.
	 * @param data
	 */
	void publish(Node data);
	
	/**
	 * Publish computed data or both observations and properties in one call.
	 * @param data
	 */
	void publish(NodeWrapper data);
	
	/**
	 * Allows you to create Canonical elements.
	 * The elements you create with this factory are NOT stored in datasource until you call publish().
	 * ObservationElement and ObservationTypeElement are ignored.
	 * @return
	 */
	CanonicalFactory getCanonicalFactory();
	
	/**
	 * Retrieve computed data from the database.
	 * The DataService must retrieve None, Avg, or Sum observations only. The Topology object is neither recursed nor computed.
	 * @param node
	 * @param code may be PropertyType or ObservationType
	 * @param startTime
	 * @param endTime
	 * @param intervalMs
	 * @return
	 */
	List<ObservedValue> retrieve(TopologyObject node, String code, Timestamp startTime, Timestamp endTime, long intervalMs);
	
	/**
	 * 
	 * @param node
	 * @param observationType
	 * @return
	 */
	ObservedValue retrieveLatestValue(TopologyObject node, String observationType);
	
	/**
	 * Framework developers must recurse the Topology object and crunch the data.
	 * @param node
	 * @param category may be PropertyCategory or ObservationType
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	List<ObservedValue> retrieve(TopologyObject node, String category, Timestamp startTime, Timestamp endTime);
	
	/**
	 * 
	 * @param node
	 * @param observationCategory
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	ObservedValue retrieveAggregate(TopologyObject node, String observationCategory, Timestamp startTime, Timestamp endTime);
	
	/**
	 * 
	 * @param node
	 * @param category may be PropertyCategory or ObservationType
	 * @param last_n
	 * @return
	 */
	List<ObservedValue> retrieveLastNValues(TopologyObject node, String category, int last_n);
	
	/**
	 * 
	 * @param node
	 * @param category may be PropertyCategory or ObservationType
	 * @param last_n
	 * @param beforeTime
	 * @return
	 */
	List<ObservedValue> retrieveLastNValues(TopologyObject node, String category, int last_n, Timestamp beforeTime);
	
	/**
	 * Returns the creation date of the earliest metric or property.
	 * Really useful when aggregating to annual computations so that you don't display non-available aggregates.
	 * @param node
	 * @param category may be PropertyCategory or ObservationType
	 * @return NULL if none exists.
	 */
	Timestamp retrieveEarliestTime(TopologyObject node, String category);
}
