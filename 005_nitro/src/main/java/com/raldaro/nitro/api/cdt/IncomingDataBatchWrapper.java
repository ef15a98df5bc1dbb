package com.raldaro.nitro.api.cdt;

/**
 * Wraps more efficient internal batch format
 */
public interface IncomingDataBatchWrapper {
    /**
     * Gives the transformed data held by this batch.
     */
    TransformedDataHolder getTransformedData();
}
