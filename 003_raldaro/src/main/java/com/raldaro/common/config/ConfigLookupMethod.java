package com.raldaro.common.config;

import java.io.IOException;

/**
 * Used by ConfigManager to find configurations and data files.
 */
public interface ConfigLookupMethod
{
    /**
     * Returns the stream and last-modified time of the file if it exists, or null if it does not.
     * @throws IOException if there is a problem reading the file
     */
    public LookupResult lookup(String fileName)
        throws IOException;
    
    /**
     * Returns a human readable string describing this lookup method, e.g. "from the JAR file /quest/config/config.jar"
     */
    public String getName();
    
}
