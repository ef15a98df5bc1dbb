/*
 * Core service that accepts one wrapped batch of incoming data per call.
 */
package com.raldaro.nitro.api.cdt;

import com.raldaro.nitro.api.CoreService;

@CoreService
public interface IncomingDataProcessor {

    void processIncomingData(IncomingDataBatchWrapper batch);
}
