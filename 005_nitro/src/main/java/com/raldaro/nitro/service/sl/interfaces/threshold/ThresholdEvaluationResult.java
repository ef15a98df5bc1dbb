/*
 * Exposes one threshold evaluation outcome: the definition applied, the observation it was checked
 * against, and the resulting severity; listeners receive these in collections.
 */
package com.raldaro.nitro.service.sl.interfaces.threshold;

import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.topology.ForgeSchemaEnums;

public interface ThresholdEvaluationResult {

    ForgeSchemaEnums.ThresholdSeverity getSeverity();

    ThresholdDefinition getThresholdDefinition();

    Observation getObservation();

}
