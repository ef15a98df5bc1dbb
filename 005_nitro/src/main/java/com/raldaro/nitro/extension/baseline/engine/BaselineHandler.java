package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.BaselineException;

public interface BaselineHandler 
{
	void startComputation() throws BaselineException;	
	void stopComputation() throws BaselineException;
	boolean isComputing();
	/**
	 * Used to dispose the baseline handler and its associated resources
	 */
	void destroy();
	/**
	 * Used to ask the handler to dispatch the computation right away.
	 * @return true, if successful
	 */
	boolean forceComputation();
	/**
	 * Milliseconds the caller should wait before baseline data becomes available.
	 */
	long getMillisBeforeDataAvailable();
}
