/*
 * Four lifecycle transitions, enable, start, stop and disable, and each of them can fail with
 * LifecycleException.
 */
package com.raldaro.nitro.service.sl.interfaces.lifecycle;

public interface LifecycleAware {
	public void enable() throws LifecycleException;
	
	public void start() throws LifecycleException;
	
	public void stop() throws LifecycleException;
	
	public void disable() throws LifecycleException;
}
