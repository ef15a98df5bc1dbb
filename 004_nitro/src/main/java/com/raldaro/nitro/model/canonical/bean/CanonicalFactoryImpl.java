/*
 * Builds the canonical model beans (observations, their keys and values, metric summaries and
 * nodes) behind the CanonicalFactory interface, so callers never reach the package-private
 * constructors directly. The two convenience createNode overloads chain the other factory methods:
 * they make a node, attach the given topology object and add one observation keyed by the object's
 * unique id and the observation name, with a value covering the sample period that ends now.
 */
package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservationTypeKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;

public class CanonicalFactoryImpl implements CanonicalFactory {

    /**
     * Protected, so only this package or a subclass can instantiate it; CanonicalFactoryService
     * creates the instance in startService.
     */
    protected CanonicalFactoryImpl() {
    }

    @Override
    public Observation createObservation() {
        return new ObservationImpl();
    }

    @Override
    public ObservationKey createObservationKey(String objectID, String observationName) {
        return new ObservationKeyImpl(objectID, observationName);
    }

    @Override
    public ObservationTypeKey createObservationTypeKey(TopologyType objectType, String observationName) {
        return new ObservationTypeKeyImpl(objectType, observationName);
    }

    @Override
    public ObservedValue createObservedValue() {
        return new ObservedValueImpl();
    }

    @Override
    public MetricSummary createMetricSummary() {
        return new MetricSummaryImpl();
    }

    /**
     * Returns an immutable one-sample summary whose setters throw UnsupportedOperationException.
     */
    @Override
    public MetricSummary createMetricSummary(double value) {
        return new SingleValueMetricSummary(value);
    }

    @Override
    public Node createNode() {
        return new NodeImpl();
    }

    @Override
    public Node createNode(TopologyObject object, String observationName, Object value, long samplePeriod) {
        Node node = createNode();
        Observation obs = createObservation();
        ObservationKey key =
                createObservationKey(object.getUniqueId(), observationName);
        obs.setObservationKey(key);
        ObservedValue val = createObservedValue();
        // The window ends at the current time and starts samplePeriod milliseconds earlier, so a
        // samplePeriod of 60000 marks the minute just past.
        val.setPeriodStart(System.currentTimeMillis() - samplePeriod);
        val.setPeriodEnd(System.currentTimeMillis());
        val.setSampledPeriod(samplePeriod);
        // The value is stored as given, while the double overload wraps it in a
        // SingleValueMetricSummary; a boxed Double passed here selects this overload and is stored
        // raw.
        val.setValue(value);
        obs.setValue(val);

        node.setTopologyObject(object);
        node.getObservations().add(obs);
        return node;
    }

    @Override
    public Node createNode(TopologyObject object, String observationName, double value, long samplePeriod) {
        Node node = createNode();
        Observation obs = createObservation();
        ObservationKey key =
                createObservationKey(object.getUniqueId(), observationName);
        obs.setObservationKey(key);
        ObservedValue val = createObservedValue();
        val.setPeriodStart(System.currentTimeMillis() - samplePeriod);
        val.setPeriodEnd(System.currentTimeMillis());
        val.setSampledPeriod(samplePeriod);
        val.setValue(createMetricSummary(value));
        obs.setValue(val);

        node.setTopologyObject(object);
        node.getObservations().add(obs);
        return node;
    }

}
