/*
 * Pairs a baseline configuration with a baseline type given from outside. The topology type and
 * observation name are read from the wrapped configuration on each call, while the type is stored
 * directly.
 */
package com.raldaro.nitro.service.baseline;

import com.raldaro.nitro.extension.baseline.engine.BaselineType;
import com.raldaro.nitro.model.topology.TopologyType;

public final class InterpretedBaselineConfig {

    private final BaselineConfigImpl mConfig;

    private final BaselineType mBaselineType;

    InterpretedBaselineConfig(BaselineConfigImpl config, BaselineType baselineType) {
        mBaselineType = baselineType;
        mConfig = config;
    }

    public TopologyType getTopologyType() {
        return mConfig.getTopologyType();
    }

    public String getObservationName() {
        return mConfig.getObservationName();
    }

    public BaselineType getBaselineType() {
        return mBaselineType;
    }
}
