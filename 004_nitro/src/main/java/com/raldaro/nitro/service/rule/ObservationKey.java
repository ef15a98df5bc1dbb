/*
 * Immutable hash key pairing an observation name with a topology object ID, so an observation can
 * be found by what was measured and on which object. Equality and hash both use the two fields.
 */
package com.raldaro.nitro.service.rule;

import com.raldaro.nitro.model.topology.TopologyObject;

public class ObservationKey {
    protected final String mTopologyObjectID;
    protected final String mObservationName;

    /**
     * Creates new key from a topology object.
     *
     * @param observationName
     * @param topologyObject
     */
    public ObservationKey(String observationName, TopologyObject topologyObject) {
        // Both arguments must be non-null, but the asserts check this only when assertions are
        // enabled, while equals and hashCode dereference both fields.
        assert observationName != null;
        assert topologyObject != null;
        // Only the unique ID is kept, so a key built from an object equals one built from that ID
        // string with the same name.
        this.mTopologyObjectID = topologyObject.getUniqueId();
        this.mObservationName = observationName;
    }

    /**
     * Creates new key from a topology object ID.
     *
     * @param observationTypeName
     * @param topologyObjectID
     */
    public ObservationKey(String observationTypeName, String topologyObjectID) {
        assert observationTypeName != null;
        assert topologyObjectID != null;
        this.mObservationName = observationTypeName;
        this.mTopologyObjectID = topologyObjectID;
    }

    public String getTopologyObjectID() {
        return mTopologyObjectID;
    }

    public String getObservationName() {
        return mObservationName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ObservationKey)) return false;

        ObservationKey that = (ObservationKey) o;

        if (!mObservationName.equals(that.mObservationName)) return false;
        if (!mTopologyObjectID.equals(that.mTopologyObjectID)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For example, an ID hash of 1 and a name hash of 2 give 29 * 1 + 2 = 31; int overflow
        // simply wraps.
        int result = mTopologyObjectID.hashCode();
        result = 29 * result + mObservationName.hashCode();
        return result;
    }
}
