/*
 * Declares a freshness test that takes its inputs bundled in a Details object rather than as
 * separate arguments.
 */
package com.raldaro.nitro.service.util.freshness;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

public interface FreshnessCheck {

    boolean isFresh(Details details);

    public interface Details {
        public TopologyObject getTopologyObject();
        public TopologyProperty getObservationProperty();
        public long getEffectiveTime();
        /**
         * Multiplier applied to a sample period to bound how long after the period end a value
         * still counts as fresh.
         */
        public double getFreshnessFactor();
        public ObservedValue getObservedValue();
    }
}
