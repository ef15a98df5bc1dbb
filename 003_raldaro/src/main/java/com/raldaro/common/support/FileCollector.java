package com.raldaro.common.support;

import java.io.File;

/**
 * The interface for file collector modules.
 */
public interface FileCollector extends Collector
{
    /**
     * Copy the files into the destination directory.
     * </p>
     * @param destdir The destiny bundle directory of the file.
     * @param logger The current logger.
     * @throws Exception If any errors occur. 
     */
    public void collect(File destdir, Logger logger)
        throws Exception;
}
