/*
 * Callback for an asynchronous operation that reports percent and phase progress, a typed result,
 * or an error with or without a message.
 */
package com.raldaro.nitro.service.agent.spi;

public interface AsyncOperationProgress<T> {

	public void setPctComplete(float pctComplete);
	
	public void setPhase(int phase);
	
	public void setMaxPhase(int features);
	
	
	public void setResult(T result);

	public void setError();
	
	public void setError(String errMessage);
	
}
