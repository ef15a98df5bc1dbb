package com.raldaro.nitro.service.baseline;

import com.raldaro.nitro.extension.baseline.BaselineException;

/**
 * Used by the service layer to control how baseline data computation is 
 * advanced/progressed.
 */
public interface BaselineControl 
{

    public String getEngineName();

    public void enableComputation(boolean b) throws BaselineException;

    public boolean isComputing();

    public boolean forceComputation();

    /**
     * Time in milliseconds until baseline data can be read.
     */
    public long getMillisBeforeDataAvailable();

}
