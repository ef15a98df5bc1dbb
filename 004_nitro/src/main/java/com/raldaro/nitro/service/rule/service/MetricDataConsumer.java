/*
 * Callback contract that receives each observation key of a batch, then one call when that batch
 * finishes.
 */
package com.raldaro.nitro.service.rule.service;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.service.rule.BatchContext;

public interface MetricDataConsumer {
	void process(ObservationKey key, BatchContext batchContext);
	void onBatchFinished(BatchContext batchContext);
}
