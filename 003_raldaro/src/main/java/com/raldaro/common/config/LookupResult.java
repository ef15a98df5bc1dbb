package com.raldaro.common.config;

import java.io.InputStream;

/**
 * Encapsulates the result of a lookup.
 */
public class LookupResult
{
    private final InputStream mStream;
    private final long mLastModified;
    
    /**
     * @param stream input contents
     * @param lastModified the last modified timestamp
     */
    public LookupResult(InputStream stream, long lastModified)
    {
        // The stream is stored as given; the holder of this result is responsible for closing it.
        mStream = stream;
        // The timestamp is in whatever units the lookup method supplied; FileLookupMethod uses
        // File.lastModified milliseconds.
        mLastModified = lastModified;
    }
    
    /**
     * @return the configuration InputStream
     */
    public InputStream getStream()
    {
        return mStream;
    }
    
    /**
     * @return the configuration's lastModified timestamp
     */
    public long getLastModified()
    {
        return mLastModified;
    }
}
