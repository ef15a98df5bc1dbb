package com.raldaro.nitro.service.sl.interfaces.baseline;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservationTypeKey;

import java.util.Collection;

/**
 * This interface defines the methods available to develop baseline engines.
 */
public interface BaselineService {

    /**
     * Find the already instantiated baseline implementation used to find/save
     * baseline data associated with an observation key.
     *
     * @param observationKey the key used to collect data.
     * @return the baseline engine component interface, useful for custom data access.
     */
    Collection<Baseline> findBaselines(ObservationKey observationKey);

    /**
     * Given an ObservationTypeKey, find all baseline engines associated with
     * this observation type, as defined in configuration.
     *
     * @param observationKey the key used to collect data.
     * @return the baseline configurations associated with the given observation key, or null if none exist
     */
    Collection<BaselineConfig> findBaselineConfigs(ObservationTypeKey observationKey);

    /**
     * Given a baseline name, find the baseline configuration associated with this name.
     *
     * @param baselineEngineName the fully qualified baseline engine name.
     * @return the baseline associated with this key, or null if not found
     */
    BaselineConfig findBaselineConfig(String baselineEngineName);
}
