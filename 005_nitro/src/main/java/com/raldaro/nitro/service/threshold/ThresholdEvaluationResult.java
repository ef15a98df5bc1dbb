package com.raldaro.nitro.service.threshold;

import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.topology.ForgeSchemaEnums;
import com.raldaro.wcf.data.wcfdo.DataObject;

/**
 * One result is built for each observation whose value violates a threshold; listeners receive
 * these in batches through ThresholdEvaluationListener.
 */
public interface ThresholdEvaluationResult {
  /**
   * Retrieve the severity of this ThresholdEvaluationResult
   * 
   * @return The ThresholdSeverity of an Observation that is in violation of a Threshold.
   */
  ForgeSchemaEnums.ThresholdSeverity getSeverity();

  /**
   * Retrieve the parameters of the {@link ThresholdType} Threshold that is being violated.
   * 
   * @return The parameters of the {@link ThresholdType} Threshold that is being violated.
   */
  DataObject getThresholdDefinition();

  /**
   * Retrieve the {@link Observation} data object that is in violation of its Threshold settings.
   * 
   * @return The {@link Observation} data object that is in violation of its Threshold settings.
   */
  Observation getObservation();
}
