package com.raldaro.common.support;

import java.io.OutputStream;

/**
 * The interface for streaming collector modules.
 */
public interface DataCollector extends Collector
{
    /**
     * Run and write the output of the collector into
     * a stream.
     * </p>
     * @param output The output stream.
     * @param logger The current logger.
     * @throws Exception If any errors occur. 
     */
    public void collect(OutputStream output, Logger logger)
        throws Exception;
}
