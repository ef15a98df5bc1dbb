package com.raldaro.nitro.service.threshold;

import java.util.Collection;

/**
 * An interface for receiving events from the threshold evaluation engine.
 */
public interface ThresholdEvaluationListener {

  /**
   * Notify the listener with a collection of {@link ThresholdEvaluationResult} objects
   * 
   * @param thresholdEvaluationResults - a collection of {@link ThresholdEvaluationResult} objects.
   */
  void thresholdsEvaluated(Collection<ThresholdEvaluationResult> thresholdEvaluationResults);
}
