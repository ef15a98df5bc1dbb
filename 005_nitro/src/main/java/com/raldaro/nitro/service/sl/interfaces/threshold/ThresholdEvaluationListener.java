package com.raldaro.nitro.service.sl.interfaces.threshold;

import java.util.Collection;

/**
 * Interface used to send notifications for a list of threshold evaluations
 */
public interface ThresholdEvaluationListener {
    /**
     * Receives a whole batch of evaluation results per call rather than one at a time.
     */
    void thresholdsEvaluated(final Collection<ThresholdEvaluationResult> thresholdEvaluationResults);
}
