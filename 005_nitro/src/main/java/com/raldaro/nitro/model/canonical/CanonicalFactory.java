package com.raldaro.nitro.model.canonical;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;

/**
 * Factory for the canonical data model: observations, keys, observed values, metric summaries and
 * nodes.
 */
public interface CanonicalFactory
{
	/**
	 * Create an empty {@code Observation} instance.
	 */
	Observation createObservation();

	/**
	 * Create a new key based on the observation name and topology object ID.
	 * @param id topology object ID
	 * @param observationName of observation. Must be related to the defined topology
	 * type
	 */
	ObservationKey createObservationKey(String id, String observationName);

	/**
	 * Create a new key based on the observation name and topology type.
	 * @param type topology type
	 * @param observationName of observation. Must be related to the defined topology
	 * type
	 */
	ObservationTypeKey createObservationTypeKey(
			TopologyType type, String observationName);
	
	/**
	 * Create an empty {@code ObservedValue} instance.
	 */
	ObservedValue createObservedValue();

	/**
	 * Create an empty {@code MetricSummary} instance.
	 */
	MetricSummary createMetricSummary();

	/**
	 * Create a new instance of a {@code MetricSummary}, initializing it
	 * with a single sample. This is the way to populate a new summary for a new
	 * time period when a polled sample is received.
	 * 
	 * @param value -
	 *            the first observed value.
	 */
	MetricSummary createMetricSummary(double value);

	/**
	 * Create an empty {@code Node} instance.
	 */
	Node createNode();

	/**
	 * Create a new {@code Node} instance, containing an
	 * {@code Observation} constructed from the input parameters.
	 */
	Node createNode(TopologyObject topoObj, String observationName,
			Object valueToPopulate, long timestamp);

	/**
	 * Create a new node, containing an observation with a metric summary property.
	 * @param topoObj target topology object
	 * @param observationName observation property name
	 * @param valueToPopulate numeric value to add metric summary
	 * @param timeStamp additional timestamp
	 */
	Node createNode(TopologyObject topoObj, String observationName, double valueToPopulate, long timeStamp);
}
