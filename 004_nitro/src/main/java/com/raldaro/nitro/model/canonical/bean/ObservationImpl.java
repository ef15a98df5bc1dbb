/*
 * Mutable pair of an ObservationKey and an ObservedValue; both start null until set, as
 * CanonicalFactoryImpl.createNode does.
 */
package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;

/**
 * Observation objects couple an ObservationKey with an ObservedValue
 */
public class ObservationImpl implements Observation {
    protected ObservationKey mKey;
    protected ObservedValue mValue;

    public ObservationKey getObservationKey() {
        return mKey;
    }

    public void setObservationKey(ObservationKey key) {
        mKey = key;
    }

    public ObservedValue getValue() {
        return mValue;
    }

    public void setValue(ObservedValue value) {
        mValue = value;
    }

    @Override
    public String toString() {
        // Both parts print through their own toString, so an unset part shows as "null".
        return "Observation (key=" + mKey + ";" + " value=" + mValue + ")";
    }
}
