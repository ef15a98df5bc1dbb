/*
 * Batch wrapper that also receives a callback when its data is dropped.
 */
package com.raldaro.nitro.api.cdt;

public interface DiscardedBatchListener extends IncomingDataBatchWrapper {
    void dataDropped();
}
