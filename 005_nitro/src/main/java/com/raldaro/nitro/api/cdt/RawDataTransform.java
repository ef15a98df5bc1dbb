package com.raldaro.nitro.api.cdt;

import com.raldaro.nitro.model.topology.DataObject;

/**
 * Writer that builds shells, observation groups and data objects from raw data.
 */
public interface RawDataTransform {

    /**
     * Wraps an existing shell in an observation group.
     */
    ObservationGroup createObservationGroup(TopologyObjectShell shell) throws TransformException;

    TopologyObjectShell createTopologyObjectShell(String objectType) throws TransformException;

    /**
     * @param name must be <code>UTF-8</code> encoded
     */
    DataObject createDataObject(String name) throws TransformException;

    /**
     * Ends the transform; shells still held may then be merged and flushed.
     */
    void finish() throws TransformException;

    /**
     * Check if CDT processing should continue.
     * 
     * @return true if processing should continue. false when data should be skipped
     */
    boolean shouldContinue();


    /**
     * Property meta-data key for use in @DiscoveredType which (when set to "true" indicates than partially merged data should not be generated (i.e., only fully-merged data will be produced by the extractor
     */
    String META_PROP_PARTIAL_MERGE_DISABLED =  "foglight.cdt.partial.merge.disabled";

    /**
     * Property meta-data key for use in @DiscoveredType which (when set to "true" indicates than partially built batches of data should not be generated (i.e., only fully-built batches will be produced by the extractor
     */
    String META_PROP_PARTIAL_DATA_BATCH_DISABLED =  "foglight.cdt.partial.batch.disabled";
}
