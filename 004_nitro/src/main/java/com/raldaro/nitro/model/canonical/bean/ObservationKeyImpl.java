/*
 * Immutable key naming an observation by topology object id and observation name, with value
 * equality over both fields so it can serve as a map or set key.
 */
package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.ObservationKey;

/**
 * An observation key identifies a specific observation of a specific
 * TopologyObject by the object's id and the observation name.
 */
public class ObservationKeyImpl implements ObservationKey {
    protected final String mTopologyObjectID;
    protected final String mObservationName;

    /**
     * Package-private, so keys come from CanonicalFactoryImpl.createObservationKey; the null
     * checks are asserts that run only with assertions enabled, and a null field would otherwise
     * surface later as a NullPointerException in equals or hashCode.
     */
    ObservationKeyImpl(String objectID, String observationName) {
        assert objectID != null;
        assert observationName != null;
        mTopologyObjectID = objectID;
        mObservationName = observationName;
    }

    @Override
    public String getTopologyObjectID() {
        return mTopologyObjectID;
    }

    @Override
    public String getObservationName() {
        return mObservationName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ObservationKeyImpl)) return false;

        ObservationKeyImpl observationKey = (ObservationKeyImpl) o;

        if (!mObservationName.equals(observationKey.mObservationName)) return false;
        return mTopologyObjectID.equals(observationKey.mTopologyObjectID);

    }

    @Override
    public int hashCode() {
        int result;
        result = mTopologyObjectID.hashCode();
        result = 29 * result + mObservationName.hashCode();
        return result;
    }

    public String toString() {
        return mTopologyObjectID + ":" + mObservationName;
    }
}
