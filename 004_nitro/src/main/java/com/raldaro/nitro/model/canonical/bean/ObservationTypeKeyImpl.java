/*
 * Immutable key matching an observation name against a topology type, where equality accepts a
 * subtype relation between the two types.
 */
package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.ObservationTypeKey;
import com.raldaro.nitro.model.topology.TopologyType;

/**
 * An ObservationTypeKey identifies an observation relative to a given
 * TopologyType. Two keys are equal when their observation names match and
 * one of their topology types is assignable from the other.
 */
public class ObservationTypeKeyImpl implements ObservationTypeKey {
    private final TopologyType mTopologyType;
    private final String mObservationName;

    /**
     * Nulls are rejected with IllegalArgumentException whether or not assertions are enabled.
     */
    ObservationTypeKeyImpl(TopologyType topologyType, String observationName) {
        if (topologyType == null) {
            throw new IllegalArgumentException("Null topology type");
        }
        if (observationName == null) {
            throw new IllegalArgumentException("Null observation name");
        }
        mTopologyType = topologyType;
        mObservationName = observationName;
    }

    @Override
    public TopologyType getTopologyType() {
        return mTopologyType;
    }

    @Override
    public String getObservationName() {
        return mObservationName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means a subclass instance never equals a plain
        // ObservationTypeKeyImpl.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ObservationTypeKeyImpl that = (ObservationTypeKeyImpl) o;

        // Names must match exactly, and the types match when either is assignable from the other,
        // so a key for a base type equals a key with the same name for any of its subtypes.
        boolean result = mObservationName.equals(that.mObservationName) &&
                (mTopologyType.isAssignableFrom(that.mTopologyType) ||
                        that.mTopologyType.isAssignableFrom(mTopologyType));

        return result;
    }

    @Override
    public int hashCode() {
        // Only the name is hashed because equal keys can carry different topology types; hashing
        // the type as well would give such equal keys different hash codes.
        return mObservationName.hashCode();
    }
}
