/*
 * Copies a topology property's name, description and unit name once, at construction, and keeps no
 * link to the property.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.sl.interfaces.rule.Observation;

/**
 * Snapshot of the name, description and unit name of a topology property.
 * 
 */
public class ObservationBean implements Observation {

    protected String mName;
    protected String mDescription;
    protected String mUnitName;

    /**
     * A null property throws NullPointerException. Later changes to the property are not reflected
     * in this snapshot.
     */
    public ObservationBean(TopologyProperty observation) {
        mName = observation.getName();
        mDescription = observation.getDescription();
        mUnitName = observation.getUnitName();
    }

    public String getName() {
        return this.mName;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public String getUnitName() {
        return this.mUnitName;
    }
}
